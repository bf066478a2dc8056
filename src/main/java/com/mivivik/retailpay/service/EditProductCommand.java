/*
 * Puts the AddProduct JSON to a path built from the separate productId argument, not from a field
 * of the product; onSuccess gets the raw resource.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddProduct;

/**
 * PUT products/{productId}: sends the edited product with its variants.
 */
public class EditProductCommand extends ConnectionWorker {

	public EditProductCommand(Context context, Handler handler, int productId, AddProduct product, CommandListener<Object> listener) {
		super(context, handler, listener, "PUT", "products/" + productId, AddProduct.json().toJSON(product));
	}
}
