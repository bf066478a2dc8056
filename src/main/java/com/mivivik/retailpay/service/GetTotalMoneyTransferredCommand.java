/*
 * Reads one merchant's total money transferred. It writes the total into the global account
 * balance and returns it boxed as a Double.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;

/**
 * GET merchants/{merchantId}/transfers/total, stored in the account balance.
 */
public class GetTotalMoneyTransferredCommand extends ConnectionWorker {

	public GetTotalMoneyTransferredCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/transfers/total", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// getDouble throws a JSONException when total is missing or not numeric, so the balance is
		// left unchanged in that case.
		double total = ((JSONObject) resource).getDouble("total");
		Globals.getAccountBalance().setTotalMoneyTransferred(total);
		return Double.valueOf(total);
	}
}
