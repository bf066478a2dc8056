// Stand-in for the RetailPay backend: the sales statistics of the dashboard's chart, computed from the stored sales; the other charts read ReportRoutes (see BackendServer).
package com.mivivik.retailpay.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivivik.retailpay.stub.BackendServer.Call;

final class ChartRoutes {
	private final BackendServer mServer;
	private final Store store;

	ChartRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		server.on("GET", "merchants/(\\d+)/sales/statistics", true, this::statistics);
	}

	/**
	 * Cash taken and items sold and cancelled per hour (dayAnalysis 0) or per day (1), from the
	 * start of the day dateDiff days back until now; each point is stamped with its start.
	 */
	private Object statistics(Call c) throws JSONException {
		int merchantId = mServer.merchant(c).getInt("merchantId");
		int unit = c.intQuery("dayAnalysis", 0) == 0 ? Calendar.HOUR_OF_DAY : Calendar.DAY_OF_YEAR;
		Calendar at = BackendServer.startOfToday();
		at.add(Calendar.DAY_OF_YEAR, -c.intQuery("dateDiff", 0));
		Date now = new Date();
		JSONArray points = new JSONArray();
		while (!at.getTime().after(now)) {
			Date begin = at.getTime();
			at.add(unit, 1);
			points.put(Store.figures(sales(merchantId, begin, new Date(at.getTimeInMillis() - 1)), "totalCash")
					.put("purchasedDate", begin.getTime()));
		}
		return points;
	}

	/** The merchant's sales purchased from `from` to `to`, both included, cancelled ones too. */
	private List<JSONObject> sales(int merchantId, Date from, Date to) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject sale : store.sales.where("merchantId", merchantId)) {
			Date date = Store.parse(sale.optString("datePurchased", null));
			if (date != null && !date.before(from) && !date.after(to)) {
				rows.add(sale);
			}
		}
		return rows;
	}
}
