/*
 * Reads one merchant's total paid for subscriptions. It writes the total into the global account
 * balance and returns it boxed as a Double.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;

/**
 * GET merchants/{merchantId}/subscriptions/total-paid, stored in the account balance.
 */
public class GetTotalPaidSubscriptionsCommand extends ConnectionWorker {

	public GetTotalPaidSubscriptionsCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/subscriptions/total-paid", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// getDouble throws a JSONException when total is missing or not numeric, and the setter
		// below is then never reached.
		double total = ((JSONObject) resource).getDouble("total");
		Globals.getAccountBalance().setTotalPaidSubscriptions(total);
		return Double.valueOf(total);
	}
}
