/*
 * Sends the sale JSON to the merchant's sales path and hands the answered order to the listener
 * without saving it.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.CustomerOrder;

/**
 * POST merchants/{merchantId}/sales: the result is the CustomerOrder the server made of the sale.
 */
public class AddSaleCommand extends ConnectionWorker {

	public AddSaleCommand(Context context, Handler handler, AddSale sale, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + sale.getMerchantId() + "/sales", AddSale.json().toJSON(sale));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// entity yields null when the resource is missing or JSON null, so onSuccess may receive
		// null.
		return entity(resource, CustomerOrder.json());
	}
}
