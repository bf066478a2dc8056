/*
 * Displays profit margin per period as a bar chart. The three period buttons map to period types
 * 1, 2 and 3 (daily, weekly, monthly), each of which reloads the data, and the weekly type is
 * loaded on start. loadChartData works out a date range, updates the blue label and runs a server
 * command. Its success callback formats a label for each row according to the period type and
 * passes the label and value pairs to loadChart, which feeds the BarChartView. The wait indicator
 * is shown before each request and hidden on error, success or cancellation.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.achart.BarChartView;
import com.mivivik.retailpay.data.entities.ReportSalesProfit;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportSalesProfitCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.ResizableImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

public class ProfitabilityChartActivity extends AbstractChartActivity implements View.OnClickListener{
	ResizableImageView centerImageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		
		View content=getLayoutInflater().inflate(R.layout.report_charts_content, null);
		getChartContainer().addView(content);
        centerImageView = (ResizableImageView)findViewById(R.id.centerImageView);
        centerImageView.setKeepAspect(true);
		
		setSalesToday(Utils.formatNairaAmountNoException(23434323.0));
		setLastSaleDate(getStringFromDate(new Date()));
		
		setBlueLabel(String.format(getString(R.string.daily_profit_margin_from_to), getStringFromDate(new Date()), getStringFromDate(new Date())));
		setButtonsLabels(R.string.daily, R.string.weekly, R.string.monthly);

		hideTopContainer();
		

		loadChartData(2);
	}


	@Override
	protected void button1Pressed() {
		loadChartData(1);		
	}


	@Override
	protected void button2Pressed() {
		loadChartData(2);		
	}


	@Override
	protected void button3Pressed() {
		loadChartData(3);		
	}

	
	// periodType: 1 = daily, 2 = weekly, 3 = monthly
	private void loadChartData(int periodType){
		// The range always ends now. Daily starts at midnight on the first of the current month.
		// Weekly and monthly both start at midnight on the first of the month two months back, so
		// any day in month M starts the range on day 1 of month M-2.
		Date dateTo=new Date();
		Date dateFrom=null;
		Calendar cal=Calendar.getInstance();
		cal.setTime(dateTo);
		if(periodType == 1){
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateFrom=cal.getTime();
		}else{
			cal.add(Calendar.MONTH, -2);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			dateFrom=cal.getTime();
		}
		
		// The label now shows the computed start and today's date as the end.
		setBlueLabel(String.format(getString(R.string.daily_profit_margin_from_to), getStringFromDate(dateFrom), getStringFromDate(new Date())));

		showWait();
		// periodType is sent to the server and is also captured by the callback, which uses it to
		// choose the label format for each row.
		new GetReportSalesProfitCommand(this, h, Globals.getMerchant().getMerchantId(), periodType, false, dateFrom, dateTo, new CommandListener<Object>() {

					@Override
					public void onError(String message, Object details) {
						hideWait();
						showErrorMessage(message);
					}

					@Override
					public void onSuccess(Object object) {
						ReportSalesProfit report=(ReportSalesProfit)object;
						ReportSalesProfit.SalesProfitData data=report.getData();
						SimpleDateFormat sdf=new SimpleDateFormat("d MMM", Locale.UK);
						SimpleDateFormat sdf2=new SimpleDateFormat("MMM yyyy", Locale.UK);
						
						List<ProfitabilityDAO> profits=new Vector<ProfitabilityDAO>();
						// The number of rows follows the length of the sales array. dateBegin,
						// dateEnd and profitMargin are read at the same index i, so each must be
						// at least that long.
						for(int i=0;i<data.getSales().length;i++){
							String date="";
							try{
								// Daily labels show the begin date as "d MMM". Weekly labels show
								// "begin - end", both as "d MMM". Monthly labels show the begin
								// date as "MMM yyyy". A parse failure is logged and leaves the
								// label empty, but the row is still added with its margin.
								switch(periodType){
								case 1:
									date=sdf.format(getDateFromServerString(data.getDateBegin()[i]));
									break;
								case 2:
									date=sdf.format(getDateFromServerString(data.getDateBegin()[i]))+" - "+sdf.format(getDateFromServerString(data.getDateEnd()[i]));
									break;
								case 3:
									date=sdf2.format(getDateFromServerString(data.getDateBegin()[i]));
									break;
								}
								
								
							}catch(Exception ex){
								ex.printStackTrace();
							}
							double profitMargin=data.getProfitMargin()[i];
							profits.add(new ProfitabilityDAO(date, profitMargin));
						}
						
						loadChart(profits);
						
						hideWait();
						
						
					}

					@Override
					public void cancelled() {
						hideWait();
					}
					
				}).execute();

	}
	
	/**
	 * Copies the list into parallel label and value arrays in the same order, so bar i shows
	 * profits[i].
	 */
	private void loadChart(List<ProfitabilityDAO> profits){
		String[] labels=new String[profits.size()];
		double[] values=new double[profits.size()];
		for(int i=0;i<values.length;i++){
			values[i]=profits.get(i).value;
			labels[i]=profits.get(i).label;
		}
		
		BarChartView bc=(BarChartView)findViewById(R.id.achartView);
		bc.setLineData(getString(R.string.profit_margin),
				getString(R.string.period),
				getString(R.string.profit_margin_precent),
				values,
				labels,
				false);
	}

}
