/*
 * Loads the merchant list with no path or query parameters. parse converts the answer into
 * Merchant objects, stores the list in Globals, and returns that same list as the command's
 * result.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants: the merchants the session sees, stored with Globals.setMerchants.
 */
public class GetMerchantsCommand extends ConnectionWorker {

	public GetMerchantsCommand(Context context, Handler handler, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<Merchant> merchants = list(resource, Merchant.json());
		Globals.setMerchants(merchants);
		return merchants;
	}
}
