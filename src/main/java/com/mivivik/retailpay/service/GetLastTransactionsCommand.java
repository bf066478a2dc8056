package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.CustomerOrder;

import org.json.JSONObject;

/**
 * GET merchants/{merchantId}/customers/last-transactions, one page: saves each customer's last
 * order, the one that the customer's lastTransactionId names; the result is the Integer total.
 */
public class GetLastTransactionsCommand extends ConnectionWorker {

	public GetLastTransactionsCommand(Context context, Handler handler, int merchantId, String search, int pageNumber, int pageSize, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/customers/last-transactions" + query("page", pageNumber, "pageSize", pageSize, "search", search), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		JSONObject page = (JSONObject) resource;
		for (Object order : list(page.get("items"), CustomerOrder.json())) {
			CustomerOrder.sql().save(order);
		}
		return Integer.valueOf(page.getInt("total"));
	}
}
