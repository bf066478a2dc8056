/*
 * Loads one merchant's referrals, stores them in Globals and also derives the total referral money
 * from them.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Referral;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/referrals, stored with Globals.setReferrals; their commissions add up
 * to the account balance's total referral money.
 */
public class GetReferralsCommand extends ConnectionWorker {

	public GetReferralsCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/referrals", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<Referral> referrals = list(resource, Referral.json());
		// The sum starts at 0, so an empty list gives a total of 0. For example, commissions
		// 1500.0 and 250.5 give 1750.5.
		double total = 0;
		for (Referral referral : referrals) {
			total += referral.getCommission();
		}
		Globals.setReferrals(referrals);
		Globals.getAccountBalance().setTotalReferralMoney(total);
		return referrals;
	}
}
