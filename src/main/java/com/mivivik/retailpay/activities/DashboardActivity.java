/*
 * Shows the merchant's dashboard: period totals, the last sale date and the new-customer count,
 * plus an online/offline toggle and tiles that open chart screens. An intent whose LOGOUT_KEY
 * extra is true sends the user to sign-in and closes this screen, both at creation and when a
 * running instance receives a new intent. onCreate draws empty values and sets the shared refresh
 * flag. onResume clears that flag and calls loadDashboard, whose success callback fills the
 * fields, requests the customer count and redraws, and the count callback redraws again.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.CustomersCount;
import com.mivivik.retailpay.data.entities.Dashboard;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetCustomersCountCommand;
import com.mivivik.retailpay.service.GetDashboardCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.util.Date;

public class DashboardActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Boolean extra read in onCreate and onNewIntent; when true the activity opens sign-in and
	 * finishes instead of showing the dashboard.
	 */
	public static final String LOGOUT_KEY = "LOGOUT";
	
	/**
	 * Cached values drawn by updateDashboardView; they start at zero or empty, so the first draw
	 * in onCreate shows placeholders until the server replies.
	 */
	private int mNewCustomersCount = 0;
	private int mItemsSold = 0;
	private int mItemsCancelled = 0;
	private String mSalesToday = "";
	private String mLastSaleWasOn = "";
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent below reads the new extras rather than
		// those the activity was first started with.
		setIntent(intent);
		if(getIntent().getBooleanExtra(LOGOUT_KEY, false)) {
			startActivity(SignInActivity.class);
			finish();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		if(getIntent().getBooleanExtra(LOGOUT_KEY, false)) {
			startActivity(SignInActivity.class);
			finish();
			// Returns before any layout is inflated, so none of the view setup below runs for a
			// logout intent.
			return;
		}
		
		setTitle(R.string.dashboard_title);
		
		enableSideMenu(savedInstanceState);
		
		View root = getLayoutInflater().inflate(R.layout.dashboard_content, null);
		
		getContentContainer().addView(root);
		
		// The first draw uses the initial field values and also attaches this activity as click
		// listener to the items-sold and last-sale tiles.
		updateDashboardView();
		
		ImageView btnOnline = (ImageView)findViewById(R.id.menu_online);
		btnOnline.setVisibility(View.VISIBLE);
		btnOnline.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // Tapping while online only switches to offline; tapping while offline calls
                // synchronize with false, unlike the call with true below that runs when no sync
                // date exists.
                if (Globals.isOnline()) {
                    setOnline(false);
                } else {
                    synchronize(false);
                }
			}
		});
		setOnline(Globals.isOnline());
		
		View salesContainer = findViewById(R.id.salesContainer);
		salesContainer.setOnClickListener(this);
		View productsContainer = findViewById(R.id.productsContainer);
		productsContainer.setOnClickListener(this);
		View profitabilityContainer = findViewById(R.id.profitabilityContainer);
		profitabilityContainer.setOnClickListener(this);
		View customerContainer = findViewById(R.id.customerContainer);
		customerContainer.setOnClickListener(this);
		
		// Makes the onResume that follows onCreate load dashboard data; onResume clears the flag,
		// so later resumes reload only if something sets it again.
		Globals.setRefreshDashboard(true);

        String strLastSyncDate = Globals.getLastSyncDate();
        Date lastSyncDate = null;
        // A missing or unparsable last sync date leaves lastSyncDate null, and null is treated as
        // never synchronized.
        try {
            lastSyncDate = getDateFromServerString(strLastSyncDate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // never synchronized yet: run a full synchronization
        if (lastSyncDate == null) {
            synchronize(true);
        }

	}

	@Override
	protected void onResume() {
		
		super.onResume();
		setOnline(Globals.isOnline());
		
		// Skips loading when the activity is already finishing, as happens after the logout
		// redirect in onCreate.
		if(!isFinishing()) {
			if(Globals.getRefreshDashboard()) {
				Globals.setRefreshDashboard(false);
				loadDashboard();
			}
		}
	}
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		
		switch(v.getId()) {
		case R.id.itemsSoldContainer:
			break;
		case R.id.lastSaleWasOnContainer:
			break;
		case R.id.salesContainer:
			startActivity(SalesChartActivity.class);
			break;
		case R.id.productsContainer:
			startActivity(ProductsChartActivity.class);
			break;
		case R.id.profitabilityContainer:
			startActivity(ProfitabilityChartActivity.class);
			break;
		case R.id.customerContainer:
			startActivity(CustomerChartActivity.class);
			break;
		default:
			// Ids not handled here, including those of views wired up by BaseActivity, go to the
			// base handler.
			super.onClick(v);
			break;
		}
	}
	
	private void updateDashboardView() {
		
		View itemsSoldContainer = findViewById(R.id.itemsSoldContainer);
		itemsSoldContainer.setOnClickListener(this);
		
		TextView itemsSoldTextView = (TextView)findViewById(R.id.itemsSoldTextView);
		itemsSoldTextView.setText(mSalesToday);
		
		View lastSaleWasOnContainer = findViewById(R.id.lastSaleWasOnContainer);
		lastSaleWasOnContainer.setOnClickListener(this);
		
		TextView lastSaleWasOnTextView = (TextView)findViewById(R.id.lastSaleWasOnTextView);
		lastSaleWasOnTextView.setText(mLastSaleWasOn);

		TextView customersAddedTextView = (TextView)findViewById(R.id.customersAddedTextView);
		// Exactly 1 takes the singular suffix; any other count, including 0, takes the plural, so
		// 0 produces "0" with " customers".
		customersAddedTextView.setText(Utils.getBoldText(mNewCustomersCount+"", (mNewCustomersCount == 1) ? " customer" : " customers"));
		
		TextView itemsSoldTopTextView = (TextView)findViewById(R.id.itemsSoldTopTextView);
		itemsSoldTopTextView.setText(Utils.getBoldText(mItemsSold+"", (mItemsSold == 1) ? " item sold" : " items sold"));
		
		TextView itemsCancelledTextView = (TextView)findViewById(R.id.itemsCancelledTextView);
		itemsCancelledTextView.setText(Utils.getBoldText(mItemsCancelled+"", (mItemsCancelled == 1) ? " item cancelled" : " items cancelled"));
	}

	private void loadDashboard() {
		
		CommandListener<Object> dashboardLoader = new CommandListener<Object>() {
			@Override
			public void onSuccess(Object response) {
				Dashboard dashboard= (Dashboard) response;
				mItemsSold = dashboard.getItemsSoldPeriod();
				mItemsCancelled = dashboard.getItemsCancelledPeriod();
                // The raw server string is stored first so that, if parsing or reformatting below
                // throws, the unconverted date is still shown.
                mLastSaleWasOn = dashboard.getLastTransactionDate();
				try {
					mLastSaleWasOn = getDashboardStringFromDate(getDateFromServerString(dashboard.getLastTransactionDate()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				mSalesToday = Utils.formatNairaAmountNoException(dashboard.getTotalCashPeriod());

                // The customer count is requested separately; its own callback redraws, so one
                // load can refresh the view twice.
                loadCustomersCount();

				updateDashboardView();
			}
			
			@Override
			public void onError(String error, Object details) {
				// Only the no-internet message changes state by marking the app offline; other
				// errors leave the fields at their previous values.
				if (getString(R.string.no_internet_connection).equals(error)) {
                    setOnline(false);
                }
			}
			
			@Override
			public void cancelled() {
                
			}
		};
		// Globals.getMerchant() must return a signed-in merchant here, since its id is read
		// without a null check.
		new GetDashboardCommand(this, h, Globals.getMerchant().getMerchantId(), Constants.DASHBOARD_DATE_DIFF, dashboardLoader).execute();
	}

    private void loadCustomersCount() {

        CommandListener<Object> loader = new CommandListener<Object>() {
            @Override
            public void onSuccess(Object response) {
                CustomersCount customersCount = (CustomersCount) response;
                mNewCustomersCount = customersCount.getCount();
                updateDashboardView();
            }

            @Override
            public void onError(String error, Object details) {
                if (getString(R.string.no_internet_connection).equals(error)) {
                    setOnline(false);
                }
            }

            @Override
            public void cancelled() {

            }
        };
        new GetCustomersCountCommand(this, h, Globals.getMerchant().getMerchantId(), loader).execute();
    }

	@Override
	protected void setOnline(final boolean online) {
		
		super.setOnline(online);
		// The image swap is posted through h rather than done inline, so it runs later on that
		// handler's thread.
		h.post(new Runnable() {
			@Override
			public void run() {
                ImageView btnOnline = (ImageView)findViewById(R.id.menu_online);
				btnOnline.setImageResource(online ? R.drawable.online : R.drawable.offline);
			}
		});
	}
}
