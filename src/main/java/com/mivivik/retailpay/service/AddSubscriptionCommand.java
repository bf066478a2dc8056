package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Subscription;

/**
 * POST merchants/{merchantId}/subscriptions: subscribes the merchant to a package; the result is
 * the Subscription, nothing is stored (it runs before sign-in).
 */
public class AddSubscriptionCommand extends ConnectionWorker {

	public AddSubscriptionCommand(Context context, Handler handler, int subscriptionPackageId, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + merchantId + "/subscriptions", object("subscriptionPackageId", subscriptionPackageId));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, Subscription.json());
	}
}
