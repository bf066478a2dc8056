// Stand-in for the RetailPay backend: the routes of cost analyses: grade title types, grade titles and cost grades (see BackendServer).
package com.mivivik.retailpay.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CostRoutes {
	/** The grades an analysis may use, by gradeId 1-10. */
	private static final String GRADES = "ABCDEFGHIJ";

	private final BackendServer mServer;
	private final Store store;

	CostRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		try {
			for (String type : new String[] { "Batch", "Trip" }) {
				store.gradeTitleTypes.insert(new JSONObject().put("gradeTitleType", type));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		mServer.on("GET", "grade-title-types", true, c -> new JSONArray(store.gradeTitleTypes.values()));
		mServer.on("GET", "merchants/(\\d+)/grade-titles", true,
				c -> new JSONArray(store.gradeTitles.where("merchantId", mServer.merchant(c).get("merchantId"))));
		mServer.on("GET", "merchants/(\\d+)/grade-titles/(\\d+)/cost-grades", true, this::costGrades);
		mServer.on("POST", "cost-grades", true, this::addCostGrades);
	}

	private Object costGrades(BackendServer.Call c) throws JSONException {
		JSONObject title = store.gradeTitles.get(c.id(2));
		if (title == null || title.getInt("merchantId") != mServer.merchant(c).getInt("merchantId")) {
			throw BackendServer.notFound();
		}
		return new JSONArray(store.costGrades.where("gradeTitleId", title.get("gradeTitleId")));
	}

	/**
	 * Saves an analysis: its title (name, classification, date) from the first grade, then every
	 * grade with its quantity and its cost per product.
	 */
	private Object addCostGrades(BackendServer.Call c) throws JSONException {
		JSONArray in;
		try {
			in = new JSONArray(c.mBody);
		} catch (JSONException e) {
			throw BackendServer.badRequest();
		}
		if (in.length() == 0) {
			throw BackendServer.badRequest();
		}
		JSONObject first = in.getJSONObject(0);
		JSONObject merchant = store.merchants.get(first.optInt("merchantId"));
		JSONObject type = store.gradeTitleTypes.get(first.optInt("gradeTypeId"));
		String name = BackendServer.text(first, "gradeTitle");
		Date date = date(first.optString("gradeTitleDate"));
		if (merchant == null || merchant.getInt("domainId") != c.mUser.getInt("domainId") || type == null
				|| name.isEmpty() || date == null) {
			throw BackendServer.badRequest();
		}
		List<JSONObject> grades = new ArrayList<JSONObject>();
		for (int i = 0; i < in.length(); i++) {
			JSONObject g = in.getJSONObject(i);
			int gradeId = g.optInt("gradeId");
			double quantity = g.optDouble("quantityOfProducts", 0), cost = g.optDouble("cost", 0);
			if (gradeId < 1 || gradeId > GRADES.length() || !(quantity > 0) || !(cost > 0)
					|| g.optInt("merchantId") != first.optInt("merchantId")) {
				throw BackendServer.badRequest();
			}
			grades.add(new JSONObject().put("merchantId", merchant.get("merchantId")).put("gradeId", gradeId)
					.put("gradeName", GRADES.substring(gradeId - 1, gradeId)).put("quantityOfProducts", quantity)
					.put("cost", cost / quantity));
		}
		JSONObject title = store.gradeTitles.insert(new JSONObject().put("merchantId", merchant.get("merchantId"))
				.put("gradeTitle", name).put("gradeTitleType", type.get("gradeTitleType"))
				.put("dateCreated", Store.format(date)));
		JSONArray saved = new JSONArray();
		for (JSONObject g : grades) {
			saved.put(store.costGrades.insert(g.put("gradeTitleId", title.get("gradeTitleId"))));
		}
		return saved;
	}

	/** The day of a dd/MM/yyyy date, or null when it is not one. */
	private static Date date(String text) {
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.UK);
		format.setLenient(false);
		try {
			return format.parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
