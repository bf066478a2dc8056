/*
 * Fetches the current subscription of one merchant. parse converts the answer into a single
 * Subscription, which is returned without being stored in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Subscription;

/**
 * GET merchants/{merchantId}/subscriptions/current: the result is the current Subscription.
 */
public class GetSubscriptionsCurrentCommand extends ConnectionWorker {

	public GetSubscriptionsCurrentCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/subscriptions/current", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, Subscription.json());
	}
}
