/*
 * Loads every subscription of one merchant. parse converts the answer into Subscription objects,
 * stores the list in Globals, and returns the same list as the command's result.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Subscription;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/subscriptions, stored with Globals.setSubscriptions.
 */
public class GetSubscriptionsCommand extends ConnectionWorker {

	public GetSubscriptionsCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/subscriptions", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<Subscription> subscriptions = list(resource, Subscription.json());
		Globals.setSubscriptions(subscriptions);
		return subscriptions;
	}
}
