/*
 * Fetches one merchant's profit report. periodType is sent under the query name period, followed
 * by includeCredit and the two dates. parse returns one ReportSalesProfit, and nothing is stored
 * in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportSalesProfit;

import java.util.Date;

/**
 * GET merchants/{merchantId}/reports/profit: the result is the ReportSalesProfit.
 */
public class GetReportSalesProfitCommand extends ConnectionWorker {

	public GetReportSalesProfitCommand(Context context, Handler handler, int merchantId, int periodType, boolean includeCredit, Date dateFrom, Date dateTo, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/profit" + query("period", periodType, "includeCredit", includeCredit, "dateFrom", dateFrom, "dateTo", dateTo), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportSalesProfit.json());
	}
}
