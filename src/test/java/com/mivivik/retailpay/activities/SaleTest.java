/*
 * Before each test, seeds the server with Rice 5kg, a Shirt with two variants and one customer
 * through the app's commands. It then goes offline and back online so a sync copies them to the
 * device. Tests drive the Sell and checkout screens by view id and check up to three places:
 * dialog texts, the newest sale in the server's store, and the local queue of AddSale rows.
 * mListener keeps only the latest error message, and setUp requires it to be null.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCategory;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.service.AddCategoryCommand;
import com.mivivik.retailpay.service.DeleteCustomerCommand;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.AddProduct;
import com.mivivik.retailpay.service.AddCustomerCommand;
import com.mivivik.retailpay.service.AddProductCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 12-16 and the sales part of 44/45: the cart, checkout with cash, cheque, card and split
 * payment, credit sales and invoice payments, queued sales; through the real screens against the
 * backend stand-in, with products and a customer put in through the app's own commands.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
	private App app;
	/**
	 * Set by onError and never cleared, so it is non-null if any command in setUp failed.
	 */
	private String mError;
	private final CommandListener<Object> mListener = new CommandListener<Object>() {
		@Override
		public void onSuccess(Object object) {
		}

		@Override
		public void onError(String message, Object details) {
			mError = message;
		}

		@Override
		public void cancelled() {
		}
	};

	@Before
	public void setUp() throws Exception {
		app = new App().launch().signUp(0).openLink().signIn().clickText("OK");
		int merchantId = Globals.getMerchant().getMerchantId();
		// Rice 5kg sells at 2000 with 10 in stock.
		send(new AddProductCommand(app.activity(), handler(), product(merchantId, "Rice 5kg", "RICE5", 2000, 10), mListener));
		AddProduct shirt = product(merchantId, "Shirt", "SHIRT", 0, 0);
		// The Shirt parent has price and stock 0; its variants are red at 1500 with 4 in stock and
		// blue at 1600 with 3.
		shirt.setVariants(List.of(product(merchantId, "Shirt red", "SHIRT-R", 1500, 4), product(merchantId, "Shirt blue", "SHIRT-B", 1600, 3)));
		send(new AddProductCommand(app.activity(), handler(), shirt, mListener));
		AddCustomer bola = new AddCustomer();
		bola.setMerchantId(merchantId);
		bola.setContactFirstName("Bola");
		bola.setContactLastName("Ade");
		bola.setContactMobilePhone("08055550000");
		bola.setGenerateCode(1);
		send(new AddCustomerCommand(app.activity(), handler(), bola, mListener));
		assertNull(mError);
		// The offline icon twice: offline, then back online through a sync that downloads them.
		app.click("menu_online").click("menu_online").clickText("OK");
	}

	@After
	public void stop() {
		app.server.stop();
	}

	private static Handler handler() {
		// Each command gets a Handler on the main looper.
		return new Handler(Looper.getMainLooper());
	}

	private void send(com.mivivik.retailpay.service.ConnectionWorker command) {
		// settle lets the command finish before the next step reads its effects.
		command.execute();
		app.settle();
	}

	private static AddProduct product(int merchantId, String name, String code, double price, double quantity) {
		AddProduct p = new AddProduct();
		p.setMerchantId(merchantId);
		p.setProductDescription(name);
		p.setProductCode(code);
		p.setProductPrice(price);
		p.setProductQuantity(quantity);
		// The stock is set both as the product's quantity and as its transfer quantity.
		p.setTransferQuantity(quantity);
		return p;
	}

	private App sell() {
		return app.click("menu_icon").clickText("Sell");
	}

	/** Taps the view of this id in the cart's row of the product. */
	private App tapRow(String product, String id) {
		ListView list = (ListView) app.view("listView");
		// Only rows currently attached to the ListView are searched. The product name must match
		// exactly, and the id name is resolved to a resource id at run time.
		for (int i = 0; i < list.getChildCount(); i++)
			if (((TextView) list.getChildAt(i).findViewById(R.id.product)).getText().toString().equals(product)) {
				list.getChildAt(i).findViewById(app.activity().getResources().getIdentifier(id, "id", app.activity().getPackageName())).performClick();
				return app.settle();
			}
		// Fails with the screen's description when no row shows this product.
		throw new AssertionError("no row " + product + " on " + app.describe());
	}

	private App enter(String text) {
		// Answers the open input dialog: types into its editText and confirms.
		return app.type("editText", text).click("button_positive");
	}

	private App tagBola() {
		// Searches for the customer and picks the match, which tags them on the sale.
		return app.type("searchEditText", "Bola").click("magGlassButton").clickText("Bola Ade");
	}

	/** A sale of one Rice 5kg (2000) on credit to Bola, 500 paid in cash. */
	private App creditSaleToBola() {
		sell().click("addProduct").clickText("Rice 5kg").click("checkout_button");
		// 500 paid on a 2000 invoice leaves 1500 due.
		return tagBola().click("cashLabel").type("cashAmountEditText", "500").click("credit_sale_button");
	}

	private JSONObject lastSale() {
		synchronized (app.server.store) {
			// Takes the last of store.sales' values in their iteration order as the newest sale.
			List<JSONObject> sales = new ArrayList<>(app.server.store.sales.values());
			return sales.get(sales.size() - 1);
		}
	}

	private static int queuedSales() {
		// Counts the AddSale rows still waiting on the device; 0 means every queued sale was
		// uploaded.
		return AddSale.sql().load(null, null, null, null, null).size();
	}

	@Test
	public void cartAddsLinesAndVariantsWithQuantitiesAndDiscounts() throws Exception {
		sell().click("checkout_button");
		assertTrue(app.describe(), app.shows("Please select a product to sell"));
		// Confirming a multiple selection with nothing ticked is refused like an empty cart.
		app.clickText("OK").click("addProduct").click("select_multiple_button").click("add_button");
		assertTrue(app.describe(), app.shows("Please select a product to sell"));
		// Picking a parent with variants opens its variant list; choosing "Shirt blue" puts that
		// variant in the cart and returns to SellActivity.
		app.clickText("OK").tick("Rice 5kg").click("add_button").click("addProduct").clickText("Shirt").clickText("Shirt blue");
		assertTrue(app.describe(), app.activity() instanceof SellActivity);
		tapRow("Rice 5kg", "qty");
		enter("3");
		tapRow("Rice 5kg", "disc_percent");
		// A line discount of 2500 is refused, as it exceeds the 2000 unit price.
		enter("2500");
		assertTrue(app.describe(), app.shows("Please enter a correct amount"));
		app.clickText("OK");
		// 10% of 2000 is 200 per unit, 600 over 3 Rice. Totals: 6000 + 1600 = 7600, less 600,
		// gives 7000.
		enter("10%");
		assertTrue(app.describe(), app.shows("₦7,600.00") && app.shows("₦600.00") && app.shows("₦7,000.00"));
		app.click("discount_button");
		// A cart discount of 150 is read as a percent and refused, and the refusal leaves the
		// line's 200 discount unchanged.
		enter("150");
		assertTrue(app.describe(), app.shows("Discount percent: Please enter a value between 0 and 100"));
		app.clickText("OK");
		assertEquals("the line discount is kept", 200, Globals.getProductsToSell().get(0).getProductDiscount(), 0);
		tapRow("Shirt blue", "qty");
		// A quantity of 0 is accepted on the line but blocks checkout.
		enter("0");
		app.click("checkout_button");
		assertTrue(app.describe(), app.shows("Please make sure each quantity is above 0"));
	}

	@Test
	public void splitPaymentSaleWithCustomerAndReceiptLowersStockAndShowsOrderCode() throws Exception {
		sell().click("addProduct").clickText("Rice 5kg");
		tapRow("Rice 5kg", "qty");
		// 2 Rice makes 4000; pressing Pay before choosing a method is refused.
		enter("2").click("checkout_button").click("pay_button");
		assertTrue(app.describe(), app.shows("Please select a payment method"));
		app.clickText("OK");
		// Cash 1000 plus card 2000 is 3000, short of 4000. Adding a 2000 cheque makes 5000, too
		// much. With the cheque lowered to 1000, the total is exactly 4000.
		tagBola().clickText("Split payment").click("cashLabel").type("cashAmountEditText", "1000")
				.click("cardLabel").type("cardAmountEditText", "2000").select("selectSchemeDropdown", 3)
				.type("lastFourDigitsEditText", "1234").type("emailEditText", "bola@example.com").click("pay_button");
		assertTrue(app.describe(), app.shows("The value of the payments is less than the total"));
		app.clickText("OK").click("checkNoLabel").type("checkNoAmountEditText", "2000").type("checkNoEditText", "100234")
				.type("routingNoEditText", "044").click("pay_button");
		assertTrue(app.describe(), app.shows("The value of the payments is greater than the total"));
		app.clickText("OK").type("checkNoAmountEditText", "1000").click("pay_button");
		JSONObject sale = lastSale();
		assertTrue(app.describe(), app.shows("Sale completed. Order code: " + sale.getString("orderCode")));
		assertEquals(4000, sale.getDouble("amtPaid"), 0);
		assertEquals("Visa", sale.getJSONArray("creditPayment").getJSONObject(0).getString("cardScheme"));
		assertEquals("100234", sale.getJSONArray("checkPayment").getJSONObject(0).getString("number"));
		assertEquals("bola@example.com", sale.getString("alternateEmailRecipient"));
		assertEquals("Bola", sale.getJSONObject("customer").getString("contactFirstName"));
		synchronized (app.server.store) {
			// Product id 1 is the first one added, Rice. Both server and local stock fall 10 − 2 =
			// 8.
			assertEquals(8, app.server.store.products.get(1).getDouble("productQuantity"), 0);
		}
		assertEquals("local stock", 8, Utils.loadProduct(1).getProductQuantity(), 0);
		assertEquals("uploaded, so no longer queued", 0, queuedSales());
	}

	@Test
	public void creditSaleNeedsACustomerAndAPartPaymentAndLeavesTheRestDue() throws Exception {
		// A credit sale without a customer is refused.
		sell().click("addProduct").clickText("Rice 5kg").click("checkout_button").click("credit_sale_button");
		assertTrue(app.describe(), app.shows("All credit sales (invoices) require a customer"));
		app.clickText("OK");
		// Paying the full 2000 is refused as a credit sale; 500 is accepted, stored as type 6 with
		// 1500 due.
		tagBola().click("cashLabel").type("cashAmountEditText", "2000").click("credit_sale_button");
		assertTrue(app.describe(), app.shows("Full payment is being made"));
		app.clickText("OK").type("cashAmountEditText", "500").click("credit_sale_button");
		assertTrue(app.describe(), app.shows("Sale completed"));
		JSONObject sale = lastSale();
		assertEquals(6, sale.getInt("orderType"));
		assertEquals(1500, sale.getDouble("amtDue"), 0);
	}

	@Test
	public void openInvoiceFoundByMobileNumberIsPaidInTwoParts() throws Exception {
		creditSaleToBola().clickText("OK");
		// Pulling an invoice needs a mobile number, and a number with no open credit sale is
		// refused.
		sell().click("buttonPull");
		assertTrue(app.describe(), app.shows("Please enter a customer mobile phone number"));
		app.clickText("OK").type("searchEditText", "08000000000").click("buttonPull");
		assertTrue(app.describe(), app.shows("Sorry, there is no credit sale for 08000000000"));
		app.clickText("OK");
		// A part on credit, then the rest due with Pay.
		for (String[] part : new String[][] { { "700", "credit_sale_button" }, { "800", "pay_button" } }) {
			app.type("searchEditText", "08055550000").click("magGlassButton").clickText("₦");
			assertTrue(app.describe(), app.shows("CREDIT SALE") && app.shows("Rice 5kg"));
			app.click("checkout_button");
			assertTrue(app.describe(), app.shows("Amount paid:"));
			app.click("cashLabel").type("cashAmountEditText", part[0]).click(part[1]);
			assertTrue(app.describe(), app.shows("The credit sale has been updated."));
			app.clickText("OK");
			sell();
		}
		// The same invoice now shows 0 due and 500 + 700 + 800 = 2000 paid, so the next pull finds
		// no open credit sale.
		assertEquals(0, lastSale().getDouble("amtDue"), 0);
		assertEquals(2000, lastSale().getDouble("amtPaid"), 0);
		app.type("searchEditText", "08055550000").click("buttonPull");
		assertTrue(app.describe(), app.shows("Sorry, there is no credit sale for"));
	}

	/** Goes offline and adds Beans (800, 5 in stock) through the product screen, so it has no server id yet. */
	private void newProductOffline() {
		// The category is made online, because the add screen needs one. The three taps then go
		// offline, online with a sync that copies it down, and offline again.
		AddCategory food = new AddCategory();
		food.setMerchantId(Globals.getMerchant().getMerchantId());
		food.setCategoryName("Food");
		send(new AddCategoryCommand(app.activity(), handler(), food, mListener));
		app.click("menu_online").click("menu_online").clickText("OK").click("menu_online");
		app.click("menu_icon").clickText("Products").click("add_button").type("productNameEditText", "Beans")
				.type("costPriceEditText", "500").type("totalCostEditText", "500").type("sellingPriceEditText", "800")
				.type("quantityToStockEditText", "5").click("save_button").clickText("Continue offline");
	}

	@Test
	public void queuedSaleRefusedByTheServerIsEditedFromTheSyncErrorAndQueuedAgain() throws Exception {
		newProductOffline();
		sell().click("addProduct").clickText("Beans").click("checkout_button");
		// A credit sale of Beans with 500 paid is queued on the device.
		tagBola().click("cashLabel").type("cashAmountEditText", "500").click("credit_sale_button");
		assertTrue(app.describe(), app.shows("The sale was saved on this device while offline"));
		app.clickText("Continue offline");
		// Meanwhile Bola is deleted on another device, so the server refuses the credit sale.
		send(new DeleteCustomerCommand(app.activity(), handler(), 1, mListener));
		app.click("menu_icon").clickText("Dashboard").click("menu_online");
		assertTrue(app.describe(), app.shows("Error creating sale"));
		// Edit reopens the queued sale in the cart. Turning it into an 800 cash sale replaces the
		// queued row, so the count stays 1.
		app.clickText("Edit");
		assertTrue(app.describe(), app.activity() instanceof SellActivity && app.shows("Beans") && app.shows("₦800.00"));
		app.click("checkout_button").click("cashLabel").type("cashAmountEditText", "800").click("pay_button");
		assertEquals("the same sale, changed", 1, queuedSales());
		// The retry uploads it as one type 0 sale with 800 paid.
		app.clickText("Synchronize");
		assertTrue(app.describe(), app.shows("Synchronization successful"));
		assertEquals(0, queuedSales());
		assertEquals(1, app.server.store.sales.size());
		assertEquals(0, lastSale().getInt("orderType"));
		assertEquals(800, lastSale().getDouble("amtPaid"), 0);
	}

	@Test
	public void offlineSaleOfAProductNewOfflineIsUploadedByTheNextSync() throws Exception {
		newProductOffline();
		sell().click("addProduct").clickText("Beans").click("checkout_button").click("cashLabel")
				.type("cashAmountEditText", "800").click("pay_button").clickText("Continue offline");
		AddSale queued = (AddSale) AddSale.sql().load(null, null, null, null, null).get(0);
		// The queued sale's line still holds Beans' negative local id, because the product has not
		// been uploaded either.
		assertTrue("the product has no server id yet", ((SaleProduct) SaleProduct.sql().load("internalSaleId = ?",
				new String[] { String.valueOf(queued.getInternalId()) }, null, null, null).get(0)).getProductId() < 0);
		app.click("menu_icon").clickText("Dashboard").click("menu_online");
		assertTrue(app.describe(), app.shows("Synchronization successful"));
		assertEquals(0, queuedSales());
		synchronized (app.server.store) {
			JSONObject beans = app.server.store.products.where("productDescription", "Beans").get(0);
			// The sync gives Beans a server id and the uploaded sale line carries that id; the
			// server's stock is 5 − 1 = 4.
			assertEquals(beans.getInt("productId"), lastSale().getJSONArray("product").getJSONObject(0).getInt("productId"));
			assertEquals(4, beans.getDouble("productQuantity"), 0);
		}
	}
}
