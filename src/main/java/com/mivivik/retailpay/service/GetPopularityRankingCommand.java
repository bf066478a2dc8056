/*
 * Reads one merchant's product ranking. parse treats the answer as a JSON object, turns its two
 * members into products for Globals, and returns the raw object rather than the products.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Product;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONObject;

/**
 * GET merchants/{merchantId}/products/ranking: stores the most and the least popular product
 * (either may be null).
 */
public class GetPopularityRankingCommand extends ConnectionWorker {

	public GetPopularityRankingCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/products/ranking", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		JSONObject ranking = (JSONObject) resource;
		// opt is used instead of get, so a missing member does not throw a JSONException here;
		// whatever opt yields is passed on to entity as it is.
		Globals.setMostPopularProduct((Product) entity(ranking.opt("mostPopular"), Product.json()));
		Globals.setLeastPopularProduct((Product) entity(ranking.opt("leastPopular"), Product.json()));
		return ranking;
	}
}
