package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Jobs 1-8: start routing, sign up, sign in, resend verification, password reset, first and
 * renewed subscriptions, log out; through the real screens against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private static final String EMAIL = "ada@example.com";
	/**
	 * Package positions handed to app.signUp; position 0 yields a subscription named Freemium, and
	 * position 1 a package that must be paid before the dashboard opens.
	 */
	private static final int FREEMIUM = 0, BASIC = 1;

	private App app;

	@Before
	public void launch() throws Exception {
		app = new App().launch();
	}

	@After
	public void stop() {
		app.server.stop();
	}

	private void signUp(String email, int packagePosition) {
		// Fixed business and first names let tests check merchantName "Ada Stores"; this stops at
		// the "account created" dialog, which callers close with button_positive.
		app.signUp("Ada Stores", "Ada", email, "", packagePosition);
	}

	/** Signs up, verifies and signs in; the first sync's message is closed. */
	private void newUser(int packagePosition) throws Exception {
		// The order is needed: signing in before the link is opened gets the resend offer instead
		// of the dashboard.
		app.signUp(packagePosition).openLink().signIn().closeSyncMessage();
	}

	@Test
	public void signUpCreatesMerchantUserAndSubscriptionThenOffersSignIn() throws Exception {
		signUp(EMAIL, FREEMIUM);
		assertTrue(app.describe(), app.shows("Your account has been created"));
		// The store's monitor is held across all three lookups so they read one state of it.
		synchronized (app.server.store) {
			JSONObject merchant = app.server.store.merchants.get(1);
			assertEquals("Ada Stores", merchant.getString("merchantName"));
			// Merchant and user are tied only through a shared domainId.
			assertEquals(merchant.getInt("domainId"), app.server.store.users.where("username", EMAIL).get(0).getInt("domainId"));
			assertEquals("Freemium", app.server.store.subscriptions.where("merchantId", 1).get(0).getString("subscriptionPackageName"));
		}
		app.click("button_positive");
		assertTrue(app.describe(), app.activity() instanceof SignInActivity);
	}

	@Test
	public void duplicateEmailIsRefused() throws Exception {
		signUp(EMAIL, FREEMIUM);
		app.click("button_positive");
		// The upper-cased address must still be refused, so the duplicate check ignores letter
		// case and the user count stays at 1.
		signUp("ADA@example.com", FREEMIUM);
		assertTrue(app.describe(), app.shows(Constants.ERROR_MESSAGE_USER_EXISTS));
		assertEquals(1, app.server.store.users.size());
	}

	@Test
	public void formChecksStopBeforeAnyRequest() throws Exception {
		app.type("usernameEditText", "abc").type("passwordEditText", "secret1").click("sign_in");
		assertTrue(app.describe(), app.shows("Username: Too short"));
		assertTrue(app.server.store.sessions.isEmpty());
		// OK closes the username error dialog before moving on to the sign-up form.
		app.clickText("OK").click("createAccountLink").type("firstNameEditText", "Ada")
				.type("businessNameEditText", "Ada Stores").type("lastNameEditText", "Obi")
				.type("emailEditText", EMAIL).type("passwordEditText", "secret1")
				.type("confirmPasswordEditText", "secret2").click("sign_up");
		assertTrue(app.describe(), app.shows("Passwords do not match"));
		// No merchant was stored, so the mismatched confirmation stopped the sign-up locally.
		assertTrue(app.server.store.merchants.isEmpty());
	}

	@Test
	public void verifiedSignInOpensDashboardAfterFirstSync() throws Exception {
		newUser(FREEMIUM);
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
		assertEquals(EMAIL, Globals.getUserSession().getUserName());
		assertNotNull("the first sync ran", Globals.getLastSyncDate());
		assertTrue(app.describe(), app.shows("0 items sold"));
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception {
		signUp(EMAIL, FREEMIUM);
		app.click("button_positive");
		app.openLink();
		app.signIn("secret9");
		assertTrue(app.describe(), app.shows(Constants.ERROR_MESSAGE_USER_LOGIN_FAILED) && app.shows("Error"));
		assertNull(Globals.getUserSession());
	}

	@Test
	public void unverifiedSignInOffersToResendTheVerificationEmail() throws Exception {
		signUp(EMAIL, FREEMIUM);
		app.click("button_positive");
		app.signIn();
		assertTrue(app.describe(), app.shows("Click to RESEND"));
		app.clickText("RESEND");
		// The outbox holds the first verification mail at 0 and the resent one at 1.
		assertEquals(2, app.server.outbox.size());
		assertEquals(EMAIL, app.server.outbox.get(1).to());
		assertTrue(app.describe(), app.shows("An email has been sent to " + EMAIL));
		assertNull("the session taken from the error is dropped again", Globals.getUserSession());
	}

	@Test
	public void forgottenPasswordIsReplacedByAMailedOne() throws Exception {
		signUp(EMAIL, FREEMIUM);
		app.click("button_positive");
		app.openLink();
		app.click("forgotPasswordLink").type("usernameEditText", "nobody@example.com").click("reset");
		assertTrue(app.describe(), app.shows(Constants.STATUS_MESSAGE_EXPECTATION_FAILED));
		app.clickText("OK").type("usernameEditText", EMAIL).click("reset");
		assertTrue(app.describe(), app.shows("A new password has been sent"));
		app.clickText("OK");
		assertTrue(app.describe(), app.activity() instanceof SignInActivity);
		// lastMail returns the regex group from the newest mail, here the mailed password.
		app.signIn(app.lastMail("New password: (\\S+)"));
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
	}

	@Test
	public void storedSessionGoesThroughTheSubscriptionCheckAtStart() throws Exception {
		newUser(BASIC);
		app.restart();
		// A Basic package with no payment has no subscription, so the restart routes to the
		// initial subscription screen.
		assertTrue("an unpaid package has no subscription: " + app.describe(), app.activity() instanceof InitialSubscriptionActivity);
		app.markSubscriptionsPaid();
		app.restart();
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
		assertFalse(Globals.isFreemium());
	}

	@Test
	public void firstSubscriptionIsPaidOnTheQuickTellerPageThenChecked() throws Exception {
		newUser(BASIC);
		assertTrue(app.describe(), app.activity() instanceof InitialSubscriptionActivity);
		app.click("pay");
		// One month of Basic is amount 150000 in the QuickTeller page's parameters.
		assertTrue(app.describe(), app.shows("paymentCode=99201&amount=150000&mobilenumber=08031234567"));
		app.back();
		assertTrue("the stand-in never marks it paid: " + app.describe(), app.activity() instanceof InitialSubscriptionActivity);
		app.markSubscriptionsPaid();
		app.click("pay").back();
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
	}

	@Test
	public void subscriptionScreenListsPastSubscriptionsAndPaysForMonths() throws Exception {
		newUser(FREEMIUM);
		app.click("menu_icon").clickText("Profile").clickText("Subscription");
		assertTrue(app.describe(), app.activity() instanceof SubscriptionActivity);
		assertTrue(app.describe(), app.shows("Freemium"));
		int progress = ((BaseActivity) app.activity()).progressValue;
		app.settle(1000);
		// After a further 1000 ms of settling, progressValue must not have moved.
		assertEquals("the wait's progress stops once it is hidden", progress, ((BaseActivity) app.activity()).progressValue);
		// Position 2 is three months: 3 × 150000 = 450000.
		app.select("selectNoOfMonthsDropdown", 2).click("pay");
		assertTrue(app.describe(), app.shows("amount=450000"));
	}

	@Test
	public void logOutReturnsToSignInAndForgetsTheSession() throws Exception {
		newUser(FREEMIUM);
		// settle(1500) gives the log-out time to finish before the screen is checked.
		app.click("menu_icon").clickText("Profile").clickText("Log out").settle(1500);
		assertTrue(app.describe(), app.activity() instanceof SignInActivity);
		assertNull(Globals.getUserSession());
		// Restarting proves the session was removed from stored data too, not only from memory.
		app.restart();
		assertTrue(app.describe(), app.activity() instanceof SignInActivity);
	}
}
