/*
 * Shows one server-side sale, identified by the order_code intent extra, as customer, details and
 * payment sections plus a product table. onCreate inflates the layout with all three sections
 * hidden, adds it to the content container, then runs a command. The success callback reveals each
 * section as the data allows and fills the table. Paid and due amounts are not fetched; they come
 * as preformatted strings from the intent.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.ReportSalesDetails;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReportSalesDetailsCommand;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.Vector;

public class ReportSalesDetailsActivity extends BaseActivity {

	private TextView mCustomerName;
	private TextView mPhoneNumber;
	private TextView mEmailAddress;
	private TextView mDatePurchased;
	private TextView mGrandTotal;
	private TextView mTotalDiscount;
	private TextView mTotalPaid;
	private TextView mTotalDue;
	private LinearLayout mCustomerContainer;
	private LinearLayout mDetailsContainer;
	private LinearLayout mPaymentsContainer;

	/**
	 * Preformatted text from the launching activity; the payments section appears only when both
	 * values are present.
	 */
	private String mTotalPaidValue;
	private String mTotalDueValue;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);
		
		final String orderCode = getIntent().getStringExtra("order_code");
		
		setTitle(R.string.sale );

		createBottomBar(new BottomBarButtonDAO[] {
				new BottomBarButtonDAO(R.id.back_button,
						getString(R.string.back),
						R.drawable.icon_back, this),					
		});
				
		View v = getLayoutInflater().inflate(R.layout.report_sales_details, null);
		
		mCustomerContainer = (LinearLayout) v.findViewById(R.id.customerContainer);
		mCustomerName = (TextView) v.findViewById(R.id.customerName);
		mPhoneNumber = (TextView) v.findViewById(R.id.phoneNumber);
		mEmailAddress = (TextView) v.findViewById(R.id.emailAddress);
		
		mDetailsContainer = (LinearLayout) v.findViewById(R.id.detailsContainer);
		mDatePurchased = (TextView) v.findViewById(R.id.datePurchased);
		mGrandTotal = (TextView) v.findViewById(R.id.grandTotal);
		mTotalDiscount = (TextView) v.findViewById(R.id.totalDiscount);
		
		mPaymentsContainer = (LinearLayout) v.findViewById(R.id.paymentsContainer);
		mTotalPaid = (TextView) v.findViewById(R.id.totalPaid);
		mTotalDue = (TextView) v.findViewById(R.id.totalDue);
		
		mTotalPaidValue = getIntent().getStringExtra("total_paid");
		mTotalDueValue = getIntent().getStringExtra("total_due");
		
		// Kept hidden until the response arrives, so empty sections don't show during the wait or
		// after an error.
		mCustomerContainer.setVisibility(View.GONE);
		mDetailsContainer.setVisibility(View.GONE);
		mPaymentsContainer.setVisibility(View.GONE);
		
		// Added before the request so that findViewById on the activity can reach tableContainer
		// inside the callback.
		getContentContainer().addView(v);
		
		showWait();
		
		new GetReportSalesDetailsCommand(this, h, orderCode, new CommandListener<Object>() {
			@Override
			public void onError(String message, Object errorData) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				hideWait();
				
				ReportSalesDetails report = (ReportSalesDetails)object;

				boolean customerExists = false;
				ReportSalesDetails.SalesDetailsData data = report.getData();
				// A first procedureOutput element equal to 1 means contact data is present; any
				// other value, or a null array, leaves the customer section hidden.
				if (data.getProcedureOutput() != null) {
					if (data.getProcedureOutput()[0] == 1)
						customerExists = true;
				}
				
				if (customerExists) {
					mCustomerContainer.setVisibility(View.VISIBLE);
					
					String customerName = "";
					String phoneNumber = "";
					String emailAddress = "";

					// The full name needs both first and last name, otherwise the field shows an
					// empty string; each contact field uses only the first array element.
					if (data.getContactFirstName() != null && data.getContactFirstName().length > 0 &&
							data.getContactLastName() != null && data.getContactLastName().length > 0)
						customerName = data.getContactFirstName()[0] + " " + data.getContactLastName()[0];
					if (data.getContactMobilePhone() != null && data.getContactMobilePhone().length > 0)				
						phoneNumber = data.getContactMobilePhone()[0];
					if (data.getContactEmail() != null && data.getContactEmail().length > 0)
						emailAddress = data.getContactEmail()[0];
					
					mCustomerName.setText(customerName);
					mPhoneNumber.setText(phoneNumber);
					mEmailAddress.setText(emailAddress);
				}
				
				mDetailsContainer.setVisibility(View.VISIBLE);
				
				String datePurchased = "";
				double grandTotal = 0, totalDiscount = 0;
				
				if (data.getDatePurchased() != null && data.getDatePurchased().length > 0) {
					try {
						// The server date string is parsed and reformatted; on failure the date
						// field stays empty instead of aborting the rest of the display.
						datePurchased = getDashboardStringFromDate(getDateFromServerString(data.getDatePurchased()[0]));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// The grand total sums every order line price, so lines of 1500 and 2500 give
				// 4000. Discounts are summed the same way, and each total stays zero when its
				// array is null.
				if (data.getOrderPrice() != null)
					for (double price : data.getOrderPrice())
						grandTotal += price;

				if (data.getOrderDiscount() != null)
					for (double discount : data.getOrderDiscount())
						totalDiscount += discount;
				
				mDatePurchased.setText(datePurchased);
				mGrandTotal.setText(Utils.formatNairaAmountNoException(grandTotal));
				mTotalDiscount.setText(Utils.formatNairaAmountNoException(totalDiscount));
				
				if (mTotalPaidValue != null && mTotalDueValue != null) {
					mPaymentsContainer.setVisibility(View.VISIBLE);
					mTotalPaid.setText(mTotalPaidValue);
					mTotalDue.setText(mTotalDueValue);
				}
				
				// Five column widths summing to 1.0, in the same order as the title labels.
				FieldProportions fp = new FieldProportions(new double[] {0.25, 0.15, 0.2, 0.2, 0.2 });
				RowData titleData = new RowData(new FieldLabels(new int[] { R.string.product, R.string.qty, R.string.unit_price,
						R.string.discount_bold, R.string.total }, ReportSalesDetailsActivity.this), fp);
				Vector<RowData> rd = new Vector<RowData>();
				
				// The arrays are read in parallel, bounded by the orderProductId count. If any
				// other array is null or shorter, the exception ends the loop and the table shows
				// the rows built so far.
				try {
					for (int i = 0; i < data.getOrderProductId().length; i++) {
						rd.add(new RowData(new FieldLabels(new CharSequence[] {
							data.getProductDescription()[i], Utils.formatQuantity(data.getOrderQuantity()[i]), 
							Utils.formatNairaAmountNoException(data.getProductPrice()[i]),
							Utils.formatNairaAmountNoException(data.getOrderDiscount()[i]), 
							Utils.formatNairaAmountNoException(data.getOrderPrice()[i])
						}), fp));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Found through the activity because v is already attached to the content
				// container.
				RelativeLayout tc = (RelativeLayout) findViewById(R.id.tableContainer);
				CustomTable t = new CustomTable(ReportSalesDetailsActivity.this);
				tc.addView(t.getView(titleData, rd));
			}
			
			@Override
			public void cancelled() {
				hideWait();
			}
		}).execute();
	}

}
