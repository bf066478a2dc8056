package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddMerchant;
import com.mivivik.retailpay.data.entities.Merchant;

/**
 * POST merchants: registers a merchant before any sign-in; the result is the Merchant, nothing is
 * stored.
 */
public class AddMerchantCommand extends ConnectionWorker {

	public AddMerchantCommand(Context context, Handler handler, AddMerchant merchant, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants", AddMerchant.json().toJSON(merchant));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return entity(resource, Merchant.json());
	}
}
