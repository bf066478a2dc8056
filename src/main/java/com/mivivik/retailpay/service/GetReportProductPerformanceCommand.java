/*
 * Fetches one merchant's product performance report. days and type go into the query string in
 * that order. parse converts the answer into one ReportProductPerformance, which is returned and
 * not stored in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportProductPerformance;

/**
 * GET merchants/{merchantId}/reports/product-performance: the result is the ReportProductPerformance.
 */
public class GetReportProductPerformanceCommand extends ConnectionWorker {

	public GetReportProductPerformanceCommand(Context context, Handler handler, int merchantId, int days, int type, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/product-performance" + query("days", days, "type", type), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportProductPerformance.json());
	}
}
