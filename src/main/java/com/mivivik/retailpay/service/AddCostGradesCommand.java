package com.mivivik.retailpay.service;

import android.content.Context;
import android.os.Handler;

import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.data.entities.CostGrade;

import org.json.JSONArray;

import java.util.List;

/**
 * POST cost-grades: saves the grades of a cost analysis, sent as one array; the result is the List
 * of CostGrade.
 */
public class AddCostGradesCommand extends ConnectionWorker {

	public AddCostGradesCommand(Context context, Handler handler, List<AddCostGrade> costGrades, CommandListener<Object> listener) {
		super(context, handler, listener, "POST", "cost-grades", toJSON(costGrades));
	}

	private static JSONArray toJSON(List<AddCostGrade> costGrades) {
		JSONArray array = new JSONArray();
		for (AddCostGrade costGrade : costGrades) {
			array.put(AddCostGrade.json().toJSON(costGrade));
		}
		return array;
	}

	@Override
	protected Object parse(Object resource) throws Exception {
		return list(resource, CostGrade.json());
	}
}
