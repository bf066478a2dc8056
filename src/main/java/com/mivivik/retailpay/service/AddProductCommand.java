/*
 * Posts the product JSON built by AddProduct's handler to the merchant's products path; nothing is
 * stored locally.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddProduct;

import org.json.JSONObject;

/**
 * POST merchants/{merchantId}/products: the result is the Integer id the server gave the product.
 */
public class AddProductCommand extends ConnectionWorker {

	public AddProductCommand(Context context, Handler handler, AddProduct product, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + product.getMerchantId() + "/products", AddProduct.json().toJSON(product));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// A resource without an int productId makes getInt throw, which reaches onError as the
		// system failure message.
		return Integer.valueOf(((JSONObject) resource).getInt("productId"));
	}
}
