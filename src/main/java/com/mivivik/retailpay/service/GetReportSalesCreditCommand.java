/*
 * Fetches one merchant's credit sales report for a date range. dateFrom and dateTo are the only
 * query parameters. parse returns one ReportSalesCredit, and nothing is stored in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportSalesCredit;

import java.util.Date;

/**
 * GET merchants/{merchantId}/reports/credit-sales: the result is the ReportSalesCredit.
 */
public class GetReportSalesCreditCommand extends ConnectionWorker {

	public GetReportSalesCreditCommand(Context context, Handler handler, int merchantId, Date dateFrom, Date dateTo, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/credit-sales" + query("dateFrom", dateFrom, "dateTo", dateTo), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportSalesCredit.json());
	}
}
