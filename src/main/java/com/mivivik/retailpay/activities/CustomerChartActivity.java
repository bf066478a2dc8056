/*
 * Fetches the first customers listed in a sales report for a roughly four-month window and charts
 * each one's order total per month as a bar chart. loadChartData builds the month boundaries in
 * mDatePoints and asks for the customer list. loadNextChartDataPoint then issues one request at a
 * time, and each success callback advances the shared indices mCustomerIndex and mDateIndex and
 * starts the next request. renderChart runs only after the last customer's last interval returns.
 * An error or cancel stops the chain, and no chart is drawn.
 */
package com.mivivik.retailpay.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.achart.BarChartView;
import com.mivivik.retailpay.data.entities.ReportSalesCustomer;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportSalesCustomerCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.ResizableImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.afree.data.category.DefaultCategoryDataset;

public class CustomerChartActivity extends AbstractChartActivity implements View.OnClickListener, CommandListener<Object>{
	
	/**
	 * Month boundaries, where interval k runs from mDatePoints[k] to mDatePoints[k+1], so there is
	 * one fewer interval than points.
	 */
	private List<Date> mDatePoints;
	/**
	 * The customers being charted, each collecting one point per interval in request order.
	 */
	private List<CustomerChartData> mCustomers;
	/**
	 * Cursor into mCustomers for the request in flight.
	 */
	private int mCustomerIndex;
	/**
	 * Cursor into mDatePoints for the start of the interval in flight.
	 */
	private int mDateIndex;	
	ResizableImageView centerImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	getChartContainer().addView( getLayoutInflater().inflate(R.layout.report_charts_content,  null) );
    	
    	hideTopContainer();

    	centerImageView = (ResizableImageView)findViewById(R.id.centerImageView);
    	centerImageView.setKeepAspect(true);
    	    	    	
        setSalesToday(Utils.formatNairaAmountNoException(23434323.0));
        setLastSaleDate(getStringFromDate(new Date()));
        
		setBlueLabel(getString(R.string.top_5_customers));

		hideButtons();
		    	
