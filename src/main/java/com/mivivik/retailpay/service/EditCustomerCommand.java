package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.singletons.Constants;

/**
 * PUT customers/{customerId}: sends the edited customer; saves and returns the Customer the server
 * answers, keeping the last transaction stored with it.
 */
public class EditCustomerCommand extends ConnectionWorker {

	public EditCustomerCommand(Context context, Handler handler, AddCustomer customer, CommandListener<Object> listener) {
		super(context, handler, listener, "PUT", "customers/" + customer.getCustomerId(), AddCustomer.json().toJSON(customer));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		Customer saved = (Customer) entity(resource, Customer.json());
		Customer stored = (Customer) Customer.sql().load(saved.getCustomerId());
		saved.setLastTransactionId(stored == null ? 0 : stored.getLastTransactionId());
		saved.setStatus(Constants.STATUS_NEW);
		Customer.sql().save(saved);
		return saved;
	}
}
