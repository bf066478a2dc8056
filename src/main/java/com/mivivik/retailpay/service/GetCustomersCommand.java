/*
 * Requests one page of the merchant's customers, saves each item in the local customer table
 * marked STATUS_NEW, and reports only the total count to the listener.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.singletons.Constants;

import org.json.JSONObject;

/**
 * GET merchants/{merchantId}/customers, one page: saves each customer; the result is the Integer
 * total of matching customers.
 */
public class GetCustomersCommand extends ConnectionWorker {

	public GetCustomersCommand(Context context, Handler handler, int merchantId, String search, int pageNumber, int pageSize, CommandListener<Object> listener) {
		// query drops a null search: page 2, size 20 and null search give ?page=2&pageSize=20; a
		// search is percent-encoded, a space becoming %20.
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/customers" + query("page", pageNumber, "pageSize", pageSize, "search", search), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		JSONObject page = (JSONObject) resource;
		for (Object customer : list(page.get("items"), Customer.json())) {
			((Customer) customer).setStatus(Constants.STATUS_NEW);
			Customer.sql().save(customer);
		}
		return Integer.valueOf(page.getInt("total"));
	}
}
