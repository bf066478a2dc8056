/*
 * Fetches one merchant's sales report for one customer. customerId, the two dates and the
 * aggregated flag go through query in that order. parse returns one ReportSalesCustomer, and
 * nothing is stored in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportSalesCustomer;

import java.util.Date;

/**
 * GET merchants/{merchantId}/reports/sales-by-customer: the result is the ReportSalesCustomer.
 */
public class GetReportSalesCustomerCommand extends ConnectionWorker {

	public GetReportSalesCustomerCommand(Context context, Handler handler, int merchantId, int customerId, Date dateFrom, Date dateTo, boolean aggregated, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/sales-by-customer" + query("customerId", customerId, "dateFrom", dateFrom, "dateTo", dateTo, "aggregated", aggregated), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportSalesCustomer.json());
	}
}
