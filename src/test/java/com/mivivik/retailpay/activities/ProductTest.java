/*
 * Drives the product screens under Robolectric: each test starts signed in and stops the app's
 * server when it ends. Tests navigate by view ids and visible texts through the App helper. They
 * then check up to three places: the screen's texts, the local table read through Product.sql(),
 * and the server's store, which is read under its lock. The helpers add a product through the add
 * screen, creating a category on first use, and look a product up by its description, either
 * locally or on the server.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.Spinner;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.data.entities.Category;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.DeleteProductCommand;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Jobs 17-21 and the product part of 44-45: browse, view, add and edit with photo, category and
 * variants, delete, and the offline queue with its sync, through the real screens against the
 * backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProductTest {
	/**
	 * Rebuilt before every test by signIn; each helper and test chains its steps on this one
	 * object.
	 */
	private App app;

	@Before
	public void signIn() throws Exception {
		// The final clickText("OK") dismisses the dialog shown after signing in, so every test
		// starts with no dialog over the screen.
		app = new App().launch().signUp(0).openLink().signIn().clickText("OK");
	}

	@After
	public void stop() {
		// JUnit runs this after each test whether it passed or failed, so the server is stopped
		// even when an assertion throws.
		app.server.stop();
	}

	private App products() {
		// Opens the product list through the side menu and returns the App so callers can keep
		// chaining.
		return app.click("menu_icon").clickText("Products");
	}

	/** From the product list: a product in the first category (made on the first use). */
	private App add(String name, String cost, String quantity) {
		// Saving is refused without a category, as emptyNameAndBlankCategoryAreRefused shows. So
		// the first call makes "Shoes" through the dialog, and later calls find
		// Globals.getCategories() non-empty and reuse it.
		app.click("add_button");
		if (Globals.getCategories().isEmpty())
			app.click("addNewCategory").type("editText", "Shoes").click("button_positive");
		// The selling price is typed equal to the cost, so these products carry no markup.
		return app.type("productNameEditText", name).type("costPriceEditText", cost)
				.type("quantityToStockEditText", quantity).type("sellingPriceEditText", cost).click("save_button");
	}

	private static Product local(String name) {
		// Matches the description exactly. It answers the first row when several match and null
		// when none does.
		List<Object> rows = Product.sql().load("productDescription = ?", new String[] { name }, null, null, null);
		return rows.isEmpty() ? null : (Product) rows.get(0);
	}

	private JSONObject stored(String name) {
		// Locks the store while reading it, so a request the server is still handling cannot
		// change the product list mid-read.
		synchronized (app.server.store) {
			List<JSONObject> rows = app.server.store.products.where("productDescription", name);
			return rows.isEmpty() ? null : rows.get(0);
		}
	}

	@Test
	public void listShowsProductsSearchAndRanking() throws Exception {
		products();
		// The empty list shows its message. The three ranking slots (most popular, least popular,
		// promotion) each show "None yet", hence the count of 3.
		assertTrue(app.describe(), app.shows("No products found"));
		assertEquals("most, least popular and promotion", 3, app.texts().stream().filter("None yet"::equals).count());
		add("Sandal", "1000", "5");
		add("Boot", "3000", "2");
		assertTrue(app.describe(), app.shows("Sandal") && app.shows("Boot"));
		// "san" finds "Sandal", so the search is by part of the name and ignores case; "Boot" must
		// drop out.
		app.type("searchEditText", "san").click("magGlassButton");
		assertTrue(app.describe(), app.shows("Sandal") && !app.shows("Boot"));
		app.type("searchEditText", "hat").click("magGlassButton");
		assertTrue(app.describe(), app.shows("No products found for \"hat\""));
		// Clearing the search restores the full list.
		app.click("xButton");
		assertTrue(app.describe(), app.shows("Boot"));
	}

	@Test
	public void rankingComesFromTheQuantitiesSold() throws Exception {
		products();
		add("Sandal", "1000", "5");
		add("Boot", "3000", "2");
		// Two cash sales, each paid exactly: Sandal plus Boot for 1000 + 3000 = 4000, then Boot
		// alone for 3000. That leaves Boot with 2 sold and Sandal with 1, which fixes the order
		// asserted below.
		for (String[] cart : new String[][] { { "Sandal", "Boot" }, { "Boot" } }) {
			app.click("menu_icon").clickText("Sell");
			for (String product : cart)
				app.click("addProduct").clickText(product);
			app.click("checkout_button").click("cashLabel").type("cashAmountEditText", cart.length == 2 ? "4000" : "3000")
					.click("pay_button").clickText("OK");
		}
		products();
		List<String> texts = app.texts();
		// Each value follows its label in texts(), so the label's index plus one gives the product
		// shown for that slot.
		assertEquals("Boot", texts.get(texts.indexOf("Most popular:") + 1));
		assertEquals("Sandal", texts.get(texts.indexOf("Least popular:") + 1));
	}

	@Test
	public void addProductWithPhotoAndVariantsUploadsThemAndShowsDetails() throws Exception {
		// Writes a 300×150 PNG into the cache directory so the image picker has a real file to
		// return.
		File photo = new File(app.activity().getCacheDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		products().click("add_button").click("addNewCategory").type("editText", "Shoes").click("button_positive")
				.type("productNameEditText", "Sandal").type("costPriceEditText", "1000");
		// Markup only takes effect when focus leaves its field. Focus is moved into markup, then
		// on to the selling price: 1000 cost plus 20% gives 1,200.00.
		app.view("markupEditText").requestFocus();
		app.type("markupEditText", "20%").view("sellingPriceEditText").requestFocus();
		assertTrue("cost plus 20% markup: " + app.describe(), app.shows("1,200.00"));
		// Picks the photo, switches to the Variants tab and adds the Size attribute that the
		// variants below are built on.
		app.click("pickImageButton").pick(photo.getPath()).clickText("Variants").click("buttonAddAttribute").clickText("Size");
		// Variant 42 has its own cost 900, price 1500 and stock 4. Variant 43 gives no cost, price
		// 1600 and stock 3.
		app.click("buttonAddVariant").type("value", "42").type("costPriceEditText", "900").type("sellingPriceEditText", "1500")
				.type("quantityToStockEditText", "4").click("save_button");
		app.click("buttonAddVariant").type("value", "43").type("sellingPriceEditText", "1600")
				.type("quantityToStockEditText", "3").click("save_button");
		// Variant names are the parent's name, a hyphen and the variant's value.
		assertTrue(app.describe(), app.shows("Sandal-42") && app.shows("Sandal-43"));
		// This save sends the parent with its variants; everything asserted below is read after
		// it.
		app.click("save_button");

		JSONObject product = stored("Sandal");
		assertNotNull(product);
		// The parent's price is the 1200 worked out from the markup, not a variant's price.
		assertEquals(1200, product.getDouble("productPrice"), 0);
		assertTrue("the photo was sent", app.server.store.images.containsKey(product.getInt("imageId")));
		assertEquals("Shoes", app.server.store.categories.get(product.getInt("productCategory")).getString("categoryName"));
		assertEquals(4, stored("Sandal-42").getDouble("productQuantity"), 0);
		// Each variant points to its parent through parentProductId.
		assertEquals(product.get("productId"), stored("Sandal-43").get("parentProductId"));
		Product row = local("Sandal");
		// After upload, the local row holds the server's id and the status "New".
		assertEquals("the local id became the server's", product.getInt("productId"), row.getProductId());
		assertEquals("New", row.getStatus());

		app.clickText("Sandal");
		assertTrue(app.describe(), app.activity() instanceof ProductDetailsActivity);
		// The details slice runs from the name to the value after "Variants:". Stock is 7 = 4 + 3
		// from the two variants, and the price shown is ₦1,600.00, variant 43's, not the parent's
		// 1,200.
		assertEquals(List.of("Sandal", "Stock:", "7", "Price:", "\u20A61,600.00", "Variants:", "2"),
				app.texts().subList(app.texts().indexOf("Sandal"), app.texts().indexOf("Variants:") + 2));
	}

	@Test
	public void editedProductIsSentToTheServer() throws Exception {
		products();
		add("Sandal", "1000", "5");
		app.clickText("Sandal").click("edit_button");
		assertTrue(app.describe(), app.shows("Update Product"));
		// Quantity to stock adds to what is held rather than replacing it: 5 + 3 = 8 below.
		app.type("productNameEditText", "Leather sandal").type("quantityToStockEditText", "3").click("save_button");
		JSONObject product = stored("Leather sandal");
		assertEquals(8, product.getDouble("productQuantity"), 0);
		assertEquals("New", local("Leather sandal").getStatus());
		assertTrue(app.describe(), app.shows("Leather sandal") && app.shows("8"));
	}

	@Test
	public void deletedProductLeavesTheListAndTheServer() throws Exception {
		products();
		add("Sandal", "1000", "5");
		// Delete on the product's row asks for confirmation before anything is removed.
		app.clickText("Delete");
		assertTrue(app.describe(), app.shows("Do you want to delete this product?"));
		app.clickText("Yes");
		assertFalse(app.describe(), app.shows("Sandal"));
		// After Yes the product is gone from the server's store and from the local table, not just
		// the list.
		assertEquals(null, stored("Sandal"));
		assertEquals(null, local("Sandal"));
	}

	@Test
	public void freemiumAllowsFifteenProductsAndThreeVariants() throws Exception {
		products();
		// Fifteen products succeed; the next tap on add_button is refused with the freemium
		// message.
		for (int i = 1; i <= 15; i++)
			add("Item " + i, "100", "1");
		app.click("add_button");
		assertTrue(app.describe(), app.shows("You cannot create more than 15 products"));
		// The limit is checked on the tap that would add a fourth variant, after Red, Blue and
		// Green were saved.
		app.clickText("OK").clickText("Item 1").click("edit_button").clickText("Variants").click("buttonAddAttribute")
				.clickText("Colour");
		for (String colour : new String[] { "Red", "Blue", "Green" })
			app.click("buttonAddVariant").type("value", colour).click("save_button");
		app.click("buttonAddVariant");
		assertTrue(app.describe(), app.shows("You cannot create more than 3 variants"));
	}

	@Test
	public void productAddedOfflineIsUploadedByTheNextSync() throws Exception {
		// The first tap on menu_online switches the app offline, so the add below is kept on the
		// device.
		app.click("menu_online");
		products();
		add("Sandal", "1000", "5");
		assertTrue(app.describe(), app.shows("saved on this device while offline"));
		app.clickText("Continue offline");
		Product queued = local("Sandal");
		// A product saved offline gets a negative local id and the status "Dirty", and the server
		// has nothing yet.
		assertTrue("a local id", queued.getProductId() < 0);
		assertEquals("Dirty", queued.getStatus());
		assertEquals(null, stored("Sandal"));
		// Going back online starts a sync that uploads the queued product.
		app.back().click("menu_online");
		assertTrue(app.describe(), app.shows("Synchronization successful"));
		Product uploaded = local("Sandal");
		// The sync rewrites the row's negative id to the server's id and sets it to "New". A
		// single row in the table shows the queued row was updated, not duplicated.
		assertEquals(stored("Sandal").getInt("productId"), uploaded.getProductId());
		assertEquals("New", uploaded.getStatus());
		assertEquals(1, Product.sql().load().size());
	}

	@Test
	public void downloadDropsProductsTheServerNoLongerHas() throws Exception {
		products();
		add("Sandal", "1000", "5");
		add("Boot", "3000", "2");
		final boolean[] deleted = { false };
		// Deletes Boot on the server directly, bypassing the screens, so the local table still
		// holds it. The array flag records that the command succeeded.
		new DeleteProductCommand(app.activity(), null, local("Boot").getProductId(), new CommandListener<Object>() {
			@Override public void onSuccess(Object result) { deleted[0] = true; }
			@Override public void onError(String message, Object result) {}
			@Override public void cancelled() {}
		}).execute();
		// settle lets the command finish. The two taps go offline and back online, and that sync
		// removes the local Boot while keeping Sandal.
		app.settle().back().click("menu_online").click("menu_online");
		assertTrue(deleted[0]);
		assertTrue(app.describe(), app.shows("Synchronization successful"));
		assertEquals(null, local("Boot"));
		assertNotNull(local("Sandal"));
	}

	@Test
	public void emptyNameAndBlankCategoryAreRefused() throws Exception {
		// With nothing filled in, the missing category is reported first.
		products().click("add_button").click("save_button");
		assertTrue(app.describe(), app.shows("Product category: This field is required"));
		// A name of only spaces counts as blank. After OK, the name dialog opens again so it can
		// be retyped.
		app.clickText("OK").click("addNewCategory").type("editText", "  ").click("button_positive");
		assertTrue(app.describe(), app.shows("Category name cannot be blank"));
		app.clickText("OK");
		assertTrue("the dialog opens again: " + app.describe(), app.shows("Enter category name:"));
		// Two categories are made; the spinner ends up on the newest one, "Bags".
		app.type("editText", "Shoes").click("button_positive").click("addNewCategory").type("editText", "Bags")
				.click("button_positive");
		assertEquals("the new category is selected", "Bags",
				((Category) ((Spinner) app.view("selectCategoryDropdown")).getSelectedItem()).getCategoryName());
		// With a category chosen, saving now fails on the empty name, and nothing reaches the
		// server.
		app.click("save_button");
		assertTrue(app.describe(), app.shows("Product name: This field is required"));
		assertTrue(app.server.store.products.isEmpty());
	}
}
