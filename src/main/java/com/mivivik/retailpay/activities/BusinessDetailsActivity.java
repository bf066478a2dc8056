/*
 * Shows the current merchant's business details as a two-column table of labels and values, with a
 * back button in the bottom bar.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.Vector;

public class BusinessDetailsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
        enableSideMenu(savedInstanceState);
        
        setTitle(R.string.business_details);
        
        createBottomBar(new BaseActivity.BottomBarButtonDAO[] {
        		new BaseActivity.BottomBarButtonDAO(R.id.back_button, getString(R.string.back), 
        				R.drawable.icon_back, this),
        });
        
        // The label column takes 0.3 of the row width and the value column 0.7.
        FieldProportions fp = new FieldProportions(new double[] { 0.3, 0.7 });
        Vector<RowData> rd = new Vector<RowData>();
        
        // One table row is built for each LIST_DATA entry, in array order.
        for ( int i = 0; i < LIST_DATA.length; i++ ) {
        	rd.add(new RowData(new FieldLabels(getLabels(i)), fp));
        }
        
        getContentContainer().addView(new CustomTable(this).getView(null, rd));
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}
	
	/**
	 * Each row holds a label string resource first, followed by sample text.
	 */
	private static final Object LIST_DATA[][] = {
		{ R.string.business_name_, "Some name" },
		{ R.string.merchant_code_, "00000000" },
		{ R.string.type_, "BSM" },
		{ R.string.status_, "Active" },
    };
	
	/**
	 * Looks up the label text from the row's resource id and takes the value from the merchant
	 * field that matches that id. For index 1 this gives the merchant_code_ label with
	 * getMerchantCode(). The value stays an empty string when there is no merchant or the id
	 * matches no case.
	 */
	private CharSequence[] getLabels(int index) {
		CharSequence value = "";

		int labelId = (Integer) LIST_DATA[index][0];
		CharSequence label = getText(labelId);
		
		Globals.getUserSession();
		Merchant merchant = Globals.getMerchant();
		if ( merchant != null ) {
			switch (labelId) {
			case R.string.business_name_:
				value = merchant.getMerchantName();
				break;
			case R.string.merchant_code_:
				value = merchant.getMerchantCode();
				break;
			case R.string.type_:
				value = merchant.getRegType();
				break;
			case R.string.status_:
				value = merchant.getStatus();
				break;
			}
		}
		return new CharSequence[] { label, value };
	}
}
