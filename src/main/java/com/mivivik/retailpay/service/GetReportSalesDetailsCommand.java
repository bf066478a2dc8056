/*
 * Fetches the details of one sale by its order code. The path has no merchant id; the order code
 * alone goes into the query. parse returns one ReportSalesDetails.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportSalesDetails;

/**
 * GET reports/sales-details: the result is the ReportSalesDetails.
 */
public class GetReportSalesDetailsCommand extends ConnectionWorker {

	public GetReportSalesDetailsCommand(Context context, Handler handler, String orderCode, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "reports/sales-details" + query("orderCode", orderCode), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportSalesDetails.json());
	}
}
