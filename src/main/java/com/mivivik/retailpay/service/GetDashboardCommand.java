/*
 * Fetches the merchant's dashboard figures and parses them into a Dashboard that is returned, not
 * stored.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Dashboard;

/**
 * GET merchants/{merchantId}/dashboard: the result is the Dashboard.
 */
public class GetDashboardCommand extends ConnectionWorker {

	public GetDashboardCommand(Context context, Handler handler, int merchantId, int dateDiff, CommandListener<Object> listener) {
		// dateDiff always goes in the query, since a boxed int is never null; e.g. 7 gives
		// ?dateDiff=7.
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/dashboard" + query("dateDiff", dateDiff), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, Dashboard.json());
	}
}
