/*
 * Lets the user pick a report type and its parameters, then opens ReportListActivity with those
 * choices as intent extras. Each REPORTS entry lists the field ids that report needs.
 * setupVisibility hides every id in FIELDS and then shows only the selected report's ids. Picking
 * a report runs setupVisibility again and, when the user dropdown is shown, fetches business units
 * for the merchant; the user adapter reads those units from Globals each time it is asked. On
 * generate, onClick reads only the visible fields, checks them, and either starts the report list
 * or shows the failure in a MessageDialog.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddSale;
import com.mivivik.retailpay.data.entities.BusinessUnit;
import com.mivivik.retailpay.data.entities.User;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetBusinessUnitsByMerchantCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReportSetupActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {

	/**
	 * Extra keys; onClick uses the type, date, user, detail, quantity, time spread, period and
	 * credit sales keys for the report list intent.
	 */
	protected static final String CREDIT_SALES_KEY = "credit_sales";
	protected static final String TIME_SPREAD_KEY = "time_spread";
	protected static final String TYPE_KEY = "type";
	protected static final String DATE_FROM_KEY = "date_from";
	protected static final String DATE_TO_KEY = "date_to";
	protected static final String USER_KEY = "user";
	protected static final String DETAIL_KEY = "detail";
	protected static final String QUANTITY_KEY = "quantity";
	protected static final String PERIOD_KEY = "period";
	protected static final String TOTAL_PAID_KEY = "total_paid";
	protected static final String TOTAL_DUE_KEY = "total_due";
	protected static final String INTERNAL_SALE_ID = "internal_sale_id";
	protected static final String ORDER_CODE_KEY = "order_code";

	/**
	 * Every optional parameter view. setupVisibility hides all of these before showing the chosen
	 * report's subset, so a field left out of this list stays visible after switching reports.
	 */
	private static final int[] FIELDS = {R.id.dateBoxFromContainer, R.id.dateBoxToContainer, R.id.userDropdown, R.id.detailDropdown, R.id.quantityDropdown, R.id.timeSpreadDropdown, R.id.periodDropdown, R.id.creditSalesCheckbox};
	/**
	 * Order matters: the spinner position is sent as TYPE_KEY, compared with
	 * ReportListActivity.OFFLINE_REPORT, and the incoming REPORT_TYPE_KEY is used as a position.
	 * Reports with an empty array show no fields, so only the type is sent.
	 */
	protected static final ReportTypeDAO[] REPORTS = {new ReportTypeDAO("Offline Report", new int[] {}), new ReportTypeDAO("Sales Report", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer}), new ReportTypeDAO("Sales Report by Users", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer, R.id.userDropdown}), new ReportTypeDAO("Daily Product Sales Report", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer, R.id.detailDropdown}), new ReportTypeDAO("Customer Sales Report", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer, R.id.detailDropdown}), new ReportTypeDAO("Credit Sales Report", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer}), new ReportTypeDAO("Cancelled Sales Report", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer}), new ReportTypeDAO("Product Performance Report", new int[] {R.id.quantityDropdown, R.id.timeSpreadDropdown}), new ReportTypeDAO("Profitability Report", new int[] {R.id.dateBoxFromContainer, R.id.dateBoxToContainer, R.id.periodDropdown, R.id.creditSalesCheckbox}), new ReportTypeDAO("Stock Level Report", new int[] {})};
	/**
	 * Only the spinner position is sent, not the day count, so "60 Days" goes out as 1.
	 */
	protected static final TimeSpreadDAO[] TIME_SPREADS = {new TimeSpreadDAO("30 Days", 30), new TimeSpreadDAO("60 Days", 60), new TimeSpreadDAO("90 Days", 90)};
	/**
	 * The position is sent, not the stored number, so "Monthly" goes out as 2 rather than 3.
	 */
	protected static final TimePeriodDAO[] TIME_PERIODS = {new TimePeriodDAO("Daily", 1), new TimePeriodDAO("Weekly", 2), new TimePeriodDAO("Monthly", 3), new TimePeriodDAO("Quarterly", 4), new TimePeriodDAO("Yearly", 5)};
	/**
	 * DETAIL_KEY carries the position (0 Detailed, 1 Summary), not the boolean.
	 */
	protected static final DetailDAO[] DETAILS = {new DetailDAO("Detailed", true), new DetailDAO("Summary", false)};
	protected static final QuantityDAO[] QUANTITIES = {new QuantityDAO("Quantity"), new QuantityDAO("Value"), new QuantityDAO("Profit Margin")};

	Spinner timeSpreadSpinner;
	Spinner reportTypeSpinner;
	Spinner userSpinner;
	Spinner detailSpinner;
	Spinner quantitySpinner;
	Spinner timePeriodSpinner;
	CheckBox creditSalesCheckbox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);
		setTitle(R.string.report_title);
		createBottomBar(new BottomBarButtonDAO[] { new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this) });

		// Inflated without a parent and then added to the base content container.
		View v = getLayoutInflater().inflate(R.layout.report_setup_content, null);
		getContentContainer().addView(v);

		v.findViewById(R.id.viewGenerate).setOnClickListener(this);

		//Sets up drop downs
		reportTypeSpinner = (Spinner)findViewById(R.id.reportTypeDropdown);
		// ArrayAdapter shows each entry's toString, which is the report name.
		reportTypeSpinner.setAdapter(new ArrayAdapter<ReportTypeDAO>(this, R.layout.dropdown_item, REPORTS));

		timeSpreadSpinner = (Spinner)findViewById(R.id.timeSpreadDropdown);
		timeSpreadSpinner.setAdapter(new ArrayAdapter<TimeSpreadDAO>(this, R.layout.dropdown_item, TIME_SPREADS));

		detailSpinner = (Spinner)findViewById(R.id.detailDropdown);
		detailSpinner.setAdapter(new ArrayAdapter<DetailDAO>(this, R.layout.dropdown_item, DETAILS));

		quantitySpinner = (Spinner)findViewById(R.id.quantityDropdown);
		quantitySpinner.setAdapter(new ArrayAdapter<QuantityDAO>(this, R.layout.dropdown_item, QUANTITIES));

		timePeriodSpinner = (Spinner)findViewById(R.id.periodDropdown);
		timePeriodSpinner.setAdapter(new ArrayAdapter<TimePeriodDAO>(this, R.layout.dropdown_item, TIME_PERIODS));
		// Index 2 makes "Monthly" the default period.
		timePeriodSpinner.setSelection(2); 

		creditSalesCheckbox = (CheckBox)findViewById(R.id.creditSalesCheckbox);

		//Sets up users dropdown
		userSpinner = (Spinner)findViewById(R.id.userDropdown);
		// The adapter holds no copy of the data; every call rereads
		// Globals.getBusinessUnitsByMerchant. notifyDataSetChanged after loadUsers is enough to
		// show new units, and a null list counts as empty.
		userSpinner.setAdapter(new BaseAdapter() {

			public int getCount() {
				List<BusinessUnit> users = Globals.getBusinessUnitsByMerchant();
				return users != null ? users.size() : 0;
			}

			public Object getItem(int position) {
				List<BusinessUnit> users = Globals.getBusinessUnitsByMerchant();
				// A null list or an out-of-range position gives null, and getView then leaves the
				// label untouched.
				return users != null && position < users.size() ? users.get(position) : null;
			}

			public long getItemId(int position) {
				// Every id is 0, so items are only ever identified by position.
				return 0;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Views are recycled, so a unit without a User keeps whatever label text the
				// reused view last had.
				if(convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);

				BusinessUnit user = (BusinessUnit)getItem(position);
				if(user != null && user.getUser() != null) {
					User u = user.getUser();
					TextView label = (TextView)convertView.findViewById(R.id.label);
					label.setText(u.getFirstName() + " " + u.getLastName());
				}

				return convertView;
			}
		});
		// Stays disabled until loadUsers reports at least one unit.
		userSpinner.setEnabled(false);

        //Preselects the report type passed in the intent
        int pos = getIntent().getIntExtra(ReportActivity.REPORT_TYPE_KEY, ReportListActivity.OFFLINE_REPORT);
		// The extra is a spinner position, defaulting to the offline report. It is selected before
		// the listener is attached below, so visibility is set up directly on the next line.
		reportTypeSpinner.setSelection(pos);
        
		setupVisibility();

		//Setup the spinner
		reportTypeSpinner.setOnItemSelectedListener(this);
	}

	private void setupVisibility() {

		// The cast holds because the spinner adapter only contains REPORTS entries.
		ReportTypeDAO reportType = (ReportTypeDAO) reportTypeSpinner.getSelectedItem();

		int i;
		for(i = 0; i < FIELDS.length; i++) {
			findViewById(FIELDS[i]).setVisibility(View.GONE);
		}

		for(i = 0; i < reportType.visibleFields.length; i++) {
			findViewById(reportType.visibleFields[i]).setVisibility(View.VISIBLE);
		}

		// A new current Calendar is passed each time, so the dates are set up again whenever the
		// report type changes.
		if(findViewById(R.id.dateBoxFromContainer).getVisibility() == View.VISIBLE)
			setupDateField(R.id.dateBoxFromContainer, Calendar.getInstance());

		if(findViewById(R.id.dateBoxToContainer).getVisibility() == View.VISIBLE)
			setupDateField(R.id.dateBoxToContainer, Calendar.getInstance());
	}

	/**
	 * The user dropdown is the only field that needs remote data.
	 */
	private void loadVisibleData() {

		if(userSpinner.getVisibility() == View.VISIBLE)
			loadUsers();
	}

	public void onClick(View v) {

		switch(v.getId()) {

		case R.id.viewGenerate:
			// Validation failures are thrown as Exceptions with localised messages. The catch
			// shows that message in a MessageDialog, so nothing is started.
			try {
				
				//If all sales have already been synced, will say so and end activity if report is offline report
				int reportType = reportTypeSpinner.getSelectedItemPosition();
				// For the offline report with no queued AddSale rows, no intent is sent; accepting
				// the dialog closes this screen.
				if(reportType == ReportListActivity.OFFLINE_REPORT && AddSale.sql().count() == 0) {
					new MessageDialog(this, getString(R.string.all_sales_synced)) {
						@Override
						public void accept() {
							ReportSetupActivity.this.finish();
						}
					};
				} else {
				
					Intent i = new Intent(this, ReportListActivity.class);
					i.putExtra(TYPE_KEY, reportType);

					Date fromDate = null;
					Date toDate = null;

					//Validates and adds data from report fields
					if(findViewById(R.id.dateBoxFromContainer).getVisibility() == View.VISIBLE) {
						// Parse failures from the date input also end up in the catch below.
						fromDate = getDateFromDateInput(R.id.dateBoxFromContainer);
						i.putExtra(DATE_FROM_KEY, getStringFromDate(fromDate));
					}
	
					if(findViewById(R.id.dateBoxToContainer).getVisibility() == View.VISIBLE) {
						toDate = getDateFromDateInput(R.id.dateBoxToContainer);
						i.putExtra(DATE_TO_KEY, getStringFromDate(toDate));
					}
	
					// before is strict, so equal dates pass. A From date of 5 March with a To date
					// of 4 March throws.
					if(fromDate != null && toDate != null && toDate.before(fromDate))
						throw new Exception(getString(R.string.date_from_must_be_set_before_to_date));
	
					if(userSpinner.getVisibility() == View.VISIBLE) {
						// An empty list is rejected here, because getSelectedItem would otherwise
						// be null in the cast below.
						if(userSpinner.getAdapter().getCount() == 0)
							throw new Exception(getString(R.string.no_users_found));
						i.putExtra(USER_KEY, ((BusinessUnit)userSpinner.getSelectedItem()).getBusinessUnitId());
					}
	
					// The detail, quantity, time spread and period dropdowns send positions,
					// matching the array orders above.
					if(detailSpinner.getVisibility() == View.VISIBLE)
						i.putExtra(DETAIL_KEY, detailSpinner.getSelectedItemPosition());
	
					if(quantitySpinner.getVisibility() == View.VISIBLE)
						i.putExtra(QUANTITY_KEY, quantitySpinner.getSelectedItemPosition());
	
					if(timeSpreadSpinner.getVisibility() == View.VISIBLE)
						i.putExtra(TIME_SPREAD_KEY, timeSpreadSpinner.getSelectedItemPosition());
	
					if(timePeriodSpinner.getVisibility() == View.VISIBLE)
						i.putExtra(PERIOD_KEY, timePeriodSpinner.getSelectedItemPosition());
	
					if(creditSalesCheckbox.getVisibility() == View.VISIBLE)
						i.putExtra(CREDIT_SALES_KEY, creditSalesCheckbox.isChecked());
	
					startActivity(i);
				}

			} catch(Exception ex) {
				//Shows error message
				new MessageDialog(this, ex.getMessage()) {};
				ex.printStackTrace();
			}

			break;

		default:
			// Other ids, such as the back button, go to the BaseActivity handler.
			super.onClick(v);
			break;
		}
	}

	public void onItemSelected(AdapterView<?> adapter, View view, int pos, long id) {

		// setupVisibility must run first, because loadVisibleData checks the visibility it sets.
		setupVisibility();
		loadVisibleData();
	}

	/**
	 * Keeping the previous layout is enough when nothing is selected.
	 */
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	private void loadUsers() {

		showWait();

		// The listener refreshes the adapter, which reads from Globals, so the units this command
		// fetches appear in the dropdown.
		new GetBusinessUnitsByMerchantCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>() {

			public void onSuccess(Object object) {

				hideWait();

				((BaseAdapter)userSpinner.getAdapter()).notifyDataSetChanged();

				// An empty result disables the dropdown. onClick still checks the count
				// separately.
				if(userSpinner.getAdapter().getCount() == 0) {
					showErrorMessage(R.string.no_users_found);
					userSpinner.setEnabled(false);
				} else {
					userSpinner.setEnabled(true);
				}
			}

			// On error the dropdown keeps its previous enabled state.
			public void onError(String error, Object object) {

				hideWait();
				showErrorMessage(error);
			}

			public void cancelled() {

				hideWait();
			}
		}).execute();
	}
}
