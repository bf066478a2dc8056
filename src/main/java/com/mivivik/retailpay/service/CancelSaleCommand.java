/*
 * Sends merchant name, type, order code and reason as one JSON object; the path names no sale, and
 * onSuccess gets the raw resource.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * POST sales/cancellations: cancels the sale with this order code.
 */
public class CancelSaleCommand extends ConnectionWorker {

	public CancelSaleCommand(Context context, Handler handler, String merchantName, int type, String orderCode, String reason, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "sales/cancellations", object("merchantName", merchantName, "type", type, "orderCode", orderCode, "reason", reason));
	}
}
