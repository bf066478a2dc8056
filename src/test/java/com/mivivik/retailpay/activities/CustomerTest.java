/*
 * Robolectric tests of the customer screens: list and search, details, add, edit, delete,
 * importing the phone's contacts, and syncing. Each test signs in as a fresh user in @Before. The
 * screens are driven through the App helper, and the result is checked three ways: on screen, in
 * the server store through onServer, and in the device database through local. Contacts are fed in
 * through Contacts.register before the sync-contacts page is opened. The request helper changes
 * the server behind the app's back, as another device would.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.ListView;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.Contacts;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 23-27 and the customer part of 44-45: browse, view, add, edit, delete and import customers,
 * and their sync; signed in as a new Freemium user against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerTest {
	private App app;

	@Before
	public void signUp() throws Exception {
		app = new App().launch().signUp(0).openLink().signIn().clickText("OK");
	}

	@After
	public void stop() {
		app.server.stop();
	}

	private App customers() {
		app.click("menu_icon");
		((ListView) app.view("left_drawer")).performItemClick(null, 4, 0);
		return app.settle();
	}

	private App add(String first, String last, String phone) {
		return app.click("add_button").type("firstNameEditText", first).type("lastNameEditText", last)
				.type("telephoneEditText", phone).type("emailEditText", first.toLowerCase() + "@example.com").click("save_button");
	}

	private App syncContacts(String contacts) {
		// Contacts are given as comma-separated "name=phone/email" entries. The e-mail part is
		// optional and the phone may be empty.
		Contacts.register(contacts);
		app.click("menu_icon");
		((ListView) app.view("left_drawer")).performItemClick(null, 5, 0);
		return app.settle().clickText("Sync contacts").clickText("Select all contacts").click("sync_button");
	}

	private JSONObject onServer(String phone) {
		synchronized (app.server.store) {
			List<JSONObject> rows = app.server.store.customers.where("contactMobilePhone", phone);
			// Returns the first server row with that phone, or null.
			return rows.isEmpty() ? null : rows.get(0);
		}
	}

	private Customer local(String phone) {
		// Reads the device's own customer table, which is separate from the server's.
		List<Object> rows = Customer.sql().load("contactMobilePhone = ?", new String[] { phone }, null, null, null);
		return rows.isEmpty() ? null : (Customer) rows.get(0);
	}

	/** A request of the user's own session to the backend, as another device of the merchant would send. */
	private void request(String method, String path, String body) throws Exception {
		// Sends the request with the signed-in session's token, and anything but HTTP 200 fails
		// the test.
		HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
		c.setRequestMethod(method);
		c.setRequestProperty("Authorization", "Bearer " + Globals.getUserSession().getAuthToken());
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void customersAreListedAndSearchedByName() {
		customers();
		assertTrue(app.describe(), app.shows("No customers found"));
		add("Ngozi", "Eze", "08035550001");
		add("Musa", "Bello", "08031112222");
		List<String> texts = app.texts();
		// The index above 0 also rules out -1, so both names are present and the second one added
		// is listed before the first.
		assertTrue(app.describe(), texts.indexOf("Musa Bello") < texts.indexOf("Ngozi Eze") && texts.indexOf("Musa Bello") > 0);
		// "i E" spans the end of the first name and the start of the last name, so the search runs
		// over the full name.
		app.type("searchEditText", "i E").click("magGlassButton");
		assertTrue(app.describe(), app.shows("Ngozi Eze") && !app.shows("Musa Bello"));
		app.type("searchEditText", "zz").click("magGlassButton");
		assertTrue(app.describe(), app.shows("No customers found for \"zz\""));
		app.click("xButton");
		assertTrue(app.describe(), app.shows("Ngozi Eze") && app.shows("Musa Bello"));
	}

	@Test
	public void detailsShowTheCustomerAndSellTagsThem() {
		customers().click("add_button").type("firstNameEditText", "Musa").type("lastNameEditText", "Bello")
				.type("address1EditText", "12 Allen Avenue").type("cityEditText", "Ikeja").type("edittext", "03/04/1990")
				.type("telephoneEditText", "08031112222").type("emailEditText", "musa@example.com").click("save_button")
				.clickText("Musa Bello");
		assertTrue(app.describe(), app.activity() instanceof CustomerDetailsActivity);
		for (String text : new String[] { "12 Allen Avenue", "Ikeja", "03/04/1990", "08031112222", "musa@example.com", "No transaction yet" })
			assertTrue(text + " on " + app.describe(), app.shows(text));
		app.click("sell_button");
		assertTrue(app.describe(), app.activity() instanceof SellActivity);
		assertEquals("Musa", Globals.getTaggedCustomer().getContactFirstName());
	}

	@Test
	public void addedCustomerGetsServerIdAndCodeThenEditIsSent() throws Exception {
		customers();
		add("Musa", "Bello", "08031112222");
		JSONObject row = onServer("08031112222");
		assertEquals("Bello", row.getString("contactLastName"));
		assertTrue(row.getString("customerCode").length() > 0);
		Customer saved = local("08031112222");
		assertEquals(row.getInt("customerId"), saved.getCustomerId());
		assertEquals(Constants.STATUS_NEW, saved.getStatus());
		app.clickText("Musa Bello").click("edit_button");
		assertTrue(app.describe(), app.shows("Update Customer"));
		// The phone is cleared, which is why the next lines look the customer up by an empty
		// phone.
		app.type("cityEditText", "Lagos").type("telephoneEditText", "").click("save_button");
		assertTrue(app.describe(), app.shows("Lagos"));
		assertEquals("Lagos", onServer("").getString("contactCity"));
		assertEquals(Constants.STATUS_NEW, local("").getStatus());
	}

	@Test
	public void deletedCustomerLeavesServerAndList() {
		customers();
		add("Musa", "Bello", "08031112222");
		app.clickText("Musa Bello").click("delete_button");
		assertTrue(app.describe(), app.shows("Do you want to delete this customer?"));
		app.clickText("Yes");
		assertNull(onServer("08031112222"));
		assertNull(local("08031112222"));
		assertTrue(app.describe(), app.activity() instanceof CustomersActivity && app.shows("No customers found"));
	}

	@Test
	public void phoneContactsAreImportedAsCustomers() {
		// The contact with an empty phone is not imported, which leaves one customer on the
		// server.
		syncContacts("Ngozi Eze=08035550001/ngozi@example.com,No Phone=");
		assertTrue(app.describe(), app.shows("Contacts synchronization completed."));
		assertEquals("ngozi@example.com", onServer("08035550001").optString("contactEmail"));
		// Each cursor the app read contacts with must have been closed.
		for (Cursor cursor : Contacts.CURSORS)
			assertTrue("the contacts read are closed again", cursor.isClosed());
		synchronized (app.server.store) {
			assertEquals(1, app.server.store.customers.size());
		}
		app.clickText("OK");
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
		customers();
		assertTrue(app.describe(), app.shows("Ngozi Eze"));
	}

	@Test
	public void knownPhoneIsOfferedForMergingAndAReusedOneSkipped() throws Exception {
		customers();
		add("Musa", "Bello", "08031112222");
		// One contact reuses the phone of an existing customer, which prompts a merge. The last
		// two share a phone, so the later of them is reported as reused and skipped.
		syncContacts("Musa Bello Jr=08031112222,Tunde Bakare=08035550002,Tunde B=08035550002");
		assertTrue(app.describe(), app.shows("Some data of Tunde B may already be used."));
		app.clickText("Skip");
		assertTrue(app.describe(), app.shows("Do you want to merge Musa Bello musa@example.com with Musa Bello Jr for phone number: 08031112222?"));
		app.clickText("Yes");
		assertTrue(app.describe(), app.shows("Contacts synchronization completed."));
		assertEquals("Bello Jr", onServer("08031112222").getString("contactLastName"));
		assertEquals("Bello Jr", local("08031112222").getContactLastName());
		// The first of the two contacts sharing a phone is the one kept.
		assertEquals("Tunde", onServer("08035550002").getString("contactFirstName"));
	}

	@Test
	public void freemiumKeepsThirtyCustomers() {
		StringBuilder contacts = new StringBuilder();
		// Numbers 10 to 40 give 31 contacts, with phones "080300000" followed by the number. That
		// is one more than the package's limit of 30.
		for (int i = 10; i <= 40; i++)
			contacts.append(",Buyer N").append(i).append("=080300000").append(i);
		syncContacts(contacts.substring(1));
		assertTrue(app.describe(), app.shows(Constants.ERROR_MESSAGE_CUSTOMER_CREATE_LIMIT_REACHED));
		app.clickText("Skip").clickText("OK");
		customers().click("add_button");
		assertTrue(app.describe(), app.shows("You cannot create more than 30 customers with the Freemium package"));
		assertEquals(30, Globals.getCustomerCount(""));
	}

	@Test
	public void underageBirthDateAndMalformedPhoneAreRefused() {
		// A birth date ten years back is refused as incorrect.
		Calendar tenYearsAgo = Calendar.getInstance();
		tenYearsAgo.add(Calendar.YEAR, -10);
		customers().click("add_button").type("firstNameEditText", "Musa").type("lastNameEditText", "Bello")
				.type("edittext", new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(tenYearsAgo.getTime()))
				.type("telephoneEditText", "08031112222").type("emailEditText", "musa@example.com").click("save_button");
		assertTrue(app.describe(), app.shows("Please enter a correct date of birth"));
		app.clickText("OK").type("edittext", "").type("telephoneEditText", "abc").click("save_button");
		assertTrue(app.describe(), app.shows("Telephone: Invalid phone number format"));
		assertNull(local("abc"));
		// Neither attempt saved a customer.
		assertEquals(0, Globals.getCustomerCount(""));
	}

	@Test
	public void customerAddedOfflineIsUploadedByTheNextSync() throws Exception {
		customers();
		Globals.setOnline(false);
		add("Musa", "Bello", "08031112222");
		assertTrue(app.describe(), app.shows("saved on this device while offline"));
		assertNull(onServer("08031112222"));
		// Offline, the customer is kept only on the device, under a negative id until a sync.
		assertTrue(local("08031112222").getCustomerId() < 0);
		app.clickText("Synchronize").clickText("OK");
		// The sync replaces the negative id with the server's id.
		assertEquals(onServer("08031112222").getInt("customerId"), local("08031112222").getCustomerId());
		assertTrue(Globals.isOnline());
	}

	@Test
	public void syncDropsCustomersTheServerLostAndBringsLastOrders() throws Exception {
		customers();
		add("Musa", "Bello", "08031112222");
		add("Ngozi", "Eze", "08035550001");
		int musa = local("08031112222").getCustomerId();
		// On the server, a cash sale of 3 x 500 = 1500 is recorded for the first customer, and the
		// second customer is then deleted. Neither change passes through the app.
		request("POST", "merchants/" + Globals.getMerchant().getMerchantId() + "/sales", "{\"product\":[{\"productDescription\":\"Rice\","
				+ "\"productPrice\":500,\"productQuantity\":3}],\"cashPayment\":[{\"cashPaid\":1500}],\"customer\":{\"customerId\":" + musa + "}}");
		request("DELETE", "customers/" + local("08035550001").getCustomerId(), null);
		Globals.setOnline(false);
		add("Tunde", "Bakare", "08035550002");
		// The sync uploads the customer added offline, drops the one deleted on the server, and
		// brings down the first customer's last order.
		app.clickText("Synchronize").clickText("OK");
		assertNull(local("08035550001"));
		assertTrue(local("08031112222").getLastTransactionId() > 0);
		customers();
		assertTrue(app.describe(), app.shows("₦1,500.00") && app.shows("Tunde Bakare") && !app.shows("Ngozi Eze"));
	}
}
