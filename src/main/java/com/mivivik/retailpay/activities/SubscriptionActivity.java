/*
 * Shows a merchant's subscription history in a table and lets the merchant pay for a package over
 * 1 to 12 months. onCreate builds the table, the package dropdown and the month dropdown, then
 * starts two commands: one loads packages and one loads this merchant's subscriptions. Both the
 * package dropdown and the table read their data from Globals on each call, so each command's
 * listener only has to refresh an adapter. Pressing pay works out the amount from the package rate
 * and month count and opens a payment page in a WebViewDialog.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.Subscription;
import com.mivivik.retailpay.data.entities.SubscriptionPackage;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.dialogs.WebViewDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetSubscriptionPackagesCommand;
import com.mivivik.retailpay.service.GetSubscriptionsCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class SubscriptionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Number of entries in the month dropdown. Position p stands for p + 1 months.
	 */
	private static final int NUMBER_OF_MONTHS = 12;

	private Spinner mSpinnerSubscription;
	private Spinner mSpinnerNoOfMonths;

	/**
	 * Row source for the table. It reads Globals.getSubscriptions() live, so a refresh after
	 * loading shows the new data.
	 */
	private SubscriptionVector mSubscriptions;
	
	private FieldProportions mFieldProportions;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		enableSideMenu(savedInstanceState);

		setTitle(R.string.subscription);

		createBottomBar(new BottomBarButtonDAO[] { new BottomBarButtonDAO(R.id.back_button,
				getString(R.string.back), R.drawable.icon_back, this) });

		// The header and every data row share these column weights, which sum to 1.0, so the
		// columns line up.
		mFieldProportions = new FieldProportions(new double[] { 0.2, 0.2, 0.3,
				0.3 });

		mSubscriptions = new SubscriptionVector();
		
		RowData titleData = new RowData(new FieldLabels(new int[] {
				R.string.package_, R.string.paid_amount, R.string.start_date,
				R.string.end_date }, this), mFieldProportions);

		View v = getLayoutInflater()
				.inflate(R.layout.subscription_content, null);

		RelativeLayout tableContainer = (RelativeLayout) v
				.findViewById(R.id.tableContainer);
		tableContainer.addView(new CustomTable(this).getView(
				titleData, mSubscriptions));
		
		
		mSpinnerSubscription = (Spinner) v
				.findViewById(R.id.selectSubscriptionDropdown);
		// The dropdown lists only active packages, leaving out Freemium. getCount and getItem
		// apply the same filter, so positions match. For example, with [Freemium, Basic inactive,
		// Gold, Silver] the count is 2 and position 1 is Silver.
		mSpinnerSubscription.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				List<SubscriptionPackage> subscriptionPackages = Globals
						.getSubscriptionPackages();
				int count = 0;

				if (subscriptionPackages != null) {

					for (SubscriptionPackage subscriptionPackage : subscriptionPackages) {

						if (subscriptionPackage.isActivate()
								&& !subscriptionPackage
										.getPackageDescription().equals(
												"Freemium"))
							count++;
					}
				}
				return count;
			}

			@Override
			public Object getItem(int position) {
				List<SubscriptionPackage> subscriptionPackages = Globals
						.getSubscriptionPackages();
				SubscriptionPackage subscriptionPackage = null;

				if (subscriptionPackages != null) {
					int n = 0;
					// n counts only packages that pass the filter, so position indexes the
					// filtered sequence, not the raw list.
					for (SubscriptionPackage sp : subscriptionPackages) {
						if (sp.isActivate()
								&& !sp.getPackageDescription().equals(
										"Freemium")) {
							if (position == n) {
								subscriptionPackage = sp;
								break;
							}
							n++;
						}
					}
				}
				return subscriptionPackage;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.dropdown_item, parent, false);

				SubscriptionPackage subscriptionPackage = (SubscriptionPackage) getItem(position);

				if (subscriptionPackage != null) {

					TextView label = (TextView) convertView
							.findViewById(R.id.label);

					String name = subscriptionPackage
							.getPackageDescription();

					label.setText(name);

				}
				return convertView;
			}
		});
		
		
		mSpinnerNoOfMonths = (Spinner) v
				.findViewById(R.id.selectNoOfMonthsDropdown);
		mSpinnerNoOfMonths.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				return NUMBER_OF_MONTHS;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.dropdown_item, parent, false);

				TextView label = (TextView) convertView
						.findViewById(R.id.label);

				// Position 0 reads "1" with the singular label, and later positions use the
				// plural, up to "12".
				String text = String.format("%d %s", position + 1,
						position == 0 ? getString(R.string._month)
								: getString(R.string._months));

				label.setText(text);

				return convertView;
			}
		});
		// Starts at one month.
		mSpinnerNoOfMonths.setSelection(0);

		getContentContainer().addView(v);

		v.findViewById(R.id.pay).setOnClickListener(this);

		setupUI(null);
		
		loadPackages();
		loadSubscriptions();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pay: {
			try {
				SubscriptionPackage subscriptionPackage = (SubscriptionPackage) mSpinnerSubscription
						.getSelectedItem();

				if (subscriptionPackage == null) {
					
					// With no package selected, pay only logs to standard output and opens
					// nothing.
					System.out.println("nothing selected");
					
				} else {
					// The selected position is zero-based, so position 2 means 3 months.
					int num = mSpinnerNoOfMonths.getSelectedItemPosition() + 1;
					// The amount is sent in hundredths and truncated by the int cast. A rate of
					// 2500.5 for 2 months gives 2500.5 * 2 * 100 = 500100.
					int amount = (int) (subscriptionPackage.getRate() * num * 100.0);

					Merchant merchant = Globals.getMerchant();

					// The query carries the amount, the merchant's mobile number (empty if
					// missing) and the merchant code as customerId.
					String url = String
							.format("%s?paymentCode=%s&amount=%d&mobilenumber=%s&ispopup=true&customerId=%s&site=%s",
									"https://paywith.quickteller.com/",
									subscriptionPackage.getPackageCode()
											.equals("Basic") ? "99201"
											: "?", amount,
									merchant.getContactMobilePhone() != null ? merchant
											.getContactMobilePhone() : "",
									merchant.getMerchantCode(),
									"retail.quickteller.com"
							);

					WebViewDialog dlg = new WebViewDialog(this, url);
					dlg.show();
				}
			} catch (Exception e) {
				new MessageDialog(this, e.getMessage()) {

				};
			}
			break;
		}

		default: {
			super.onClick(v);
			break;
		}
		}

	}

	private class GetSubscriptionPackagesListener implements
			CommandListener<Object> {

		public GetSubscriptionPackagesListener() {
		}

		@Override
		public void onError(String message, Object data) {

			hideWait();
			showErrorMessage(message);
		}

		@Override
		public void onSuccess(Object data) {

			hideWait();

			((BaseAdapter) mSpinnerSubscription.getAdapter())
					.notifyDataSetChanged();
		}

		@Override
		public void cancelled() {

			hideWait();
		}
	}

	private void loadPackages() {

		showWait();

		new GetSubscriptionPackagesCommand(this, h,
				new GetSubscriptionPackagesListener()).execute();
	}
	
	private class GetSubscriptionsListener implements CommandListener<Object> {

		@Override
		public void onError(String message, Object data) {
			hideWait();

			showErrorMessage(message);
		}

		@Override
		public void onSuccess(Object data) {
			hideWait();

			// Refreshing the rows adapter makes the table read SubscriptionVector again.
			ListView rows = (ListView) findViewById(R.id.rows);
			((BaseAdapter) rows.getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void cancelled() {
			hideWait();
		}
	}

	private void loadSubscriptions() {

		showWait();

		// Needs Globals.getMerchant() to be set, because its id selects which subscriptions are
		// loaded.
		new GetSubscriptionsCommand(this, h, Globals.getMerchant()
				.getMerchantId(), new GetSubscriptionsListener()).execute();
	}
	
	/**
	 * size and get are overridden to serve rows built from the global subscriptions list. No
	 * elements are stored in the vector itself.
	 */
	public class SubscriptionVector extends Vector<RowData> {

		@Override
		public synchronized int size() {

			List<Subscription> subscriptions = Globals.getSubscriptions();

			return subscriptions != null ? subscriptions.size() : 0;
		}

		@Override
		public RowData get(int location) {

			String name = "";
			double paidAmount = 0;
			String startDate = "";
			String endDate = "";

			List<Subscription> subscriptions = Globals.getSubscriptions();

			// An index with no matching subscription yields a row of blank text and a zero amount.
			if (subscriptions != null && location < subscriptions.size()) {

				Subscription subscription = subscriptions.get(location);

				name = subscription.getSubscriptionPackageName();
				paidAmount = subscription.getAmtPaidTowardsSubscription();

				// Freemium rows show the "free" text in both date columns instead of parsing
				// dates.
				if (name.equals("Freemium")) {

					startDate = endDate = getString(R.string.free);

				} else {

					// If parsing fails, the stack trace is printed and the row is still shown. A
					// start date that already parsed is kept, and the end date stays blank.
					try {
						startDate = getStringFromDate(getDateFromServerString(subscription
								.getSubscriptionStartDate()));
						endDate = getStringFromDate(getDateFromServerString(subscription
								.getSubscriptionEndDate()));
					} catch (Exception e) {
						
						e.printStackTrace();
					}
				}
			}
			// The paid amount is formatted by Utils.formatNairaAmountNoException, and the other
			// columns use the text prepared above.
			RowData rowData = new RowData(new FieldLabels(
					new CharSequence[] { name, Utils
							.formatNairaAmountNoException(paidAmount),
							startDate, endDate }), mFieldProportions);

			return rowData;
		}
	}
}
