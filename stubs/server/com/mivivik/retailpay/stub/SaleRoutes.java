// Stand-in for the RetailPay backend: the routes of sales with their payments, credit invoices and cancellations (see BackendServer).
package com.mivivik.retailpay.stub;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SaleRoutes {
	/** The payment lists of a sale and the amount key of each. */
	private static final String[][] PAYMENTS = { { "cashPayment", "cashPaid" }, { "checkPayment", "checkAmount" },
			{ "creditPayment", "amountPaid" } };
	private static final int CREDIT = 6;

	private final BackendServer mServer;
	private final Store store;

	SaleRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		mServer.on("POST", "merchants/(\\d+)/sales", true, this::addSale);
		mServer.on("GET", "merchants/(\\d+)/sales/credit", true, this::openInvoices);
		mServer.on("PUT", "sales/(\\d+)", true, this::payInvoice);
		mServer.on("POST", "sales/cancellations", true, this::cancelSale);
	}

	/** Stores the sale as a row of Store.sales, lowers the stock of what it sold and answers the row. */
	private Object addSale(BackendServer.Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), in = c.body();
		JSONArray lines = in.optJSONArray("product"), products = new JSONArray();
		if (lines == null || lines.length() == 0) {
			throw BackendServer.badRequest();
		}
		double subTotal = 0, discount = 0;
		for (int i = 0; i < lines.length(); i++) {
			JSONObject line = BackendServer.copy(lines.getJSONObject(i), "productId", "productCode", "productDescription",
					"productPrice", "productDiscount", "productQuantity", "productQuantitySold");
			double qty = line.optDouble("productQuantity", 0), price = line.optDouble("productPrice", 0),
					off = line.optDouble("productDiscount", 0);
			if (qty <= 0 || off > price) {
				throw BackendServer.badRequest();
			}
			JSONObject p = product(m, line);
			if (p != null) {
				line.put("productId", p.get("productId"));
			}
			products.put(line.put("totalAmount", qty * (price - off)));
			subTotal += qty * price;
			discount += qty * off;
		}
		double total = subTotal - discount, paid = 0;
		JSONObject sale = new JSONObject();
		for (String[] kind : PAYMENTS) {
			JSONArray list = in.optJSONArray(kind[0]);
			sale.put(kind[0], list == null ? new JSONArray() : list);
			paid += sum(list, kind[1]);
		}
		JSONObject customer = customer(m, in.optJSONObject("customer"));
		boolean credit = in.optInt("orderType") == CREDIT;
		if (credit ? customer == null || paid >= total - 0.005 : paid < total - 0.005) {
			throw BackendServer.badRequest();
		}
		String date = Store.parse(BackendServer.text(in, "datePurchased")) == null ? Store.now()
				: BackendServer.text(in, "datePurchased");
		sale.put("merchantId", m.get("merchantId")).put("merchantName", m.opt("merchantName"))
				.put("userId", c.mUser.get("userId")).put("salesUserName", c.mUser.opt("username"))
				.put("datePurchased", date).put("orderDate", date).put("createdOn", Store.now())
				.put("orderType", credit ? CREDIT : 0).put("orderTypeDesc", credit ? "Credit" : "Sale")
				.put("orderStatusDesc", "Completed").put("product", products).put("orderSubTotal", subTotal)
				.put("orderDiscount", discount).put("orderTotal", total).put("amtPaid", paid)
				.put("amtDue", credit ? total - paid : 0).putOpt("alternateEmailRecipient", in.opt("alternateEmailRecipient"))
				.put("customer", customer == null ? new JSONObject().put("customerId", 0) : customer)
				.put("customerId", customer == null ? 0 : customer.get("customerId"))
				.putOpt("customerCode", customer == null ? null : customer.opt("customerCode"));
		store.sales.insert(sale);
		restock(m, products, -1);
		return sale.put("orderCode", String.format("S%d-%05d", m.getInt("merchantId"), sale.getInt("orderId")));
	}

	/** The open credit sales of the merchant's customer(s) with this mobile phone. */
	private Object openInvoices(BackendServer.Call c) throws JSONException {
		JSONObject m = mServer.merchant(c);
		String phone = digits(c.query("mobilePhone"));
		JSONArray open = new JSONArray();
		for (JSONObject customer : store.customers.where("merchantId", m.get("merchantId"))) {
			if (phone.isEmpty() || !phone.equals(digits(customer.optString("contactMobilePhone")))) {
				continue;
			}
			for (JSONObject sale : store.sales.where("customerId", customer.get("customerId"))) {
				if (open(sale)) {
					open.put(sale);
				}
			}
		}
		return open;
	}

	/** Records the payments of the body against an open credit sale; they may not exceed its amount due. */
	private Object payInvoice(BackendServer.Call c) throws JSONException {
		JSONObject sale = owned(c, store.sales.get(c.id(1))), in = c.body();
		if (!open(sale)) {
			throw BackendServer.badRequest();
		}
		double paid = 0;
		for (String[] kind : PAYMENTS) {
			paid += sum(in.optJSONArray(kind[0]), kind[1]);
		}
		double due = sale.optDouble("amtDue");
		if (paid <= 0 || paid > due + 0.005) {
			throw BackendServer.badRequest();
		}
		for (String[] kind : PAYMENTS) {
			JSONArray list = in.optJSONArray(kind[0]);
			for (int i = 0; list != null && i < list.length(); i++) {
				if (list.getJSONObject(i).optDouble(kind[1], 0) > 0) {
					sale.getJSONArray(kind[0]).put(list.getJSONObject(i));
				}
			}
		}
		return sale.put("amtPaid", sale.optDouble("amtPaid") + paid).put("amtDue", due - paid < 0.005 ? 0 : due - paid)
				.put("lastUpdatedOn", Store.now()).put("orderUpdatedBy", c.mUser.opt("username"));
	}

	/** Marks the sale of the order code "Cancelled" with the reason and puts its products back in stock. */
	private Object cancelSale(BackendServer.Call c) throws JSONException {
		JSONObject in = c.body(), sale = null;
		for (JSONObject row : store.sales.where("orderCode", BackendServer.text(in, "orderCode"))) {
			sale = row;
		}
		owned(c, sale);
		if (Store.cancelled(sale)) {
			throw BackendServer.badRequest();
		}
		restock(store.merchants.get(sale.getInt("merchantId")), sale.getJSONArray("product"), 1);
		return sale.put("orderStatusDesc", "Cancelled").put("comments", BackendServer.text(in, "reason"))
				.put("cancelledOn", Store.now()).put("lastUpdatedOn", Store.now()).put("orderUpdatedBy", c.mUser.opt("username"));
	}

	/**
	 * Adds (sign 1) or takes (sign -1) the quantities of the lines to or from their products' stock,
	 * and a variant's to or from its parent's too (whose stock is the sum of its variants').
	 */
	private void restock(JSONObject m, JSONArray lines, int sign) throws JSONException {
		for (int i = 0; i < lines.length(); i++) {
			double qty = sign * lines.getJSONObject(i).optDouble("productQuantity", 0);
			for (JSONObject p = product(m, lines.getJSONObject(i)); p != null; p = store.products.get(p.optInt("parentProductId"))) {
				p.put("productQuantity", p.optDouble("productQuantity", 0) + qty);
			}
		}
	}

	/** The merchant's product of the line: by id, else by product code (a product first made offline). */
	private JSONObject product(JSONObject m, JSONObject line) {
		JSONObject p = store.products.get(line.optInt("productId"));
		if (p != null && p.optInt("merchantId") == m.optInt("merchantId")) {
			return p;
		}
		String code = BackendServer.text(line, "productCode");
		for (JSONObject row : store.products.where("merchantId", m.opt("merchantId"))) {
			if (!code.isEmpty() && code.equals(row.optString("productCode"))) {
				return row;
			}
		}
		return null;
	}

	/** The sale's customer as the merchant stores it (id, code and names), or null when none is tagged. */
	private JSONObject customer(JSONObject m, JSONObject tag) throws JSONException {
		JSONObject row = tag == null ? null : store.customers.get(tag.optInt("customerId"));
		if (row == null || row.optInt("merchantId") != m.optInt("merchantId")) {
			return null;
		}
		return BackendServer.copy(row, "customerId", "customerCode", "contactFirstName", "contactLastName");
	}

	/** The sale when it belongs to a merchant of the signed-in user, else not found. */
	private JSONObject owned(BackendServer.Call c, JSONObject sale) {
		if (!mServer.owns(c, sale)) {
			throw BackendServer.notFound();
		}
		return sale;
	}

	private static boolean open(JSONObject sale) {
		return sale.optInt("orderType") == CREDIT && sale.optDouble("amtDue") > 0.005
				&& !Store.cancelled(sale);
	}

	private static double sum(JSONArray list, String key) throws JSONException {
		double sum = 0;
		for (int i = 0; list != null && i < list.length(); i++) {
			sum += list.getJSONObject(i).optDouble(key, 0);
		}
		return sum;
	}

	private static String digits(String text) {
		return text.replaceAll("\\D", "");
	}
}
