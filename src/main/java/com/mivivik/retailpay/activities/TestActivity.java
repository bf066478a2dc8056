/*
 * Screen with the side menu and a bottom bar holding BACK and VOID buttons, both using the back
 * icon. The click handler they are given is empty, so tapping either button does nothing here.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;

public class TestActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		enableSideMenu(savedInstanceState);
		createBottomBar(new BottomBarButtonDAO[] {
				new BottomBarButtonDAO(R.id.back_button, "BACK", R.drawable.icon_back, this),
				new BottomBarButtonDAO(R.id.void_button, "VOID", R.drawable.icon_back, this),
		});
	}
	@Override
	public void onClick(View v) {
		
	}
}
