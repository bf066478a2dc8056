/*
 * Fetches one merchant's sales statistics. The int doDayAnalysis is sent under the query name
 * dayAnalysis, after dateDiff. parse returns the list of SalesStatPoint directly and stores
 * nothing in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.SalesStatPoint;

/**
 * GET merchants/{merchantId}/sales/statistics: the result is the List of SalesStatPoint.
 */
public class GetSalesStatisticsCommand extends ConnectionWorker {

	public GetSalesStatisticsCommand(Context context, Handler handler, int merchantId, int dateDiff, int doDayAnalysis, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/sales/statistics" + query("dateDiff", dateDiff, "dayAnalysis", doDayAnalysis), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return list(resource, SalesStatPoint.json());
	}
}
