package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddCustomer;

/**
 * PUT customers/{customerId}: sends the edited customer.
 */
public class EditCustomerCommand extends ConnectionWorker {

	public EditCustomerCommand(Context context, Handler handler, AddCustomer customer, CommandListener<Object> listener) {
		super(context, handler, listener, "PUT", "customers/" + customer.getCustomerId(), AddCustomer.json().toJSON(customer));
	}
}
