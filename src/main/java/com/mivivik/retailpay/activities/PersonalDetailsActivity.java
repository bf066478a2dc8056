/*
 * Shows the signed-in user's name and email as a two-column label/value table, with a back button
 * in the bottom bar. onCreate builds one row per LIST_DATA entry, and getLabels fills each row
 * from the global user session.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.UserSession;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.Vector;

public class PersonalDetailsActivity extends BaseActivity implements View.OnClickListener {
	
	/**
	 * The first element of each row is a string resource id. getLabels uses it for the row label
	 * and also to pick which session value to show.
	 */
	private static final Object [][] LIST_DATA = {
		{R.string.name_, "Some name"},
		{R.string.email_, "some email@dot.com"}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enableSideMenu(savedInstanceState);
        setTitle(R.string.personal_details);
        createBottomBar(new BottomBarButtonDAO[] {
        		new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this)
        });

		// Each row is split 30% for the label column and 70% for the value column.
		FieldProportions fp = new FieldProportions(new double[] {0.3, 0.7});
		Vector<RowData> rd = new Vector<RowData>();
		
		for (int i = 0; i < LIST_DATA.length; i++){
			rd.add(new RowData(new FieldLabels(getLabels(i)), fp));
		}
		
		getContentContainer().addView(new CustomTable(this).getView(null, rd));	
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

	
	/**
	 * Returns {label, value}. The value stays empty when there is no session or when the label id
	 * has no case in the switch.
	 */
	private CharSequence [] getLabels(int index){
		CharSequence value = "";
		int labelId = (Integer) LIST_DATA[index][0];
		CharSequence label = getText(labelId);
		UserSession userSession = Globals.getUserSession();
		
		if (userSession != null){
			
			switch (labelId) {
				case R.string.name_:
						// For example, first name "Jane" and last name "Doe" become "Jane Doe".
						value = String.format("%s %s", userSession.getFirstName(), userSession.getLastName());	
					break;
				case R.string.email_:
						value = userSession.getEmail();
					break;
			}
		}
			
		return new CharSequence [] {label, value};
	}
}
