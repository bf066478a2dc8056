/*
 * Robolectric tests of the profile screens: personal and business details, wallet balance and
 * journal, bank accounts, OTP-checked transfers, referrals and invitations, and the store review
 * link. signIn builds the starting state: a user on package 0 and, if asked, a second merchant
 * referred with the first one's code whose payment is marked received in the server store.
 * Transfers read the one-time password from the server's mail outbox through lastMail, and the
 * server's approval flag decides whether a transfer succeeds.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.R;
import com.mivivik.retailpay.service.AddBankCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.stub.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Jobs 33-38 and 40: personal and business details, wallet balance and journal, bank accounts,
 * transfers through the QuickTeller stand-in, referrals and invitations, the store review; through
 * the real screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyTest {
	private App app;

	@Before
	public void launch() throws Exception {
		app = new App().launch();
	}

	@After
	public void stop() {
		app.server.stop();
	}

	/**
	 * Ada Stores (RP000001, Freemium) signs in; with referral, Bola Stores signed up before with
	 * Ada's code on the Basic package, and its ₦1,500 payment is recorded as the payment service would.
	 */
	private void signIn(boolean referral) throws Exception {
		app.signUp(0).openLink();
		if (referral) {
			// Signs up a second merchant on package 1 using the first merchant's referral code in
			// lower case.
			app.signUp("Bola Stores", "Bola", "bola@example.com", "rp000001", 1).click("button_positive");
			synchronized (app.server.store) {
				// Store entry 2 is taken as the referred merchant's subscription. Marking it paid
				// is what earns the referrer a commission.
				app.server.store.subscriptions.get(2).put("amtPaidTowardsSubscription", 1500).put("subscriptionStatus", true);
			}
		}
		app.signIn().closeSyncMessage().click("menu_icon").clickText("Profile");
	}

	@Test
	public void personalAndBusinessDetailsComeFromSessionAndMerchant() throws Exception {
		signIn(false);
		app.clickText("Personal details");
		assertTrue(app.describe(), app.shows("Ada Obi") && app.shows("ada@example.com"));
		app.back().clickText("Business details");
		assertTrue(app.describe(), app.shows("Ada Stores") && app.shows("RP000001") && app.shows("Active"));
	}

	@Test
	public void balanceAndJournalFollowReferralPayments() throws Exception {
		signIn(true);
		app.clickText("Account balance");
		List<String> texts = app.texts();
		// 150 is a tenth of the referred merchant's 1500 payment, and nothing has been paid out
		// yet.
		assertEquals(texts.toString(), "₦150.00", texts.get(texts.indexOf("Balance:") + 1));
		assertEquals(texts.toString(), "₦150.00", texts.get(texts.indexOf("Total referral money:") + 1));
		assertEquals(texts.toString(), "₦0.00", texts.get(texts.indexOf("Total paid subscriptions:") + 1));
		app.click("viewTransactions").click("viewGenerate");
		assertTrue(app.describe(), app.shows("Commission: Bola Stores, Basic") && app.shows("+150"));
		((TextView) app.activity().findViewById(R.id.dateBoxTo).findViewById(R.id.edittext)).setText("01/01/2020");
		app.click("viewGenerate");
		assertTrue(app.describe(), app.shows("The From date must be before the To date"));
	}

	@Test
	public void bankAccountIsAddedOnlyWithTwoEqualTenDigitNubans() throws Exception {
		signIn(false);
		// A nine-digit number is refused as too short, then two different ten-digit numbers are
		// refused as a mismatch, and only two equal ten-digit numbers are accepted.
		app.clickText("Bank details").click("add_new_button").select("selectBankDropdown", 2)
				.type("accountNameTextView", "Ada Obi").type("nubanAccNoTextView", "012345678")
				.type("confirmNubanAccNoTextView", "012345678").click("save_button");
		assertTrue(app.describe(), app.shows("NUBAN account number: Too short"));
		app.clickText("OK").type("nubanAccNoTextView", "0123456789").type("confirmNubanAccNoTextView", "0123456780")
				.click("save_button");
		assertTrue(app.describe(), app.shows("Account numbers do not match"));
		app.clickText("OK").type("confirmNubanAccNoTextView", "0123456789").click("save_button");
		assertTrue(app.describe(), app.shows("Your bank details have been added."));
		app.clickText("OK").click("menu_icon").clickText("Profile").clickText("Bank details");
		assertTrue(app.describe(), app.shows("Guaranty Trust Bank") && app.shows("0123456789"));
	}

	private App transfer(String amount) {
		// Enters the amount, taps transfer and confirms, which leads on to the password prompt.
		return app.type("amountEditText", amount).click("transfer").clickText("Yes");
	}

	@Test
	public void transferNeedsTheMailedOtpAndMovesMoneyOnlyWhenApproved() throws Exception {
		signIn(true);
		// Adds a bank account for the merchant directly through the command. It has no handler,
		// its errors are swallowed, and settle waits for it.
		new AddBankCommand(app.activity(), null, Globals.getMerchant().getMerchantId(), 5, "0123456789", "Ada Obi",
				new CommandListener<Object>() {
					public void onSuccess(Object o) {
					}

					public void onError(String message, Object o) {
					}

					public void cancelled() {
					}
				}).execute();
		app.settle().click("services_button");
		assertTrue(app.describe(), app.shows("Funds in your wallet: ₦150.00") && app.shows("Zenith Bank"));
		transfer("100").type("editText", "x").click("buttonVerify");
		assertTrue(app.describe(), app.shows("The one-time password is not valid."));
		app.clickText("OK");
		// lastMail pulls the six-digit password out of the latest mail. 1000 is more than the 150
		// in the wallet.
		transfer("1000").type("editText", app.lastMail("password .*: (\\d{6})")).click("buttonVerify");
		assertTrue("more than the wallet: " + app.describe(), app.shows("Bad request."));
		app.clickText("OK");
		// Approval is still off, so the transfer is declined, and the response is recorded in
		// transfers entry 1.
		transfer("100").type("editText", app.lastMail("password .*: (\\d{6})")).click("buttonVerify");
		assertTrue(app.describe(), app.shows("Transfer declined"));
		synchronized (app.server.store) {
			assertEquals("90051", app.server.store.transfers.get(1).getString("responseCode"));
			// Turning approval on lets the next transfer succeed.
			app.server.store.quickTellerApproves = true;
		}
		app.clickText("OK");
		transfer("100").type("editText", app.lastMail("password .*: (\\d{6})")).click("buttonVerify");
		assertTrue(app.describe(), app.shows("Your transfer was successful."));
		app.clickText("OK").click("menu_icon").clickText("Profile").clickText("Account balance");
		// The balance drops from 150 to 50, and 100 is shown as paid out.
		assertTrue(app.describe(), app.shows("₦50.00") && app.shows("₦100.00"));
	}

	@Test
	public void referralsShowReferredMerchantsAndInvitationsAreMailed() throws Exception {
		signIn(true);
		// Opens the referred merchant from the referrals list.
		app.click("referrals_button").clickText("Bola Obi");
		assertTrue(app.describe(), app.shows("RP000002") && app.shows("Basic") && app.shows("₦1,500.00") && app.shows("₦150.00"));
		// The e-mail lacks a domain, so it is refused before anything is sent.
		app.back().type("nameEditText", "Chidi").type("emailEditText", "chidi@").click("sendEmail");
		assertTrue(app.describe(), app.shows("Email: Wrong email format"));
		app.clickText("OK").type("emailEditText", "chidi@example.com").click("sendEmail");
		// The newest mail in the server's outbox is the invitation.
		BackendServer.Mail mail = app.server.outbox.get(app.server.outbox.size() - 1);
		assertEquals("chidi@example.com", mail.to());
		assertTrue(mail.body(), mail.body().contains("Hello Chidi") && mail.body().contains("referral code RP000001"));
		// The e-mail box is cleared after a successful send.
		assertEquals("", ((TextView) app.view("emailEditText")).getText().toString());
	}

	@Test
	public void reviewOpensTheStorePage() throws Exception {
		signIn(false);
		app.clickText("Review us").clickText("Yes");
		// app.sent records the intents the app started, and the last one must open the app's store
		// page.
		assertEquals("market://details?id=com.mivivik.retailpay", app.sent.get(app.sent.size() - 1).getDataString());
	}
}
