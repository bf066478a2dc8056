/*
 * Fetches the bank list with no body and no merchant in the path; parse turns each array element
 * into a Bank.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Bank;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET banks, stored with Globals.setBanks.
 */
public class GetBanksCommand extends ConnectionWorker {

	public GetBanksCommand(Context context, Handler handler, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "banks", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<Bank> banks = list(resource, Bank.json());
		// Stored before the listener is called, so listener code reading Globals already sees the
		// new list.
		Globals.setBanks(banks);
		return banks;
	}
}
