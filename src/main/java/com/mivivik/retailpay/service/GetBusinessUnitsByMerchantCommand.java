/*
 * Fetches the merchant's business units as a JSON array and turns each element into a BusinessUnit
 * through its JSON handler.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.BusinessUnit;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/business-units, kept with Globals.setBusinessUnitsByMerchant.
 */
public class GetBusinessUnitsByMerchantCommand extends ConnectionWorker {

	public GetBusinessUnitsByMerchantCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/business-units", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		// list casts the resource to JSONArray, so a null or non-array resource throws and the
		// listener gets the system failure message instead.
		List<BusinessUnit> units = list(resource, BusinessUnit.json());
		Globals.setBusinessUnitsByMerchant(units);
		return units;
	}
}
