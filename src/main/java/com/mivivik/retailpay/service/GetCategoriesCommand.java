/*
 * Fetches the merchant's categories as an array, turning each element into a Category.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.Category;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/categories, stored with Globals.setCategories.
 */
public class GetCategoriesCommand extends ConnectionWorker {

	public GetCategoriesCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/categories", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<Category> categories = list(resource, Category.json());
		// Hands Globals the fetched list, which AddCategoryCommand later copies and extends with
		// each Category it adds.
		Globals.setCategories(categories);
		return categories;
	}
}
