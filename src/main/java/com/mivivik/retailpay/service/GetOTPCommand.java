package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST otp: mails the signed-in merchant a one-time password for a transfer of this amount.
 */
public class GetOTPCommand extends ConnectionWorker {

	public GetOTPCommand(Context context, Handler handler, double amount, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "otp", object("amount", amount));
	}
}
