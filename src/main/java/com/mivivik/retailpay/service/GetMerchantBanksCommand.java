/*
 * Fetches one merchant's bank list. The constructor fixes the GET path from the merchant id. parse
 * turns the answer into MerchantBank objects, stores that list in Globals, and returns the same
 * list as the command's result.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.MerchantBank;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/banks, stored with Globals.setMerchantBanks.
 */
public class GetMerchantBanksCommand extends ConnectionWorker {

	public GetMerchantBanksCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/banks", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<MerchantBank> banks = list(resource, MerchantBank.json());
		Globals.setMerchantBanks(banks);
		return banks;
	}
}
