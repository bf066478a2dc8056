package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.singletons.Globals;

/**
 * GET merchants/{merchantId}: stores the merchant's transfer balance as the account balance and
 * refreshes the stored merchant.
 */
public class GetMerchantCommand extends ConnectionWorker {

	public GetMerchantCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId, null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		Merchant merchant = (Merchant) entity(resource, Merchant.json());
		Globals.getAccountBalance().setBalance(merchant.getTransferBalance());
		Globals.addMerchant(merchant);
		return merchant;
	}
}
