/*
 * Fetches the merchant's customer counts with a bodyless GET and returns them as a CustomersCount,
 * storing nothing.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.CustomersCount;

/**
 * GET merchants/{merchantId}/customers/count: the result is the CustomersCount.
 */
public class GetCustomersCountCommand extends ConnectionWorker {

	public GetCustomersCountCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/customers/count", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// A null or JSON-null resource makes the result null rather than an error.
		return entity(resource, CustomersCount.json());
	}
}
