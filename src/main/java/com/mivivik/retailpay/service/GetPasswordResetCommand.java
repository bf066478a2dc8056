/*
 * Asks for a password reset. The username is the only input and goes into the POST body; there is
 * no parse override.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST password-resets: mails the user a new password.
 */
public class GetPasswordResetCommand extends ConnectionWorker {

	public GetPasswordResetCommand(Context context, Handler handler, String username, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "password-resets", object("username", username));
	}
}
