/*
 * Shows a summary of the pending cost grades and saves them. onCreate builds two tables from
 * Globals: a header table with the classification, batch or trip title and date of the reference
 * grade, and a table with one row per new cost grade showing its name, quantity, total and cost
 * per product. The save button sends Globals.getNewCostGrades, read at click time, through
 * AddCostGradesCommand and shows a confirmation on success. The confirmation link opens the
 * dashboard and closes this screen.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCostGrade;
import com.mivivik.retailpay.data.entities.GradeTitleType;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.AddCostGradesCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class SaveYourGradesActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Used in index order for the three header rows.
	 */
	final static private int[] LABELS = new int[] {R.string.classification, R.string.batch_trip_name_, R.string.date_};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		enableSideMenu(savedInstanceState);
		setTitle(R.string.save_your_grades_title);
		createBottomBar(new BottomBarButtonDAO[] {new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this), new BottomBarButtonDAO(R.id.save_button, getString(R.string.save), R.drawable.icon_save, this)});
		
		View v = getLayoutInflater().inflate(R.layout.save_your_grades_content, null);
		
		//Column proportions of the header table
		FieldProportions p = new FieldProportions(new double[]{0.5, 0.5});
		
		Vector<RowData> data = new Vector<RowData>();
		
		// The reference grade must be set, because the loop below dereferences it.
		AddCostGrade ref = Globals.getCostGradeRef();
		
		List<GradeTitleType> gradeTitleTypes = Globals.getGradeTitleTypes();
		// Stays empty when no grade title type id matches the reference.
		String classification = "";
		
		//Getting classification
		for(GradeTitleType curr: gradeTitleTypes) {
			if(ref.getGradeTypeId() == curr.getId()) {
				classification = curr.getGradeTitleType();
				break;
			}
		}

		//Rows for classification, title and date
		try {
			// Any exception here is only printed, so the header table may end up with fewer rows.
			data.add(new RowData(new FieldLabels(new CharSequence[]{getText(LABELS[0]), classification}), p));
			data.add(new RowData(new FieldLabels(new CharSequence[]{getText(LABELS[1]), ref.getGradeTitle()}), p));
			data.add(new RowData(new FieldLabels(new CharSequence[]{getText(LABELS[2]), ref.getGradeTitleDate()}), p));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		((RelativeLayout)v.findViewById(R.id.tableContainer)).addView(new CustomTable(this).getView(null, data, true));
		
		// Four column widths that sum to 1.
		FieldProportions gradeProportions = new FieldProportions(new double[] {0.2, 0.2, 0.3, 0.3});
		
		FieldLabels fieldLabels = new FieldLabels(new int[]{R.string.grade, R.string.qty, R.string.grade_total, R.string.cost_per_product}, this);
		RowData fieldLabelsData = new RowData(fieldLabels, gradeProportions);
		
		Vector<RowData> gradeRows = new Vector<RowData>();
		//Iterating through new cost grades
		List<AddCostGrade> modifiedGrades = Globals.getNewCostGrades();
		for(int i = 0; i < modifiedGrades.size(); i++) {
		
			AddCostGrade curr = modifiedGrades.get(i);
			
			String gradeName = "";
			
			// Names come from AddGradeActivity.GRADES by matching value to grade id; no match
			// leaves the name empty.
			for(GradeDAO grade: AddGradeActivity.GRADES) {
				if(grade.getValue() == curr.getGradeId()) {
					gradeName = grade.toString();
					break;
				}
			}
			
			double qty = curr.getQuantityOfProducts();
			double gradeTotal = curr.getCost();
			// Zero quantity gives 0 instead of dividing by zero. A total of 1500 over 4 products
			// gives 375.
			double costPerProduct = qty != 0 ? gradeTotal/ qty : 0; 
			
			FieldLabels labels = new FieldLabels(new CharSequence[]{gradeName, Utils.formatQuantity(qty), Utils.formatNairaAmountNoException(gradeTotal), Utils.formatNairaAmountNoException(costPerProduct)});
			gradeRows.add(new RowData(labels, gradeProportions));
		}
		
		((RelativeLayout)v.findViewById(R.id.tableContainer2)).addView(new CustomTable(this).getView(fieldLabelsData, gradeRows, true));

		// Added only after both tables have been built into it.
		getContentContainer().addView(v);
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.save_button:
			saveGrades();
			break;
			
		case R.id.confirmation_link:
			startActivity(DashboardActivity.class);
			finish();
			break; 
		}
		// Runs after every case, so ids not handled above, such as the back button, reach the base
		// handler.
		super.onClick(v);
	}

	private void saveGrades() {
		
		showWait();
		
		List<AddCostGrade> addCostGradesList = Globals.getNewCostGrades();
		AddCostGradesCommand command = new AddCostGradesCommand(this, h, addCostGradesList, new CommandListener<Object>() {

			public void onSuccess(Object object) {

				hideWait();
				
				// The confirmation is shown only after the server accepts the grades.
				showConfirmation(R.string.your_cost_analysis_has_been_saved, false, false);
			}

			public void onError(String error, Object object) {

				hideWait();
				showErrorMessage(error);
			}

			public void cancelled() {

				hideWait();
			}
		});
		
		command.execute();
	}
}
