// Stand-in for the RetailPay backend (a JSON web service that cannot be had here): the in-memory
// data of BackendServer. Rows are JSONObjects under the app's @Data keys, each table assigning its
// own ids. Test code reads these fields directly, holding the Store's lock (synchronized (store)).
package com.mivivik.retailpay.stub;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivivik.retailpay.singletons.Constants;

public class Store {

	/**
	 * Rows by id, in insertion order; insert() puts the next id under the table's id key.
	 */
	public static class Table extends LinkedHashMap<Integer, JSONObject> {
		private final String mIdKey;
		private int mLastId;

		public Table(String idKey) {
			mIdKey = idKey;
		}

		public JSONObject insert(JSONObject row) throws JSONException {
			row.put(mIdKey, ++mLastId);
			put(mLastId, row);
			return row;
		}

		/** Rows whose key holds the value (compared as text, so 3 matches 3L and "3"). */
		public List<JSONObject> where(String key, Object value) {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : values()) {
				if (row.has(key) && String.valueOf(row.opt(key)).equals(String.valueOf(value))) {
					rows.add(row);
				}
			}
			return rows;
		}
	}

	/** Merchant rows; each merchant has its own domainId, which its users share. */
	public final Table merchants = new Table("merchantId");
	/** User rows: AddUser keys plus userId, password, verified, verificationToken, status. */
	public final Table users = new Table("userId");
	/** authToken → userId of every session handed out. */
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	/** The server's own package settings. */
	public final Table packages = new Table("id");
	/** Subscription rows; subscriptionStatus true means active (free, or paid by test code). */
	public final Table subscriptions = new Table("id");
	/** Product rows (merchantId; a variant is a row of its own with parentProductId). */
	public final Table products = new Table("productId");
	/** Customer rows (merchantId, createdOn). */
	public final Table customers = new Table("customerId");
	/**
	 * Sale rows as CustomerOrder (SaleRoutes): orderId, orderCode, merchantId, merchantName, userId and
	 * salesUserName (who sold), datePurchased = orderDate (server format, as the app sent it), createdOn,
	 * orderType (0 sale, 6 credit) and orderTypeDesc, orderSubTotal (sum of qty x price), orderDiscount
	 * (sum of qty x unit discount), orderTotal (their difference), amtPaid (all payments so far), amtDue
	 * (credit only, 0 once paid), customerId (0 without one), customerCode, customer {customerId,
	 * customerCode, contactFirstName, contactLastName}, alternateEmailRecipient, product[] {productId,
	 * productCode, productDescription, productPrice, productDiscount (per unit), productQuantity,
	 * productQuantitySold, totalAmount}, cashPayment[] {cashPaid, paymentDate}, checkPayment[]
	 * {checkAmount, number, routing, paymentDate}, creditPayment[] {amountPaid, cardScheme, number}
	 * (invoice payments are appended to these), orderStatusDesc "Completed", or "Cancelled" with
	 * comments (the reason) and cancelledOn; lastUpdatedOn and orderUpdatedBy after a change.
	 */
	public final Table sales = new Table("orderId");
	/** Category rows (merchantId). */
	public final Table categories = new Table("categoryId");

	// products and images
	/** Product images sent as Base64 (imageId, mimeType, data). */
	public final Table images = new Table("imageId");

	// customers

	// sales, payments, invoices and cancellations

	// wallet, banks, transfers, OTPs and referrals
	/** The stand-in's own list of banks (bankName, cbnCode). */
	public final Table banks = new Table("bankId");
	/** Payout accounts (merchantId, bankId, bankName, cbnCode, accountNumber, accountName). */
	public final Table merchantBanks = new Table("merchantBankId");
	/** One-time passwords mailed for transfers (merchantId, otp, amount, verified, used). */
	public final Table otps = new Table("otpId");
	/** Fund transfers (Transfer keys); a responseCode of "90000" is an approved one. */
	public final Table transfers = new Table("transferId");
	/** Share of a referred merchant's subscription payments (amtPaidTowardsSubscription) that the referrer earns. */
	public double commissionRate = 0.1;
	/** The QuickTeller stand-in declines every transfer unless test code sets this. */
	public volatile boolean quickTellerApproves;

	// cost analyses
	/** The server's own classifications of a cost analysis (id, gradeTitleType). */
	public final Table gradeTitleTypes = new Table("id");
	/** One row a saved cost analysis (merchantId, gradeTitle, gradeTitleType, dateCreated). */
	public final Table gradeTitles = new Table("gradeTitleId");
	/** Grade rows of an analysis (merchantId, gradeTitleId, gradeId, gradeName, quantityOfProducts,
	 * cost: the grade's share of the costs per product). */
	public final Table costGrades = new Table("id");

	private int mLastDomainId = 1000;

	public Store() {
		try {
			addPackage("Freemium", 0, 0, true);
			addPackage("Basic", 1500, 1, true);
			addPackage("Premium", 5000, 1, false);
			for (String[] bank : new String[][] { { "Access Bank", "044" }, { "First Bank of Nigeria", "011" },
					{ "Guaranty Trust Bank", "058" }, { "United Bank for Africa", "033" }, { "Zenith Bank", "057" } }) {
				banks.insert(new JSONObject().put("bankName", bank[0]).put("cbnCode", bank[1]));
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private void addPackage(String name, double rate, int months, boolean activate) throws JSONException {
		packages.insert(new JSONObject().put("packageCode", name).put("packageDescription", name)
				.put("rate", rate).put("nrMonths", months).put("activate", activate)
				.put("status", activate ? "Active" : "Inactive").put("createdBy", "system")
				.put("createdOn", now()));
	}

	/** Whether the sale row was cancelled. */
	public static boolean cancelled(JSONObject sale) {
		return "Cancelled".equals(sale.optString("orderStatusDesc"));
	}

	/** The items the sale row's lines hold, each quantity rounded. */
	public static int items(JSONObject sale) throws JSONException {
		int items = 0;
		JSONArray lines = sale.optJSONArray("product");
		for (int i = 0; lines != null && i < lines.length(); i++) {
			items += (int) Math.round(lines.getJSONObject(i).optDouble("productQuantity", 0));
		}
		return items;
	}

	/**
	 * The figures of these sale rows: the cash taken by the ones not cancelled (under cashKey), the
	 * items they sold and the items of the cancelled ones.
	 */
	public static JSONObject figures(List<JSONObject> sales, String cashKey) throws JSONException {
		double cash = 0;
		int sold = 0, cancelled = 0;
		for (JSONObject sale : sales) {
			if (cancelled(sale)) {
				cancelled += items(sale);
			} else {
				sold += items(sale);
				cash += sale.optDouble("orderTotal", 0);
			}
		}
		return new JSONObject().put(cashKey, cash).put("itemsSoldPeriod", sold).put("itemsCancelledPeriod", cancelled);
	}

	public int newDomainId() {
		return ++mLastDomainId;
	}

	public JSONObject merchantByDomain(int domainId) {
		List<JSONObject> rows = merchants.where("domainId", domainId);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** The user whose username or e-mail address is the name, ignoring case. */
	public JSONObject findUser(String name) {
		for (JSONObject u : users.values()) {
			if (name.equalsIgnoreCase(u.optString("username")) || name.equalsIgnoreCase(u.optString("emailAddress"))) {
				return u;
			}
		}
		return null;
	}

	public static String now() {
		return format(new Date());
	}

	public static String format(Date date) {
		return new SimpleDateFormat(Constants.DATABASE_TIME_FORMAT, Locale.UK).format(date);
	}

	/** The date, or null when the text is missing or not in the server format. */
	public static Date parse(String text) {
		try {
			return text == null ? null : new SimpleDateFormat(Constants.DATABASE_TIME_FORMAT, Locale.UK).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
