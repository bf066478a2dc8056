/*
 * Robolectric tests that drive the app through its real screens with the App helper and check the
 * dashboard's figures, its bar charts and the online icon. Products and a customer are added
 * through the app's own commands. A sync brings them down, and two sales are then made on the Sell
 * and Checkout screens. Assertions read the shown texts, and they read the charts' private fields
 * by reflection. Each test signs up a fresh user in @Before, and @After stops the server that App
 * started.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.AddProduct;
import com.mivivik.retailpay.service.AddCustomerCommand;
import com.mivivik.retailpay.service.AddProductCommand;
import com.mivivik.retailpay.service.CancelSaleCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.singletons.Globals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.function.Function;

/**
 * Jobs 9-11: the dashboard's figures, its four charts and the online icon, after two sales made on
 * the selling screens: 2 x Rice (price 1000, cost 600) to Bola Ade, then 3 x Beans (price 500,
 * cost 200) to nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	private App app;
	/**
	 * Passed to every command as its handler, so the command is bound to the main looper that
	 * settle drains.
	 */
	private final Handler mMain = new Handler(Looper.getMainLooper());

	@Before
	public void signIn() throws Exception {
		// Signs up on the package at list position 0, follows the verification link, signs in and
		// dismisses the dialog that follows with OK.
		app = new App().launch().signUp(0).openLink().signIn().clickText("OK");
	}

	@After
	public void stop() {
		// Runs whether the test passed or failed, so a failing test does not leave its server
		// running into the next one.
		app.server.stop();
	}

	/** Runs the command the app's way; an error fails the test. */
	private void run(Function<CommandListener<Object>, Runnable> command) {
		// The function turns the listener into the command's execute method reference, and that
		// Runnable is run at once. onSuccess and cancelled are ignored, so only onError turns a
		// command failure into an AssertionError.
		command.apply(new CommandListener<Object>() {
			public void onSuccess(Object object) {
			}

			public void onError(String message, Object details) {
				throw new AssertionError(message);
			}

			public void cancelled() {
			}
		}).run();
		// Lets the command's queued work finish before the next step reads the store or the
		// screen.
		app.settle();
	}

	private void product(String name, double price, double cost) {
		AddProduct p = new AddProduct();
		p.setMerchantId(Globals.getMerchant().getMerchantId());
		p.setProductDescription(name);
		p.setProductCode(name.toUpperCase());
		p.setProductPrice(price);
		p.setTransferCost(cost);
		// Stock of 50 covers the two sales of 2 and 3 units. The code is the upper-cased name, for
		// example "RICE".
		p.setProductQuantity(50);
		p.setTransferQuantity(50);
		run(l -> new AddProductCommand(app.activity(), mMain, p, l)::execute);
	}

	/** Sells the product on the Sell and Checkout screens, paid in cash, to the customer if named. */
	private void sell(String product, int quantity, String customer, int cash) {
		// Opens Sell from the drawer, picks the product, enters the quantity in the dialog,
		// confirms, then goes to checkout.
		app.click("menu_icon").clickText("Sell").click("addProduct").clickText(product).click("qty")
				.type("editText", "" + quantity).click("button_positive").click("checkout_button");
		if (customer != null)
			app.type("searchEditText", customer.split(" ")[0]).click("magGlassButton").clickText(customer);
		// Pays the exact amount in cash and returns to the Dashboard, so callers assert on
		// dashboard figures.
		app.click("cashLabel").type("cashAmountEditText", "" + cash).click("pay_button").clickText("OK")
				.click("menu_icon").clickText("Dashboard");
	}

	/**
	 * Two sales of known amounts on two products, one of them to a customer added today; the
	 * products and customer go in through the app's commands and come down with a sync.
	 */
	private void twoSales() {
		product("Rice", 1000, 600);
		product("Beans", 500, 200);
		AddCustomer c = new AddCustomer();
		c.setMerchantId(Globals.getMerchant().getMerchantId());
		c.setContactFirstName("Bola");
		c.setContactLastName("Ade");
		c.setGenerateCode(1);
		run(l -> new AddCustomerCommand(app.activity(), mMain, c, l)::execute);
		// The first tap takes the app offline and the second starts a sync. The onlineIcon test
		// shows this, and the OK closes its message; the sync is what brings the new products and
		// customer onto the device before selling.
		app.click("menu_online").click("menu_online").clickText("OK");
		// Totals used by the tests: 2 x 1000 + 3 x 500 = 3500 in sales, and 2 x 600 + 3 x 200 =
		// 1800 in cost.
		sell("Rice", 2, "Bola Ade", 2000);
		sell("Beans", 3, null, 1500);
	}

	/**
	 * Reads a private field of the BarChartView shown under the given view id, so the view must be
	 * a BarChartView.
	 */
	private Object chart(String id, String field) throws Exception {
		Field f = com.mivivik.retailpay.achart.BarChartView.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(app.view(id));
	}

	private double[] values(String id) throws Exception {
		// Only the first series is returned, one value per bar.
		return ((double[][]) chart(id, "mValues"))[0];
	}

	private String[] labels(String id) throws Exception {
		return (String[]) chart(id, "mLabels");
	}

	private double last(String id) throws Exception {
		double[] values = values(id);
		return values[values.length - 1];
	}

	@Test
	public void dashboardShowsTodaysFiguresRefreshedAfterEachSale() throws Exception {
		twoSales();
		// 2 + 3 = 5 items sold, and 2000 + 1500 = 3500 in naira.
		assertTrue(app.describe(), app.shows("5 items sold"));
		assertTrue(app.describe(), app.shows("\u20A63,500.00"));
		assertTrue(app.describe(), app.shows("1 customer"));
		assertTrue(app.describe(), app.shows("0 items cancelled"));
		assertTrue(app.describe(), app.shows(new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(new Date())));
		String beans;
		// The store is locked because the server thread writes to it too.
		synchronized (app.server.store) {
			// Store entry 2 is taken as the Beans sale, which was made second.
			beans = app.server.store.sales.get(2).getString("orderCode");
		}
		run(l -> new CancelSaleCommand(app.activity(), mMain, "Ada Stores", 0, beans, "Wrong item", l)::execute);
		// The restart reloads the dashboard, so its figures reflect the cancellation.
		app.restart();
		// After cancelling the Beans sale, 5 - 3 = 2 items are sold, those 3 are cancelled, and
		// 3500 - 1500 = 2000 is left.
		assertTrue(app.describe(), app.shows("2 items sold"));
		assertTrue(app.describe(), app.shows("3 items cancelled"));
		assertTrue(app.describe(), app.shows("\u20A62,000.00"));
		app.click("productsContainer");
		assertArrayEquals("a cancelled sale leaves the charts", new String[] { "Rice" }, labels("achartView1"));
	}

	@Test
	public void chartsDrawTheSalesOfEachPeriod() throws Exception {
		twoSales();
		app.click("salesContainer");
		// Hourly view: one bar per hour from midnight up to the current hour, so at 14:xx there
		// are 15 bars. Both sales fall in the last bar.
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, values("achartView").length);
		assertEquals(3500, last("achartView"), 0.001);
		app.click("button3");
		assertEquals("today and the 14 days before", 15, values("achartView").length);
		assertEquals(3500, last("achartView"), 0.001);

		app.back().click("productsContainer");
		// The quantity chart orders Beans (3) before Rice (2), while the amount chart below orders
		// Rice (2000) before Beans (1500).
		assertArrayEquals(new String[] { "Beans", "Rice" }, labels("achartView1"));
		assertArrayEquals(new double[] { 3, 2 }, values("achartView1"), 0.001);
		assertArrayEquals(new String[] { "Rice", "Beans" }, labels("achartView2"));
		assertArrayEquals(new double[] { 2000, 1500 }, values("achartView2"), 0.001);

		app.back().click("profitabilityContainer");
		// (3500 - 1200 - 600) / 3500 x 100 = 1700 / 3500 x 100, which is about 48.57 percent.
		double margin = 100.0 * (3500 - 2 * 600 - 3 * 200) / 3500;
		assertEquals("weekly", margin, last("achartView"), 0.01);
		app.click("button3");
		assertEquals("this month and the two before", 3, values("achartView").length);
		assertEquals(margin, last("achartView"), 0.01);
		// The third and last bar is the current month, labelled in "MMM yyyy" form.
		assertEquals(new SimpleDateFormat("MMM yyyy", Locale.UK).format(new Date()), labels("achartView")[2]);
		app.click("button1");
		// On the 17th of a month this is 17 bars.
		assertEquals("each day of this month", Calendar.getInstance().get(Calendar.DAY_OF_MONTH), values("achartView").length);

		app.back().click("customerContainer");
		// The walk-in Beans sale has no customer, so it adds no series. Only the 2000 Rice sale
		// shows, in the last of the five bars.
		assertArrayEquals("only the customer's sale", new String[] { "Bola Ade" }, (String[]) chart("achartView", "mSeries"));
		assertArrayEquals(new double[] { 0, 0, 0, 0, 2000 }, values("achartView"), 0.001);
	}

	@Test
	public void chartsOfAPeriodWithoutSalesStayEmpty() throws Exception {
		// With no sales made, button2 gives eight bars that are all zero.
		app.click("salesContainer").click("button2");
		assertEquals(8, values("achartView").length);
		assertArrayEquals(new double[8], values("achartView"), 0);
		app.back().click("productsContainer");
		assertEquals(0, values("achartView2").length);
		app.back().click("customerContainer");
		// The customer chart never sets its values when there are no customers, so the field stays
		// null.
		assertNull("no customer, no chart", chart("achartView", "mValues"));
	}

	@Test
	public void onlineIconGoesOfflineThenSynchronizesBackOnline() throws Exception {
		ImageView icon = (ImageView) app.view("menu_online");
		// One tap goes offline and swaps the icon to the offline drawable; a second tap syncs and
		// restores the online one.
		app.click("menu_online");
		assertFalse(Globals.isOnline());
		assertEquals(R.drawable.offline, shadowOf(icon.getDrawable()).getCreatedFromResId());
		app.click("menu_online");
		assertTrue(app.describe(), app.shows("Synchronization successful"));
		assertTrue(Globals.isOnline());
		assertEquals(R.drawable.online, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
