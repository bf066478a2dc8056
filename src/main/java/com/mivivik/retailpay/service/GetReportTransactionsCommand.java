/*
 * Fetches one merchant's transactions report for a date range. dateFrom and dateTo are the only
 * query parameters. parse returns one ReportTransactions, and nothing is stored in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportTransactions;

import java.util.Date;

/**
 * GET merchants/{merchantId}/reports/transactions: the result is the ReportTransactions.
 */
public class GetReportTransactionsCommand extends ConnectionWorker {

	public GetReportTransactionsCommand(Context context, Handler handler, int merchantId, Date dateFrom, Date dateTo, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/transactions" + query("dateFrom", dateFrom, "dateTo", dateTo), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportTransactions.json());
	}
}
