/*
 * Refreshes one product by id and rewrites its local rows from the answer.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Product;

/**
 * GET products/{productId}: saves the product and replaces its variant rows with the server's.
 */
public class GetProductCommand extends ConnectionWorker {

	public GetProductCommand(Context context, Handler handler, int productId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "products/" + productId, null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		Product product = (Product) entity(resource, Product.json());
		// This delete must run before save, which writes the new variants with this same
		// parentProductId; deleting afterwards would remove them. It also drops local variants the
		// server no longer lists. The parent row is saved with parentProductId 0.
		Product.sql().delete("parentProductId = ?", new String[] { String.valueOf(product.getProductId()) });
		GetProductsCommand.save(product);
		return product;
	}
}
