/*
 * Before each test, builds a fixed set of sales by calling the app's commands directly: two
 * products, one customer, a paid cash sale and a part-paid credit sale. Each test then opens
 * report screens through the dashboard menu and checks the texts or chart data they show. run()
 * executes a command, waits for it with settle, and returns its success value or throws its error
 * message. A refused setup step therefore fails the test at once. Every expected figure is worked
 * out from those two sales, for example the total 3600 = 2100 cash + 1500 credit.
 */
package com.mivivik.retailpay.activities;

import static com.mivivik.retailpay.helpers.Utils.formatNairaAmountNoException;
import static com.mivivik.retailpay.helpers.Utils.formatQuantity;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.AddProduct;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.CustomerOrder;
import com.mivivik.retailpay.data.entities.SaleCashPayment;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.service.AddCustomerCommand;
import com.mivivik.retailpay.service.AddProductCommand;
import com.mivivik.retailpay.service.AddSaleCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.ConnectionWorker;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.function.Function;

/**
 * Jobs 28-32: the reports, a sale's details, cancelling a sale, the offline report; through the
 * real screens, on sales made with the app's own AddSaleCommand against the backend stand-in.
 * Sales: 2 Rice (₦500, ₦50 off each, cost ₦300) + 1 Oil (₦1,200, cost ₦1,000) paid in cash, and a
 * credit sale of 3 Rice with ₦500 paid; both to the customer Bola Ade.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	/**
	 * The product fields hold the server ids returned when Rice and Oil were added. The String
	 * fields hold the two order codes, used to find each sale in the reports.
	 */
	private App app;
	private int rice, oil;
	private String cashSale, creditSale;

	@Before
	public void sell() throws Exception {
		app = new App().launch().signUp(0).openLink().signIn();
		// A dialog may or may not follow sign-in, so OK is tapped only when one is showing.
		if (App.dialog() != null)
			app.clickText("OK");
		// Rice is priced 500 at cost 300 with 10 in stock; Oil is priced 1200 at cost 1000 with 5
		// in stock.
		rice = product("Rice", 500, 300, 10);
		oil = product("Oil", 1200, 1000, 5);
		AddCustomer bola = new AddCustomer();
		bola.setMerchantId(merchant());
		bola.setContactFirstName("Bola");
		bola.setContactLastName("Ade");
		bola.setContactMobilePhone("08030000001");
		bola.setContactEmail("bola@example.com");
		bola.setGenerateCode(1);
		// The customer command's success value is the Customer; its id tags both sales.
		Customer customer = (Customer) run(l -> new AddCustomerCommand(app.activity(), null, bola, l));
		SaleCustomer tag = new SaleCustomer();
		tag.setCustomerId(customer.getCustomerId());
		// Cash sale, type 0: 2 × (500 − 50) + 1200 = 2100, all paid. Credit sale, type 6: 3 × 500
		// = 1500 with 500 paid, leaving 1000 due.
		cashSale = sale(0, 2100, tag, line(rice, "Rice", 500, 50, 2), line(oil, "Oil", 1200, 0, 1));
		creditSale = sale(6, 500, tag, line(rice, "Rice", 500, 0, 3));
	}

	@After
	public void stop() {
		app.server.stop();
	}

	private int merchant() {
		return Globals.getMerchant().getMerchantId();
	}

	private Object run(Function<CommandListener<Object>, ConnectionWorker> command) {
		// The listener cannot assign a local variable, so it writes into this one-slot array. An
		// error is stored as an AssertionError and thrown only after settle, on the test's own
		// thread; a cancel leaves null.
		Object[] result = new Object[1];
		command.apply(new CommandListener<Object>() {
			public void onSuccess(Object o) {
				result[0] = o;
			}

			public void onError(String message, Object details) {
				result[0] = new AssertionError(message);
			}

			public void cancelled() {
			}
		}).execute();
		// Lets the command finish so result[0] is filled before it is read.
		app.settle();
		if (result[0] instanceof AssertionError)
			throw (AssertionError) result[0];
		return result[0];
	}

	private int product(String name, double price, double cost, double stock) {
		AddProduct p = new AddProduct();
		p.setMerchantId(merchant());
		p.setProductDescription(name);
		p.setProductCode(name.toUpperCase());
		p.setProductPrice(price);
		p.setTransferCost(cost);
		p.setTransferQuantity(stock);
		// AddProductCommand's success value is the new product's id as an Integer, which the sale
		// lines use as their productId.
		return (Integer) run(l -> new AddProductCommand(app.activity(), null, p, l));
	}

	private static SaleProduct line(int id, String name, double price, double discount, double qty) {
		SaleProduct line = new SaleProduct();
		line.setProductId(id);
		line.setProductDescription(name);
		line.setProductCode(name.toUpperCase());
		line.setProductPrice(price);
		line.setProductDiscount(discount);
		line.setProductQuantity(qty);
		// Quantity and quantity sold are both set to qty on each line.
		line.setProductQuantitySold(qty);
		return line;
	}

	/** Makes the sale as CheckoutActivity sends it and answers its order code. */
	private String sale(int type, double cash, SaleCustomer customer, SaleProduct... lines) {
		AddSale sale = new AddSale();
		double total = 0;
		// The discount is per unit: a line adds qty × (price − discount), so 2 Rice at 500 with 50
		// off adds 900.
		for (SaleProduct line : lines)
			total += line.getProductQuantity() * (line.getProductPrice() - line.getProductDiscount());
		SaleCashPayment payment = new SaleCashPayment();
		payment.setCashPaid(cash);
		sale.setMerchantId(merchant());
		sale.setOrderType(type);
		sale.setDatePurchased(Store.now());
		sale.setOrderTotal(total);
		sale.setAmtPaid(cash);
		// Amount due is total minus cash: 0 for the cash sale and 1500 − 500 = 1000 for the credit
		// sale.
		sale.setAmtDue(total - cash);
		sale.setProduct(Arrays.asList(lines));
		sale.setCashPayment(Arrays.asList(payment));
		sale.setCustomer(customer);
		// The sale command's success value is a CustomerOrder; only its order code is kept.
		return ((CustomerOrder) run(l -> new AddSaleCommand(app.activity(), null, sale, l))).getOrderCode();
	}

	/** Opens Reports from the side menu, picks the report, sets its dropdowns (id=position) and generates it. */
	private App report(String name, String... choices) {
		// Restarts DashboardActivity, so report() works from whatever screen the last step left
		// open.
		app.start(new Intent(RuntimeEnvironment.getApplication(), DashboardActivity.class)).settle().clickText("Menu")
				.clickText("Reports").clickText(name);
		for (String choice : choices)
			app.select(choice.split("=")[0], Integer.parseInt(choice.split("=")[1]));
		return app.click("viewGenerate");
	}

	private void assertShows(String... texts) {
		// Texts must match exactly, so "5" does not match "15".
		for (String text : texts)
			assertTrue(text + " on " + app.describe(), app.texts().contains(text));
	}

	private static String naira(double amount) {
		return formatNairaAmountNoException(amount);
	}

	@Test
	public void reportsShowFiguresOfTheSalesMade() {
		report("Sales Report");
		// The sales report lists both order codes, 2100 cash, 1500 credit and 3600 in total.
		assertShows(cashSale, creditSale, naira(2100), naira(1500), naira(3600));
		report("Sales Report by Users", "userDropdown=0");
		assertShows(cashSale, creditSale, naira(3600));
		report("Daily Product Sales Report", "detailDropdown=1");
		// Rice sold 2 + 3 = 5 units worth 900 + 1500 = 2400, and Oil 1 at 1200. That gives 3600
		// and 6 units in all.
		assertShows("Rice", "5", naira(2400), "Oil", naira(1200), naira(3600), "6", "View chart");
		report("Customer Sales Report", "detailDropdown=1");
		assertShows("Bola Ade", naira(3600));
		report("Credit Sales Report");
		// The credit sale shows its 1500 total, 500 paid and 1000 due.
		assertShows(creditSale, "Bola Ade", naira(1500), naira(500), naira(1000));
		report("Product Performance Report", "quantityDropdown=2");
		// Revenue 3600 against cost 2500 (5 × 300 for Rice plus 1000 for Oil) gives a margin of
		// 1100 / 3600 × 100, written as 1100 / 36.0 percent.
		assertShows("Rice", naira(2400), naira(1500), naira(3600), naira(2500), formatQuantity(1100 / 36.0) + "%");
		report("Profitability Report", "periodDropdown=0");
		// The asserted figures are revenue 2100 and cost 1600 (2 × 300 + 1000), so the margin is
		// 500 / 2100 × 100 = 500 / 21 percent.
		assertShows(naira(2100), naira(1600), formatQuantity(500 / 21.0) + "%");
		report("Stock Level Report");
		// Stock left is Rice 10 − 5 = 5 and Oil 5 − 1 = 4, nine units in all. 7300 = 5 × 500 + 4 ×
		// 1200 at selling prices.
		assertShows("Rice", "5", "Oil", "4", naira(7300), "9");
	}

	@Test
	public void aSalesDetailsShowItsCustomerTotalsAndLines() {
		report("Sales Report").clickText(cashSale);
		assertTrue(app.describe(), app.activity() instanceof ReportSalesDetailsActivity);
		// The cash sale's details show a discount of 100 = 2 × 50, and the Rice line worth 900.
		assertShows("Bola Ade", "08030000001", "bola@example.com", naira(2100), naira(100), "Rice", "2", naira(900), "Oil");
	}

	@Test
	public void aCancelledSaleLeavesTheSalesForTheCancelledReport() throws Exception {
		report("Sales Report");
		// Cancels the first row, the cash sale, with the reason "Sold twice"; only the credit
		// sale's 1500 stays listed.
		app.rowAction(0).click("button_additional").type("editText", "Sold twice").click("button_positive");
		assertTrue(app.describe(), app.shows("The sale has been cancelled."));
		app.clickText("OK");
		assertFalse(app.describe(), app.shows(cashSale));
		assertShows(naira(1500));
		report("Cancelled Sales Report");
		assertShows(cashSale, "Sold twice", "Normal", naira(2100));
		synchronized (app.server.store) {
			// Cancelling returns the cash sale's 2 Rice to the server's stock: 5 + 2 = 7.
			assertEquals(7, app.server.store.products.get(rice).getDouble("productQuantity"), 0);
		}
	}

	/** What the chart of the screen shows: its labels, then its values. */
	private Object[] chart() throws Exception {
		// Reads the chart view's private fields mLabels and mValues by reflection. Only the first
		// series is kept, as a string, so assertArrayEquals can compare it.
		Object view = app.view("achartView");
		java.lang.reflect.Field labels = view.getClass().getDeclaredField("mLabels"), values = view.getClass().getDeclaredField("mValues");
		labels.setAccessible(true);
		values.setAccessible(true);
		return new Object[] {Arrays.asList((String[]) labels.get(view)), Arrays.toString(((double[][]) values.get(view))[0])};
	}

	@Test
	public void summariesChartProductsByValueOrQuantityAndCustomersByValue() throws Exception {
		report("Daily Product Sales Report", "detailDropdown=1").click("view_chart_button");
		assertArrayEquals(new Object[] {Arrays.asList("Rice", "Oil"), "[2400.0, 1200.0]"}, chart());
		// button3 switches the chart to quantities: Rice 5, Oil 1.
		app.click("button3");
		assertArrayEquals(new Object[] {Arrays.asList("Rice", "Oil"), "[5.0, 1.0]"}, chart());
		report("Customer Sales Report", "detailDropdown=1").click("view_chart_button");
		assertArrayEquals(new Object[] {Arrays.asList("Bola Ade"), "[3600.0]"}, chart());
		report("Daily Product Sales Report", "detailDropdown=1");
		// With the server stopped, opening the chart shows the connection error. After OK, button2
		// still opens ReportChartActivity with nothing to draw.
		app.server.stop();
		app.click("view_chart_button");
		assertTrue(app.describe(), app.shows("No internet connection"));
		app.clickText("OK").click("button2");
		assertTrue("an empty chart: " + app.describe(), app.activity() instanceof ReportChartActivity);
	}

	private double localStock(String name) {
		// Reads the device's own copy of the stock, which offline sales change before any upload.
		android.database.Cursor c = com.mivivik.retailpay.data.entities.Product.sql()
				.rawQuery("SELECT productQuantity FROM Product WHERE productDescription = ?", new String[] {name});
		c.moveToFirst();
		double stock = c.getDouble(0);
		c.close();
		return stock;
	}

	@Test
	public void offlineReportListsQueuedSalesAndDeletesOneGivingItsStockBack() {
		// Online again through a sync that downloads the products, then offline to sell a Rice.
		app.click("menu_online").click("menu_online").clickText("OK").click("menu_online");
		app.click("menu_icon").clickText("Sell").click("addProduct").clickText("Rice").click("checkout_button")
				.click("cashLabel").type("cashAmountEditText", "500").click("pay_button").clickText("Continue offline");
		// The synced local stock of 5 drops to 4 as soon as the offline sale is queued.
		assertEquals(4, localStock("Rice"), 0);
		report("Offline Report");
		assertShows("Sale", "1", naira(500));
		// The text of the first cell in the first row opens that queued sale's details.
		ViewGroup row = (ViewGroup) ((ViewGroup) app.view("rows")).getChildAt(0);
		app.clickText(((android.widget.TextView) row.getChildAt(0)).getText().toString());
		assertTrue(app.describe(), app.activity() instanceof ReportOfflineDetailsActivity);
		assertShows("Rice", "1", naira(500));
		app.back();
		// Deleting the queued sale removes it from the report and puts its unit back: 4 + 1 = 5.
		app.rowAction(0).clickText("Yes");
		assertFalse(app.describe(), app.shows(naira(500)));
		assertEquals(5, localStock("Rice"), 0);
	}

	@Test
	public void setupRefusesBadRangesAndShowsEmptyOnes() {
		// With no queued sales, the offline report shows its message and the screen stays on
		// ReportActivity.
		app.start(new Intent(RuntimeEnvironment.getApplication(), ReportActivity.class)).settle().clickText("Offline Report")
				.click("viewGenerate");
		assertTrue(app.describe(), app.shows("There are no offline sales"));
		app.clickText("OK");
		assertTrue(app.describe(), app.activity() instanceof ReportActivity);
		// A From date later than the To date is refused. The range after that holds no sale, so
		// the total is ₦0 and the cash sale is not listed.
		app.clickText("Sales Report").date("dateBoxFromContainer", "10/12/2026").date("dateBoxToContainer", "01/12/2026")
				.click("viewGenerate");
		assertTrue(app.describe(), app.shows("The From date must be before the To date"));
		app.clickText("OK").date("dateBoxFromContainer", "01/11/2026").date("dateBoxToContainer", "30/11/2026")
				.click("viewGenerate");
		assertShows(naira(0));
		assertFalse(app.describe(), app.shows(cashSale));
	}
}
