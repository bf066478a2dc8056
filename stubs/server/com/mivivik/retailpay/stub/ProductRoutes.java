// Stand-in for the RetailPay backend: the routes of products with their variants, categories, images and the popularity ranking (see BackendServer).
package com.mivivik.retailpay.stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.mivivik.retailpay.singletons.Constants;

final class ProductRoutes {
	private static final String[] FIELDS = { "productCode", "productCategory", "productDescription", "productMrsp",
			"productPrice", "productReorderBy", "productReorderLevel", "productMessage", "productTaxId", "productTax",
			"productBarCode", "taxInclusive", "currencyId", "unitId", "productQuantity", "unitPrice", "productType",
			"isVirtualProduct", "transferCost", "transferQuantity", "attributes" };

	private final BackendServer mServer;
	private final Store store;

	ProductRoutes(BackendServer server) {
		mServer = server;
		store = server.store;
		mServer.on("POST", "merchants/(\\d+)/products", true, this::addProduct);
		mServer.on("GET", "merchants/(\\d+)/products/ranking", true, this::ranking);
		mServer.on("GET", "products/(\\d+)", true, c -> withVariants(product(c)));
		mServer.on("PUT", "products/(\\d+)", true, this::editProduct);
		mServer.on("DELETE", "products/(\\d+)", true, this::deleteProduct);
		mServer.on("POST", "merchants/(\\d+)/categories", true, this::addCategory);
		mServer.on("GET", "images/(\\d+)", true, this::image);
	}

	private Object addProduct(BackendServer.Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), in = c.body();
		if (BackendServer.text(in, "productDescription").isEmpty()) {
			throw new BackendServer.Failure(400, Constants.ERROR_CODE_PRODUCT_CREATION_FAILED,
					Constants.ERROR_MESSAGE_PRODUCT_CREATION_FAILED, null);
		}
		JSONObject p = store.products.insert(new JSONObject().put("merchantId", m.get("merchantId"))
				.put("parentProductId", 0).put("createdOn", Store.now()));
		write(p, in, 0);
		return new JSONObject().put("productId", p.get("productId"));
	}

	private Object editProduct(BackendServer.Call c) throws JSONException {
		JSONObject p = product(c), in = c.body();
		if (BackendServer.text(in, "productDescription").isEmpty()) {
			throw BackendServer.badRequest();
		}
		write(p, in, p.optDouble("transferQuantity", 0));
		return null;
	}

	private Object deleteProduct(BackendServer.Call c) {
		JSONObject p = product(c);
		for (JSONObject variant : store.products.where("parentProductId", p.opt("productId"))) {
			store.products.remove(variant.optInt("productId"));
		}
		store.products.remove(p.optInt("productId"));
		return null;
	}

	/**
	 * Stores the sent fields, a new image sent as Base64 and the variants (new ones get ids, ones
	 * left out are removed). Stock: the sum of the variants', else what the transfers added.
	 */
	private void write(JSONObject p, JSONObject in, double oldTransfer) throws JSONException {
		double quantity = p.optDouble("productQuantity", 0);
		for (String key : FIELDS) {
			p.put(key, in.opt(key));
		}
		String image = BackendServer.text(in, "imageBinary");
		if (!image.isEmpty()) {
			JSONObject row = store.images.insert(new JSONObject().put("mimeType", "image/" + BackendServer.text(in, "mimeType"))
					.put("data", image.replaceAll("\\s", "")));
			p.put("imageId", row.get("imageId"));
		} else if (in.optInt("imageId") == 0 || store.images.containsKey(in.optInt("imageId"))) {
			p.put("imageId", in.optInt("imageId"));
		}
		p.put("status", "New").put("lastUpdatedOn", Store.now());
		JSONArray sent = in.optJSONArray("variants");
		List<Integer> kept = new ArrayList<Integer>();
		double stock = 0;
		for (int i = 0; sent != null && i < sent.length(); i++) {
			JSONObject v = sent.getJSONObject(i), row = store.products.get(v.optInt("productId"));
			if (row == null || row.optInt("parentProductId") != p.getInt("productId")) {
				row = store.products.insert(new JSONObject().put("merchantId", p.get("merchantId"))
						.put("parentProductId", p.get("productId")).put("createdOn", Store.now()));
			}
			for (String key : FIELDS) {
				row.put(key, v.opt(key));
			}
			row.put("status", "New").put("lastUpdatedOn", Store.now());
			kept.add(row.getInt("productId"));
			stock += row.optDouble("productQuantity", 0);
		}
		for (JSONObject variant : store.products.where("parentProductId", p.get("productId"))) {
			if (!kept.contains(variant.getInt("productId"))) {
				store.products.remove(variant.getInt("productId"));
			}
		}
		p.put("productQuantity", kept.isEmpty() ? quantity + p.optDouble("transferQuantity", 0) - oldTransfer : stock);
	}

	/** The product of the path's id, one of the user's merchant's. */
	private JSONObject product(BackendServer.Call c) {
		JSONObject p = store.products.get(c.id(1));
		if (!mServer.owns(c, p)) {
			throw new BackendServer.Failure(404, Constants.ERROR_CODE_PRODUCT_DOES_NOT_EXIST,
					Constants.ERROR_MESSAGE_PRODUCT_DOES_NOT_EXIST, null);
		}
		return p;
	}

	JSONObject withVariants(JSONObject p) throws JSONException {
		JSONArray variants = new JSONArray(store.products.where("parentProductId", p.get("productId")));
		return new JSONObject(p.toString()).put("variants", variants).put("numberOfVariants", variants.length());
	}

	private Object addCategory(BackendServer.Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), in = c.body();
		if (BackendServer.text(in, "categoryName").isEmpty()) {
			throw BackendServer.badRequest();
		}
		return store.categories.insert(BackendServer.copy(in, "categoryCode", "categoryName")
				.put("merchantId", m.get("merchantId")).put("status", "Active").put("createdOn", Store.now())
				.put("createdBy", c.mUser.opt("username")).put("noOfProducts", 0));
	}

	/** The sold quantities of the merchant's products in its sales that are not cancelled. */
	private Object ranking(BackendServer.Call c) throws JSONException {
		JSONObject m = mServer.merchant(c), most = null, least = null;
		Map<Integer, Double> sold = new HashMap<Integer, Double>();
		for (JSONObject sale : store.sales.where("merchantId", m.get("merchantId"))) {
			JSONArray lines = Store.cancelled(sale) ? null : sale.optJSONArray("product");
			for (int i = 0; lines != null && i < lines.length(); i++) {
				JSONObject line = lines.getJSONObject(i);
				sold.merge(line.optInt("productId"), line.optDouble("productQuantity", 0), Double::sum);
			}
		}
		for (Map.Entry<Integer, Double> e : sold.entrySet()) {
			JSONObject p = store.products.get(e.getKey());
			if (p == null) {
				continue;
			}
			if (most == null || e.getValue() > sold.get(most.getInt("productId"))) {
				most = p;
			}
			if (least == null || e.getValue() < sold.get(least.getInt("productId"))) {
				least = p;
			}
		}
		return new JSONObject().put("mostPopular", most == null ? JSONObject.NULL : most)
				.put("leastPopular", least == null ? JSONObject.NULL : least);
	}

	private Object image(BackendServer.Call c) {
		JSONObject row = store.images.get(c.id(1));
		if (row == null) {
			throw BackendServer.notFound();
		}
		return new BackendServer.Blob(row.optString("mimeType"), Base64.getDecoder().decode(row.optString("data")));
	}
}
