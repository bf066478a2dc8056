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
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.CustomerOrder;
import com.mivivik.retailpay.data.entities.SaleCashPayment;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.service.AddCustomerCommand;
import com.mivivik.retailpay.service.AddProductCommand;
import com.mivivik.retailpay.service.AddSaleCommand;
import com.mivivik.retailpay.service.CancelSaleCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/**
 * Jobs 9-11: the dashboard's figures, its four charts and the online icon, against sales made by
 * the app's own AddSaleCommand: 2 x Rice (price 1000, cost 600) to Bola Ade, then 3 x Beans
 * (price 500, cost 200) to nobody.
 */
@RunWith(RobolectricTestRunner.class)
public class ChartTest {
	private App app;
	private final Handler mMain = new Handler(Looper.getMainLooper());

	@Before
	public void signIn() throws Exception {
		app = new App().launch().click("createAccountLink").type("businessNameEditText", "Ada Stores")
				.type("firstNameEditText", "Ada").type("lastNameEditText", "Obi").type("emailEditText", "ada@example.com")
				.type("passwordEditText", "secret1").type("confirmPasswordEditText", "secret1").click("sign_up")
				.click("button_positive");
		try (InputStream in = new URL(app.server.outbox.get(0).body().replaceAll("(?s).*(http\\S+).*", "$1")).openStream()) {
			in.readAllBytes();
		}
		app.type("usernameEditText", "ada@example.com").type("passwordEditText", "secret1").click("sign_in").clickText("OK");
	}

	@After
	public void stop() {
		app.server.stop();
	}

	/** Runs the command the app's way and returns what it handed its listener on success. */
	private Object run(Function<CommandListener<Object>, Runnable> command) {
		Object[] result = { null };
		command.apply(new CommandListener<Object>() {
			public void onSuccess(Object object) {
				result[0] = object;
			}

			public void onError(String message, Object details) {
				throw new AssertionError(message);
			}

			public void cancelled() {
			}
		}).run();
		app.settle();
		return result[0];
	}

	private int product(String name, double price, double cost) {
		AddProduct p = new AddProduct();
		p.setMerchantId(Globals.getMerchant().getMerchantId());
		p.setProductDescription(name);
		p.setProductCode(name.toUpperCase());
		p.setProductPrice(price);
		p.setTransferCost(cost);
		return (Integer) run(l -> new AddProductCommand(app.activity(), mMain, p, l)::execute);
	}

	private String sell(int productId, String name, double price, int quantity, int customerId) {
		SaleProduct line = new SaleProduct();
		line.setProductId(productId);
		line.setProductDescription(name);
		line.setProductPrice(price);
		line.setProductQuantity(quantity);
		line.setProductQuantitySold(quantity);
		SaleCashPayment cash = new SaleCashPayment();
		cash.setCashPaid(price * quantity);
		SaleCustomer customer = new SaleCustomer();
		customer.setCustomerId(customerId);
		AddSale sale = new AddSale();
		sale.setMerchantId(Globals.getMerchant().getMerchantId());
		sale.setDatePurchased(Store.now());
		sale.setProduct(List.of(line));
		sale.setCashPayment(List.of(cash));
		sale.setCustomer(customer);
		sale.setOrderTotal(price * quantity);
		return ((CustomerOrder) run(l -> new AddSaleCommand(app.activity(), mMain, sale, l)::execute)).getOrderCode();
	}

	/** Two sales of known amounts on two products, one of them to a customer added today. */
	private String[] twoSales() {
		int rice = product("Rice", 1000, 600), beans = product("Beans", 500, 200);
		AddCustomer c = new AddCustomer();
		c.setMerchantId(Globals.getMerchant().getMerchantId());
		c.setContactFirstName("Bola");
		c.setContactLastName("Ade");
		c.setGenerateCode(1);
		int bola = ((com.mivivik.retailpay.data.entities.Customer) run(l -> new AddCustomerCommand(app.activity(), mMain, c, l)::execute)).getCustomerId();
		return new String[] { sell(rice, "Rice", 1000, 2, bola), sell(beans, "Beans", 500, 3, 0) };
	}

	private Object chart(String id, String field) throws Exception {
		Field f = com.mivivik.retailpay.achart.BarChartView.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(app.view(id));
	}

	private double[] values(String id) throws Exception {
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
	public void dashboardShowsTodaysSalesCancellationsAndNewCustomers() throws Exception {
		String[] orders = twoSales();
		app.restart();
		assertTrue(app.describe(), app.shows("5 items sold"));
		assertTrue(app.describe(), app.shows("\u20A63,500.00"));
		assertTrue(app.describe(), app.shows("1 customer"));
		assertTrue(app.describe(), app.shows("0 items cancelled"));
		assertTrue(app.describe(), app.shows(new SimpleDateFormat("dd MMM yyyy", Locale.UK).format(new Date())));
		run(l -> new CancelSaleCommand(app.activity(), mMain, "Ada Stores", 0, orders[1], "Wrong item", l)::execute);
		app.restart();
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
		assertEquals(Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 1, values("achartView").length);
		assertEquals(3500, last("achartView"), 0.001);
		app.click("button3");
		assertEquals("today and the 14 days before", 15, values("achartView").length);
		assertEquals(3500, last("achartView"), 0.001);

		app.back().click("productsContainer");
		assertArrayEquals(new String[] { "Beans", "Rice" }, labels("achartView1"));
		assertArrayEquals(new double[] { 3, 2 }, values("achartView1"), 0.001);
		assertArrayEquals(new String[] { "Rice", "Beans" }, labels("achartView2"));
		assertArrayEquals(new double[] { 2000, 1500 }, values("achartView2"), 0.001);

		app.back().click("profitabilityContainer");
		double margin = 100.0 * (3500 - 2 * 600 - 3 * 200) / 3500;
		assertEquals("weekly", margin, last("achartView"), 0.01);
		app.click("button3");
		assertEquals("this month and the two before", 3, values("achartView").length);
		assertEquals(margin, last("achartView"), 0.01);
		assertEquals(new SimpleDateFormat("MMM yyyy", Locale.UK).format(new Date()), labels("achartView")[2]);
		app.click("button1");
		assertEquals("each day of this month", Calendar.getInstance().get(Calendar.DAY_OF_MONTH), values("achartView").length);

		app.back().click("customerContainer");
		assertArrayEquals("only the customer's sale", new String[] { "Bola Ade" }, (String[]) chart("achartView", "mSeries"));
		assertArrayEquals(new double[] { 0, 0, 0, 0, 2000 }, values("achartView"), 0.001);
	}

	@Test
	public void chartsOfAPeriodWithoutSalesStayEmpty() throws Exception {
		app.click("salesContainer").click("button2");
		assertEquals(8, values("achartView").length);
		assertArrayEquals(new double[8], values("achartView"), 0);
		app.back().click("productsContainer");
		assertEquals(0, values("achartView2").length);
		app.back().click("customerContainer");
		assertNull("no customer, no chart", chart("achartView", "mValues"));
	}

	@Test
	public void onlineIconGoesOfflineThenSynchronizesBackOnline() throws Exception {
		ImageView icon = (ImageView) app.view("menu_online");
		app.click("menu_online");
		assertFalse(Globals.isOnline());
		assertEquals(R.drawable.offline, shadowOf(icon.getDrawable()).getCreatedFromResId());
		app.click("menu_online");
		assertTrue(app.describe(), app.shows("Synchronization successful"));
		assertTrue(Globals.isOnline());
		assertEquals(R.drawable.online, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}
}
