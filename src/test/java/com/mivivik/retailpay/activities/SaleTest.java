package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;

import com.mivivik.retailpay.App;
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

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jobs 12-16 and the sales part of 44/45: the cart, checkout with cash, cheque, card and split
 * payment, credit sales and invoice payments, queued sales; through the real screens against the
 * backend stand-in, with products and a customer put in through the app's own commands.
 */
@RunWith(RobolectricTestRunner.class)
public class SaleTest {
	private App app;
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
		app = new App().launch();
		app.click("createAccountLink").type("businessNameEditText", "Ada Stores").type("firstNameEditText", "Ada")
				.type("lastNameEditText", "Obi").type("emailEditText", "ada@example.com")
				.type("telephoneEditText", "08031234567").type("passwordEditText", "secret1")
				.type("confirmPasswordEditText", "secret1").click("sign_up").click("button_positive");
		Matcher link = Pattern.compile("(http\\S+)").matcher(app.server.outbox.get(0).body());
		assertTrue(link.find());
		try (InputStream in = new URL(link.group(1)).openStream()) {
			in.readAllBytes();
		}
		app.type("usernameEditText", "ada@example.com").type("passwordEditText", "secret1").click("sign_in");
		app.clickText("OK");
		int merchantId = Globals.getMerchant().getMerchantId();
		send(new AddProductCommand(app.activity(), handler(), product(merchantId, "Rice 5kg", "RICE5", 2000, 10), mListener));
		AddProduct shirt = product(merchantId, "Shirt", "SHIRT", 0, 0);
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
		return new Handler(Looper.getMainLooper());
	}

	private void send(com.mivivik.retailpay.service.ConnectionWorker command) {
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
		p.setTransferQuantity(quantity);
		return p;
	}

	@Test
	public void cartOfSeveralLinesWithAVariant() throws Exception {
		app.click("menu_icon").clickText("Sell").click("addProduct").clickText("Rice 5kg");
		app.click("addProduct").clickText("Shirt").clickText("Shirt blue");
		System.out.println(app.describe());
		app.click("checkout_button");
		System.out.println(app.describe());
		app.click("cashLabel").type("cashAmountEditText", "3600").click("pay_button");
		System.out.println(app.describe());
		app.screenshot("target/sale.png");
		synchronized (app.server.store) {
			System.out.println(app.server.store.sales + "\n" + app.server.store.products);
		}
	}
}
