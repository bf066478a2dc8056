/*
 * Drives the sharing, feedback, help and debug screens end to end under Robolectric and checks
 * what leaves the app. Each test gets its own App that has run signUp(0) and openLink, seeds
 * products by posting JSON straight to app.server, then signs in through the sign-in screen.
 * Sharing is checked through app.sent, the intents handed to other apps, read newest last by
 * lastSent. The Twitter server sits in a static field that is never reset, so it is started only
 * while that field is still null.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.stub.TwitterServer;
import com.mivivik.retailpay.ui.ExpandablePanel;
import com.uservoice.uservoicesdk.model.Suggestion;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Jobs 22, 39, 43, 46, 47: sharing products by each channel, feedback, help and the two debug screens,
 * through the real screens against the backend stand-in (and Twitter's).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
	/**
	 * Used by the seeding requests and the sign-in screen; the feedback test also expects it as
	 * both the name and the e-mail of the suggestion.
	 */
	private static final String EMAIL = "ada@example.com";
	/** twitter4j reads its configuration once, when it first loads. */
	private static TwitterServer twitter;

	private App app;

	@Before
	public void signIn() throws Exception {
		// Runs before every test, so each test body starts on its own App after signUp(0) and
		// openLink.
		app = new App().launch().signUp(0).openLink();
	}

	@After
	public void stop() {
		// Stops the server this test's App started, after each test whether it passed or failed.
		app.server.stop();
	}

	/** Adds products through the server's own requests (with a picture when asked), then signs in. */
	private void withProducts(boolean pictures, String... names) throws Exception {
		// Logs in over HTTP for the authToken inside the "resource" object; the product posts
		// below need it.
		String token = new JSONObject(request("sessions", null, new JSONObject().put("username", EMAIL)
				.put("password", "secret1"))).getJSONObject("resource").getString("authToken");
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// One small 40x30 JPEG at quality 90 serves as every product's picture.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		for (int i = 0; i < names.length; i++) {
			// Prices grow with position: 1500 for the first name, 3000 for the second, and so on;
			// each product gets quantity 10.
			JSONObject product = new JSONObject().put("productDescription", names[i]).put("productPrice", 1500 * (i + 1))
					.put("productQuantity", 10);
			if (pictures)
				product.put("imageBinary", Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).put("mimeType", "jpeg");
			request("merchants/1/products", token, product);
		}
		// With no names given, only this sign-in happens.
		app.type("usernameEditText", EMAIL).type("passwordEditText", "secret1").click("sign_in");
		// A success dialog, when shown, is dismissed so later steps start on the screen behind it.
		if (app.shows("successful"))
			app.clickText("OK");
	}

	/**
	 * Posts body as UTF-8 JSON to app.server's url plus path and returns the answer body; the
	 * Bearer header is added only when a token is given.
	 */
	private String request(String path, String token, JSONObject body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(app.server.url() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null)
			c.setRequestProperty("Authorization", "Bearer " + token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes("UTF-8"));
		}
		// getInputStream throws on an HTTP error status, so a refused request fails the test
		// instead of returning an error body.
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/** Opens the share selection from Products and ticks these products. */
	private App select(String... names) {
		// With no names this opens the selection and ticks nothing, which the refusal test relies
		// on.
		app.click("menu_icon").clickText("Products").click("share_button");
		for (String name : names)
			app.tick(name);
		return app;
	}

	private Intent lastSent() {
		// Fails with the current screen's description when nothing went out, rather than with an
		// index error.
		assertFalse("nothing was sent to another app: " + app.describe(), app.sent.isEmpty());
		return app.sent.get(app.sent.size() - 1);
	}

	@Test
	public void severalProductsGoByEmailWithTheirPictures() throws Exception {
		// Two products with pictures, so the mail must carry two streams.
		withProducts(true, "Rice", "Beans");
		select("Rice", "Beans").click("share_button");
		assertTrue(app.describe(), app.activity() instanceof ShareProductActivity);
		assertTrue(app.view("email_radio").isEnabled());
		assertFalse("with several products only email is offered", app.view("facebook_radio").isEnabled());
		assertFalse(app.view("sms_radio").isEnabled());
		app.click("share_button");
		// The sent intent wraps the mail intent in EXTRA_INTENT, as a chooser intent does.
		Intent mail = lastSent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// Only the fixed words around each product are checked; the prices between them are not.
		assertTrue(text, text.startsWith("Check out Rice for ") && text.contains(" and Beans for ") && text.endsWith(" Available now!"));
		assertEquals(2, mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
	}

	@Test
	public void shareWithNothingTickedOrAnEmptyMessageIsRefused() throws Exception {
		withProducts(false, "Rice");
		// Nothing ticked: sharing is refused with a dialog while still on the selection screen.
		select().click("share_button");
		assertTrue(app.describe(), app.shows("Please select products to share"));
		app.clickText("OK");
		app.tick("Rice");
		// An emptied message blocks the preview here and, below, the share as well.
		app.click("share_button").type("text", "").click("preview_button");
		assertTrue(app.describe(), app.shows("Message: This field is required"));
		app.clickText("OK").click("share_button");
		assertTrue(app.describe(), app.shows("Message: This field is required"));
		// Neither refusal handed an intent to another app.
		assertTrue(app.sent.isEmpty());
	}

	@Test
	public void previewThenSmsSendsTheEditedMessage() throws Exception {
		withProducts(false, "Rice");
		select("Rice").click("share_button");
		// The SMS choice is clicked through its icon's view, found by its R.id.
		app.activity().findViewById(com.mivivik.retailpay.R.id.sms_icon).performClick();
		app.type("text", "Fresh rice today").click("preview_button");
		assertTrue(app.describe(), app.activity() instanceof ShareProductPreviewActivity);
		assertTrue(app.describe(), app.shows("Fresh rice today"));
		app.click("share_button");
		Intent sms = lastSent().getParcelableExtra(Intent.EXTRA_INTENT);
		// The SMS intent carries only the "sms:" scheme, with the text edited before preview as
		// sms_body.
		assertEquals("sms:", sms.getDataString());
		assertEquals("Fresh rice today", sms.getStringExtra("sms_body"));
	}

	@Test
	public void googlePlusAndInstagramNeedTheirAppsAndGetThePicture() throws Exception {
		withProducts(true, "Rice");
		// Neither host app is installed yet, so each channel answers with its missing-app dialog.
		select("Rice").click("share_button").click("google_plus_radio").click("share_button");
		assertTrue(app.describe(), app.shows("Google Play services is missing"));
		app.clickText("OK").click("instagram_radio").click("share_button");
		assertTrue(app.describe(), app.shows("Instagram is not installed"));
		// With com.google.android.gms installed, GooglePlayServicesUtil answers SUCCESS;
		// PlusShare.Builder then aims the intent at com.google.android.apps.plus.
		app.clickText("OK").install("com.google.android.gms").install("com.instagram.android");
		app.click("google_plus_radio").click("share_button");
		assertEquals("com.google.android.apps.plus", lastSent().getPackage());
		assertNotNull(lastSent().getParcelableExtra(Intent.EXTRA_STREAM));
		app.click("instagram_radio").click("share_button");
		assertEquals("com.instagram.android", lastSent().getPackage());
		assertTrue(lastSent().getStringExtra(Intent.EXTRA_TEXT).startsWith("Check out Rice"));
		assertNotNull(lastSent().getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void twitterIsAuthorizedOnceThenPostsThePictureAndStatus() throws Exception {
		// Started only while the static field is null, so every later run of this test reuses the
		// same server.
		if (twitter == null)
			twitter = TwitterServer.start().pointTwitter4j();
		withProducts(true, "Rice");
		select("Rice").click("share_button").click("twitter_radio").click("share_button");
		assertTrue(app.describe(), app.activity() instanceof TwitterAuthorizeActivity);
		// Approves the app as account adastores on the authorization page shown.
		app.authorize("adastores");
		assertTrue(app.describe(), app.shows("Shared successfully."));
		TwitterServer.Picture picture = twitter.pictures.get(0);
		assertEquals("adastores", picture.screenName());
		assertTrue(picture.message(), picture.message().startsWith("Check out Rice for ") && picture.image().length > 0);
		// The status is the picture's message, a space and the picture's link on the Twitter
		// server; the first upload gets twitpic/1.
		assertEquals(picture.message() + " " + twitter.url() + "twitpic/1", twitter.statuses.get(0).text());
		assertNotNull(Globals.getSettings().getTwitterAccessToken());
		// No authorize step this time: the access token kept in settings is used, and the second
		// upload gets twitpic/2.
		app.clickText("OK").type("text", "Rice again").click("share_button");
		assertEquals("the kept token is used", "Rice again " + twitter.url() + "twitpic/2", twitter.statuses.get(1).text());
	}

	@Test
	public void facebookGoesAsFarAsTheSdkLogin() throws Exception {
		withProducts(false, "Rice");
		// No channel is clicked, so the second share_button uses the one selected by default,
		// which reaches the Facebook SDK's LoginActivity.
		select("Rice").click("share_button").click("share_button");
		assertEquals("com.facebook.LoginActivity", app.activity().getClass().getName());
		app.back();
		assertTrue(app.describe(), app.activity() instanceof ShareProductActivity);
		// Coming back must leave the progress view "wait" hidden.
		assertEquals(View.GONE, app.view("wait").getVisibility());
	}

	@Test
	public void feedbackIsKeptByUserVoiceAfterTheSubjectCheck() throws Exception {
		withProducts(false);
		app.click("menu_icon").clickText("Profile").clickText("Feedback");
		// The form opens with the signed-in e-mail already filled in.
		assertEquals(EMAIL, ((TextView) app.view("emailEditText")).getText().toString());
		app.type("ideaEditText", "A dark theme please").click("submit");
		assertTrue(app.describe(), app.shows("Subject: This field is required"));
		// Counted after the refused submit, so the accepted suggestion sits at index before even
		// when earlier tests added some.
		int before = Suggestion.getSuggestions().size();
		app.clickText("OK").type("subjectEditText", "Dark theme").click("submit");
		assertTrue(app.describe(), app.shows("Thank you! Your feedback has been sent."));
		Suggestion s = Suggestion.getSuggestions().get(before);
		// Both name and e-mail read EMAIL, and the forum id is 0.
		assertEquals("forum 0: Dark theme / A dark theme please (" + EMAIL + " <" + EMAIL + ">)", s.toString());
		app.clickText("OK");
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
	}

	@Test
	public void helpOpensAnswersAndHasNoVideosYet() throws Exception {
		withProducts(false);
		app.click("menu_icon").clickText("Help");
		assertTrue(app.describe(), app.activity() instanceof HelpActivity);
		assertTrue(app.shows("How do I contact support?"));
		app.clickText("What is RetailPay?");
		ArrayList<View> panels = new ArrayList<View>();
		// This finds the question's text view; its parent is the panel the click expanded.
		app.view("helpContainer").findViewsWithText(panels, "What is RetailPay?", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(((ExpandablePanel) panels.get(0).getParent()).isExpanded());
		app.click("videos_button");
		assertTrue(app.describe(), app.shows("Coming soon!"));
	}

	@Test
	public void debugScreensLogTheCommandsAndIgnoreTheirButtons() throws Exception {
		withProducts(false);
		// System.out is swapped for a buffer to catch what the debug buttons print, and restored
		// in finally so a failing click leaves no output captured.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			app.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).settle().click("getMerchantsButton").click("loginButton");
		} finally {
			System.setOut(out);
		}
		// A merchant prints as Merchant@ and a hash, so only that prefix is matched.
		assertTrue(log.toString(), log.toString().contains("Success [com.mivivik.retailpay.data.entities.Merchant@"));
		assertTrue(log.toString(), log.toString().contains("Error " + Constants.ERROR_MESSAGE_USER_LOGIN_FAILED));
		// void_button and back_button leave TestActivity showing; only the menu moves away from
		// it.
		app.back().start(new Intent(RuntimeEnvironment.getApplication(), TestActivity.class)).settle().click("void_button").click("back_button");
		assertTrue(app.describe(), app.activity() instanceof TestActivity);
		app.click("menu_icon").clickText("Dashboard");
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
	}
}
