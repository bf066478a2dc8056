/*
 * Fetches one grade title's cost grades; the title id goes in the path and is also kept in a
 * field, because parse needs it after the response.
 */
package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.CostGrade;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

/**
 * GET merchants/{merchantId}/grade-titles/{gradeTitleId}/cost-grades, stored under that title with
 * Globals.setCostGrades.
 */
public class GetCostGradesCommand extends ConnectionWorker {

	private final int mGradeTitleId;

	public GetCostGradesCommand(Context context, Handler handler, int merchantId, int gradeTitleId, CommandListener<Object> listener) {
		super(context, handler, listener, "GET", "merchants/" + merchantId + "/grade-titles/" + gradeTitleId + "/cost-grades", null);
		mGradeTitleId = gradeTitleId;
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		List<CostGrade> grades = list(resource, CostGrade.json());
		for (CostGrade grade : grades) {
			// Overwrites whatever title id the JSON gave, so every grade matches the key it is
			// stored under; e.g. a request for title 7 gives each grade gradeTitleId 7.
			grade.setGradeTitleId(mGradeTitleId);
		}
		Globals.setCostGrades(mGradeTitleId, grades);
		return grades;
	}
}
