/*
 * Fetches one merchant's sales report, filtered by user, by the cancelled flag and by a date
 * range. All four filters go through query in that order, and parse returns one ReportSales
 * without storing it in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportSales;

import java.util.Date;

/**
 * GET merchants/{merchantId}/reports/sales: the result is the ReportSales.
 */
public class GetReportSalesCommand extends ConnectionWorker {

	public GetReportSalesCommand(Context context, Handler handler, int merchantId, int userId, boolean cancelled, Date dateFrom, Date dateTo, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/sales" + query("userId", userId, "cancelled", cancelled, "dateFrom", dateFrom, "dateTo", dateTo), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportSales.json());
	}
}
