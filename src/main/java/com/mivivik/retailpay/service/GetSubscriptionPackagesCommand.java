/*
 * Loads the subscription packages. The path has no merchant id, so the request does not depend on
 * a signed-in merchant. parse stores the converted list in Globals and returns that same list as
 * the command's result.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.SubscriptionPackage;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET subscription-packages, stored with Globals.setSubscriptionPackages (memory only before
 * sign-in).
 */
public class GetSubscriptionPackagesCommand extends ConnectionWorker {

	public GetSubscriptionPackagesCommand(Context context, Handler handler, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "subscription-packages", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<SubscriptionPackage> packages = list(resource, SubscriptionPackage.json());
		Globals.setSubscriptionPackages(packages);
		return packages;
	}
}
