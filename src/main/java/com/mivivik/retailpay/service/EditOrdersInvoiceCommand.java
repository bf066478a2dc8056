/*
 * Puts the whole AddSale JSON to the path of the sale's orderId and returns the CustomerOrder the
 * server answers, unsaved.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.CustomerOrder;

/**
 * PUT sales/{orderId}: records a payment against a credit sale.
 */
public class EditOrdersInvoiceCommand extends ConnectionWorker {

	public EditOrdersInvoiceCommand(Context context, Handler handler, AddSale sale, CommandListener<Object> listener) {
		// The order id in the path is read from the sale object itself when the command is built.
		super(context, handler, listener, "PUT", "sales/" + sale.getOrderId(), AddSale.json().toJSON(sale));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, CustomerOrder.json());
	}
}
