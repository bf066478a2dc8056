/*
 * Requests the verification mail again for one merchant. The body is built by object() with no
 * pairs, where the GET commands pass null.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST merchants/{merchantId}/verification-email: mails the verification link again.
 */
public class GetSendVerificationEmailCommand extends ConnectionWorker {

	public GetSendVerificationEmailCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + merchantId + "/verification-email", object());
	}
}
