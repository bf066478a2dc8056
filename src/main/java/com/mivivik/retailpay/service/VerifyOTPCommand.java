/*
 * Sends the one-time password for checking. The otp string is the only POST body field; there is
 * no parse override.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST otp/verification: checks the one-time password.
 */
public class VerifyOTPCommand extends ConnectionWorker {

	public VerifyOTPCommand(Context context, Handler handler, String otp, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "otp/verification", object("otp", otp));
	}
}
