/*
 * Fetches one merchant's sales-by-product report. The two dates and the aggregated flag go through
 * query in that order. parse returns one ReportSalesProduct, and nothing is stored in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportSalesProduct;

import java.util.Date;

/**
 * GET merchants/{merchantId}/reports/sales-by-product: the result is the ReportSalesProduct.
 */
public class GetReportSalesProductCommand extends ConnectionWorker {

	public GetReportSalesProductCommand(Context context, Handler handler, int merchantId, Date dateFrom, Date dateTo, boolean aggregated, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/sales-by-product" + query("dateFrom", dateFrom, "dateTo", dateTo, "aggregated", aggregated), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportSalesProduct.json());
	}
}
