// Stand-in for the RetailPay backend: the routes of the wallet, its journal, banks and accounts, OTPs, transfers and referrals (see BackendServer).
// Also the stand-in of QuickTeller's SOAP operation DoTransfer (a payment service): it declines every
// transfer unless test code sets Store.quickTellerApproves.
package com.mivivik.retailpay.stub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.stub.BackendServer.Call;
import com.mivivik.retailpay.stub.BackendServer.Failure;

final class MoneyRoutes {
	private static final String APPROVED = "90000";
	private static final String OTP_NOT_VALID = "The one-time password is not valid.";

	private final BackendServer mServer;
	private final Store store;
	private final SecureRandom mRandom = new SecureRandom();

	MoneyRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		server.on("GET", "banks", true, c -> new JSONArray(store.banks.values()));
		server.on("GET", "merchants/(\\d+)/banks", true,
				c -> new JSONArray(store.merchantBanks.where("merchantId", mServer.merchant(c).get("merchantId"))));
		server.on("POST", "merchants/(\\d+)/banks", true, this::addBank);
		server.on("GET", "merchants/(\\d+)/subscriptions/total-paid", true,
				c -> new JSONObject().put("total", paid(store, mServer.merchant(c))));
		server.on("GET", "merchants/(\\d+)/referrals", true, this::referrals);
		server.on("POST", "merchants/(\\d+)/referral-invitations", true, this::invite);
		server.on("GET", "merchants/(\\d+)/transfers/total", true,
				c -> new JSONObject().put("total", transferred(store, mServer.merchant(c))));
		server.on("GET", "merchants/(\\d+)/reports/transactions", true, this::transactions);
		server.on("POST", "otp", true, this::sendOtp);
		server.on("POST", "otp/verification", true, this::verifyOtp);
		server.on("POST", "merchants/(\\d+)/transfers", true, this::addTransfer);
		server.on("PUT", "transfers/(\\d+)", true, this::updateTransfer);
		server.on("POST", "QuickTeller.svc", false, this::doTransfer);
	}

	// ---- wallet: referral commissions less approved transfers

	/** The merchant with its transferBalance brought up to date from the journal. */
	static JSONObject withWallet(Store store, JSONObject merchant) throws JSONException {
		double balance = 0;
		for (JSONObject entry : journal(store, merchant)) {
			balance += entry.getDouble("credit") - entry.getDouble("debit");
		}
		return merchant.put("transferBalance", balance);
	}

	/** What the merchant paid towards its subscriptions. */
	private static double paid(Store store, JSONObject merchant) {
		double total = 0;
		for (JSONObject s : store.subscriptions.where("merchantId", merchant.opt("merchantId"))) {
			total += s.optDouble("amtPaidTowardsSubscription", 0);
		}
		return total;
	}

	private static double transferred(Store store, JSONObject merchant) {
		double total = 0;
		for (JSONObject t : store.transfers.where("merchantId", merchant.opt("merchantId"))) {
			if (APPROVED.equals(t.optString("responseCode"))) {
				total += t.optDouble("amount");
			}
		}
		return total;
	}

	/** The merchants who signed up with this merchant's code. */
	private static List<JSONObject> referred(Store store, JSONObject merchant) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject m : store.merchants.values()) {
			if (m.optString("parentMerchantCode").trim().equalsIgnoreCase(merchant.optString("merchantCode"))) {
				rows.add(m);
			}
		}
		return rows;
	}

	/** Credits (commissions on referred merchants' subscription payments) and debits (approved transfers), by date. */
	private static List<JSONObject> journal(Store store, JSONObject merchant) throws JSONException {
		List<JSONObject> entries = new ArrayList<JSONObject>();
		for (JSONObject r : referred(store, merchant)) {
			for (JSONObject s : store.subscriptions.where("merchantId", r.get("merchantId"))) {
				double amount = s.optDouble("amtPaidTowardsSubscription", 0);
				if (amount > 0) {
					entries.add(new JSONObject().put("date", s.optString("subscriptionStartDate")).put("debit", 0)
							.put("credit", amount * store.commissionRate).put("description", "Commission: "
									+ r.optString("merchantName") + ", " + s.optString("subscriptionPackageName")));
				}
			}
		}
		for (JSONObject t : store.transfers.where("merchantId", merchant.get("merchantId"))) {
			if (APPROVED.equals(t.optString("responseCode"))) {
				entries.add(new JSONObject().put("date", t.optString("dateTransferred")).put("credit", 0)
						.put("debit", t.getDouble("amount")).put("description", "Transfer to " + t.optString("accountNumber")));
			}
		}
		entries.sort((a, b) -> a.optString("date").compareTo(b.optString("date")));
		return entries;
	}

	/** The journal entries from dateFrom up to the end of dateTo's day, with the balance after each; an array per
	 * column, each element {"value": v}. */
	private Object transactions(Call c) throws JSONException {
		JSONObject m = mServer.merchant(c);
		Date from = Store.parse(c.query("dateFrom")), to = Store.parse(c.query("dateTo"));
		if (from == null || to == null) {
			throw BackendServer.badRequest();
		}
		Calendar end = Calendar.getInstance();
		end.setTime(to);
		end.add(Calendar.DAY_OF_YEAR, 1);
		String[] keys = { "merchant_code", "merchant_name", "journal_description", "tran_datetime", "debit", "credit",
				"balance", "previous_balance" };
		JSONObject data = new JSONObject();
		for (String key : keys) {
			data.put(key, new JSONArray());
		}
		double balance = 0;
		for (JSONObject e : journal(store, m)) {
			double previous = balance;
			balance += e.getDouble("credit") - e.getDouble("debit");
			Date date = Store.parse(e.getString("date"));
			if (date != null && !date.before(from) && date.before(end.getTime())) {
				Object[] values = { m.opt("merchantCode"), m.opt("merchantName"), e.get("description"), e.get("date"),
						e.get("debit"), e.get("credit"), balance, previous };
				for (int i = 0; i < keys.length; i++) {
					data.getJSONArray(keys[i]).put(new JSONObject().put("value", values[i]));
				}
			}
		}
		return new JSONObject().put("data", data);
	}

	// ---- banks and accounts

	private Object addBank(Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), in = c.body();
		JSONObject bank = store.banks.get(in.optInt("bankId"));
		String number = BackendServer.text(in, "accountNumber"), name = BackendServer.text(in, "accountName");
		if (bank == null || !number.matches("\\d{10}") || name.isEmpty()) {
			throw BackendServer.badRequest();
		}
		for (JSONObject a : store.merchantBanks.where("merchantId", m.get("merchantId"))) {
			if (a.optString("accountNumber").equals(number) && a.optInt("bankId") == bank.getInt("bankId")) {
				throw new Failure(409, Constants.RESPONSE_CODE_OBJECT_EXISTS, Constants.RESPONSE_MESSAGE_OBJECT_EXISTS, null);
			}
		}
		JSONObject account = BackendServer.copy(m, "merchantId", "domainId", "contactFirstName", "contactLastName",
				"contactEmail", "contactFullName").put("contactPhone", m.opt("contactMobilePhone"))
				.put("bankId", bank.get("bankId")).put("bankName", bank.get("bankName")).put("cbnCode", bank.get("cbnCode"))
				.put("accountNumber", number).put("accountName", name).put("createdOn", Store.now());
		return store.merchantBanks.insert(account);
	}

	// ---- referrals

	private Object referrals(Call c) throws JSONException {
		JSONObject m = mServer.merchant(c);
		JSONArray rows = new JSONArray();
		for (JSONObject r : referred(store, m)) {
			JSONObject row = BackendServer.copy(r, "merchantId", "merchantCode", "merchantName", "contactEmail",
					"contactFullName", "regType").put("dateCreated", r.opt("createdOn"))
					.put("parentMerchantId", m.get("merchantId")).put("parentMerchantName", m.opt("merchantName"))
					.put("level", 1).put("amtPaidTowardsSubscription", paid(store, r))
					.put("commission", paid(store, r) * store.commissionRate);
			JSONObject last = null;
			for (JSONObject s : store.subscriptions.where("merchantId", r.get("merchantId"))) {
				last = s.optBoolean("subscriptionStatus") ? s : last;
			}
			if (last != null) {
				row.put("subscriptionStartDate", last.opt("subscriptionStartDate"))
						.put("subscriptionEndDate", last.opt("subscriptionEndDate"))
						.put("packageDescription", last.opt("subscriptionPackageName"));
			}
			rows.put(row);
		}
		return rows;
	}

	private Object invite(Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), in = c.body();
		String email = BackendServer.text(in, "email"), name = BackendServer.text(in, "name");
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			throw BackendServer.badRequest();
		}
		mServer.outbox.add(new BackendServer.Mail(email, m.optString("merchantName") + " invites you to RetailPay",
				"Hello " + name + ",\n\n" + m.optString("contactFullName") + " of " + m.optString("merchantName")
						+ " invites you to run your shop with RetailPay.\nSign up with the referral code "
						+ m.optString("merchantCode") + ".\n"));
		return null;
	}

	// ---- OTPs and transfers

	/** The merchant of the signed-in user. */
	private JSONObject signedIn(Call c) {
		return store.merchantByDomain(c.mUser.optInt("domainId"));
	}

	/** The newest OTP mailed to the merchant, or null. */
	private JSONObject lastOtp(JSONObject merchant) {
		List<JSONObject> rows = store.otps.where("merchantId", merchant.opt("merchantId"));
		return rows.isEmpty() ? null : rows.get(rows.size() - 1);
	}

	private Object sendOtp(Call c) throws JSONException {
		JSONObject m = signedIn(c);
		double amount = c.body().optDouble("amount", 0);
		if (!(amount > 0)) {
			throw BackendServer.badRequest();
		}
		String otp = String.format("%06d", mRandom.nextInt(1000000));
		store.otps.insert(new JSONObject().put("merchantId", m.get("merchantId")).put("otp", otp).put("amount", amount)
				.put("verified", false).put("used", false).put("createdOn", Store.now()));
		mServer.outbox.add(new BackendServer.Mail(c.mUser.getString("emailAddress"), "Your RetailPay one-time password",
				"Hello " + c.mUser.optString("firstname") + ",\n\nYour one-time password for the transfer of "
						+ String.format(Locale.UK, "NGN %,.2f", amount) + " from your RetailPay wallet is: " + otp + "\n"));
		return null;
	}

	private Object verifyOtp(Call c) throws JSONException {
		JSONObject otp = lastOtp(signedIn(c));
		if (otp == null || otp.optBoolean("used") || !otp.getString("otp").equals(BackendServer.text(c.body(), "otp"))) {
			throw new Failure(403, Constants.RESPONSE_CODE_FORBIDDEN, OTP_NOT_VALID, null);
		}
		otp.put("verified", true);
		return null;
	}

	/** A transfer, of no more than the wallet holds, needs the merchant's newest OTP verified for its amount; the OTP is then used up. */
	private Object addTransfer(Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), in = c.body(), otp = lastOtp(m);
		double amount = in.optDouble("amount", 0);
		String number = BackendServer.text(in, "accountNumber");
		boolean account = false;
		for (JSONObject a : store.merchantBanks.where("merchantId", m.get("merchantId"))) {
			account |= a.optString("accountNumber").equals(number) && a.optInt("bankId") == in.optInt("bankId");
		}
		if (!account || !(amount > 0) || amount > withWallet(store, m).getDouble("transferBalance")) {
			throw BackendServer.badRequest();
		}
		if (otp == null || !otp.optBoolean("verified") || otp.optBoolean("used") || otp.getDouble("amount") != amount) {
			throw new Failure(403, Constants.RESPONSE_CODE_FORBIDDEN, OTP_NOT_VALID, null);
		}
		otp.put("used", true);
		JSONObject t = store.transfers.insert(new JSONObject().put("merchantId", m.get("merchantId")).put("amount", amount)
				.put("accountNumber", number).put("bankId", in.optInt("bankId")).put("dateTransferred", Store.now()));
		return t.put("transferCode", String.format("%08d", t.getInt("transferId")));
	}

	/** Records the payment service's answer that the app passes on. */
	private Object updateTransfer(Call c) throws JSONException {
		JSONObject t = store.transfers.get(c.id(1));
		if (t == null) {
			throw BackendServer.notFound();
		}
		if (store.merchants.get(t.getInt("merchantId")).optInt("domainId") != c.mUser.optInt("domainId")) {
			throw new Failure(403, Constants.RESPONSE_CODE_FORBIDDEN, Constants.RESPONSE_MESSAGE_FORBIDDEN, null);
		}
		JSONObject in = c.body();
		return t.put("responseCode", in.opt("responseCode")).put("responseDescription", in.opt("responseDescription"))
				.put("transactionReference", in.opt("transactionReference")).put("lastUpdatedOn", Store.now());
	}

	// ---- QuickTeller DoTransfer (SOAP)

	/** Checks the request against the stored transfer, its bank's code and its MAC, then declines it (approves when test code says so). */
	private Object doTransfer(Call c) throws Exception {
		Document envelope = parse(c.mBody, true);
		String params = envelope.getElementsByTagNameNS("*", "xmlParams").item(0).getTextContent();
		Document request = parse(params, false);
		String code = tag(request, "TransferCode"), amount = tag(request, "Amount");
		JSONObject t = null;
		for (JSONObject row : store.transfers.values()) {
			if (code.equals(Constants.TRANSFER_CODE_PREFIX + row.optString("transferCode"))) {
				t = row;
			}
		}
		String mac = amount + "566CA" + amount + "566ACNG";
		StringBuilder sha = new StringBuilder();
		for (byte b : MessageDigest.getInstance("SHA-512").digest(mac.getBytes(StandardCharsets.UTF_8))) {
			sha.append(String.format("%02x", b));
		}
		String answer;
		if (t == null || !amount.equals(String.valueOf(Math.round(t.getDouble("amount") * 100)))
				|| !tag(request, "AccountNumber").equals(t.optString("accountNumber")) || !sha.toString().equals(tag(request, "MAC"))
				|| !tag(request, "EntityCode").equals(store.banks.get(t.getInt("bankId")).optString("cbnCode"))) {
			answer = "<ResponseCode>70012</ResponseCode><ResponseDescription>Invalid transfer request</ResponseDescription>";
		} else if (!store.quickTellerApproves) {
			answer = "<ResponseCode>90051</ResponseCode><ResponseDescription>Transfer declined</ResponseDescription>";
		} else {
			answer = "<ResponseCode>" + APPROVED + "</ResponseCode><ResponseDescription>Approved</ResponseDescription>"
					+ "<TransactionReference>QT" + mServer.randomHex().substring(0, 12).toUpperCase() + "</TransactionReference>";
		}
		String result = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><Response>" + answer + "</Response>")
				.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return new BackendServer.Page(200, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
				+ "<DoTransferResponse xmlns=\"http://services.interswitchng.com/\"><DoTransferResult>" + result
				+ "</DoTransferResult></DoTransferResponse></soap:Body></soap:Envelope>", "text/xml; charset=utf-8");
	}

	private static Document parse(String xml, boolean namespaces) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaces);
		factory.setExpandEntityReferences(false);
		return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	/** The text of the first element of this name, "" when there is none. */
	private static String tag(Document document, String name) {
		return document.getElementsByTagName(name).getLength() == 0 ? "" : document.getElementsByTagName(name).item(0).getTextContent().trim();
	}
}
