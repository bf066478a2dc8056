package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.singletons.Globals;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * GET merchants/{merchantId}: stores the merchant's transfer balance as the account balance and
 * refreshes the stored and the cached merchant.
 */
public class GetMerchantCommand extends ConnectionWorker {

	public GetMerchantCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId, null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		Merchant merchant = (Merchant) entity(resource, Merchant.json());
		Globals.getAccountBalance().setBalance(merchant.getTransferBalance());
		// Globals.addMerchant replaces the stored merchant but not the cached object, so that one is
		// updated in place.
		Merchant cached = Globals.getMerchant();
		if (cached != null && cached.getMerchantId() == merchant.getMerchantId()) {
			for (Field field : Merchant.class.getDeclaredFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					field.setAccessible(true);
					field.set(cached, field.get(merchant));
				}
			}
		}
		Globals.addMerchant(merchant);
		return merchant;
	}
}
