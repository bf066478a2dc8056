/*
 * Base screen for chart dashboards: onCreate inflates a shared chart layout into the inherited
 * content container and routes clicks on three buttons to abstract handlers that subclasses
 * implement. Protected helpers let subclasses fill or hide the labels, info text and buttons, and
 * a tap on the chart area toggles the top bar. The helpers look views up by id, so they only work
 * after onCreate has added the layout.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;

public abstract class AbstractChartActivity extends BaseActivity implements View.OnClickListener {
	
	protected RelativeLayout getChartContainer() {
		return (RelativeLayout) findViewById(R.id.chartContainer);
	}

	protected abstract void button1Pressed();
	
	protected abstract void button2Pressed();

	protected abstract void button3Pressed();

	protected void hideTopContainer() {
		View vTop = findViewById(R.id.topContainerInternal);
		vTop.setVisibility(View.GONE);
	}

	protected void setSalesToday(String amount) {
		TextView vSalesToday = (TextView) findViewById(R.id.salesTodayView);
		vSalesToday.setText(amount);
	}

	protected void setLastSaleDate(String date) {
		TextView vTextView = (TextView)findViewById(R.id.lastSaleWasOnTextView);
		vTextView.setText(date);
	}

	protected void setBlueLabel(String text) {
		TextView vTextView = (TextView)findViewById(R.id.blueInfoLabel);
		vTextView.setText(text);
	}
	
	protected void hideBlueLabel() {
		View vTextView = findViewById(R.id.blueInfoLabel);
		vTextView.setVisibility(View.GONE);
	}
	
	protected void hideButtons() {
		findViewById(R.id.button1).setVisibility(View.GONE);
		findViewById(R.id.button2).setVisibility(View.GONE);
		findViewById(R.id.button3).setVisibility(View.GONE);
	}
	
	/**
	 * A negative id for the first button makes it INVISIBLE, keeping its space in the layout; e.g.
	 * (-1, a, b) shows only buttons 2 and 3. The other two ids are always passed to getText.
	 */
	protected void setButtonsLabels(int button1Text,int button2Text,int button3Text) {
		if (button1Text >= 0) {
			TextView vTextView = (TextView)findViewById(R.id.button1);
			vTextView.setText(getText(button1Text));
		} else {
			findViewById(R.id.button1).setVisibility(View.INVISIBLE);
		}
		
		TextView vTextView = (TextView)findViewById(R.id.button2);
		vTextView.setText(getText(button2Text));
		
		vTextView = (TextView)findViewById(R.id.button3);
		vTextView.setText(getText(button3Text));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.dashboard_title);
		
		showMenuBack();
		
		final View v = getLayoutInflater().inflate(
				R.layout.abstract_chart_content, null);
		getContentContainer().addView(v);

		findViewById(R.id.button1).setOnClickListener(this);
		findViewById(R.id.button2).setOnClickListener(this);
		findViewById(R.id.button3).setOnClickListener(this);
		// The chart area shares this listener so taps on it reach the toggle in onClick.
		findViewById(R.id.chartContainer).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1: {
			button1Pressed();
			break;
		}

		case R.id.button2: {
			button2Pressed();
			break;
		}

		case R.id.button3: {
			button3Pressed();
			break;
		}
		case R.id.chartContainer:{
			toggleTopBarVisibility();
			break;
		}
		// Ids not handled here fall through to the base activity's click handling.
		default:
			super.onClick(v);
		}
	}

}
