/*
 * Fetches the grade title types, whose path takes no merchant, and parses the array into
 * GradeTitleType objects.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.GradeTitleType;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET grade-title-types, stored with Globals.setGradeTitleTypes.
 */
public class GetGradeTitleTypesCommand extends ConnectionWorker {

	public GetGradeTitleTypesCommand(Context context, Handler handler, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "grade-title-types", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<GradeTitleType> types = list(resource, GradeTitleType.json());
		// Stored in Globals before the listener is called, so listener code can read the same list
		// from there.
		Globals.setGradeTitleTypes(types);
		return types;
	}
}