		loadChartData();    	
	}
    
	@Override
	protected void button1Pressed() {   }
	
	@Override
	protected void button2Pressed() {   }

	@Override
	protected void button3Pressed() { }	

	@Override
	public void onError(String message, Object object) {
		hideWait();
		System.out.println("onError "+message);
	}

	@Override
	public void onSuccess(Object object) {
		// Expects a Bitmap; any other result type throws ClassCastException here.
		Bitmap b = (Bitmap)object;
		centerImageView.setImageDrawable(new BitmapDrawable(getResources(), b));
		
		hideWait();
	}

	@Override
	public void cancelled() {
		hideWait();
		System.out.println("cancelled ");
	}

	private void loadChartData() {
		
		// Example for a run on 15 June: dateFrom becomes 1 Feb 00:00:00.000, the loop adds 1 Mar,
		// 1 Apr, 1 May and 1 Jun, and dateTo is now. That gives six points and five intervals, Feb
		// to Jun, with June running only up to today.
		Date dateTo = new Date();
		Date dateFrom;
		Calendar cal = Calendar.getInstance();
		cal.setTime(dateTo);
		cal.add(Calendar.MONTH, -4);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		dateFrom = cal.getTime();

		mDatePoints = new ArrayList<Date>();
		mDatePoints.add(dateFrom);
		// Starts each month from today rather than from dateFrom, so each boundary is the first of
		// its own month at midnight.
		for( int i=3; i>=0; i-- ) {
			cal.setTime(dateTo);
			cal.add(Calendar.MONTH, -i);
			cal.set(Calendar.DAY_OF_MONTH, 1);
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			mDatePoints.add( cal.getTime() );
		}
		// The final boundary is now, so the current month is counted only to date.
		mDatePoints.add(dateTo);

		showWait();
		// The first request uses customer id 0 over the whole window, and its response supplies
		// the customer ids and names read by matching index below.
		GetReportSalesCustomerCommand csc = new GetReportSalesCustomerCommand(this, h, Globals.getMerchant().getMerchantId(), 0, dateFrom, dateTo, true, new CommandListener<Object>() {

			@Override
			public void onError(String message, Object object) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				hideWait();
				ReportSalesCustomer rsc = (ReportSalesCustomer)object;
				ReportSalesCustomer.SalesCustomerData data = rsc.getData();
				
				// Caps the chart at five customers, or fewer if the response lists fewer, for
				// example three names give three customers.
				int customersPerGraph = 5;
				if( data.getCustomer().length < customersPerGraph ) {
					customersPerGraph = data.getCustomer().length;
				}
				mCustomers = new ArrayList<CustomerChartActivity.CustomerChartData>();
				for( int i=0; i<customersPerGraph; i++ ) {
					mCustomers.add( new CustomerChartData(data.getCustomerId()[i], data.getCustomer()[i]) );
				}
				
				mCustomerIndex = 0;
				mDateIndex = 0;
				
				// With no customers, no per-month request is made and no chart is rendered.
				if( mCustomers.size() > 0 ) {
					loadNextChartDataPoint();
				}
			}

			@Override
			public void cancelled() {
				hideWait();
			}
		} );
		csc.execute();
		
	}

	/**
	 * Requests the order total of customer mCustomerIndex for interval mDateIndex. It requires
	 * both indices to be in range, which the callback below ensures before it calls itself again.
	 */
	private void loadNextChartDataPoint() {
		
		Date dateFrom = mDatePoints.get(mDateIndex);
		Date dateTo = mDatePoints.get(mDateIndex+1);

		showWait();
		GetReportSalesCustomerCommand csc = new GetReportSalesCustomerCommand(this, h, Globals.getMerchant().getMerchantId(), mCustomers.get(mCustomerIndex).getCustomerId(), dateFrom, dateTo, true, new CommandListener<Object>() {
			@Override
			public void onError(String message, Object object) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				hideWait();
				ReportSalesCustomer rsc = (ReportSalesCustomer)object;
				ReportSalesCustomer.SalesCustomerData data = rsc.getData();
				
				double orderTotal = 0;
				SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
				// The label is the interval's start month in US English, for example Feb, so each
				// bar category is a month.
				String dateString = sdf.format(mDatePoints.get(mDateIndex));
				// A missing or empty total array counts as 0, so every interval still gets a point
				// and the bars stay aligned.
				if( data.getOrderTotal()!=null && data.getOrderTotal().length>0 ) {
					orderTotal = data.getOrderTotal()[0];
				}				
				
				mCustomers.get(mCustomerIndex).getPoints().add( new CustomerChartPoint(orderTotal, dateString) );
				
				mDateIndex++;
				// With six boundaries, after the fifth interval the date cursor wraps and the next
				// customer starts. Five customers therefore need 1 + 5×5 = 26 sequential requests.
				if( mDateIndex >= mDatePoints.size()-1 ) {
					mDateIndex = 0;
					mCustomerIndex++;
					
					if( mCustomerIndex >= mCustomers.size() ) {
						renderChart();
						return;
					}
				}
				
				// Chains the next request from this callback, so requests never overlap and the
				// shared indices stay consistent.
				loadNextChartDataPoint();
			}

			@Override
			public void cancelled() {
				hideWait();
			}
		} );
		csc.execute();
		
	}
	
	/**
	 * Builds the dataset with customer names as rows and month labels as columns. Two customers
	 * with the same name would share one row, because addValue replaces the value at an existing
	 * row and column key.
	 */
	private void renderChart() {

		DefaultCategoryDataset dataset = new DefaultCategoryDataset();
		for( CustomerChartData ccd : mCustomers ) {
			List<CustomerChartPoint> points = ccd.getPoints();
			for( CustomerChartPoint ccp : points ) {
				dataset.addValue(ccp.getNaira(), ccd.mCustomerName, ccp.getMonth() );
			}
		}
		

		BarChartView bc = (BarChartView)findViewById(R.id.achartView);
		// Labels the category axis with the period string and the value axis with the naira sign.
		bc.setLineData(null, getString(R.string.period), "Value (\u20A6)", dataset, true);
		 
	}
	
    /**
     * One bar value: a customer's order total for one month label. The getters are private but
     * still reachable from the enclosing activity.
     */
    public static class CustomerChartPoint {

		private double mNaira;
	    private String mMonth;
	    
		public CustomerChartPoint(double naira, String month) {

			this.mNaira = naira;
			this.mMonth = month;
		}

		private double getNaira() {
			return mNaira;
		}

		private String getMonth() {
			return mMonth;
		}
	}
    
    
    /**
     * A charted customer with its id, used for the per-month requests, its name, used as the
     * dataset row key, and the points gathered in interval order.
     */
    public static class CustomerChartData {
    	
    	private int mCustomerId;
    	private String mCustomerName;   
    	private List<CustomerChartPoint> mPoints;
    	
		public CustomerChartData(int customerId, String customerName) {

			this.mCustomerId = customerId;
			this.mCustomerName = customerName;
			mPoints = new ArrayList<CustomerChartPoint>();
		}

		public int getCustomerId() {
			return mCustomerId;
		}

		public String getCustomerName() {
			return mCustomerName;
		}

		public List<CustomerChartPoint> getPoints() {
			return mPoints;
		}
    }
}
