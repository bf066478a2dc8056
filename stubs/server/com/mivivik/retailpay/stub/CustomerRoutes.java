// Stand-in for the RetailPay backend: the routes of customers and their last orders (see BackendServer).
package com.mivivik.retailpay.stub;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import com.mivivik.retailpay.singletons.Constants;

final class CustomerRoutes {
	private static final String[] FIELDS = { "contactFirstName", "contactLastName", "contactAddressLine1",
			"contactAddressLine2", "contactCity", "contactState", "contactCountry", "birthDate", "contactPhone",
			"contactMobilePhone", "contactEmail", "customerCategoryId", "value" };

	private final BackendServer mServer;
	private final Store store;

	CustomerRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		mServer.on("POST", "merchants/(\\d+)/customers", true, this::add);
		mServer.on("PUT", "customers/(\\d+)", true, this::edit);
		mServer.on("DELETE", "customers/(\\d+)", true, this::delete);
	}

	/** A new customer with a new id and, when generateCode is 1, a new code; Freemium merchants keep 30 at most. */
	private Object add(BackendServer.Call c) throws JSONException {
		JSONObject merchant = mServer.merchant(c), in = c.body();
		int merchantId = merchant.getInt("merchantId");
		check(in, merchantId, 0);
		if (freemium(merchantId) && store.customers.where("merchantId", merchantId).size() >= Constants.FREEMIUM_CUSTOMER_LIMIT) {
			throw new BackendServer.Failure(403, Constants.ERROR_CODE_CUSTOMER_CREATE_LIMIT_REACHED,
					Constants.ERROR_MESSAGE_CUSTOMER_CREATE_LIMIT_REACHED, null);
		}
		JSONObject row = BackendServer.copy(in, FIELDS).put("merchantId", merchantId)
				.put("merchantName", merchant.opt("merchantName")).put("status", "New")
				.put("createdBy", c.mUser.opt("username")).put("createdOn", Store.now());
		store.customers.insert(fullName(row));
		return row.put("customerCode", in.optInt("generateCode") == 1 || BackendServer.text(in, "customerCode").isEmpty()
				? String.format("CU%06d", row.getInt("customerId")) : BackendServer.text(in, "customerCode"));
	}

	private Object edit(BackendServer.Call c) throws JSONException {
		JSONObject row = customer(c), in = c.body();
		check(in, row.getInt("merchantId"), row.getInt("customerId"));
		for (String key : FIELDS) {
			row.put(key, in.opt(key));
		}
		return fullName(row).put("lastUpdatedBy", c.mUser.opt("username")).put("lastUpdatedOn", Store.now());
	}

	private Object delete(BackendServer.Call c) throws JSONException {
		store.customers.remove(customer(c).getInt("customerId"));
		return null;
	}

	/** The customer of the path, which must be one of the user's merchant's. */
	private JSONObject customer(BackendServer.Call c) {
		JSONObject row = store.customers.get(c.id(1));
		if (!mServer.owns(c, row)) {
			throw BackendServer.notFound();
		}
		return row;
	}

	/** Names are required; a mobile number another of the merchant's customers has is refused. */
	private void check(JSONObject in, int merchantId, int customerId) {
		String mobile = BackendServer.text(in, "contactMobilePhone");
		if (BackendServer.text(in, "contactFirstName").isEmpty() || BackendServer.text(in, "contactLastName").isEmpty()) {
			throw BackendServer.badRequest();
		}
		for (JSONObject other : store.customers.where("merchantId", merchantId)) {
			if (!mobile.isEmpty() && mobile.equals(BackendServer.text(other, "contactMobilePhone"))
					&& other.optInt("customerId") != customerId) {
				throw new BackendServer.Failure(409, Constants.RESPONSE_CODE_OBJECT_EXISTS, Constants.RESPONSE_MESSAGE_OBJECT_EXISTS, null);
			}
		}
	}

	private static JSONObject fullName(JSONObject row) throws JSONException {
		return row.put("contactFullName", (BackendServer.text(row, "contactFirstName") + " " + BackendServer.text(row, "contactLastName")).trim());
	}

	/** Whether none of the merchant's active, unexpired subscriptions is of a paid package. */
	private boolean freemium(int merchantId) {
		for (JSONObject s : store.subscriptions.where("merchantId", merchantId)) {
			Date end = Store.parse(s.optString("subscriptionEndDate", null));
			JSONObject p = store.packages.get(s.optInt("subscriptionPackageId"));
			if (s.optBoolean("subscriptionStatus") && (end == null || end.after(new Date())) && p != null && p.optDouble("rate") > 0) {
				return false;
			}
		}
		return true;
	}
}
