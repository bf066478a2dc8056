// Stand-in for the RetailPay backend: the routes of the reports computed from the stored sales (see BackendServer).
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

/**
 * Each report answers {"data": {column: [{"value": x}, ...]}, "grandTotals": {...}}, one entry a row
 * in every column. Sales count from dateFrom to dateTo, both included (a midnight dateTo takes in
 * that whole day). A credit sale is one whose orderType is not 0; reports show it as
 * order_type 2.
 */
final class ReportRoutes {
	private final BackendServer mServer;
	private final Store store;

	ReportRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		server.on("GET", "merchants/(\\d+)/reports/sales", true, this::sales);
		server.on("GET", "merchants/(\\d+)/reports/sales-by-product", true, this::salesByProduct);
		server.on("GET", "merchants/(\\d+)/reports/sales-by-customer", true, this::salesByCustomer);
		server.on("GET", "merchants/(\\d+)/reports/credit-sales", true, this::creditSales);
		server.on("GET", "merchants/(\\d+)/reports/product-performance", true, this::productPerformance);
		server.on("GET", "merchants/(\\d+)/reports/profit", true, this::profit);
		server.on("GET", "merchants/(\\d+)/reports/inventory", true, this::inventory);
		server.on("GET", "reports/sales-details", true, this::salesDetails);
		server.on("GET", "merchants/(\\d+)/business-units", true, this::businessUnits);
	}

	/** Report columns: each put() adds one row's value to a column. */
	private static final class Columns {
		final JSONObject mData = new JSONObject();

		/** Every column of the report, empty until rows come, as the app reads them even then. */
		Columns(String... columns) throws JSONException {
			for (String column : columns) {
				mData.put(column, new JSONArray());
			}
		}

		Columns put(String column, Object value) throws JSONException {
			mData.getJSONArray(column).put(new JSONObject().put("value", value));
			return this;
		}

		JSONObject report(JSONObject grandTotals) throws JSONException {
			return new JSONObject().put("data", mData).putOpt("grandTotals", grandTotals);
		}
	}

	// ---- the sales of a merchant

	/** The call's dateFrom and the end of its dateTo (the whole day of a midnight dateTo, else its second), null where absent. */
	private static Date[] range(Call c) {
		Date from = Store.parse(c.query("dateFrom")), to = Store.parse(c.query("dateTo"));
		if (to != null) {
			Calendar end = Calendar.getInstance();
			end.setTime(to);
			end.add(Store.format(to).endsWith("00:00:00") ? Calendar.DAY_OF_YEAR : Calendar.SECOND, 1);
			to = end.getTime();
		}
		return new Date[] {from, to};
	}

	/** The merchant's sales bought in the call's range, cancelled or not as asked, oldest first. */
	private List<JSONObject> sales(Call c, boolean cancelled) {
		Date[] range = range(c);
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject sale : store.sales.where("merchantId", mServer.merchant(c).opt("merchantId"))) {
			Date date = Store.parse(sale.optString("datePurchased", null));
			if (date != null && Store.cancelled(sale) == cancelled && (range[0] == null || !date.before(range[0]))
					&& (range[1] == null || date.before(range[1]))) {
				rows.add(sale);
			}
		}
		rows.sort(Comparator.comparing(sale -> sale.optString("datePurchased")));
		return rows;
	}

	private static boolean credit(JSONObject sale) {
		return sale.optInt("orderType") != 0;
	}

	private static JSONArray lines(JSONObject sale) {
		JSONArray lines = sale.optJSONArray("product");
		return lines == null ? new JSONArray() : lines;
	}

	private static double quantity(JSONObject line) {
		return line.optDouble("productQuantity", 0);
	}

	/** What the line sold for: quantity × (price − unit discount), as SaleRoutes stored it. */
	private static double value(JSONObject line) {
		return line.optDouble("totalAmount", 0);
	}

	/** The stored customer of the sale, else the customer the sale carries, else null. */
	private JSONObject customer(JSONObject sale) {
		JSONObject tagged = sale.optJSONObject("customer");
		int id = sale.optInt("customerId", tagged == null ? 0 : tagged.optInt("customerId"));
		JSONObject stored = store.customers.get(id);
		return stored != null ? stored : id != 0 ? tagged : null;
	}

	private static String name(JSONObject customer) {
		return (customer.optString("contactFirstName") + " " + customer.optString("contactLastName")).trim();
	}

	private static String day(String datePurchased) {
		return datePurchased.substring(0, 10) + " 00:00:00";
	}

	// ---- the reports

	private Object sales(Call c) throws JSONException {
		boolean cancelled = Boolean.parseBoolean(c.query("cancelled"));
		int userId = c.intQuery("userId", 0);
		Columns columns = new Columns("order_code", "date_purchased", "order_total", "comments", "order_type", "last_updated_on");
		double total = 0;
		for (JSONObject sale : sales(c, cancelled)) {
			if (userId == 0 || sale.optInt("userId") == userId) {
				columns.put("order_code", sale.optString("orderCode")).put("date_purchased", sale.optString("datePurchased"))
						.put("order_total", sale.optDouble("orderTotal", 0)).put("comments", sale.optString("comments"))
						.put("order_type", credit(sale) ? 2 : 0).put("last_updated_on", sale.optString("lastUpdatedOn"));
				total += sale.optDouble("orderTotal", 0);
			}
		}
		return columns.report(new JSONObject().put("order_total", total));
	}

	/** Per product, and in detail per product and day: quantity, value and discount sold. */
	private Object salesByProduct(Call c) throws JSONException {
		boolean aggregated = Boolean.parseBoolean(c.query("aggregated"));
		Map<String, double[]> figures = new LinkedHashMap<String, double[]>();
		Map<String, JSONObject> firstLines = new LinkedHashMap<String, JSONObject>();
		double quantity = 0, value = 0, discount = 0;
		for (JSONObject sale : sales(c, false)) {
			JSONArray lines = lines(sale);
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				String key = line.optString("productId") + (aggregated ? "" : "|" + day(sale.optString("datePurchased")));
				double[] f = figures.computeIfAbsent(key, k -> new double[3]);
				double lineDiscount = quantity(line) * line.optDouble("productDiscount", 0);
				f[0] += quantity(line);
				f[1] += value(line);
				f[2] += lineDiscount;
				firstLines.putIfAbsent(key, line);
				quantity += quantity(line);
				value += value(line);
				discount += lineDiscount;
			}
		}
		Columns columns = new Columns("product_description", "product_code", "total_product_qty", "total_price", "total_discount", "date_purchased");
		for (Map.Entry<String, double[]> row : figures.entrySet()) {
			JSONObject line = firstLines.get(row.getKey());
			columns.put("product_description", line.optString("productDescription"))
					.put("product_code", line.optString("productCode")).put("total_product_qty", row.getValue()[0])
					.put("total_price", row.getValue()[1]).put("total_discount", row.getValue()[2]);
			if (!aggregated) {
				columns.put("date_purchased", row.getKey().substring(row.getKey().indexOf('|') + 1));
			}
		}
		return columns.report(new JSONObject().put("order_total", value).put("total_quantity", quantity)
				.put("order_discount", discount));
	}

	/** Sales of customers (of one, with customerId): per customer, largest total first, or in detail per sale. */
	private Object salesByCustomer(Call c) throws JSONException {
		boolean aggregated = Boolean.parseBoolean(c.query("aggregated"));
		int customerId = c.intQuery("customerId", 0);
		Columns columns = new Columns("order_code", "customer", "customer_id", "customer_code", "date_purchased", "order_total", "discount");
		Map<Integer, double[]> totals = new LinkedHashMap<Integer, double[]>();
		Map<Integer, JSONObject> customers = new LinkedHashMap<Integer, JSONObject>();
		double total = 0;
		for (JSONObject sale : sales(c, false)) {
			JSONObject customer = customer(sale);
			if (customer == null || (customerId != 0 && customer.optInt("customerId") != customerId)) {
				continue;
			}
			double orderTotal = sale.optDouble("orderTotal", 0);
			total += orderTotal;
			if (aggregated) {
				customers.putIfAbsent(customer.optInt("customerId"), customer);
				totals.computeIfAbsent(customer.optInt("customerId"), k -> new double[1])[0] += orderTotal;
			} else {
				columns.put("order_code", sale.optString("orderCode")).put("customer", name(customer))
						.put("customer_id", customer.optInt("customerId")).put("customer_code", customer.optString("customerCode"))
						.put("date_purchased", sale.optString("datePurchased")).put("order_total", orderTotal)
						.put("discount", sale.optDouble("orderSubTotal", orderTotal) - orderTotal);
			}
		}
		List<Map.Entry<Integer, double[]>> byTotal = new ArrayList<Map.Entry<Integer, double[]>>(totals.entrySet());
		byTotal.sort(Comparator.comparingDouble(row -> -row.getValue()[0]));
		for (Map.Entry<Integer, double[]> row : byTotal) {
			JSONObject customer = customers.get(row.getKey());
			columns.put("customer", name(customer)).put("customer_code", customer.optString("customerCode"))
					.put("customer_id", row.getKey()).put("order_total", row.getValue()[0]);
		}
		return columns.report(new JSONObject().put("order_total", total));
	}

	/** Credit sales with what was paid and what is still due. */
	private Object creditSales(Call c) throws JSONException {
		Columns columns = new Columns("order_code", "customer_name", "contact_mobile_phone", "date_purchased", "order_total", "amt_paid", "amt_due");
		double total = 0, paid = 0, due = 0;
		for (JSONObject sale : sales(c, false)) {
			if (!credit(sale)) {
				continue;
			}
			JSONObject customer = customer(sale);
			double orderTotal = sale.optDouble("orderTotal", 0), amtPaid = sale.optDouble("amtPaid", 0), amtDue = sale.optDouble("amtDue", 0);
			columns.put("order_code", sale.optString("orderCode")).put("customer_name", customer == null ? "" : name(customer))
					.put("contact_mobile_phone", customer == null ? "" : customer.optString("contactMobilePhone"))
					.put("date_purchased", sale.optString("datePurchased")).put("order_total", orderTotal)
					.put("amt_paid", amtPaid).put("amt_due", amtDue);
			total += orderTotal;
			paid += amtPaid;
			due += amtDue;
		}
		return columns.report(new JSONObject().put("order_total", total).put("amount_paid", paid).put("amount_due", due));
	}

	/**
	 * Per product over the last `days` days: quantity and value sold, sales, cost (cost price ×
	 * quantity) and margin; ordered by quantity (type 0), value (1) or margin (2), largest first.
	 */
	private Object productPerformance(Call c) throws JSONException {
		int type = c.intQuery("type", 0);
		Calendar from = BackendServer.startOfToday();
		from.add(Calendar.DAY_OF_YEAR, -c.intQuery("days", 30));
		Map<String, double[]> figures = new LinkedHashMap<String, double[]>();
		Map<String, JSONObject> firstLines = new LinkedHashMap<String, JSONObject>();
		for (JSONObject sale : sales(c, false)) {
			if (Store.parse(sale.optString("datePurchased")).before(from.getTime())) {
				continue;
			}
			JSONArray lines = lines(sale);
			for (int i = 0; i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				JSONObject product = store.products.get(line.optInt("productId"));
				double[] f = figures.computeIfAbsent(line.optString("productId"), k -> new double[3]);
				firstLines.putIfAbsent(line.optString("productId"), line);
				f[0] += quantity(line);
				f[1] += value(line);
				f[2] += quantity(line) * (product == null ? 0 : product.optDouble("transferCost", 0));
			}
		}
		List<String> order = new ArrayList<String>(figures.keySet());
		order.sort(Comparator.comparingDouble(key -> -(type == 2 ? margin(figures.get(key)) : figures.get(key)[type == 1 ? 1 : 0])));
		Columns columns = new Columns("product_id", "product_code", "product_description", "product_price", "order_quantity", "order_value", "sales",
				"cost", "profitmargin");
		for (String key : order) {
			JSONObject line = firstLines.get(key);
			JSONObject product = store.products.get(line.optInt("productId"));
			double[] f = figures.get(key);
			columns.put("product_id", line.optInt("productId")).put("product_code", line.optString("productCode"))
					.put("product_description", line.optString("productDescription"))
					.put("product_price", product == null ? line.optDouble("productPrice", 0) : product.optDouble("productPrice", 0))
					.put("order_quantity", f[0]).put("order_value", f[1]).put("sales", f[1]).put("cost", f[2])
					.put("profitmargin", margin(f));
		}
		return columns.report(null);
	}

	/** Profit as a percentage of sales: (sales − cost) / sales × 100, 0 without sales. */
	private static double margin(double[] salesCost) {
		double sales = salesCost[salesCost.length - 2], cost = salesCost[salesCost.length - 1];
		return sales == 0 ? 0 : Math.round((sales - cost) / sales * 10000) / 100.0;
	}

	/**
	 * Sales, cost and margin per day (period 1), week from Monday (2), month (3), quarter (4) or
	 * year (5), every period of the range listed; credit sales only when includeCredit is true.
	 */
	private Object profit(Call c) throws JSONException {
		int period = c.intQuery("period", 1);
		Date[] range = range(c);
		if (period < 1 || period > 5 || range[0] == null || range[1] == null) {
			throw BackendServer.badRequest();
		}
		boolean includeCredit = Boolean.parseBoolean(c.query("includeCredit"));
		List<JSONObject> sales = sales(c, false);
		Columns columns = new Columns("ID", "DATEBEGIN", "DATEEND", "SALES", "COST", "PROFIT", "PROFITMARGIN", "PERIODQUARTER");
		double allSales = 0, allCost = 0;
		Calendar at = Calendar.getInstance();
		at.setTime(periodStart(range[0], period));
		for (int id = 1; at.getTime().before(range[1]); id++) {
			Date begin = at.getTime().before(range[0]) ? range[0] : at.getTime();
			at.add(new int[] {Calendar.DAY_OF_YEAR, Calendar.DAY_OF_YEAR, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR}[period - 1],
					new int[] {1, 7, 1, 3, 1}[period - 1]);
			Date end = at.getTime().after(range[1]) ? range[1] : at.getTime();
			double[] f = new double[2];
			for (JSONObject sale : sales) {
				Date date = Store.parse(sale.optString("datePurchased"));
				if ((includeCredit || !credit(sale)) && !date.before(begin) && date.before(end)) {
					f[0] += sale.optDouble("orderTotal", 0);
					JSONArray lines = lines(sale);
					for (int i = 0; i < lines.length(); i++) {
						JSONObject product = store.products.get(lines.getJSONObject(i).optInt("productId"));
						f[1] += quantity(lines.getJSONObject(i)) * (product == null ? 0 : product.optDouble("transferCost", 0));
					}
				}
			}
			Calendar b = Calendar.getInstance();
			b.setTime(begin);
			columns.put("ID", id).put("DATEBEGIN", Store.format(begin)).put("DATEEND", Store.format(new Date(end.getTime() - 1000)))
					.put("SALES", f[0]).put("COST", f[1]).put("PROFIT", f[0] - f[1]).put("PROFITMARGIN", margin(f))
					.put("PERIODQUARTER", "Q" + (b.get(Calendar.MONTH) / 3 + 1) + " " + b.get(Calendar.YEAR));
			allSales += f[0];
			allCost += f[1];
		}
		return columns.report(new JSONObject().put("sales", allSales).put("cost", allCost)
				.put("profitpercentage", margin(new double[] {allSales, allCost})));
	}

	private static Date periodStart(Date date, int period) {
		Calendar cal = BackendServer.startOfDay(date);
		if (period == 2) {
			cal.add(Calendar.DAY_OF_YEAR, -((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7));
		} else if (period >= 3) {
			cal.set(Calendar.DAY_OF_MONTH, 1);
			if (period == 4) {
				cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) / 3 * 3);
			} else if (period == 5) {
				cal.set(Calendar.MONTH, Calendar.JANUARY);
			}
		}
		return cal.getTime();
	}

	/** The stock of every product that is sold as it is (a product without variants, or a variant). */
	private Object inventory(Call c) throws JSONException {
		Columns columns = new Columns("product_description", "product_code", "product_price", "product_quantity");
		for (JSONObject product : store.products.where("merchantId", mServer.merchant(c).get("merchantId"))) {
			if (store.products.where("parentProductId", product.get("productId")).isEmpty()) {
				columns.put("product_description", product.optString("productDescription"))
						.put("product_code", product.optString("productCode"))
						.put("product_price", product.optDouble("productPrice", 0))
						.put("product_quantity", product.optDouble("productQuantity", 0));
			}
		}
		return columns.report(null);
	}

	/** One sale of the user's merchant: its customer's contact, date and one row a line. */
	private Object salesDetails(Call c) throws JSONException {
		List<JSONObject> found = store.sales.where("orderCode", c.query("orderCode"));
		JSONObject merchant = found.isEmpty() ? null : store.merchants.get(found.get(0).optInt("merchantId"));
		if (merchant == null || merchant.optInt("domainId") != c.mUser.optInt("domainId")) {
			throw BackendServer.notFound();
		}
		JSONObject sale = found.get(0), customer = customer(sale);
		Columns columns = new Columns("procedure_output", "date_purchased", "order_type", "contact_first_name", "contact_last_name",
				"contact_mobile_phone", "contact_email", "order_product_id", "product_code", "product_description", "order_quantity",
				"product_price", "order_discount", "order_price").put("procedure_output", customer == null ? 0 : 1)
				.put("date_purchased", sale.optString("datePurchased")).put("order_type", credit(sale) ? 2 : 0);
		if (customer != null) {
			columns.put("contact_first_name", customer.optString("contactFirstName"))
					.put("contact_last_name", customer.optString("contactLastName"))
					.put("contact_mobile_phone", customer.optString("contactMobilePhone"))
					.put("contact_email", customer.optString("contactEmail"));
		}
		JSONArray lines = lines(sale);
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = lines.getJSONObject(i);
			columns.put("order_product_id", line.optInt("productId")).put("product_code", line.optString("productCode"))
					.put("product_description", line.optString("productDescription")).put("order_quantity", quantity(line))
					.put("product_price", line.optDouble("productPrice", 0))
					.put("order_discount", quantity(line) * line.optDouble("productDiscount", 0)).put("order_price", value(line));
		}
		return columns.report(null);
	}

	/** The merchant's business units: one a user of its domain, its id the user's id. */
	private Object businessUnits(Call c) throws JSONException {
		JSONObject merchant = mServer.merchant(c);
		JSONArray units = new JSONArray();
		for (JSONObject user : store.users.where("domainId", merchant.get("domainId"))) {
			units.put(new JSONObject().put("businessUnitId", user.get("userId")).put("businessUnitCode", merchant.opt("merchantCode"))
					.put("businessUnitType", "User").put("businessUnitName", user.optString("username"))
					.put("user", BackendServer.copy(user, "userId", "status", "firstname", "lastname", "emailAddress")
							.put("mobilePhone", user.opt("phone"))));
		}
		return units;
	}
}
