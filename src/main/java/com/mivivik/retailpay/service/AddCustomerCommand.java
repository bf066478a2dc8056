package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.singletons.Constants;

/**
 * POST merchants/{merchantId}/customers: saves and returns the new Customer. generateCode is a
 * boxed Integer, which the JSON handler does not write, so it is added here.
 */
public class AddCustomerCommand extends ConnectionWorker {

	public AddCustomerCommand(Context context, Handler handler, AddCustomer customer, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + customer.getMerchantId() + "/customers", put(AddCustomer.json().toJSON(customer), "generateCode", customer.getGenerateCode()));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		Customer saved = (Customer) entity(resource, Customer.json());
		saved.setStatus(Constants.STATUS_NEW);
		Customer.sql().save(saved);
		return saved;
	}
}
