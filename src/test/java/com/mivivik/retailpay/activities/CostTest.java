/*
 * Robolectric tests of cost analysis: listing and searching saved analyses, building one from its
 * grades, and the overhead it adds to a product's cost. Each test launches the app in @Before, and
 * its newUser step signs up on a package. A paid package's subscription is marked paid before the
 * link is opened, so the paid screens are reachable. Analyses are either saved directly through
 * AddCostGradesCommand or built on the Create and Save grades screens. Results are then checked on
 * screen and in the server's store.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.service.AddCostGradesCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 41-42: cost analyses listed and filtered, created with their grades; paid plans only, so
 * the tests begin behind the check with a subscription this test code marks paid.
 */
@RunWith(RobolectricTestRunner.class)
public class CostTest {
	/**
	 * Positions of the packages in the sign-up list.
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

	/** Signs up on the package, verifies and signs in; a paid package is first marked paid here. */
	private void newUser(int packagePosition) throws Exception {
		// Marking subscriptions paid comes before the link and sign-in, so the session starts on
		// an active paid plan.
		app.signUp(packagePosition).markSubscriptionsPaid().openLink().signIn().closeSyncMessage();
	}

	/**
	 * Counts back from now, and 0 gives today.
	 */
	private static Calendar daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_YEAR, -days);
		return c;
	}

	/** Saves an analysis of one grade through the app's own command, as SaveYourGrades sends it. */
	private void save(String name, int typeId, int daysAgo) {
		AddCostGrade grade = new AddCostGrade();
		grade.setMerchantId(Globals.getMerchant().getMerchantId());
		grade.setGradeTitle(name);
		grade.setGradeTypeId(typeId);
		// The title date is written in the app's own date text format, the same one the list
		// shows.
		grade.setGradeTitleDate(BaseActivity.getStringFromDate(daysAgo(daysAgo)));
		grade.setGradeId(1);
		grade.setQuantityOfProducts(10);
		grade.setCost(500);
		// No handler is given and errors are swallowed, so a failed save shows up only in later
		// assertions.
		new AddCostGradesCommand(app.activity(), null, List.of(grade), new CommandListener<Object>() {
			public void onSuccess(Object result) {
			}

			public void onError(String message, Object details) {
			}

			public void cancelled() {
			}
		}).execute();
		app.settle();
	}

	private void pickDate(String box, int daysAgo) {
		// The date box takes day/month/year text.
		app.date(box, new SimpleDateFormat("dd/MM/yyyy", Locale.UK).format(daysAgo(daysAgo).getTime()));
	}

	/** Cost Analysis, ADD NEW, the first step with the transport cost (others 0), then NEXT. */
	private void startAnalysis(String name, String transport, String quantity) {
		app.click("menu_icon").clickText("Cost analysis").clickText("ADD NEW").type("nameEditText", name);
		// All five cost boxes are zeroed first, so the total is the transport cost alone.
		for (String field : new String[] { "transportationEditText", "accommodationEditText", "freightsEditText",
				"miscellanousEditText", "othersEditText" })
			app.type(field, "0");
		app.type("transportationEditText", transport).type("quantityOfItemsEditText", quantity).clickText("NEXT");
	}

	private void addGrade(int grade, String quantity, String cost) {
		// A grade picks a dropdown position and a quantity, and its cost is given either as an
		// amount or as a percentage of the total.
		app.click("addGrade").select("gradeDropdown", grade).type("quantityEditText", quantity)
				.type("costOrPercentPerGradeEditText", cost).clickText("SAVE");
	}

	@Test
	public void analysesAreListedAndFilteredByDateAndName() throws Exception {
		newUser(BASIC);
		save("Lagos trip", 2, 10);
		save("Kano batch", 1, 0);
		app.click("menu_icon").clickText("Cost analysis");
		// One analysis is dated ten days ago and the other today.
		assertTrue(app.describe(), app.shows("Lagos trip") && app.shows("Kano batch") && app.shows("Trip"));
		assertTrue(app.describe(), app.shows(BaseActivity.getStringFromDate(daysAgo(10))));
		// With the default period, the search shows only today's analysis.
		app.click("searchButton");
		assertTrue("today only: " + app.describe(), app.shows("Kano batch") && !app.shows("Lagos trip"));
		pickDate("dateBoxFrom", 30);
		// From thirty days back, the upper-case search still finds the mixed-case title, so
		// matching ignores case.
		app.type("searchEditText", "LAGOS").click("searchButton");
		assertTrue(app.describe(), app.shows("Lagos trip") && !app.shows("Kano batch"));
		app.type("searchEditText", "Abuja").click("searchButton");
		assertTrue(app.describe(), app.shows("No items found for \"Abuja\" in the given period"));
		// A To date forty days back falls before the From date of thirty days back.
		pickDate("dateBoxTo", 40);
		app.click("searchButton");
		assertTrue(app.describe(), app.shows("The From date must be before the To date"));
	}

	@Test
	public void analysisIsSplitIntoGradesSavedAndAddsToAProductsCost() throws Exception {
		newUser(BASIC);
		// A total cost of 1000 spread over 10 items.
		startAnalysis("Lagos trip", "1000", "10");
		assertTrue(app.describe(), app.activity() instanceof CreateYourGradesActivity && app.shows("₦1,000.00"));
		// 70 percent of 1000 is 700, and 700 over 6 items is 116.67 each. The second grade gives
		// 300 over 4 items.
		addGrade(0, "6", "70%");
		addGrade(1, "4", "300");
		assertTrue(app.describe(), app.shows("₦116.67") && app.shows("₦0.00"));
		// Grade B is opened and saved again before going on.
		app.clickText("B").clickText("SAVE");
		app.clickText("NEXT");
		assertTrue(app.describe(), app.activity() instanceof SaveYourGradesActivity && app.shows("Batch") && app.shows("₦300.00"));
		app.clickText("SAVE");
		assertTrue(app.describe(), app.shows("Your cost analysis has been saved."));
		app.clickText("OK");
		assertTrue(app.describe(), app.activity() instanceof DashboardActivity);
		synchronized (app.server.store) {
			JSONObject title = app.server.store.gradeTitles.get(1);
			assertEquals("Lagos trip", title.getString("gradeTitle"));
			assertEquals("Batch", title.getString("gradeTitleType"));
			assertEquals(new SimpleDateFormat("yyyy-MM-dd", Locale.UK).format(new Date()) + " 00:00:00", title.getString("dateCreated"));
			// Grade B's stored cost is per item: 300 / 4 = 75.
			JSONObject b = app.server.store.costGrades.get(2);
			assertEquals("B", b.getString("gradeName"));
			assertEquals(75, b.getDouble("cost"), 0.001);
			assertEquals(4, b.getDouble("quantityOfProducts"), 0.001);
			assertEquals(1, b.getInt("gradeTitleId"));
		}
		// Picking the analysis and grade B adds its per-item 75 as overhead to the cost price of
		// 200.
		app.click("menu_icon").clickText("Cost analysis").click("menu_icon").clickText("Products").clickText("ADD")
				.type("costPriceEditText", "200").click("overheadLabel").select("classificationSpinner", 0).select("gradeSpinner", 1);
		assertTrue(app.describe(), app.shows("Lagos trip") && app.shows("B"));
		assertEquals("75.00", ((TextView) app.view("overheadEditText")).getText().toString());
		assertEquals("275.00", ((TextView) app.view("totalCostEditText")).getText().toString());
		// 250 + 75 = 325. The selling price follows the total cost.
		leaveCostPrice("250");
		assertEquals("325.00", ((TextView) app.view("totalCostEditText")).getText().toString());
		assertEquals("325.00", ((TextView) app.view("sellingPriceEditText")).getText().toString());
		app.type("productNameEditText", "Sandal").clickText("Variants").click("buttonAddAttribute").clickText("Size")
				.click("buttonAddVariant").type("value", "42").click("overheadLabel").select("classificationSpinner", 0)
				.select("gradeSpinner", 1);
		// The variant repeats the overhead on its own cost: 300 + 75 = 375.
		leaveCostPrice("300");
		assertEquals("375.00", ((TextView) app.view("totalCostEditText")).getText().toString());
	}

	/** Types a new cost price and leaves the field, as a user moving on to the markup does. */
	private void leaveCostPrice(String cost) {
		// Focus is moved to the markup box after typing, so leaving the cost field sets off the
		// recalculation.
		app.view("costPriceEditText").requestFocus();
		app.type("costPriceEditText", cost);
		app.view("markupEditText").requestFocus();
		app.settle();
	}

	@Test
	public void mistakesAreRefusedWithTheirMessages() throws Exception {
		newUser(BASIC);
		startAnalysis("Lagos trip", "0", "10");
		assertTrue(app.describe(), app.shows("Total cost cannot be 0"));
		// Transport of 300.30 becomes the total to split.
		app.clickText("OK").type("transportationEditText", "300.30").clickText("NEXT");
		app.click("addGrade").type("quantityEditText", "0").type("costOrPercentPerGradeEditText", "100.10").clickText("SAVE");
		assertTrue(app.describe(), app.shows("Quantity of products cannot be 0"));
		// Only 5 of the 10 items are assigned a grade, so NEXT is refused with the toast.
		app.clickText("OK").type("quantityEditText", "5").clickText("SAVE").clickText("NEXT");
		assertEquals("The quantity assigned is less than the quantity of items",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.button)).getText().toString());
		assertTrue(app.describe(), app.activity() instanceof CreateYourGradesActivity);
		// 100.10 + 200.20 = 300.30 matches the total, and all 10 items are now assigned.
		addGrade(1, "5", "200.20");
		app.clickText("NEXT");
		assertTrue("the costs add up to the total: " + app.describe(), app.activity() instanceof SaveYourGradesActivity);
		// Nothing is stored until the Save screen's SAVE.
		assertTrue(app.server.store.gradeTitles.isEmpty());
	}

	@Test
	public void freemiumUserHasNoCostAnalysis() throws Exception {
		newUser(FREEMIUM);
		app.click("menu_icon");
		assertTrue(app.describe(), app.shows("Help") && !app.shows("Cost analysis"));
		app.clickText("Products").clickText("ADD");
		// The overhead panel is hidden from the product form on this package.
		assertEquals(View.GONE, app.view("overheadPanel").getVisibility());
	}
}
