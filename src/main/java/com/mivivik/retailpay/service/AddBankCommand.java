/*
 * Builds a POST body of bank id, account number and account name; with no parse override,
 * onSuccess gets the envelope's resource as is, or null when the server sends none.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST merchants/{merchantId}/banks: adds the merchant's bank account.
 */
public class AddBankCommand extends ConnectionWorker {

	public AddBankCommand(Context context, Handler handler, int merchantId, int bankId, String accountNumber, String accountName, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + merchantId + "/banks", object("bankId", bankId, "accountNumber", accountNumber, "accountName", accountName));
	}
}
