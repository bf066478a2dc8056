/*
 * Help screen listing every question and answer pair from HELP_DATA, one inflated list item per
 * row, with a bottom bar of back, videos and manual buttons. Videos and manual only show a
 * coming-soon dialog; back and any other id go to BaseActivity's onClick.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.dialogs.MessageDialog;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Each row holds a question string resource at index 0 and its answer at index 1; rows appear
	 * in array order, so adding a pair here adds an entry on screen.
	 */
	private static final int[][] HELP_DATA = {
		{R.string.question1, R.string.answer1},
		{R.string.question2, R.string.answer2},
		{R.string.question3, R.string.answer3},
		{R.string.question4, R.string.answer4},
		{R.string.question5, R.string.answer5},
		{R.string.question6, R.string.answer6},
		{R.string.question7, R.string.answer7},
		{R.string.question8, R.string.answer8},
		{R.string.question9, R.string.answer9},
		{R.string.question10, R.string.answer10},
		{R.string.question11, R.string.answer11},
		{R.string.question12, R.string.answer12},
		{R.string.question13, R.string.answer13},
		{R.string.question14, R.string.answer14},
		{R.string.question15, R.string.answer15},
		{R.string.question16, R.string.answer16},
		{R.string.question17, R.string.answer17},
		{R.string.question18, R.string.answer18},
		{R.string.question19, R.string.answer19},
		{R.string.question20, R.string.answer20},
		{R.string.question21, R.string.answer21},
		{R.string.question22, R.string.answer22},
		{R.string.question23, R.string.answer23},
		{R.string.question24, R.string.answer24},
		{R.string.question25, R.string.answer25},
		{R.string.question26, R.string.answer26},
		{R.string.question27, R.string.answer27},
		{R.string.question28, R.string.answer28},
		{R.string.question29, R.string.answer29},
		{R.string.question30, R.string.answer30},
		{R.string.question31, R.string.answer31},
		{R.string.question32, R.string.answer32}};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		enableSideMenu(savedInstanceState);
		setTitle(R.string.help_title);
		
		// All three buttons use this activity as listener, so their clicks arrive in onClick
		// below.
		createBottomBar(new BottomBarButtonDAO[] {
			new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
			new BottomBarButtonDAO(R.id.videos_button, getString(R.string.videos), R.drawable.icon_videos, this),
			new BottomBarButtonDAO(R.id.manual_button, getString(R.string.manual), R.drawable.icon_manual, this)}
		);
		
		View v = getLayoutInflater().inflate(R.layout.help_content, null);
		LinearLayout helpContainer = (LinearLayout)v.findViewById(R.id.helpContainer);
		
		for(int i = 0; i < HELP_DATA.length; i++) {
			
			// Inflated with a null parent; each item is attached to the help container through
			// addView after its texts are set.
			View item = getLayoutInflater().inflate(R.layout.help_list_item, null);
			
			TextView label = (TextView)item.findViewById(R.id.label);
			label.setText(HELP_DATA[i][0]);
			TextView text = (TextView)item.findViewById(R.id.text);
			text.setText(HELP_DATA[i][1]);
			
			helpContainer.addView(item);
		}
		
		// The whole list is built before the view is attached to the content container.
		getContentContainer().addView(v);
		
		
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.videos_button:
		case R.id.manual_button:
			new MessageDialog(this, getString(R.string.coming_soon_)) {};
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
