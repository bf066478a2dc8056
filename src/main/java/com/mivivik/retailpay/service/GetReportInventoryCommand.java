/*
 * Fetches one merchant's inventory report. The path carries only the merchant id, and parse
 * converts the whole answer into a single ReportInventory, which is returned without being stored
 * in Globals.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.ReportInventory;

/**
 * GET merchants/{merchantId}/reports/inventory: the result is the ReportInventory.
 */
public class GetReportInventoryCommand extends ConnectionWorker {

	public GetReportInventoryCommand(Context context, Handler handler, int merchantId, int type, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/reports/inventory", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, ReportInventory.json());
	}
}
