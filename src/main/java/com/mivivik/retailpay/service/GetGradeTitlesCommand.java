/*
 * Fetches the merchant's grade titles as a JSON array and turns each element into a GradeTitle.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.GradeTitle;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/grade-titles, stored with Globals.setGradeTitles.
 */
public class GetGradeTitlesCommand extends ConnectionWorker {

	public GetGradeTitlesCommand(Context context, Handler handler, int merchantId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/grade-titles", null);
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<GradeTitle> titles = list(resource, GradeTitle.json());
		// A failed request or parse never reaches this line, so on error Globals keeps its
		// previous titles.
		Globals.setGradeTitles(titles);
		return titles;
	}
}
