/*
 * Declares the callbacks a caller implements to learn when a request starts, returns named data,
 * ends or fails.
 */
package com.mivivik.retailpay.service.quickteller;

public interface IWsdl2CodeEvents {
	void Wsdl2CodeStartedRequest();
	void Wsdl2CodeFinished(String methodName, Object Data);
	void Wsdl2CodeEndedRequest();
	void Wsdl2CodeFinishedWithException(Exception ex);
}
