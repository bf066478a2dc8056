/*
 * Sends the new category's JSON, and on a successful envelope appends the returned Category to a
 * copy of the Globals list, then stores that copy back.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddCategory;
import com.mivivik.retailpay.data.entities.Category;
import com.mivivik.retailpay.singletons.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * POST merchants/{merchantId}/categories: the new Category is added to the stored categories.
 */
public class AddCategoryCommand extends ConnectionWorker {

	public AddCategoryCommand(Context context, Handler handler, AddCategory category, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "merchants/" + category.getMerchantId() + "/categories", AddCategory.json().toJSON(category));
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		Category added = (Category) entity(resource, Category.json());
		// A new list is built rather than adding to the one Globals returns; a null list from
		// Globals makes the copy throw, which reaches onError as the system failure message.
		List<Category> categories = new ArrayList<Category>(Globals.getCategories());
		categories.add(added);
		Globals.setCategories(categories);
		return added;
	}
}
