package com.mivivik.retailpay.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.singletons.Globals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens. Amounts and quantities are written with Locale.US digits
 * and no unit, so that parseAmount reads back what the format methods put into a field.
 */
public final class Utils {

	private Utils() {
	}

	public static void out(String message) {
		System.out.println(message);
	}

	/**
	 * Reads the leading number, so "10%" gives 10 and "1,200.50" gives 1200.5. Text that does not
	 * start with a number throws.
	 */
	public static double parseAmount(String s) throws ParseException {
		return NumberFormat.getInstance(Locale.US).parse(s.trim()).doubleValue();
	}

	/**
	 * Same as parseAmount, but 0 for text that is not a number.
	 */
	public static double parseAmountNoException(String s) {
		try {
			return parseAmount(s);
		} catch (Exception e) {
			return 0;
		}
	}

	public static String formatAmount(double v) {
		return decimalFormat("#,##0.00").format(v);
	}

	public static String formatAmountNoException(double v) {
		return formatAmount(v);
	}

	/**
	 * For display only, with the naira sign, e.g. "\u20A61,234.50"; never parsed back.
	 */
	public static String formatNairaAmountNoException(double v) {
		return decimalFormat("\u20A6#,##0.00").format(v);
	}

	/**
	 * Up to two decimals and only when needed: 1 gives "1", 1.5 gives "1.5".
	 */
	public static String formatQuantity(double v) {
		return decimalFormat("#,##0.##").format(v);
	}

	private static DecimalFormat decimalFormat(String pattern) {
		return new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(Locale.US));
	}

	/**
	 * "first last" without empty parts; never null.
	 */
	public static String makeFullName(String first, String last) {
		String f = first == null ? "" : first.trim();
		String l = last == null ? "" : last.trim();
		return (f + " " + l).trim();
	}

	public static CharSequence getBoldText(String boldPart, String rest) {
		SpannableStringBuilder sb = new SpannableStringBuilder(boldPart);
		sb.setSpan(new StyleSpan(Typeface.BOLD), 0, boldPart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(rest);
		return sb;
	}

	/**
	 * Null when no row has this id.
	 */
	public static Product loadProduct(int productId) {
		return (Product) Product.sql().load(productId);
	}

	/**
	 * The product with its variant rows attached in the order they were stored.
	 */
	@SuppressWarnings("unchecked")
	public static Product loadProductWithVariants(int productId) {
		Product product = loadProduct(productId);
		if (product != null) {
			List<?> variants = Product.sql().load("parentProductId = ?", new String[] { String.valueOf(productId) }, null, null, null);
			product.setVariants((List<Product>) variants);
		}
		return product;
	}

	/**
	 * Only what a list row shows: id, description, price and quantity of the product and of its
	 * variants.
	 */
	@SuppressWarnings("unchecked")
	public static Product loadPartialProductWithVariants(int productId) {
		String[] columns = { "productId", "productDescription", "productPrice", "productQuantity" };
		String[] args = { String.valueOf(productId) };
		List<Object> rows = Product.sql().loadColumns(columns, "productId = ?", args, null, null, null);
		if (rows.isEmpty()) {
			return null;
		}
		Product product = (Product) rows.get(0);
		List<?> variants = Product.sql().loadColumns(columns, "parentProductId = ?", args, null, null, null);
		product.setVariants((List<Product>) variants);
		return product;
	}

	/**
	 * Null when no row has this id.
	 */
	public static Customer loadCustomer(int customerId) {
		return (Customer) Customer.sql().load(customerId);
	}

	/**
	 * The discount is an amount off each unit.
	 */
	public static void recalculateTotal(Product p) {
		p.setTotalAmount(p.getProductQuantitySold() * (p.getProductPrice() - p.getProductDiscount()));
	}

	/**
	 * Takes the sold quantities of a sale off the local stock, or puts them back when reverse is
	 * set. With no lines given, the sale's stored lines are used, so it must run before they are
	 * deleted. Only the local figure changes: the uploaded sale changes the server's stock.
	 */
	@SuppressWarnings("unchecked")
	public static void updateStock(int internalSaleId, List<SaleProduct> lines, boolean reverse) {
		if (lines == null) {
			List<?> stored = SaleProduct.sql().load("internalSaleId = ?", new String[] { String.valueOf(internalSaleId) }, null, null, "internalId");
			lines = (List<SaleProduct>) stored;
		}
		for (SaleProduct line : lines) {
			double change = reverse ? line.getProductQuantitySold() : -line.getProductQuantitySold();
			Product.sql().execSQL("UPDATE Product SET productQuantity = productQuantity + ? WHERE productId = ?",
					new Object[] { change, line.getProductId() });
		}
		Globals.setRefreshProductList(true);
	}

	/**
	 * Loads a stored offline sale with its lines and customer and hands it to SellActivity through
	 * Globals.setEditedSale.
	 */
	@SuppressWarnings("unchecked")
	public static void prepareEditedSale(int internalSaleId) {
		AddSale sale = (AddSale) AddSale.sql().load(internalSaleId);
		if (sale != null) {
			String[] args = { String.valueOf(internalSaleId) };
			List<?> products = SaleProduct.sql().load("internalSaleId = ?", args, null, null, "internalId");
			sale.setProduct((List<SaleProduct>) products);
			List<Object> customers = SaleCustomer.sql().load("internalSaleId = ?", args, null, null, "internalId");
			if (customers.size() > 0) {
				sale.setCustomer((SaleCustomer) customers.get(0));
			}
		}
		Globals.setEditedSale(sale);
	}

	/**
	 * Reads a picked image, turns it upright as its EXIF orientation says, scales it so its longer
	 * side is at most maxSize pixels and writes it as a JPEG of the given quality to fileName in
	 * the app's files directory. No caller sets flag; it changes nothing here.
	 */
	public static Bitmap correct(Context c, Uri uri, String fileName, boolean flag, int maxSize, int quality) throws IOException {
		// The picked picture is copied into the file first, where its EXIF orientation can be read.
		byte[] picked = readFully(c.getContentResolver().openInputStream(uri));
		OutputStream out = c.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			out.write(picked);
		} finally {
			out.close();
		}
		int rotation = 0;
		switch (new ExifInterface(new File(c.getFilesDir(), fileName).getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		}
		Bitmap original = BitmapFactory.decodeByteArray(picked, 0, picked.length);
		if (original == null) {
			throw new IOException("Not an image: " + uri);
		}
		float scale = Math.min(1f, (float) maxSize / Math.max(original.getWidth(), original.getHeight()));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(rotation);
		Bitmap result = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
		out = c.openFileOutput(fileName, Context.MODE_PRIVATE);
		try {
			result.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		return result;
	}

	public static byte[] getFileAsByteArray(File f) throws IOException {
		return readFully(new FileInputStream(f));
	}

	/**
	 * Reads the stream to its end, then closes it.
	 */
	static byte[] readFully(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				bytes.write(buffer, 0, n);
			}
			return bytes.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * True when the content behind the URI can be opened.
	 */
	public static boolean uriExists(Context c, Uri uri) {
		try {
			c.getContentResolver().openInputStream(uri).close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * SHA-512 of the input's UTF-8 bytes as lower-case hex, the MAC QuickTeller asks of a transfer.
	 */
	public static String computeMAC(String input) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		byte[] digest = MessageDigest.getInstance("SHA-512").digest(input.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
