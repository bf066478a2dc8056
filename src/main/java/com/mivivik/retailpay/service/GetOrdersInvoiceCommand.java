package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/sales/credit: the open credit sales of the customer with this mobile
 * phone, stored with Globals.setCreditSales.
 */
public class GetOrdersInvoiceCommand extends ConnectionWorker {

	public GetOrdersInvoiceCommand(Context context, Handler handler, int merchantId, String search, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/sales/credit" + query("mobilePhone", search), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<AddSale> sales = list(resource, AddSale.json());
		Globals.setCreditSales(sales);
		return sales;
	}
}
