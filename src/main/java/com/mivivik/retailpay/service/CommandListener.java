package com.mivivik.retailpay.service;

/**
 * Told the outcome of one command: exactly one of the three methods is called per execute().
 */
public interface CommandListener<T> {
	void onSuccess(T result);
	void onError(String message, Object details);
	void cancelled();
}
