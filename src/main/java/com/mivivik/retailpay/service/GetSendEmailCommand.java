/*
 * Sends a referral invitation for one merchant. The invitee's email and name are the only POST
 * body fields; there is no parse override.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST merchants/{merchantId}/referral-invitations: invites someone by mail.
 */
public class GetSendEmailCommand extends ConnectionWorker {

	public GetSendEmailCommand(Context context, Handler handler, int merchantId, String email, String name, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + merchantId + "/referral-invitations", object("email", email, "name", name));
	}
}
