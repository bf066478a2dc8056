/*
 * Sends DELETE with no body and no parse override, so onSuccess receives the envelope's raw
 * resource, or null.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

/**
 * DELETE products/{productId}.
 */
public class DeleteProductCommand extends ConnectionWorker {

	public DeleteProductCommand(Context context, Handler handler, int productId, CommandListener<Object> listener) {
		super(context, handler, listener, "DELETE", "products/" + productId, null);
	}
}
