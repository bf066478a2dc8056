// Stand-in for the RetailPay backend: the routes of the dashboard charts computed from the stored sales (see BackendServer).
package com.mivivik.retailpay.stub;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivivik.retailpay.stub.BackendServer.Call;

final class ChartRoutes {
	/** AddSale.orderType of a sale on credit (CheckoutActivity). */
	private static final int CREDIT_SALE = 6;
	/** The calendar field that steps each profit period (1 day, 2 week, 3 month, 4 quarter, 5 year). */
	private static final int[] PERIOD_FIELDS = { 0, Calendar.DAY_OF_YEAR, Calendar.WEEK_OF_YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR };

	private final BackendServer mServer;
	private final Store store;

	ChartRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		server.on("GET", "merchants/(\\d+)/sales/statistics", true, this::statistics);
		server.on("GET", "merchants/(\\d+)/reports/product-performance", true, this::productPerformance);
		server.on("GET", "merchants/(\\d+)/reports/profit", true, this::profit);
		server.on("GET", "merchants/(\\d+)/reports/sales-by-customer", true, this::salesByCustomer);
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
			double cash = 0;
			int sold = 0, cancelled = 0;
			for (JSONObject sale : sales(merchantId, begin, new Date(at.getTimeInMillis() - 1))) {
				if (cancelled(sale)) {
					cancelled += items(sale);
				} else {
					sold += items(sale);
					cash += sale.optDouble("orderTotal", 0);
				}
			}
			points.put(new JSONObject().put("purchasedDate", begin.getTime()).put("totalCash", cash)
					.put("itemsSoldPeriod", sold).put("itemsCancelledPeriod", cancelled));
		}
		return points;
	}

	/**
	 * Per product sold since the start of the day `days` back: quantity, value, and sales, cost (at
	 * the product's cost price) and margin; largest first by quantity (type 0), value (1) or
	 * margin (2).
	 */
	private Object productPerformance(Call c) throws JSONException {
		int merchantId = mServer.merchant(c).getInt("merchantId");
		Calendar from = BackendServer.startOfToday();
		from.add(Calendar.DAY_OF_YEAR, -c.intQuery("days", 30));
		Map<String, JSONObject> rows = new LinkedHashMap<String, JSONObject>();
		for (JSONObject sale : sales(merchantId, from.getTime(), new Date())) {
			JSONArray lines = sale.optJSONArray("product");
			for (int i = 0; !cancelled(sale) && lines != null && i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject product = store.products.get(line.optInt("productId"));
				JSONObject row = rows.get(line.optString("productId"));
				if (row == null) {
					JSONObject named = product != null ? product : line;
					row = new JSONObject().put("product_id", line.optInt("productId"))
							.put("product_code", named.opt("productCode"))
							.put("product_description", named.opt("productDescription"))
							.put("product_price", named.optDouble("productPrice", 0));
					rows.put(line.optString("productId"), row);
				}
				double quantity = line.optDouble("productQuantity", 0);
				double value = quantity * (line.optDouble("productPrice", 0) - line.optDouble("productDiscount", 0));
				add(row, "order_quantity", quantity);
				add(row, "order_value", value);
				add(row, "sales", value);
				add(row, "cost", quantity * (product == null ? 0 : product.optDouble("transferCost", 0)));
				row.put("profitmargin", margin(row.getDouble("sales"), row.getDouble("cost")));
			}
		}
		String measure = new String[] { "order_quantity", "order_value", "profitmargin" }[Math.max(0, Math.min(2, c.intQuery("type", 0)))];
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows.values());
		sorted.sort(Comparator.comparingDouble((JSONObject row) -> -row.optDouble(measure)));
		return new JSONObject().put("data", columns(sorted, "product_id", "product_code", "product_description",
				"product_price", "order_quantity", "order_value", "sales", "cost", "profitmargin"));
	}

	/**
	 * Sales, cost and profit per day (period 1), week (2), month (3), quarter (4) or year (5) from
	 * dateFrom to dateTo, every period listed; credit sales only when includeCredit.
	 */
	private Object profit(Call c) throws JSONException {
		int merchantId = mServer.merchant(c).getInt("merchantId");
		int period = c.intQuery("period", 1);
		Date from = date(c, "dateFrom"), to = date(c, "dateTo");
		if (period < 1 || period > 5) {
			throw BackendServer.badRequest();
		}
		boolean credit = Boolean.parseBoolean(c.query("includeCredit"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		double allSales = 0, allCost = 0;
		Calendar at = Calendar.getInstance();
		at.setTime(from);
		startOfPeriod(at, period);
		while (!at.getTime().after(to)) {
			Date begin = at.getTime().before(from) ? from : at.getTime();
			at.add(PERIOD_FIELDS[period], period == 4 ? 3 : 1);
			Date end = at.getTime().after(to) ? to : new Date(at.getTimeInMillis() - 1);
			double sales = 0, cost = 0;
			for (JSONObject sale : sales(merchantId, begin, end)) {
				if (!cancelled(sale) && (credit || sale.optInt("orderType") != CREDIT_SALE)) {
					sales += sale.optDouble("orderTotal", 0);
					cost += cost(sale);
				}
			}
			Calendar b = Calendar.getInstance();
			b.setTime(begin);
			rows.add(new JSONObject().put("ID", rows.size() + 1).put("DATEBEGIN", Store.format(begin))
					.put("DATEEND", Store.format(end)).put("SALES", sales).put("COST", cost).put("PROFIT", sales - cost)
					.put("PROFITMARGIN", margin(sales, cost))
					.put("PERIODQUARTER", "Q" + (b.get(Calendar.MONTH) / 3 + 1) + " " + b.get(Calendar.YEAR)));
			allSales += sales;
			allCost += cost;
		}
		return new JSONObject()
				.put("data", columns(rows, "ID", "DATEBEGIN", "DATEEND", "SALES", "COST", "PROFIT", "PROFITMARGIN", "PERIODQUARTER"))
				.put("grandTotals", new JSONObject().put("sales", allSales).put("cost", allCost)
						.put("profitpercentage", margin(allSales, allCost)));
	}

	/**
	 * Sales to customers from dateFrom to dateTo, of all customers or of customerId alone:
	 * aggregated, one row per customer, largest total first; else one row per sale.
	 */
	private Object salesByCustomer(Call c) throws JSONException {
		int merchantId = mServer.merchant(c).getInt("merchantId");
		int only = c.intQuery("customerId", 0);
		boolean aggregated = Boolean.parseBoolean(c.query("aggregated"));
		Map<Integer, JSONObject> byCustomer = new LinkedHashMap<Integer, JSONObject>();
		List<JSONObject> rows = new ArrayList<JSONObject>();
		double total = 0;
		for (JSONObject sale : sales(merchantId, date(c, "dateFrom"), date(c, "dateTo"))) {
			JSONObject tagged = sale.optJSONObject("customer");
			int id = sale.optInt("customerId", tagged == null ? 0 : tagged.optInt("customerId"));
			if (cancelled(sale) || id <= 0 || (only != 0 && id != only)) {
				continue;
			}
			double orderTotal = sale.optDouble("orderTotal", 0);
			total += orderTotal;
			JSONObject row = aggregated ? byCustomer.get(id) : null;
			if (row == null) {
				JSONObject customer = store.customers.get(id);
				JSONObject named = customer != null ? customer : tagged != null ? tagged : new JSONObject();
				String name = BackendServer.text(named, "contactFullName");
				row = new JSONObject().put("customer_id", id).put("customer_code", named.opt("customerCode"))
						.put("customer", !name.isEmpty() ? name
								: (BackendServer.text(named, "contactFirstName") + " " + BackendServer.text(named, "contactLastName")).trim());
				if (aggregated) {
					byCustomer.put(id, row);
				} else {
					rows.add(row.put("order_code", sale.opt("orderCode")).put("date_purchased", sale.opt("datePurchased"))
							.put("discount", sale.optDouble("orderSubTotal", orderTotal) - orderTotal));
				}
			}
			add(row, "order_total", orderTotal);
		}
		if (aggregated) {
			rows.addAll(byCustomer.values());
			rows.sort(Comparator.comparingDouble((JSONObject row) -> -row.optDouble("order_total")));
		}
		return new JSONObject()
				.put("data", columns(rows, "customer_id", "customer_code", "customer", "order_code", "date_purchased",
						"discount", "order_total"))
				.put("grandTotals", new JSONObject().put("order_total", total));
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

	private static boolean cancelled(JSONObject sale) {
		return "Cancelled".equals(sale.optString("orderStatusDesc"));
	}

	private static int items(JSONObject sale) throws JSONException {
		int items = 0;
		JSONArray lines = sale.optJSONArray("product");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			items += (int) Math.round(lines.getJSONObject(i).optDouble("productQuantity", 0));
		}
		return items;
	}

	/** What the sale's products cost, at each product's cost price. */
	private double cost(JSONObject sale) throws JSONException {
		double cost = 0;
		JSONArray lines = sale.optJSONArray("product");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			JSONObject product = store.products.get(lines.getJSONObject(i).optInt("productId"));
			cost += lines.getJSONObject(i).optDouble("productQuantity", 0) * (product == null ? 0 : product.optDouble("transferCost", 0));
		}
		return cost;
	}

	/** Profit as a percentage of sales, 0 without sales. */
	private static double margin(double sales, double cost) {
		return sales > 0 ? 100 * (sales - cost) / sales : 0;
	}

	private static void add(JSONObject row, String key, double amount) throws JSONException {
		row.put(key, row.optDouble(key, 0) + amount);
	}

	/** Midnight at the start of the day, week, month, quarter or year (period 1-5) holding the time. */
	private static void startOfPeriod(Calendar cal, int period) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		if (period == 2) {
			cal.add(Calendar.DAY_OF_YEAR, -((cal.get(Calendar.DAY_OF_WEEK) - cal.getFirstDayOfWeek() + 7) % 7));
		} else if (period >= 3) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.MONTH, period == 4 ? cal.get(Calendar.MONTH) / 3 * 3 : period == 5 ? 0 : cal.get(Calendar.MONTH));
		}
	}

	/** The query's date in the server format; a missing or malformed one is a bad request. */
	private static Date date(Call c, String name) {
		Date date = Store.parse(c.query(name));
		if (date == null) {
			throw BackendServer.badRequest();
		}
		return date;
	}

	/** Each key's values over the rows, as the {"value": x} arrays the app's JSON handler reads. */
	private static JSONObject columns(List<JSONObject> rows, String... keys) throws JSONException {
		JSONObject data = new JSONObject();
		for (String key : keys) {
			JSONArray column = new JSONArray();
			for (JSONObject row : rows) {
				column.put(new JSONObject().putOpt("value", row.opt(key)));
			}
			data.put(key, column);
		}
		return data;
	}
}
