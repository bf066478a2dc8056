/*
 * Sends DELETE with no body; the locally saved customer is left as is, and onSuccess gets the raw
 * resource.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * DELETE customers/{customerId}.
 */
public class DeleteCustomerCommand extends ConnectionWorker {

	public DeleteCustomerCommand(Context context, Handler handler, int customerId, CommandListener<Object> listener) {
		super(context, handler, listener, "DELETE", "customers/" + customerId, null);
	}
}
