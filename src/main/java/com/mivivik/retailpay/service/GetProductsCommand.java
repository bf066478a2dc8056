package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.singletons.Constants;

import org.json.JSONObject;

import java.util.List;

/**
 * GET merchants/{merchantId}/products, one page: saves each product and its variants; the result
 * is the Integer total of matching products.
 */
public class GetProductsCommand extends ConnectionWorker {

	public GetProductsCommand(Context context, Handler handler, int merchantId, String search, int pageNumber, int pageSize, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/products" + query("page", pageNumber, "pageSize", pageSize, "search", search), null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		JSONObject page = (JSONObject) resource;
		for (Object product : list(page.get("items"), Product.json())) {
			save((Product) product);
		}
		return Integer.valueOf(page.getInt("total"));
	}

	/**
	 * Saves a downloaded product and its variants as rows in step with the server: a parent with
	 * parentProductId 0 and its variant count, each variant pointing at it.
	 */
	static void save(Product product) {
		List<Product> variants = product.getVariants();
		product.setParentProductId(0);
		product.setNumberOfVariants(variants != null ? variants.size() : 0);
		product.setStatus(Constants.STATUS_NEW);
		Product.sql().save(product);
		if (variants != null) {
			for (Product variant : variants) {
				variant.setParentProductId(product.getProductId());
				variant.setStatus(Constants.STATUS_NEW);
				Product.sql().save(variant);
			}
		}
	}
}
