/*
 * Shows a bar chart of sales between two dates taken from the launching intent, either per product
 * or per customer depending on the report type extra. onCreate reads the extras, sets the labels
 * and starts one of two server commands. Each command's success callback turns the response's
 * parallel arrays into a list of entries and then calls the matching chart builder. Both builders
 * sort entries in descending order, keep at most 20 bars and fold the rest into a final "other"
 * bar before handing labels and values to the BarChartView. For product reports, the second and
 * third buttons switch valueChartSelected and redraw from the stored list without fetching again.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.googlecode.charts4j.Color;
import com.mivivik.retailpay.R;
import com.mivivik.retailpay.achart.BarChartView;
import com.mivivik.retailpay.data.entities.ReportSalesCustomer;
import com.mivivik.retailpay.data.entities.ReportSalesProduct;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportSalesCustomerCommand;
import com.mivivik.retailpay.service.GetReportSalesProductCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.ResizableImageView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class ReportChartActivity extends AbstractChartActivity implements View.OnClickListener {

	/**
	 * Intent extra key for the report type, compared against
	 * ReportListActivity.CUSTOMER_SALES_REPORT to choose customer or product mode.
	 */
	public static final String REPORT_TYPE_KEY = "report_type";
	
	int reportType;
	int reportDetail;

	/**
	 * Upper bound on bars; when there are more entries than this, the last bar becomes the summed
	 * "other" bar.
	 */
	static final private int MAX_PRODUCT_BARS = 20;
	static final private int MAX_USER_BARS = 20;
	
	/**
	 * Both default to the current time and keep that value if parsing the intent strings throws.
	 */
	Date dateFrom = new Date();
    Date dateTo = new Date();
    
    /**
     * Product entries in the order the server returned them; loadProductChart sorts a copy, so
     * this order is kept.
     */
    private List<ProductDAO> productSales = new Vector<ProductDAO>();
    private List<CustomerDAO> customerSales;
	
	/**
	 * Selects whether the product chart sorts and plots value or quantity.
	 */
	boolean valueChartSelected = true;
	ResizableImageView centerImageView;
	
	Color BLUE;
	
	private Vector<SaleDAO> sales;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getChartContainer().addView(getLayoutInflater().inflate(R.layout.report_charts_content, null));

		// If getDateFromString throws, the later extras in this block are not read and reportType
		// keeps its default of 0.
		try {
			dateFrom =  getDateFromString(getIntent().getStringExtra("date_from"));
			dateTo =  getDateFromString(getIntent().getStringExtra("date_to"));
			reportDetail = getIntent().getIntExtra("detail", 0);
			reportType = getIntent().getIntExtra(REPORT_TYPE_KEY, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Charta: dateFrom " + getStringFromDate(dateFrom) + "  to  " + getStringFromDate(dateTo));

		centerImageView = (ResizableImageView) findViewById(R.id.centerImageView);
		centerImageView.setKeepAspect(true);
		
		hideTopContainer();
		
		// getColor returns a packed ARGB int; for an opaque colour toHexString gives eight hex
		// digits, and substring(2) drops the alpha pair, leaving the RRGGBB form that charts4j's
		// Color.newColor takes.
		BLUE = Color.newColor(Integer.toHexString(getResources().getColor(R.color.rp_blue)).substring(2));
		
		// report type 4 is the customer sales report
		if (reportType == ReportListActivity.CUSTOMER_SALES_REPORT) {
			hideButtons();
			setBlueLabel(getString(R.string.customer_sales_report));
			
			loadCustomerData();
		} else {
			setButtonsLabels(-1, R.string.value, R.string.quantity_caps);
			setBlueLabel(getString(R.string.daily_product_sale_report));
			
			loadProductData();
		}
							
	}

	private void loadProductData() {
		showWait();
		// The request runs asynchronously; the wait indicator shown above is hidden in each of the
		// three callbacks.
		new GetReportSalesProductCommand(this, h, Globals.getMerchant().getMerchantId(), dateFrom, dateTo, true, new CommandListener<Object>() {
			@Override
			public void onError(String message, Object errorData) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				
				try {
					// The list is replaced on each success, and the three response arrays are read
					// in parallel by index. If parsing throws part way, the entries added so far
					// are kept and the chart is still drawn from them.
					productSales = new Vector<ProductDAO>();
					ReportSalesProduct report = (ReportSalesProduct)object;
					ReportSalesProduct.SalesProductData data = report.getData();
					
					for (int i = 0; i < data.getProductDescription().length; i++)
						productSales.add(new ProductDAO(data.getProductDescription()[i], data.getTotalPrice()[i], data.getTotalProductQty()[i]));					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				hideWait();
				loadProductChart();
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
		
	}
	
	private void loadProductChart() {
		// Sorts a copy, so each button press re-sorts the full set by the newly chosen metric.
		List<ProductDAO> productSalesTmp = new Vector<ProductDAO>(productSales);
		
		int productsCountIntoAccount;
		long productsCount;
		productsCount = productSalesTmp.size();
		// For example, 25 products give 20 bars, and 7 products give 7 bars with no "other" bar.
		productsCountIntoAccount = Math.min(MAX_PRODUCT_BARS, (int)productsCount);

		String[] labels = new String[productsCountIntoAccount];
		double[] values = new double[productsCountIntoAccount];

		// largest first
		Collections.sort(productSalesTmp, new Comparator<ProductDAO>() {
			@Override
			public int compare(ProductDAO lhs, ProductDAO rhs) {
				if (valueChartSelected)
					return lhs.value < rhs.value ? 1 : (lhs.value == rhs.value ? 0 : -1);
				else
					return lhs.quantity < rhs.quantity ? 1 : (lhs.quantity == rhs.quantity ? 0 : -1);
			}
		});
		
		// For example, with 25 products, indices 0 to 18 get their own bars, and the last slot
		// holds the sum of products 19 through 24 under the "other" label.
		if (productsCountIntoAccount < productsCount) {
			for (int i = 0; i < values.length - 1; i++) {
				values[i] = valueChartSelected ? productSalesTmp.get(i).value : productSalesTmp.get(i).quantity;
				labels[i] = productSalesTmp.get(i).name;
			}
		
			labels[labels.length - 1] = getString(R.string.other);
			double othersValue = 0;
			for (int i = values.length - 1; i < productSalesTmp.size(); i++) {
				othersValue += valueChartSelected ? productSalesTmp.get(i).value : productSalesTmp.get(i).quantity;
			}
			values[values.length - 1] = othersValue;
		} else {
			for (int i = 0; i < values.length; i++) {
				values[i] = valueChartSelected ? productSalesTmp.get(i).value : productSalesTmp.get(i).quantity;
				labels[i] = productSalesTmp.get(i).name;
			}
		}
		
		BarChartView bc = (BarChartView)findViewById(R.id.achartView);
		bc.setData(valueChartSelected ? "Value (\u20A6)" : "Quantity", labels, values);
	}
	

	private void loadCustomerData() {
		showWait();
		// Same flow as loadProductData, but for customer totals. Success assigns a new list before
		// parsing, so loadCustomerChart gets at least an empty list.
		new GetReportSalesCustomerCommand(this, h, Globals.getMerchant().getMerchantId(), 0, dateFrom, dateTo, true, new CommandListener<Object>() {
			@Override
			public void onError(String message, Object errorData) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				
				try {
					customerSales = new Vector<CustomerDAO>();
					ReportSalesCustomer report = (ReportSalesCustomer)object;
					ReportSalesCustomer.SalesCustomerData data = report.getData();
					
					for (int i = 0; i < data.getCustomer().length; i++)
						customerSales.add(new CustomerDAO(data.getCustomer()[i], data.getOrderTotal()[i]));					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				hideWait();
				loadCustomerChart();
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}
	
	/**
	 * Unlike the product chart, this sorts customerSales in place, since there is only one metric.
	 */
	private void loadCustomerChart() {
					
		long customersCount = customerSales.size();
		int customersCountIntoAccount;
		customersCountIntoAccount = Math.min(MAX_USER_BARS, (int)customersCount);
		
		String[] labels = new String[customersCountIntoAccount];
		double[] values = new double[customersCountIntoAccount];
		
		Collections.sort(customerSales, new Comparator<CustomerDAO>() {
			@Override
			public int compare(CustomerDAO lhs, CustomerDAO rhs) {
				return lhs.value < rhs.value ? 1 : (lhs.value == rhs.value ? 0 : -1);
			}
		});
		
		// Same folding as for products: with 30 customers, 19 bars come first, then an "other" bar
		// totalling customers 19 to 29.
		if (customersCountIntoAccount < customersCount) {
			for (int i = 0; i < values.length - 1; i++) {
				values[i] = customerSales.get(i).value;
				labels[i] = customerSales.get(i).name;
			}
		
			labels[labels.length - 1] = getString(R.string.other);
			double othersValue = 0;
			for (int i = values.length - 1; i < customerSales.size(); i++) {
				othersValue += customerSales.get(i).value;
			}
			values[values.length - 1] = othersValue;
		} else {
			for (int i = 0; i < values.length; i++) {
				values[i] = customerSales.get(i).value;
				labels[i] = customerSales.get(i).name;
			}
		}
		
		BarChartView bc = (BarChartView)findViewById(R.id.achartView);
		bc.setData("Value (\u20A6)", labels, values);
	}
	
	
	
	@Override
	protected void button1Pressed() {
		
		
	}

	@Override
	protected void button2Pressed() {
		// Redraws only; the product data is not fetched again.
		valueChartSelected = true;
		loadProductChart();
	}

	@Override
	protected void button3Pressed() {
		valueChartSelected = false;
		loadProductChart();
	}
	
}
