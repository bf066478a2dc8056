package com.mivivik.retailpay.service;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.CustomerOrder;

import org.json.JSONObject;

/**
 * GET merchants/{merchantId}/customers/last-transactions, one page: saves each customer's last
 * order and points the customer at it; the result is the Integer total.
 */
public class GetLastTransactionsCommand extends ConnectionWorker {

	public GetLastTransactionsCommand(Context context, Handler handler, int merchantId, String search, int pageNumber, int pageSize, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/customers/last-transactions" + query("page", pageNumber, "pageSize", pageSize, "search", search), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		JSONObject page = (JSONObject) resource;
		for (Object obj : list(page.get("items"), CustomerOrder.json())) {
			CustomerOrder order = (CustomerOrder) obj;
			CustomerOrder.sql().save(order);
			ContentValues values = new ContentValues();
			values.put("lastTransactionId", order.getOrderId());
			Customer.sql().update(values, "customerId = ?", new String[] { String.valueOf(order.getCustomerId()) });
		}
		return Integer.valueOf(page.getInt("total"));
	}
}
