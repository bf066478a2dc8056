/*
 * Shows the list of report types and opens the setup screen for the one tapped. The row's position
 * in LIST_DATA is passed as the report type, so reordering or inserting entries changes which type
 * the setup screen receives.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;

public class ReportActivity extends BaseActivity implements View.OnClickListener{
    public static final String REPORT_TYPE_KEY = "report_type";
	/**
	 * Each index is the report type sent under REPORT_TYPE_KEY. For example, a tap on sales_report
	 * sends 1 and a tap on stock_level_report sends 9.
	 */
	protected static final Object[] LIST_DATA = new Object[]{
		R.string.offline_report,
		R.string.sales_report,
		R.string.sales_report_by_users,
		R.string.daily_product_sales_report,
		R.string.customer_sales_report,
		R.string.credit_sales_report,
		R.string.cancelled_sales_report,
		R.string.product_performance_report,
		R.string.profitability_report,
		R.string.stock_level_report
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableSideMenu(savedInstanceState);
        setTitle(R.string.report_title);
		
        createBottomBar(new BottomBarButtonDAO[]{
                new BottomBarButtonDAO(R.id.back_button,getString(R.string.back),R.drawable.icon_back, this)
        });

		View v=getLayoutInflater().inflate(R.layout.report_content, null);
		ListView lv=(ListView)v.findViewById(R.id.list);
		// getCount and getView read LIST_DATA directly, so the adapter's own storage and the
		// layout id 0 are never used.
		lv.setAdapter(new ArrayAdapter<Object>(this, 0){

			@Override
			public int getCount() {
				return LIST_DATA.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.grey_button, null);
				}
				TextView label=(TextView)convertView.findViewById(R.id.label);
				label.setText((Integer)LIST_DATA[position]);
				return convertView;
			}});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ReportActivity.this,ReportSetupActivity.class);
				intent.putExtra(REPORT_TYPE_KEY, position);
				startActivity(intent);
			}
		});
		
		getContentContainer().addView(v);
	}

	@Override
	public void onClick(View v) {
        // The bottom bar registers only the back button, and the base class handles it.
        super.onClick(v);
	}
}
