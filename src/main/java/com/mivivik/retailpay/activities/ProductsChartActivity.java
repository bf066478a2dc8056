/*
 * Charts product performance over the last 30, 60 or 90 days, once by quantity and once by sales
 * value. Each button calls loadChartData with reportType 0. On success it draws the quantity
 * chart, then requests reportType 1 for the same period. That second result draws the value chart
 * and sets the date-range label. An error or cancellation in the first request ends the chain
 * before the value chart loads.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.achart.BarChartView;
import com.mivivik.retailpay.data.entities.ReportProductPerformance;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportProductPerformanceCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ProductsChartActivity extends AbstractChartActivity implements View.OnClickListener {
	
	/**
	 * At most 20 entries are drawn. When there are more, the last slot becomes "other".
	 */
	private static final int MAX_SALES_SHOWN = 20;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getChartContainer().addView(getLayoutInflater().inflate(R.layout.products_charts_content, null));
		
		setSalesToday(Utils.formatNairaAmountNoException(2.3434323E07));
		setLastSaleDate(getStringFromDate(new Date()));
		
		hideTopContainer();
		setBlueLabel(String.format(getString(R.string.daily_profit_margin_from_to), 
				getStringFromDate(new Date()), 
				getStringFromDate(new Date())));
		
		setButtonsLabels(R.string.thirty_days,R.string.sixty_days, R.string.ninety_days);
		loadChartData(30, 0);
	}

	@Override
	protected void button1Pressed() {
		loadChartData(30, 0);
	}

	@Override
	protected void button2Pressed() {
		loadChartData(60, 0);
	}

	@Override
	protected void button3Pressed() {
		loadChartData(90, 0);
	}
	
	/**
	 * reportType 0 requests quantities and 1 requests values; each success hides the wait
	 * indicator.
	 */
	private void loadChartData(final int daysDifference, final int reportType) {
		showWait();
		new GetReportProductPerformanceCommand(this,
				h, Globals.getMerchant().getMerchantId(),
				daysDifference,
				reportType,
				new CommandListener<Object>() {
					public void onSuccess(Object object) {
						ProductsChartActivity.this.hideWait();
						ReportProductPerformance report = (ReportProductPerformance) object;
						ReportProductPerformance.ProductPerformanceData data = report.getData();
						
						List<PieSaleDAO> sales = new Vector<PieSaleDAO>();
						for (int i = 0; i < data.getProductDescription().length; i++) {
							String name = data.getProductDescription()[i];
							// Takes the quantity or value array at the same index as the
							// description.
							double d = reportType == 0 ? data.getOrderQuantity()[i] : data.getOrderValue()[i];
							sales.add(new PieSaleDAO(name, d));							
						}
						showPieChart(sales, reportType);
						
						if (reportType == 0) {
							// Chains the value report after the quantity report, using the same
							// period.
							loadChartData(daysDifference, 1);
						}
						if (reportType == 1) {
							Calendar c = Calendar.getInstance();
							// The start date is today minus the period; a 30-day press labels from
							// 30 days ago to today.
							c.add(Calendar.DAY_OF_MONTH, -daysDifference);
							setBlueLabel("Product Performance from " +
									getStringFromDate(c) + " to " + getStringFromDate(new Date()));
						}
						
					}
					
					public void onError(String message, Object details) {
						ProductsChartActivity.this.hideWait();
						showErrorMessage(message);
					}
					
					public void cancelled() {
						ProductsChartActivity.this.hideWait();
					}
		
		}).execute();
	}
	
	/**
	 * Sorts the entries by descending value. With more than 20 entries, the top 19 keep their own
	 * slots and the rest are summed into "other". For example, 25 entries give 19 named slices
	 * plus one holding the sum of entries 20 to 25.
	 */
	private void showPieChart(List<PieSaleDAO> sales, int reportType) {
		long salesCount = sales.size();
		int salesTakenIntoAccount = Math.min(MAX_SALES_SHOWN, (int) salesCount);
		String [] labels = new String [salesTakenIntoAccount]; 
		double [] values = new double [salesTakenIntoAccount];  
		Collections.sort(sales, new Comparator<PieSaleDAO>() {
			@Override
			public int compare(PieSaleDAO lhs, PieSaleDAO rhs) {
				// Returns 1 when lhs is smaller, so larger values sort first.
				return lhs.value < rhs.value ? 1 : lhs.value == rhs.value ? 0 : -1;
			}
		});
		if (salesTakenIntoAccount < salesCount) {
			for (int i = 0; i < values.length - 1; i++) {
				values[i] = sales.get(i).value;
				labels[i] = sales.get(i).name;
			}
			labels[labels.length - 1] = getString(R.string.other);
			double othersValue = 0;
			for (int i = values.length - 1; i < sales.size(); i++) {
				othersValue = othersValue + sales.get(i).value;
			}
			values[values.length - 1] = othersValue;
		} else {
			for (int i = 0; i < values.length; i++) {
				values[i] = sales.get(i).value;
				labels[i] = sales.get(i).name;
			}
		}
		// The quantity chart goes to the first chart view and the value chart to the second.
		if (reportType == 0) {
			BarChartView bc = (BarChartView) findViewById(R.id.achartView1);
			bc.setPieData(getString(R.string.product_performance_by_quantity), labels, values);
		} else {
			BarChartView bc = (BarChartView) findViewById(R.id.achartView2);
			bc.setPieData(getString(R.string.product_performance_by_value), labels, values);
		}
		
	}
}
