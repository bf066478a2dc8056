/*
 * Shows one of ten report tables, picked by the "type" intent extra, inside the content area of a
 * BaseActivity screen. renderReport reads the date range and options from the intent, sets up
 * column widths and header labels, and builds the summary rows. The offline report is filled at
 * once from the local AddSale and SaleProduct tables. Every other report runs a server command and
 * fills the table from its success callback. Cancelling or deleting a sale calls renderReport
 * again, so it first clears the shared rows, proportions and title state and then replaces the
 * whole content view.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.ReportInventory;
import com.mivivik.retailpay.data.entities.ReportProductPerformance;
import com.mivivik.retailpay.data.entities.ReportSales;
import com.mivivik.retailpay.data.entities.ReportSalesCredit;
import com.mivivik.retailpay.data.entities.ReportSalesCustomer;
import com.mivivik.retailpay.data.entities.ReportSalesProduct;
import com.mivivik.retailpay.data.entities.ReportSalesProfit;
import com.mivivik.retailpay.data.entities.SaleCashPayment;
import com.mivivik.retailpay.data.entities.SaleCheckPayment;
import com.mivivik.retailpay.data.entities.SaleCreditPayment;
import com.mivivik.retailpay.data.entities.SaleCustomer;
import com.mivivik.retailpay.data.entities.SaleProduct;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CancelSaleCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportInventoryCommand;
import com.mivivik.retailpay.service.GetReportProductPerformanceCommand;
import com.mivivik.retailpay.service.GetReportSalesCommand;
import com.mivivik.retailpay.service.GetReportSalesCreditCommand;
import com.mivivik.retailpay.service.GetReportSalesCustomerCommand;
import com.mivivik.retailpay.service.GetReportSalesProductCommand;
import com.mivivik.retailpay.service.GetReportSalesProfitCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class ReportListActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Table rows for the current render, filled in place by the report branch or its callback and
	 * handed to CustomTable; renderReport replaces it with a new vector on each run.
	 */
	private Vector<RowData> rows;
	/**
	 * Index of the chosen report: one of the constants below, taken from the "type" extra, and
	 * also used to index ReportActivity.LIST_DATA for the title, so it must lie within that array.
	 */
	private int reportType;
	/**
	 * Column width fractions for the current report; every set built below adds up to 1 and has
	 * one entry per header label.
	 */
	private FieldProportions fieldProportions;
	/**
	 * Header row built from string resources, passed with rows to CustomTable.getView.
	 */
	private RowData titleData;
	
	/**
	 * Report type codes; they match the "type" extra and the LIST_DATA positions, and an intent
	 * with no type falls back to OFFLINE_REPORT.
	 */
	public static final int DAILY_PRODUCT_SALES_REPORT = 3;
	public static final int CUSTOMER_SALES_REPORT = 4;
	
	public static final int OFFLINE_REPORT = 0;
	public static final int SALES_REPORT = 1;
	public static final int SALES_REPORT_BY_USER = 2;
	public static final int CREDIT_SALES_REPORT = 5;
	public static final int CANCELLED_SALES_REPORT = 6;
	public static final int PRODUCT_PERFORMANCE_REPORT = 7;
	public static final int PROFITABILITY_REPORT = 8;
	public static final int STOCK_LEVEL_REPORT = 9;

	/**
	 * Seven preset reasons offered when cancelling a sale; the chosen string's localized text is
	 * what goes to CancelSaleCommand.
	 */
	public static final int[] CANCEL_REASONS = {
			R.string.cancel_reason_1, R.string.cancel_reason_2,
			R.string.cancel_reason_3, R.string.cancel_reason_4,
			R.string.cancel_reason_5, R.string.cancel_reason_6,
			R.string.cancel_reason_7,
	};

	/**
	 * Both ends of the range start as the current time and are replaced only when the intent
	 * carries date_from or date_to; onClick passes them on to the chart screen.
	 */
	Date dateFrom = new Date();
	Date dateTo = new Date();

	/**
	 * Kept as a field because the async callbacks and the chart button read it after renderReport
	 * returns; 1 selects the summary layout in the product and customer reports.
	 */
	private int detailIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		enableSideMenu(savedInstanceState);

		renderReport();
	}

	/**
	 * Reads every option from the launching intent each time, so a re-render after a cancel or
	 * delete rebuilds the same report with the same filters.
	 */
	private void renderReport() {
		reportType = getIntent().getIntExtra("type", OFFLINE_REPORT);

		// LIST_DATA holds boxed resource ids, so the element is unboxed before being used as the
		// title resource.
		setTitle(((Integer) ReportActivity.LIST_DATA[reportType]).intValue());
		Display display = getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		// Converts the screen width to dp to shrink the top bar label on narrow screens; for
		// example 480 px at density 1.5 gives 320 dp, which gets the 16 dip label, while 720 px at
		// density 2.0 gives 360 dp and keeps the default.
		float density  = getResources().getDisplayMetrics().density;
		float dpWidth  = outMetrics.widthPixels / density;
		if (dpWidth <= 320) {
			((TextView)findViewById(R.id.top_bar_label)).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16); // SET BLOCK LABEL FONT SIZE
		}

		//date range
		try {
			// Both parses share one try block, so if date_from fails to parse, date_to is not read
			// and keeps its default of now.
			if (getIntent().hasExtra("date_from"))
			{
				dateFrom = getDateFromString(getIntent().getStringExtra("date_from"));
			}
			if (getIntent().hasExtra("date_to"))
			{
				dateTo = getDateFromString(getIntent()	.getStringExtra("date_to"));
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		System.out.println("DateFrom " + dateFrom.toString() + " dateto " + dateTo.toString());

		// Used only by SALES_REPORT_BY_USER; the other sales report sends 0 in its place.
		int userId = getIntent().getIntExtra("user", 0); //User id for sales report by person

		//Details
		detailIndex = getIntent().getIntExtra("detail", 0);


		//Quantity
		int quantityIndex = getIntent().getIntExtra("quantity", 0);

		//Time spread
		int timeSpreadIndex = getIntent().getIntExtra("time_spread", 0);

		// Index to day count: 0 gives 30 days, 1 gives 60, 2 gives 90; only the product
		// performance command uses it.
		int timeSpreadDays = (timeSpreadIndex + 1) * 30; //convert this to days

		//Time period
		int timePeriodIndex = getIntent().getIntExtra("period", 0);
		// Shifts the zero-based spinner index to 1 through 5, the values the profitability switch
		// below labels as day, range, month, quarter and year.
		int timePeriod = timePeriodIndex + 1;
		
		boolean includeCredit = getIntent().getBooleanExtra("credit_sales", false);

		// The chart button is added only for the daily product and customer reports when
		// detailIndex is 1; every other case gets just the back button.
		boolean showButtons = false;
		switch(reportType)
		{
		case CUSTOMER_SALES_REPORT:
		case DAILY_PRODUCT_SALES_REPORT:
			showButtons = detailIndex == 1 ?  true : false;
			break;
		}
		if (showButtons)
			createBottomBar(
					new BottomBarButtonDAO[]{
							new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
							new BottomBarButtonDAO(R.id.view_chart_button, getString(R.string.view_chart), R.drawable.icon_view_chart, this),
					});
		else
			createBottomBar(
					new BottomBarButtonDAO[]{
							new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this)
					});

		// Reset so a second renderReport call does not keep columns or rows from the previous
		// pass.
		fieldProportions = null;
		rows = new Vector<RowData>();
		titleData = null;

		// Inflated with no parent and attached at the end; until then the summary views are
		// reached through rootview, while the async callbacks look up tableContainer through the
		// activity.
		View rootview = getLayoutInflater().inflate(R.layout.report_list_content, null);

		TextView tvReportHeader = (TextView)rootview.findViewById(R.id.reportHeader);
		// Hidden by default and shown only by the offline report.
		tvReportHeader.setVisibility(View.GONE);

		TextView f1label = (TextView)rootview.findViewById(R.id.firstRowLabel);
		TextView f1value = (TextView)rootview.findViewById(R.id.firstRowValue);
		TextView f2label = (TextView)rootview.findViewById(R.id.secondRowLabel);
		TextView f2value = (TextView)rootview.findViewById(R.id.secondRowValue);
		TextView f3label = (TextView)rootview.findViewById(R.id.thirdRowLabel);
		TextView f3value = (TextView)rootview.findViewById(R.id.thirdRowValue);

		// Each case sets its proportions, header and summary labels, then either fills rows
		// directly (offline) or starts a command whose callback fills rows and adds the table.
		switch(reportType)
		{
		case OFFLINE_REPORT:
		{
			tvReportHeader.setVisibility(View.VISIBLE);
			// Five columns; the last one has a null label, which CustomTable fills with the delete
			// icon passed below.
			fieldProportions = new FieldProportions(new double[]{.15, .2, .2, .3, .15});
			titleData = new RowData(new FieldLabels(new int[]{
					R.string.order_no,
					R.string.type_,
					R.string.qty,
					R.string.amount_sold,
					R.string.delete_b,
			}, this), fieldProportions);
			f1label.setText(R.string.total_quantity_);
			f2label.setText(R.string.total_amount_);
			rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);

			double totalQuantity = 0;
			double totalAmount = 0;
			// Column 2 is a correlated subquery that sums product quantities over the SaleProduct
			// rows of each sale, so the query returns one row per AddSale entry with its item
			// count and orderTotal.
			Cursor c = AddSale.sql().rawQuery("SELECT ad.internalId, ad.orderType, (SELECT SUM(sp.productQuantity) FROM SaleProduct sp WHERE sp.internalSaleId = ad.internalId), orderTotal FROM AddSale ad ORDER BY ad.internalId", null);
			while (c.moveToNext())
			{
				double qty = c.getDouble(2);
				double amt = c.getDouble(3);
				// The first cell holds internalId as text; the action and detail handlers parse it
				// back to find the sale, and an orderType of 2 is labelled as a credit sale.
				rows.add(new RowData(new FieldLabels(new CharSequence[]{
						String.valueOf(c.getInt(0)),
						c.getInt(1) == 2 ? getString(R.string.type_credit_sale) : getString(R.string.type_sale),
						Utils.formatQuantity(qty),
						Utils.formatNairaAmountNoException(amt),
						null,
				}), fieldProportions));

				// Totals are summed locally in this loop, because the offline data has no server
				// grand totals.
				totalQuantity += qty;
				totalAmount += amt;
			}
			// Closed before the table is built, since the values have already been copied into
			// rows.
			c.close();
			((RelativeLayout)rootview.findViewById(R.id.tableContainer)).addView(new CustomTable(this, new CustomTable.ActionListener()
			{
				// Deletion goes through deleteOrder, which asks for confirmation first; a parse
				// failure is caught and the tap is ignored.
				@Override
				public void action(RowData rd)
				{
					try
					{
						int internalId = Integer.parseInt((String) rd.getFieldLabels().get(0));
						//Confirm deletion and delete
						deleteOrder(internalId);
					}
					catch (Exception e) {}
				}

				// Row taps open the local order details for the same internal id.
				@Override
				public void detail(RowData rd)
				{
					try
					{
						int internalId = Integer.parseInt((String) rd.getFieldLabels().get(0));
						orderDetails(internalId);
					}
					catch (Exception e) {}
				}

			}, R.drawable.delete_sale).getView(titleData, rows));
			f1value.setText(Utils.formatQuantity(totalQuantity));
			f2value.setText(Utils.formatNairaAmountNoException(totalAmount));
		}
		break;

		case SALES_REPORT:
		case SALES_REPORT_BY_USER:
		{
			// The trailing action column is null in each row and shows the cancel icon set on the
			// table.
			fieldProportions = new FieldProportions(new double[]{.22, .38, .25, .15});
			titleData = new RowData(new FieldLabels(new int[]{
					R.string.sale_no,
					R.string.purchase_date,
					R.string.sale_total,
					R.string.action
			}, this), fieldProportions);
			f1label.setText(R.string.total_amount_sold_);

			// The wait indicator is closed in every listener path: success, error and cancel.
			showWait();

			// The fifth argument false asks for ordinary sales; the cancelled report uses the same
			// command with true.
			new GetReportSalesCommand(this, h, Globals.getMerchant().getMerchantId() , reportType == SALES_REPORT_BY_USER ? userId : 0, false, dateFrom, dateTo, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					final ReportSales report = (ReportSales) responseObject;
					ReportSales.SalesData data = report.getData();
					try
					{
						// One try block covers the whole loop, so a date that fails to parse stops
						// the loop and keeps only the rows added before it, while the table is
						// still built.
						for (int i = 0; i < data.getOrderCode().length; i++) {
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getOrderCode()[i],
									getDashboardStringFromDate(getDateFromServerString(data.getDatePurchased()[i])),
									Utils.formatNairaAmountNoException(data.getOrderTotal()[i]),
									null }),
									fieldProportions));
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}

					// A response without grand totals shows 0 rather than failing.
					double totalAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getOrderTotal() : 0;
					f1value.setText(Utils.formatNairaAmountNoException(totalAmount));

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this, new CustomTable.ActionListener() {

						@Override
						public void detail(RowData rd) {
							// Column 0 holds the order code, which both the details screen and the
							// cancel flow use as the key.
							String orderCode = (String) rd.getFieldLabels().get(0);
							saleDetails(orderCode);
						}

						@Override
						public void action(RowData rd) {
							// Cancelling starts with the reason picker; a successful cancel
							// re-renders this report.
							String orderCode = (String) rd.getFieldLabels().get(0);
							cancelSale(orderCode);
						}
					}, R.drawable.cancel_sale).getView(titleData, rows));

					hideWait();

				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();

		}
		break;

		case DAILY_PRODUCT_SALES_REPORT:
		{

			if (detailIndex == 1)
			{
				// Summary mode drops the date column: three columns instead of four.
				fieldProportions = new FieldProportions(new double[]{.6, .15, .25});
				titleData = new RowData(new FieldLabels(new int[]{R.string.product, R.string.qty_sold, R.string.value_sold}, this), fieldProportions);
			}
			else
			{
				fieldProportions = new FieldProportions(new double[]{.35, .25, .15, .25});
				titleData = new RowData(new FieldLabels(new int[]{R.string.product, R.string.purchase_date, R.string.qty_sold, R.string.value_sold}, this), fieldProportions);
			}

			f1label.setText(R.string.total_amount_sold_);

			rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
			f2label.setText(R.string.total_quantity_sold_);

			showWait();

			// detailIndex==1 asks the server for summarised rows, which match the three-column
			// header chosen above.
			new GetReportSalesProductCommand(this, h, Globals.getMerchant().getMerchantId(), dateFrom, dateTo, detailIndex==1, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					hideWait();
					ReportSalesProduct report = (ReportSalesProduct) responseObject;
					final ReportSalesProduct.SalesProductData data = report.getData();
					for (int i = 0; i < data.getProductDescription().length; i++) {

						// The data arrays are parallel and indexed by i; productDescription sets
						// the row count, so the other arrays must be at least as long.
						if (detailIndex == 1)
						{
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getProductDescription()[i],
									Utils.formatQuantity(data.getTotalProductQty()[i]),
									Utils.formatNairaAmountNoException(data.getTotalPrice()[i])
							}), fieldProportions));
						}
						else
						{
							try
							{
								// Here the try sits inside the loop, so a bad date skips only that
								// row.
								rows.add(new RowData(new FieldLabels(new CharSequence[] {
										data.getProductDescription()[i],
										getStringFromDate(getDateFromServerString(data.getDatePurchased()[i])),
										Utils.formatQuantity(data.getTotalProductQty()[i]),
										Utils.formatNairaAmountNoException(data.getTotalPrice()[i])
								}), fieldProportions));
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}

					// Both summary figures come from the server's grand totals, not from the rows
					// shown.
					double totalAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getOrderTotal() : 0;
					f1value.setText(Utils.formatNairaAmountNoException(totalAmount));
					double totalQuantity = report.getGrandTotals()!=null ? report.getGrandTotals().getTotalQuantity() : 0;
					f2value.setText(Utils.formatQuantity(totalQuantity));

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this).getView(titleData, rows));
				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();
		}
		break;

		case CUSTOMER_SALES_REPORT:
		{
			// Summary rows show customer name, customer code and total, with no action; detail
			// rows add an order code, a date and a cancel action.
			if (detailIndex == 1)
			{
				fieldProportions = new FieldProportions(new double[]{.5, .25, .25});
				titleData = new RowData(new FieldLabels(new int[]{
						R.string.customer_name,
						R.string.code,
						R.string.sale_total,
				}, this), fieldProportions);
			}
			else
			{
				fieldProportions = new FieldProportions(new double[]{.2, .25, .2, .2, .15});
				titleData = new RowData(new FieldLabels(new int[]{
						R.string.sale_no,
						R.string.customer_name,
						R.string.purchase_date,
						R.string.sale_total,
						R.string.action
				}, this), fieldProportions);
			}

			f1label.setText(R.string.total_amount_sold_);

			showWait();

			// The fourth argument is 0 and the last flag selects summary or detail, matching the
			// column set chosen above.
			new GetReportSalesCustomerCommand(this, h, Globals.getMerchant().getMerchantId(), 0, dateFrom, dateTo, detailIndex==1, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					hideWait();
					ReportSalesCustomer report = (ReportSalesCustomer) responseObject;
					final ReportSalesCustomer.SalesCustomerData data = report.getData();
					for (int i = 0; i < data.getCustomer().length; i++) {
						if (detailIndex == 1)
						{
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getCustomer()[i],
									data.getCustomerCode()[i],
									Utils.formatNairaAmountNoException(data.getOrderTotal()[i])
							}), fieldProportions));
						}
						else
						{
							try
							{
								rows.add(new RowData(new FieldLabels(new CharSequence[] {
										data.getOrderCode()[i],
										data.getCustomer()[i],
										getDashboardStringFromDate(getDateFromServerString(data.getDatePurchased()[i])),
										Utils.formatNairaAmountNoException(data.getOrderTotal()[i]),
										null
								}), fieldProportions));
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
					}

					double totalAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getOrderTotal() : 0;
					f1value.setText(Utils.formatNairaAmountNoException(totalAmount));

					// Only the detail layout has order codes in column 0, so only it gets a
					// listener and the cancel icon.
					if (detailIndex == 1)
						((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this).getView(titleData, rows));
					else

						((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this, new CustomTable.ActionListener() {

							@Override
							public void detail(RowData rd) {
								String orderCode = (String) rd.getFieldLabels().get(0);
								saleDetails(orderCode);
							}

							@Override
							public void action(RowData rd) {
								String orderCode = (String) rd.getFieldLabels().get(0);
								cancelSale(orderCode);
							}
						}, R.drawable.cancel_sale).getView(titleData, rows));

				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();

		}
		break;

		case CREDIT_SALES_REPORT:
		{
			// Paid and due amounts are not columns; they are passed to the details screen from the
			// row's tag.
			fieldProportions = new FieldProportions(new double[]{.22, .38, .25, .15});
			titleData = new RowData(new FieldLabels(new int[]{
					R.string.sale_no,
					R.string.customer_name,
					R.string.total,
					R.string.action
			}, this), fieldProportions);

			f1label.setText(R.string.total);


			f1label.setText(R.string.total_amount_sold_);

			// Credit sales show three summary lines: total sold, paid and due.
			rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
			f2label.setText(R.string.total_amount_paid_);

			rootview.findViewById(R.id.thirdRowContainer).setVisibility(View.VISIBLE);
			f3label.setText(R.string.total_amount_due_);

			showWait();

			new GetReportSalesCreditCommand(this, h, Globals.getMerchant().getMerchantId(), dateFrom, dateTo, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					final ReportSalesCredit report = (ReportSalesCredit) responseObject;
					final ReportSalesCredit.SalesCreditData data = report.getData();
					for (int i = 0; i < data.getOrderCode().length; i++) {
						// setTag stores the row index, so the detail handler can read the matching
						// entries of the parallel amtPaid and amtDue arrays.
						rows.add(new RowData(new FieldLabels(new CharSequence[] {
								data.getOrderCode()[i],
								data.getCustomerName()[i],
								Utils.formatNairaAmountNoException(data.getOrderTotal()[i]),
								null
						}), fieldProportions).setTag(i));
					}

					// Each grand total falls back to 0 on its own when getGrandTotals returns
					// null.
					double totalAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getOrderTotal() : 0;
					double paidAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getAmountPaid() : 0;
					double dueAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getAmountDue() : 0;
					f1value.setText(Utils.formatNairaAmountNoException(totalAmount));
					f2value.setText(Utils.formatNairaAmountNoException(paidAmount));
					f3value.setText(Utils.formatNairaAmountNoException(dueAmount));

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this, new CustomTable.ActionListener() {

						@Override
						public void detail(RowData rd) {
							String orderCode = (String) rd.getFieldLabels().get(0);
							// The tag was set from the loop index, so it can be unboxed straight
							// to an array position.
							int index = (Integer)rd.getTag();
							// Formatted here so the details screen gets display strings; other
							// reports pass null for both.
							String amtPaid = Utils.formatNairaAmountNoException(data.getAmtPaid()[index]), amtDue = Utils.formatNairaAmountNoException(data.getAmtDue()[index]);
							saleDetails(orderCode, amtPaid, amtDue);
						}

						@Override
						public void action(RowData rd) {
							String orderCode = (String) rd.getFieldLabels().get(0);
							cancelSale(orderCode);
						}
					}, R.drawable.cancel_sale).getView(titleData, rows));

					hideWait();

				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();

		}
		break;

		case CANCELLED_SALES_REPORT:
		{
			// Five columns with no action column, as cancelled sales cannot be cancelled again.
			fieldProportions = new FieldProportions(new double[]{.22, .25, .2, .13, .2});
			titleData = new RowData(new FieldLabels(new int[]{
					R.string.sale_no,
					R.string.cancelled_date,
					R.string.reason,
					R.string.sale_type,
					R.string.sale_total
			}, this), fieldProportions);

			f1label.setText(R.string.total_amount_cancelled_);

			showWait();

			// Same command as the sales report with the flag set to true and user 0, so cancelled
			// sales from all users are listed.
			new GetReportSalesCommand(this, h, Globals.getMerchant().getMerchantId(), 0, true, dateFrom, dateTo, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					final ReportSales report = (ReportSales) responseObject;
					final ReportSales.SalesData data = report.getData();

					try
					{
						for (int i = 0; i < data.getOrderCode().length; i++) {
							// The comments field appears in the reason column; orderType 2 shows
							// as credit, any other value as normal.
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getOrderCode()[i],
									getDashboardStringFromDate(getDateFromServerString(data.getDatePurchased()[i])),
									data.getComments()[i],
									data.getOrderType()[i]==2 ? getString(R.string.sale_type_credit) : getString(R.string.sale_type_normal),
									Utils.formatNairaAmountNoException(data.getOrderTotal()[i])	}),
									fieldProportions));
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}

					double totalAmount = report.getGrandTotals()!=null ? report.getGrandTotals().getOrderTotal() : 0;
					f1value.setText(Utils.formatNairaAmountNoException(totalAmount));

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this, new CustomTable.ActionListener() {

						@Override
						public void detail(RowData rd) {
							String orderCode = (String) rd.getFieldLabels().get(0);
							saleDetails(orderCode);
						}

						// Left empty and paired with icon 0 below, so tapping the action cell does
						// nothing; row taps still open sale details.
						@Override
						public void action(RowData rd) {
						}
					}, 0).getView(titleData, rows));
					hideWait();

				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();

		}

		break;
		case PRODUCT_PERFORMANCE_REPORT:
		{
			// quantityIndex chooses one of three layouts: 0 for quantity only, 1 for quantity and
			// value, 2 for sales, cost and margin. The same index goes to the server and picks the
			// row format in the callback.
			switch(quantityIndex)
			{
			case 0:
				fieldProportions = new FieldProportions(new double[]{.45, .30, .25});
				titleData = new RowData(new FieldLabels(new int[]{R.string.product, R.string.unit_price, R.string.quantity_sold}, this), fieldProportions);
				f1label.setText(R.string.total_quantity_sold_);
				break;

			case 1:
				fieldProportions = new FieldProportions(new double[]{.30, .25, .20, .25});
				titleData = new RowData(new FieldLabels(new int[]{R.string.product, R.string.unit_price, R.string.quantity_sold, R.string.quantity_value}, this), fieldProportions);
				f1label.setText(R.string.total_amount_sold_);
				rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
				f2label.setText(R.string.total_quantity_sold_);
				break;

			case 2:
				fieldProportions = new FieldProportions(new double[]{.30, .25, .25, .20});
				titleData = new RowData(new FieldLabels(new int[]{R.string.product, R.string.sales_bold, R.string.cost, R.string.profit_margin}, this), fieldProportions);
				f1label.setText(R.string.total_sales_);
				rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
				f2label.setText(R.string.total_cost_bold_);
				rootview.findViewById(R.id.thirdRowContainer).setVisibility(View.VISIBLE);
				f3label.setText(R.string.overall_profit_margin_);
				break;
			}

			showWait();

			// Sends the day count from the time spread rather than dateFrom and dateTo.
			new GetReportProductPerformanceCommand(this, h, Globals.getMerchant().getMerchantId(), timeSpreadDays, quantityIndex, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					hideWait();
					final ReportProductPerformance report = (ReportProductPerformance) responseObject;
					final ReportProductPerformance.ProductPerformanceData data = report.getData();

					double totalSales = 0;
					double totalCost = 0;
					double totalQuantity = 0;
					double profitPercentage = 0;
					double totalSaleValue = 0;

					// Unlike most reports, these totals are summed from the returned rows instead
					// of read from grand totals.
					switch(quantityIndex)
					{
					case 0:
					{
						for (int i = 0; i < data.getProductDescription().length; i++)
						{
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getProductDescription()[i],
									Utils.formatNairaAmountNoException(data.getProductPrice()[i]),
									Utils.formatQuantity(data.getOrderQuantity()[i])
							}), fieldProportions));

							// Quantities are added as doubles, so fractional quantities stay exact
							// in the sum.
							totalQuantity += data.getOrderQuantity()[i];

						}
						f1value.setText(Utils.formatQuantity(totalQuantity));
					}
					break;

					case 1:
					{
						for (int i = 0; i < data.getProductDescription().length; i++)
						{
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getProductDescription()[i],
									Utils.formatNairaAmountNoException(data.getProductPrice()[i]),
									Utils.formatQuantity(data.getOrderQuantity()[i]),
									Utils.formatNairaAmountNoException(data.getOrderValue()[i])
							}), fieldProportions));

							totalQuantity += data.getOrderQuantity()[i];
							totalSaleValue += data.getOrderValue()[i];
						}
						f1value.setText(Utils.formatNairaAmountNoException(totalSaleValue));
						f2value.setText(Utils.formatQuantity(totalQuantity));
					}
					break;

					case 2:
					{
						for (int i = 0; i < data.getProductDescription().length; i++)
						{
							rows.add(new RowData(new FieldLabels(new CharSequence[] {
									data.getProductDescription()[i],
									Utils.formatNairaAmountNoException(data.getSales()[i]),
									Utils.formatNairaAmountNoException(data.getCost()[i]),
									Utils.formatQuantity(data.getProfitMargin()[i])
							}), fieldProportions));

							totalSales += data.getSales()[i];
							totalCost += data.getCost()[i];
						}

						// Overall margin is computed from the summed values, not by averaging row
						// margins: sales 1000 and cost 750 give (1000 - 750) / 1000 * 100 = 25;
						// zero sales show 0 and avoid a division by zero.
						profitPercentage = totalSales != 0 ? ((totalSales - totalCost) / totalSales * 100) : 0;
						f1value.setText(Utils.formatNairaAmountNoException(totalSales));
						f2value.setText(Utils.formatNairaAmountNoException(totalCost));
						f3value.setText(Utils.formatQuantity(profitPercentage) + "%");
					}
					break;
					}

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this).getView(titleData, rows));
				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();
		}

		break;
		case PROFITABILITY_REPORT:
		{
			// Four columns: period label, sales, cost and margin; the summary labels are set after
			// the command is started.
			fieldProportions = new FieldProportions(new double[]{.30, .25, .25, .20});
			titleData = new RowData(new FieldLabels(new int[]{R.string.date_bold, R.string.sales_bold, R.string.cost, R.string.profit_margin}, this), fieldProportions);
			showWait();


			new GetReportSalesProfitCommand(this, h, Globals.getMerchant().getMerchantId(), timePeriod, includeCredit, dateFrom, dateTo, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					final ReportSalesProfit report = (ReportSalesProfit) responseObject;
					final ReportSalesProfit.SalesProfitData data = report.getData();

					// Fixed UK locale month and year formats; they are created once per response
					// and reused for every row.
					SimpleDateFormat monthFormat = new SimpleDateFormat("MMM yyyy", Locale.UK);
					SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy", Locale.UK);

					for (int i = 0; i < data.getSales().length; i++) {

						String periodLabel = "";
						try
						{
							// With timePeriod 1 the label is a single date, 2 a begin-end range, 3
							// a month and year, 4 the server's quarter string as is, and 5 a year.
							// A parse failure is caught and leaves the label empty, but the row is
							// still added.
							switch(timePeriod)
							{
							case 1:
								periodLabel = getStringFromDate(getDateFromServerString(data.getDateBegin()[i]));
								break;
							case 2:
								periodLabel = getStringFromDate(getDateFromServerString(data.getDateBegin()[i])) + "-" + getStringFromDate(getDateFromServerString(data.getDateEnd()[i]));
								break;
							case 3:
								periodLabel = monthFormat.format(getDateFromServerString(data.getDateBegin()[i]));
								break;
							case 4:
								periodLabel = data.getPeriodQuarter()[i];
								break;
							case 5:
								periodLabel = yearFormat.format(getDateFromServerString(data.getDateBegin()[i]));
								break;
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}

						rows.add(new RowData(new FieldLabels(new CharSequence[] {
								periodLabel,
								Utils.formatNairaAmountNoException(data.getSales()[i]),
								Utils.formatNairaAmountNoException(data.getCost()[i]),
								Utils.formatQuantity(data.getProfitMargin()[i]) }),
								fieldProportions));
					}

					// Totals and profit percentage come from the server here, not from the rows.
					double totalSales = report.getGrandTotals()!=null ? report.getGrandTotals().getSales() : 0;
					double totalCost = report.getGrandTotals()!=null ? report.getGrandTotals().getCost() : 0;
					double profitPercent = report.getGrandTotals()!=null ? report.getGrandTotals().getProfitPercentage() : 0;

					f1value.setText(Utils.formatNairaAmountNoException(totalSales));
					f2value.setText(Utils.formatNairaAmountNoException(totalCost));
					f3value.setText(Utils.formatQuantity(profitPercent) + "%");

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this).getView(titleData, rows));
					hideWait();
				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();

			// These run right after execute returns and touch only rootview, so they do not wait
			// on the server response.
			f1label.setText(R.string.total_sales_);
			rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
			f2label.setText(R.string.total_cost_);
			rootview.findViewById(R.id.thirdRowContainer).setVisibility(View.VISIBLE);
			f3label.setText(R.string.profit_percentage_);

		}
		break;
		case STOCK_LEVEL_REPORT:
		{
			// Stock value per product is computed on the device, not taken from the server.
			fieldProportions = new FieldProportions(new double[]{.30, .25, .15, .30});
			titleData = new RowData(new FieldLabels(new int[]{R.string.product, R.string.unit_price, R.string.qty_in_stock, R.string.value_of_stock}, this), fieldProportions);
			showWait();

			// Asks for the merchant's stock with 0 as the second argument; no date filter applies.
			new GetReportInventoryCommand(ReportListActivity.this, h, Globals.getMerchant().getMerchantId(), 0, new CommandListener<Object>() {

				@Override
				public void onSuccess(Object responseObject) {
					ReportInventory report = (ReportInventory) responseObject;
					ReportInventory.InventoryData data = report.getData();

					double totalStockValue = 0;
					double totalStock = 0;

					for (int i = 0; i < data.getProductDescription().length; i++) {
						// Row value is unit price times quantity in stock, e.g. 250 × 4 = 1000;
						// both totals are sums of the rows.
						double stockValue = data.getProductPrice()[i] * data.getProductQuantity()[i];
						rows.add(new RowData(new FieldLabels(new CharSequence[] {
								data.getProductDescription()[i],
								Utils.formatNairaAmountNoException(data.getProductPrice()[i]),
								Utils.formatQuantity(data.getProductQuantity()[i]),
								Utils.formatNairaAmountNoException(stockValue)
						}), fieldProportions));

						totalStock += data.getProductQuantity()[i];
						totalStockValue += stockValue;

					}

					f1value.setText(Utils.formatNairaAmountNoException(totalStockValue));
					f2value.setText(Utils.formatQuantity(totalStock));

					((RelativeLayout)findViewById(R.id.tableContainer)).addView(new CustomTable(ReportListActivity.this).getView(titleData, rows));
					hideWait();
				}

				@Override
				public void onError(String errorMessage,
						Object extraInformation) {
					hideWait();
					showErrorMessage(errorMessage);
				}

				@Override
				public void cancelled() {
					hideWait();
				}
			}).execute();
			// Summary labels are set right after the command starts, like the profitability
			// report.
			f1label.setText(R.string.total_value_of_stock_);
			rootview.findViewById(R.id.secondRowContainer).setVisibility(View.VISIBLE);
			f2label.setText(R.string.total_quantity_in_stock_);
		}
		break;
		}

		// Replaces any earlier content, so a re-render after cancel or delete does not stack a
		// second report on the first.
		getContentContainer().removeAllViews();
		getContentContainer().addView(rootview);
	}

	/**
	 * Only the chart button is handled here; every other id, including back, goes to BaseActivity.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.view_chart_button:
		{
			Intent i = new Intent(this, ReportChartActivity.class);
			// Dates go back out as strings through getStringFromDate, the format this screen reads
			// its own date extras with, together with the report type and detail index the chart
			// needs.
			try {
				System.out.println("ListA: dateFrom " + getStringFromDate(dateFrom) + "  to  " + getStringFromDate(dateTo));
				i.putExtra("date_from", getStringFromDate(this.dateFrom));
				i.putExtra("date_to", getStringFromDate(this.dateTo));
				i.putExtra(ReportChartActivity.REPORT_TYPE_KEY, reportType);
				i.putExtra("detail", detailIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			startActivity(i);
		}
		break;
		default:
			super.onClick(v);
		}
	}


	/**
	 * Two-step cancel: a list of preset reasons with an extra "other" button; choosing a reason,
	 * or typing one after "other", leads to the two-argument cancelSale.
	 */
	private void cancelSale(final String orderCode)
	{
		new MessageDialog(this, R.string.select_reason,
				new BaseAdapter(){

			@Override
			public int getCount() {
				// The list holds exactly the CANCEL_REASONS entries; getItem returns the resolved
				// string, which accept then receives.
				return CANCEL_REASONS.length;
			}

			@Override
			public Object getItem(int pos) {
				return getString(CANCEL_REASONS[pos]);
			}

			@Override
			public long getItemId(int pos) {
				// Ids are not used, so every item reports 0.
				return 0;
			}

			@Override
			public View getView(int pos, View v, ViewGroup parent) {
				// Reuses the recycled row view when given one and inflates popup_list_item only
				// when none is passed in.
				if (v==null)
				{
					v = getLayoutInflater().inflate(R.layout.popup_list_item, parent, false);
				}
				String element = (String)getItem(pos);
				((TextView)v.findViewById(R.id.label)).setText(element);
				return v;
			}


		}, R.string.other){

			// Called with the chosen list item, which getItem made a String.
			@Override
			public void accept(Object cancelResult){
				cancelSale(orderCode, (String)cancelResult);
			}

			// The "other" button opens a text input dialog, and its entry is sent as the reason.
			@Override
			public void accept(){
				// free-text input dialog for a custom reason
				new MessageDialog(ReportListActivity.this, R.string.please_state_reason_, "", InputType.TYPE_CLASS_TEXT)
				{
					@Override
					public void accept(Object result){
						cancelSale(orderCode, (String)result);
					}
				};
			}
		};
	}

	/**
	 * Sends the cancel request for the order code with the merchant name and the reason; on
	 * success it flags the dashboard for refresh and rebuilds this report so the cancelled sale
	 * drops out.
	 */
	private void cancelSale(final String orderCode, final String cancelReason){
		showWait();

		new CancelSaleCommand(this, h, Globals.getMerchant().getMerchantName(), 0,
				orderCode, cancelReason, new CommandListener<Object>() {

			@Override
			public void onSuccess(Object responseObject) {
				hideWait();
				// Set before re-rendering so the dashboard reloads its figures when it is next
				// shown.
				Globals.setRefreshDashboard(true);
				showErrorMessage(R.string.sale_cancel_success);
				// Re-runs the whole report request with the same intent filters.
				renderReport();
			}

			@Override
			public void onError(String errorMessage,
					Object extraInformation) {
				hideWait();
				showErrorMessage(errorMessage);
			}

			@Override
			public void cancelled() {
				hideWait();
			}

		}).execute();

	}

	/**
	 * For reports without credit figures; the paid and due extras are null.
	 */
	private void saleDetails(String orderCode) {
		saleDetails(orderCode, null, null);
	}

	/**
	 * Opens the server sale details screen keyed by order code, with optional formatted paid and
	 * due amounts.
	 */
	private void saleDetails(String orderCode, String totalPaid, String totalDue)
	{
		Intent i = new Intent(this, ReportSalesDetailsActivity.class);
		i.putExtra("order_code", orderCode);
		i.putExtra("total_paid", totalPaid);
		i.putExtra("total_due", totalDue);
		startActivity(i);
	}

	/**
	 * Loads the local sale by internal id for editing, then opens the sell screen.
	 */
	private void editOrder(final int internalId)
	{
		Utils.prepareEditedSale(internalId);
		startActivity(SellActivity.class);
	}

	/**
	 * Asks yes or no before removing a local sale; "no" does nothing.
	 */
	private void deleteOrder(final int internalId)
	{
		new MessageDialog(this, 0, R.string.delete_order_question,
				R.string.yes,
				R.string.no) {
			// Stock is reversed first, while the sale's SaleProduct rows still exist. Then every
			// child table row with this internalSaleId is deleted, then the AddSale row itself,
			// and the report is rebuilt.
			@Override
			public void accept(){
				//Reverse inventory
				Utils.updateStock(internalId, null, true);
				//Delete the sale details
				SaleProduct.sql().delete("internalSaleId = ?", new String[]{String.valueOf(internalId)});
				SaleCustomer.sql().delete("internalSaleId = ?", new String[]{String.valueOf(internalId)});
				SaleCashPayment.sql().delete("internalSaleId = ?", new String[]{String.valueOf(internalId)});
				SaleCheckPayment.sql().delete("internalSaleId = ?", new String[]{String.valueOf(internalId)});
				SaleCreditPayment.sql().delete("internalSaleId = ?", new String[]{String.valueOf(internalId)});
				// Removed last, after all rows that point at it through internalSaleId are gone.
				AddSale.sql().delete(internalId);

				// Redraws the offline table so the deleted order and its totals disappear.
				renderReport();
			}

			@Override
			public void reject() {
			}
		};
	}

	/**
	 * Opens the local offline order details for the given internal sale id.
	 */
	private void orderDetails(int internalId)
	{
		Intent i = new Intent(this, ReportOfflineDetailsActivity.class);
		i.putExtra("internal_sale_id", internalId);
		startActivity(i);
	}
}
