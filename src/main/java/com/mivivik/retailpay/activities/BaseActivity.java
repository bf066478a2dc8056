/*
 * Base screen for the app's activities. It installs a shared layout with a drawer, top bar, bottom
 * bar and wait overlay, and gives subclasses helpers for the side menu, dates, input checks,
 * dialogs and data sync. Subclasses call enableSideMenu after onCreate has set the base layout,
 * because the drawer, the toggle and the menu rows are built from views in that layout. The side
 * menu is driven by parallel static tables of screen classes, titles and icons: one set for
 * freemium accounts and one for the rest, picked on each use by Globals.isFreemium(). Command
 * callbacks post UI work to the activity's Handler and, in most paths, check isFinishing before
 * opening dialogs, while sync and subscription results update shared state in Globals.
 */
package com.mivivik.retailpay.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.Subscription;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.DataUpdater;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetMerchantsCommand;
import com.mivivik.retailpay.service.GetSubscriptionsCurrentCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomDrawerLayout;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public abstract class BaseActivity extends FragmentActivity implements OnClickListener {
	/**
	 * Describes one bottom bar button for createBottomBar. The id replaces the inflated view's id,
	 * iconId is drawn above the label, and the listener receives the button's taps.
	 */
	protected class BottomBarButtonDAO {
		int id;
		int iconId;
		String label;
		OnClickListener onClickListener;
		
		public BottomBarButtonDAO(int id, String label, int iconId, OnClickListener onClickListener) {
			this.id = id;
			this.iconId = iconId;
			this.label = label;
			this.onClickListener = onClickListener;
		}
	}
	
	/**
	 * Gives subclasses the Handler created with this activity, which the callbacks below use to
	 * run UI work on the thread that built the activity.
	 */
	protected Handler getHandler() {
		return h;
	}
	
	Handler h = new Handler();
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The base layout holds every view this class looks up, so subclasses keep it and put
		// their own views into getContentContainer().
		setContentView(R.layout.base_activity_layout);
		
		CustomDrawerLayout drawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
		// The drawer starts locked shut. Only enableSideMenu unlocks it or locks it open, so a
		// screen that never calls it shows no side menu.
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
	}
    
    @Override
    protected void onPause() {
    	super.onPause();
    	
    	// Records in Globals that the app may be going to the background; onResume clears the flag
    	// when any screen of the app comes back.
    	Globals.setPaused(true);
    	
 	   Runnable run = new Runnable() {
 		  @Override
 		public void run() {
 			  Globals.isPaused();
 		}
 	  };
 	  h.postDelayed(run, Constants.ENTERING_BACKGROUND_DELAY);
    }
    
    @Override
    protected void onResume() {
    	super.onResume();

    	Globals.setPaused(false);
    }
    
    private static final float MINIMUM_CONTENT_AREA_WIDTH_DP = 320f;
    
    // The side menu stays open when the content area still fits beside it
    private boolean isWideEnough() {
    	DisplayMetrics metrics = getResources().getDisplayMetrics();
    	float dpWidth = metrics.widthPixels / metrics.density;
    	// Needs room for the 240 dp menu plus a 320 dp content area, 560 dp in all. A 1080 px
    	// screen at density 3 is 360 dp and gets the sliding drawer; a 1600 px screen at density 2
    	// is 800 dp and keeps the menu pinned open.
    	return dpWidth >= MINIMUM_CONTENT_AREA_WIDTH_DP + MENU_WIDTH_DP;
    }
    
    // Hides the soft keyboard when anything other than an EditText is touched
    protected void setupUI(View v) {
    	// With null the walk starts at the drawer root, so one call covers the whole screen; it
    	// then recurses into every child of each view group.
    	View view = v == null ? findViewById(R.id.drawer_layout) : v;
    	
    	if (!(view instanceof EditText)) {
    		view.setOnTouchListener(new View.OnTouchListener() {
    			@Override
    			public boolean onTouch(View v, MotionEvent event) {
    				hideSoftKeyboard();
    				// Returning false leaves the touch unconsumed, so buttons and lists below
    				// still get their clicks after the keyboard is hidden.
    				return false;
    			}
    		});
    	}
    	
    	if (view instanceof ViewGroup) {
    		for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
    			View innerView = ((ViewGroup) view).getChildAt(i);
    			setupUI(innerView);
    		}
    	}
    }
    
    public void hideSoftKeyboard() {
    	InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
    	View focus = getCurrentFocus();
    	// Without a focused view there is no window token to pass and no keyboard to hide.
    	if (focus == null) {
    		return;
    	}
    	inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
	}
    
    /**
     * The frame inside the base layout where subclasses place their own content.
     */
    protected FrameLayout getContentContainer() {
        return (FrameLayout) findViewById(R.id.content_frame);
    }


    
    @Override
    public void onBackPressed() {
    	// The sign-up and password recovery screens go back to sign in. navigateBack then only
    	// finishes them, since neither class appears in the menu tables.
    	if (getClass() == ForgotPasswordActivity.class || getClass() == SignUpActivity.class) {
    		startActivity(SignInActivity.class);
    	}
    	
    	navigateBack();
    }
    
    private void navigateBack() {
    	// Only the first class of each menu row, the row's top screen, opens the dashboard before
    	// closing; deeper screens just finish and reveal the screen beneath. Example: leaving
    	// ProductsActivity opens the dashboard, leaving AddProductActivity does not.
    	if (getClass() != DashboardActivity.class) {
			if (Globals.isFreemium()) {
				for (int i = 0; i < FREEMIUM_MENU_CLASSES.length; i++) {
					if (FREEMIUM_MENU_CLASSES[i][0] == getClass()) {
						startActivity(DashboardActivity.class);
						break;
					}
				}	
			} else {
				for (int i = 0; i < MENU_CLASSES.length; i++) {
					if (MENU_CLASSES[i][0] == getClass()) {
						startActivity(DashboardActivity.class);
						break;
					}
				}	
			}
		}
		finish();
    }
    
    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		// The confirmation link always leads to the dashboard and closes this screen.
		case R.id.confirmation_link:
			startActivity(DashboardActivity.class);
			finish();
			break;
		case R.id.back_button:
		case R.id.menu_back:
			navigateBack();
			break;
		}
    }
    
    /*
     * SIDE MENU DATA*/
    
    private static final float MENU_WIDTH_DP = 240f;

	/**
	 * Converts dp to pixels with the current density, so 240 dp at density 2 gives 480 px.
	 */
	private float getPixelsFromDP(float dpValue) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics()); 
	}
    
    /**
     * Each row is one side menu entry. Its first class is the screen opened on tap, and every
     * class in the row counts as part of that entry for highlighting and for the pinned menu
     * title. Row order must match MENU_CLASSES_TITLES_IDS, ICONS and the side_menu_array string
     * array.
     */
    private static final Class[][] MENU_CLASSES = {
		{DashboardActivity.class},
		{SellActivity.class, CheckoutActivity.class, AddProductToSellActivity.class, SelectVariantActivity.class, SelectMultipleActivity.class},
		{ProductsActivity.class, AddProductActivity.class, SelectProductsToShareActivity.class,ShareProductActivity.class, ShareProductPreviewActivity.class},
		{ReportActivity.class, ReportSetupActivity.class, ReportListActivity.class, ReportSalesDetailsActivity.class, ReportOfflineDetailsActivity.class},
		{CustomersActivity.class, AddCustomerActivity.class, CustomerDetailsActivity.class},
		{ProfileActivity.class, PersonalDetailsActivity.class, BusinessDetailsActivity.class, SubscriptionActivity.class, AccountBalanceActivity.class, 
			AccountTransactionActivity.class, ReferralsActivity.class, ReferrallDetailsActivity.class, ServicesActivity.class, SubscriptionActivity.class, 
			SyncContactsActivity.class, SendFeedbackActivity.class},
		{CostAnalysisActivity.class, AddCostAnalysisActivity.class},
		{HelpActivity.class},
	};
    
    /**
     * Same layout as MENU_CLASSES for freemium accounts, without the cost analysis row. It pairs
     * by index with FREEMIUM_MENU_CLASSES_TITLES_IDS, FREEMIUM_ICONS and freemium_side_menu_array.
     */
    private static final Class[][] FREEMIUM_MENU_CLASSES = {
		{DashboardActivity.class},
		{SellActivity.class, CheckoutActivity.class, AddProductToSellActivity.class, SelectVariantActivity.class, SelectMultipleActivity.class},
		{ProductsActivity.class, AddProductActivity.class, SelectProductsToShareActivity.class,ShareProductActivity.class, ShareProductPreviewActivity.class},
		{ReportActivity.class, ReportSetupActivity.class, ReportListActivity.class, ReportSalesDetailsActivity.class, ReportOfflineDetailsActivity.class},
		{CustomersActivity.class, AddCustomerActivity.class, CustomerDetailsActivity.class},
		{ProfileActivity.class, PersonalDetailsActivity.class, BusinessDetailsActivity.class, SubscriptionActivity.class, AccountBalanceActivity.class, 
			AccountTransactionActivity.class, ReferralsActivity.class, ReferrallDetailsActivity.class, ServicesActivity.class, SubscriptionActivity.class, 
			SyncContactsActivity.class, SendFeedbackActivity.class},
		{HelpActivity.class}
	};
    
    /**
     * Title shown above the pinned menu on wide screens, indexed by row of MENU_CLASSES.
     */
    private static final int[] MENU_CLASSES_TITLES_IDS = {
    		R.string.dashboard_title,
    		R.string.sell_title,
    		R.string.products_title,
    		R.string.report_title,
    		R.string.customers_title,
    		R.string.profile_title,
    		R.string.cost_analysis_title,
    		R.string.help_title
    };
    
    private static final int[] FREEMIUM_MENU_CLASSES_TITLES_IDS = {
		R.string.dashboard_title,
		R.string.sell_title,
		R.string.products_title,
		R.string.report_title,
		R.string.customers_title,
		R.string.profile_title,
		R.string.help_title
    };
    
    /**
     * Icons by row. The adapter indexes this array with the list position, so the string array
     * driving the list must not have more entries than this.
     */
    private static final int[] ICONS = {
		R.drawable.sliding_menu_icon_dashboard,
		R.drawable.sliding_menu_icon_sell,
		R.drawable.sliding_menu_icon_products,
		R.drawable.sliding_menu_icon_reports,
		R.drawable.sliding_menu_icon_customer,
		R.drawable.sliding_menu_icon_profile,
		R.drawable.sliding_menu_icon_utilities,
		R.drawable.sliding_menu_icon_help
    };
    
    private static final int[] FREEMIUM_ICONS = {
		R.drawable.sliding_menu_icon_dashboard,
		R.drawable.sliding_menu_icon_sell,
		R.drawable.sliding_menu_icon_products,
		R.drawable.sliding_menu_icon_reports,
		R.drawable.sliding_menu_icon_customer,
		R.drawable.sliding_menu_icon_profile,
		R.drawable.sliding_menu_icon_help
    };
    
    private String[] menuItemsTitles;
    private CustomDrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    
    protected void enableSideMenu(Bundle savedInstanceState) {
        // The string array sets how many rows the list shows. The freemium flag is read here and
        // again for each row in getView, so changing it while the menu is on screen would pair
        // these titles with the other tables.
        menuItemsTitles = getResources().getStringArray(Globals.isFreemium() ? R.array.freemium_side_menu_array : R.array.side_menu_array);
        mDrawerLayout = (CustomDrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
    
    	mDrawerList.setAdapter(new ArrayAdapter<String>(this, R.layout.drawer_list_item, menuItemsTitles) {
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        		View v = convertView;
        		if (v == null) {
        			// Rows are reused when the list recycles them, so every field below is set
        			// again on each call.
        			v = getLayoutInflater().inflate(R.layout.drawer_list_item, null);
        		}
        		
        		ImageView icon = (ImageView) v.findViewById(R.id.icon);
        		// The icon is picked by position from the table that matches the current freemium
        		// flag.
        		icon.setImageResource(Globals.isFreemium() ? FREEMIUM_ICONS[position] : ICONS[position]);
        		
        		TextView label = (TextView) v.findViewById(R.id.label);
        		label.setText(menuItemsTitles[position]);
        		
        		// The state drawable is set first, then replaced by a flat gray color on the row
        		// whose group holds the current screen, marking where the user is. Example: on
        		// CheckoutActivity the Sell row turns gray.
        		v.setBackgroundResource(R.drawable.side_menu_button_states);

        		if (Globals.isFreemium()) {
    				for (Class c : FREEMIUM_MENU_CLASSES[position]) {
    					if (BaseActivity.this.getClass().equals(c)) {
    						v.setBackgroundColor(getResources().getColor(R.color.gray));
    						break;
    					}
    				}
    			} else {
    				for (Class c : MENU_CLASSES[position]) {
    					if (BaseActivity.this.getClass().equals(c)) {
    						v.setBackgroundColor(getResources().getColor(R.color.gray));
    						break;
    					}
    				}
    			}
    			
    			return v;
        	}
        });
    
        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
        
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                R.drawable.ic_drawer,
                R.string.drawer_open,
                R.string.drawer_close) {
        	
            @Override
            public void onDrawerClosed(View view) {
                // Refreshes the options menu state on open and close; onPrepareOptionsMenu returns
                // false, so nothing is shown.
                ActivityCompat.invalidateOptionsMenu(BaseActivity.this);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                ActivityCompat.invalidateOptionsMenu(BaseActivity.this);
            }
        };
        
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        
        findViewById(R.id.menu_icon).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDrawerLayout.openDrawer(Gravity.START);
			}
		});

        // Wide screens pin the drawer. The menu button is hidden, no dimming scrim is drawn,
        // touches reach the content, and the content is padded by the menu width so nothing sits
        // under the menu.
        if (isWideEnough()) {
        	findViewById(R.id.menu_icon).setVisibility(View.INVISIBLE);
        	
        	mDrawerLayout.setScrimColor(getResources().getColor(R.color.transparent));
        	mDrawerLayout.setDrawerViewWithoutIntercepting(findViewById(R.id.left_drawer_container));
        	
        	mDrawerLayout.requestDisallowInterceptTouchEvent(true);
        	mDrawerLayout.setDrawerShadow(R.drawable.shadow_wide, Gravity.START);
        	
        	RelativeLayout contentRoot = (RelativeLayout) mDrawerLayout.findViewById(R.id.content_root);
        	contentRoot.setPadding((int) getPixelsFromDP(MENU_WIDTH_DP), 0, 0, 0);

        	// Finds the menu row that lists the current class and shows that row's title above the
        	// pinned menu.
        	if (Globals.isFreemium()) {
        		for (int i = 0; i < FREEMIUM_MENU_CLASSES.length; i++) {
        			for (Class c : FREEMIUM_MENU_CLASSES[i]) {
        				if (getClass() == c) {
        					((TextView) findViewById(R.id.left_drawer_top_bar_label)).setText(FREEMIUM_MENU_CLASSES_TITLES_IDS[i]);
        					break;
        				}
        			}	
        		}
        	} else {
        		for (int i = 0; i < MENU_CLASSES.length; i++) {
        			for (Class c : MENU_CLASSES[i]) {
        				if (getClass() == c) {
        					((TextView) findViewById(R.id.left_drawer_top_bar_label)).setText(MENU_CLASSES_TITLES_IDS[i]);
        					break;
        				}
        			}	
        		}
        	}
        	
        	// Locked open keeps swipes from closing the pinned menu. Narrow screens instead unlock
        	// it for swipe and button, and hide the pinned title bar.
        	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
        	mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        	
        	findViewById(R.id.left_drawer_top_bar).setVisibility(View.GONE);
        }
    }
    
    /**
     * Swaps the menu button for a back arrow whose click goes through onClick to navigateBack.
     */
    protected void showMenuBack() {
		findViewById(R.id.menu_icon).setVisibility(View.GONE);
		findViewById(R.id.menu_back).setVisibility(View.VISIBLE);
		findViewById(R.id.menu_back).setOnClickListener(this);
    }
    
    protected void toggleTopBarVisibility() {
    	View v = findViewById(R.id.top_bar);
    	// Each call flips the top bar between shown and gone.
    	v.setVisibility(v.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
    
    protected void showFullBar() {
    	findViewById(R.id.full_bar).setVisibility(View.VISIBLE);
    }
    
    protected void hideTopBar() {
    	findViewById(R.id.top_bar).setVisibility(View.GONE);
    }
    
    protected void createBottomBar(BottomBarButtonDAO[] buttondaos) {
    	LinearLayout layout = (LinearLayout) findViewById(R.id.bottom_bar);
    	// Old buttons are removed first, so calling again replaces the bar instead of adding to
    	// it.
    	layout.removeAllViews();
    	
    	// The weight sum is at least 2, so a lone button fills half the bar; with three buttons
    	// the sum is 3 and each takes a third.
    	layout.setWeightSum(Math.max(2, buttondaos.length));
    	
    	for (int i = 0; i < buttondaos.length; i++) {
    		getLayoutInflater().inflate(R.layout.bottom_bar_button, layout, true);
    		
			// findViewById returns the first view with the layout's id. Earlier buttons already
			// had their ids replaced, so this finds the one just inflated; DAO ids must therefore
			// differ from R.id.button.
			TextView tv = (TextView) layout.findViewById(R.id.button);
			tv.setText(buttondaos[i].label);
			tv.setId(buttondaos[i].id);
			tv.setCompoundDrawablesWithIntrinsicBounds(0, buttondaos[i].iconId, 0, 0);
			tv.setOnClickListener(buttondaos[i].onClickListener);
    	}
    	
    	// A single button gets a blank filler beside it that takes the other half of the weight
    	// sum.
    	if (buttondaos.length == 1) {
    		getLayoutInflater().inflate(R.layout.bottom_bar_button, layout, true);

    		TextView tv = (TextView) layout.findViewById(R.id.button);
			tv.setText("");
			tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    	}
    	
    	layout.setVisibility(View.VISIBLE);
    }
    
    private void hideBottomBar() {
    	findViewById(R.id.bottom_bar).setVisibility(View.GONE);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Returning false keeps any options menu from being shown; the side menu is opened from
    	// the menu icon instead.
    	return false;
    }
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	return false;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch(item.getItemId()) {
        default:
        	return super.onOptionsItemSelected(item);
        }
    }
    
    protected void setupDateField(int containerId, Calendar date) {
    	// The two-argument form always fills the field, using today's date when date is null.
    	setupDateField(containerId, date, true);
    }
    
    protected void setupDateField(final int containerId, Calendar date, final boolean mandatory) {
    	final View main = findViewById(containerId);
    	
    	// A null date falls back to now, so the picker opens on today.
    	Calendar myCalendar = null;
		if (date != null) {
			myCalendar = date;
		} else {
			myCalendar = Calendar.getInstance();
		}
		
		int year = myCalendar.get(Calendar.YEAR);
		int month = myCalendar.get(Calendar.MONTH);
		// The field stays empty only when it is optional and no date was given. Otherwise it shows
		// the formatted date, which is today's date for a null mandatory date.
		int day = myCalendar.get(Calendar.DAY_OF_MONTH);
		
		((TextView) main.findViewById(R.id.edittext)).setText(mandatory || date != null ? getStringFromDate(myCalendar) : "");
		
		// The picker opens on the year, month and day captured here, so after a pick the field is
		// set up again to capture the new values.
		main.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		final DatePickerDialog.OnDateSetListener dateListener = new OnDateSetListener() {
        	        @Override 
        	        public void onDateSet(DatePicker view, int year, int monthOfYear,
        	                int dayOfMonth) {
        	            
        	            // Starts from now and overwrites only year, month and day, so the time of
        	            // day is the moment of picking.
        	            Calendar date = Calendar.getInstance();
        	            date.set(Calendar.YEAR, year);
        	            date.set(Calendar.MONTH, monthOfYear);
        	            date.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        	            
        	            ((TextView) main.findViewById(R.id.edittext)).setText(getStringFromDate(date));
        	            
        	            // Re-running setup with the chosen date replaces this click listener, so
        	            // the next tap opens on that date, for example 5 March instead of the
        	            // first day shown. The field also becomes mandatory from then on, so it is
        	            // not blanked again.
        	            setupDateField(containerId, date);
        	       }
        		};
        		
        		new DatePickerDialog(BaseActivity.this, dateListener, year,month, day).show();
        	}
        });
    }
    
    protected String getTimeDateStringFromDate(Calendar date) {
    	if (date == null) {
    		date = Calendar.getInstance();
    	}
    	
    	// A null date formats the current moment.
    	return DateFormat.format(Constants.TIME_DATE_FORMAT, date).toString();
    }
    
    protected static String getStringFromDate(Calendar date) {
    	if (date == null) {
    		date = Calendar.getInstance();
    	}
    	
    	return DateFormat.format(Constants.DATE_FORMAT, date).toString();
    }
    
    protected static String getStringFromDateMonthDay(Date date) {
        if (date == null) {
            date = new Date();
        }
        
        return DateFormat.format(Constants.MONTH_DAY_FORMAT, date).toString();
    }
    protected static String getStringFromDateHour(Date date) {
        if (date == null) {
            date = new Date();
        }
        
        return DateFormat.format(Constants.HOUR_TIME_FORMAT, date).toString();
    }
    
    protected static String getStringFromDate(Date date) {
    	if (date == null) {
    		date = new Date();
    	}
    	
    	return DateFormat.format(Constants.DATE_FORMAT, date).toString();
    }
    
    protected static int getDayFromDate(Date date) {
    	if (date == null) {
    		date = new Date();
    	}
    	
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	
    	return c.get(Calendar.DAY_OF_MONTH);
    }
    
    protected static int getMonthFromDate(Date date) {
    	if (date == null) {
    		date = new Date();
    	}
    	
    	Calendar c = Calendar.getInstance();
    	c.setTime(date);
    	
    	return c.get(Calendar.MONTH);
    }

    protected static String getServerStringFromDate(Date date) {
    	// Locale.UK fixes the digits and names used in server strings, whatever the device
    	// language.
    	return new SimpleDateFormat(Constants.DATABASE_TIME_FORMAT, Locale.UK).format(date);
    }
    
    protected static String getDashboardStringFromDate(Date date) {
    	return new SimpleDateFormat(Constants.DASHBOARD_TIME_FORMAT, Locale.UK).format(date);
    }

    /**
     * Throws when the string does not match the server format; checkCurrentSubscription relies on
     * that to fall back to asking the server.
     */
    protected static Date getDateFromServerString(String dateString) throws Exception {
    	java.text.DateFormat formatter = new SimpleDateFormat(Constants.DATABASE_TIME_FORMAT, Locale.UK);
		return formatter.parse(dateString);
    }
    
    protected Date getDateFromString(String dateString) throws Exception {
    	java.text.DateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.UK);
    	
		return formatter.parse(dateString);
    }
    
    /**
     * An empty field gives null, which is how an optional date from setupDateField reads when no
     * date was picked. Any other text must match Constants.DATE_FORMAT or this throws.
     */
    protected Date getDateFromDateInput(int containerId) throws Exception {
    	String text = ((TextView)findViewById(containerId).findViewById(R.id.edittext)).getText().toString();
		
    	return text.length() == 0 ? null : getDateFromString(text);
    }
    
    /**
     * Keeps the text on one line and cuts it with an ellipsis at the end instead of scrolling.
     */
    protected void setEllipsize(View root, int editTextId) {
    	TextView tv = (TextView) root.findViewById(editTextId);
    	tv.setEllipsize(TextUtils.TruncateAt.END);
    	tv.setHorizontallyScrolling(false);
    	tv.setSingleLine();
    }
    
    protected void showConfirmation(int messageId, final boolean loginLink, boolean showCongratulationsText) {
    	new MessageDialog(this, showCongratulationsText ? getString(R.string.congratulations) : null, getString(messageId)) {					
			@Override
			public void accept() {
				if (loginLink) {
					startActivity(SignInActivity.class);
				} else {
					startActivity(DashboardActivity.class);
				}
			}
			
			@Override
			public void reject() {
				// Dismissing the dialog takes the same path as accepting it.
				accept();
			};
		};
    }
    
    /**
     * Forwards side menu row taps to selectItem.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectItem(position);
        }
    }

    private void selectItem(int position) {
        // On narrow screens the drawer closes before the new screen starts, while pinned menus
        // stay open. The current screen is not finished.
        mDrawerList.setItemChecked(position, true);
        
        if (!isWideEnough()) {
        	mDrawerLayout.closeDrawer(Gravity.START);
        }
        
        // Always opens the first screen of the tapped row.
        startActivity(Globals.isFreemium() ? FREEMIUM_MENU_CLASSES[position][0] : MENU_CLASSES[position][0]);
    }
    
    @Override
    public void setTitle(CharSequence title) {
    	setTitle(title, true);
    }

    public void setTitle(CharSequence title, boolean save) {
    	// Shows the title in the base layout's top bar label instead of the window title.
    	TextView tv = (TextView) findViewById(R.id.top_bar_label);
    	tv.setText(title);
    }
    
    
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // The toggle exists only after enableSideMenu has run, hence the null checks here and in
        // onConfigurationChanged.
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {

        mDrawerToggle.syncState();
        }
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
        // Pass any configuration change to the drawer toggls
        mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }
    
    protected void showWait() {
    	showWait(false);
    }
    
    protected void showWait(boolean showText) {
    	// While waiting, the drawer is locked in its current form, pinned open on wide screens and
    	// shut on narrow ones, so the menu cannot be used to leave mid-task.
    	if (mDrawerLayout != null) {
    		if (isWideEnough()) {
    			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
    		} else {
    			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    		}
    	}
    	
    	findViewById(R.id.wait).setVisibility(View.VISIBLE);
    	// showText picks between the progress bar and a progress text; only one of the two is
    	// visible.
    	findViewById(R.id.progressBar).setVisibility(showText ? View.GONE : View.VISIBLE);
    	findViewById(R.id.progressText).setVisibility(showText ? View.VISIBLE : View.GONE);
    	// Removing before posting keeps repeated calls from running more than one progress loop at
    	// a time.
    	h.removeCallbacks(updateProgress);
    	h.post(updateProgress);
    }
    
    Toast toast;
    
    protected void showToast(String message) {
    	View layout = getLayoutInflater().inflate(R.layout.toast_layout, null);

    	// One Toast is kept and reused, so a new message replaces the view of the earlier one.
    	if (toast == null) {
    		toast = new Toast(this);
    	}

		// Placed at the bottom, 150 pixels up.
		toast.setGravity(Gravity.BOTTOM, 0, 150);
		toast.setDuration(Toast.LENGTH_SHORT);

		((TextView) layout.findViewById(R.id.button)).setText(message);

		toast.setView(layout);

		toast.show();
    }
    
    /*
     * INPUTS START */
    
    public String checkInputFieldIfNotEmpty(int editTextId, int fieldNameStringId, int minChars, int maxChars, int type) throws Exception{
		// An empty field is returned as "" without checks, so optional fields skip the length and
		// type rules. Any text is checked as in checkInputField.
		EditText et = (EditText) findViewById(editTextId);
		String s = et.getText().toString();
		
		if (s.length() > 0) {
			s = checkInputValue(s, fieldNameStringId, minChars, maxChars, type);
		}
		
		return s;
	}
    
    public String checkInputField(int editTextId, int fieldNameStringId, int minChars, int maxChars, int type) throws Exception{
		EditText et = (EditText) findViewById(editTextId);
		String s = et.getText().toString();
		
		return checkInputValue(s, fieldNameStringId, minChars, maxChars, type);
	}
    
    public String checkInputField(EditText et, String fieldNameString, int minChars, int maxChars, int type) throws Exception{
		String s = et.getText().toString();
		
		return checkInputValue(s, fieldNameString, minChars, maxChars, type);
	}
    
    public String checkInputValue(String s, int fieldNameStringId, int minChars, int maxChars, int type) throws Exception{
    	// A zero string id means no field name is looked up.
    	return checkInputValue(s, fieldNameStringId == 0 ? null : getString(fieldNameStringId), minChars, maxChars, type);
    }
    
    /**
     * Checks run in order, length first and then the rule for type, and the first failure throws.
     * Each message gets the field name as a prefix: a 2-letter input with minChars 3 for field
     * "Name" throws "Name: " plus the too-short text. Empty input below minChars gets the required
     * message instead. Types with no case here, such as password and text, get only the length
     * checks, and the returned string may be rewritten.
     */
    public String checkInputValue(String s, String fieldNameString, int minChars, int maxChars, int type) throws Exception{
    	try {
	    	if (s.length() < minChars) {
	    		if (s.length() == 0) {
					throw new Exception(getString(R.string.this_field_is_required));
	    		} else {
					throw new Exception(getString(R.string.too_short));
	    		}
			}
			
			if (s.length() > maxChars) {
				throw new Exception(getString(R.string.too_long));
			}
			
			switch (type) {
			case TYPE_INPUT_EMAIL:
				if (!isEmailCorrect(s)) {
					throw new Exception(getString(R.string.wrong_email_format));
				}
				break;
			case TYPE_INPUT_POSITIVE_NUMBER:
				int value;
			
				try {
					value = Integer.parseInt(s);
				} catch (Exception e) {
					throw new Exception(getString(R.string.invalid_nan_exception));
				}
				if (value <= 0) {
					throw new Exception(getString(R.string.invalid_nan_exception));
				}
				
				// Example: "007" passes and comes back as "7".
				s = value + "";
				break;
			case TYPE_INPUT_PRICE:
				double priceValue;
				
				try {
					priceValue = Utils.parseAmount(s);
				} catch (Exception e) {
					throw new Exception(getString(R.string.invalid_nan_exception));
				}
				
				// The returned text is the amount rewritten by Utils.formatAmount, not what the
				// user typed.
				s = Utils.formatAmount(priceValue);
				break;
	    	case TYPE_INPUT_DIGIT_STRING:
				for (int j = 0; j < s.length(); j++) {
					char c = s.charAt(j);
					if (!Character.isDigit(c)) {
						throw new Exception(getString(R.string.invalid_number_exception));
					}
				}
				break;
				
			case TYPE_INPUT_ALPHANUMERIC:
				for (int j = 0; j < s.length(); j++) {
					char c = s.charAt(j);
					if (!Character.isLetterOrDigit(c)) {
						throw new Exception(getString(R.string.only_alphanumeric_characters_are_supported));
					}
				}
				break;
			case TYPE_INPUT_PHONE:
				// Phone format is checked only for fields with a minimum length; with minChars 0,
				// any text within maxChars is accepted.
				if (minChars > 0 && !Patterns.PHONE.matcher(s).matches()) {
					throw new Exception(getString(R.string.invalid_phone_number_format));
				}
				break;
	    	case TYPE_INPUT_DECIMAL:
					try {
						Utils.parseAmount(s);
					} catch (Exception e) {
						throw new Exception(getString(R.string.invalid_nan_exception));
					}
					
					break;
				
	    	case TYPE_INPUT_DECIMAL_OR_PERCENT:
	    		// One trailing percent sign is dropped before parsing, so "12.5%" and "12.5" both
	    		// pass; the text as typed is what gets returned.
	    		String local = new String(s);
	    		if (local.endsWith("%")) {
	    			local = local.substring(0, local.length()-1);
	    		}
	    		
				try {
					Utils.parseAmount(local);
				} catch (Exception e) {
					throw new Exception(getString(R.string.invalid_nan_exception));
				}
				
				break;
	    	case TYPE_INPUT_PERCENT:
				double perc;
				
				try {
					perc = Utils.parseAmount(s);
				} catch (Exception e) {
					throw new Exception(getString(R.string.invalid_nan_exception));
				}
				
				// Example: 100 passes, while 100.5 and -1 fail.
				if (perc < 0 || perc > 100) {
					throw new Exception(getString(R.string.please_enter_value_between_0_and_100));
				}
				
				break;
			}
		} catch (Exception e) {
			// Wraps every failure, including the ones thrown above, so callers can show one
			// message that names the field.
			throw new Exception(fieldNameString + ": " + e.getMessage());
		}
		
		return s;
	}
    
    protected void setEditTextAsAlphanumeric(int fieldId) {
    	InputFilter filter = new InputFilter() { 
    	    @Override
    		public CharSequence filter(CharSequence source, int start, int end, 
    	         Spanned dest, int dstart, int dend) { 
    	        // If any character of the inserted chunk is not a letter or digit, the whole chunk
    	        // is dropped, so pasting "ab-c" inserts nothing. Returning null keeps the input as
    	        // typed.
    	        for (int i = start; i < end; i++) {
	    	        if (!Character.isLetterOrDigit(source.charAt(i))) {
    	        		return "";
	    	        }
    	        }
    	        
    	        return null;
    	    } 
   	    }; 
    	    
   	    ((EditText) findViewById(fieldId)).setFilters(new InputFilter[] { filter }); 
    }
    
    /**
     * Hides the typed characters as a password.
     */
    protected void setEditTextAsPassword(int fieldId) {
    	((EditText) findViewById(fieldId)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }
    
    /*
     * INPUTS VALIDATION */
    
    protected static final int TYPE_INPUT_PRICE = 0;
	/**
	 * Type codes passed as checkInputValue's type argument.
	 */
	protected static final int TYPE_INPUT_EMAIL = 1;
	protected static final int TYPE_INPUT_PASSWORD = 2;
	protected static final int TYPE_INPUT_TEXT = 3;
	protected static final int TYPE_INPUT_POSITIVE_NUMBER = 4;
	protected static final int TYPE_INPUT_ALPHANUMERIC = 5;
	protected static final int TYPE_INPUT_PHONE = 6;
	protected static final int TYPE_INPUT_DECIMAL = 7;
	protected static final int TYPE_INPUT_DECIMAL_OR_PERCENT = 8;
	protected static final int TYPE_INPUT_PERCENT = 9;
    protected static final int TYPE_INPUT_DIGIT_STRING = 10;
    
    protected static final int DEFAULT_INPUT_LENGTH = 64;
    protected static final int LONG_INPUT_LENGTH = 160;
    
    public boolean isNameCorrect(String name) {
		// Needs at least three characters.
		return name != null && name.length() > 2;
	}

	public boolean isPasswordCorrect(String password) {
		// Needs at least five characters.
		return password != null && password.length() > 4;
	}
	
	public boolean isEmailCorrect(String email) {
		return email == null ? false : Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}
	
	/*
	 * MESSAGE BOX */
	
	Runnable updateProgress = new Runnable() {
		
		// Advances the wait overlay's progress bar one step per tick.
		@Override
		public void run() {
			// The progress bar may be missing once the layout is gone; the loop then stops.
			ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);
			if (pb == null) {
				return;
			}
			
	    	// progressValue grows by one per tick and is not reset here, so the bar keeps counting
	    	// from where the last wait left it.
	    	pb.setProgress(progressValue++);
	    	
	    	// The runnable reposts itself every 100 ms only while the wait and its bar are visible
	    	// and the screen is not closing. With showWait(true) the bar is hidden, so it runs once
	    	// and stops; hideWait() or finishing stops it too.
	    	if (pb.getVisibility() == View.VISIBLE && findViewById(R.id.wait).getVisibility() == View.VISIBLE
	    			&& !isFinishing()) {
	    		h.postDelayed(updateProgress, 100);
	    	}
		}
	};
	
	int progressValue;
	
	public void hideWait() {
    	findViewById(R.id.wait).setVisibility(View.GONE);
    	
		// On narrow screens the drawer is unlocked again. Wide screens keep the lock from
		// showWait, which is already locked open.
		if (mDrawerLayout != null && !isWideEnough()) {
			mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
			System.out.println("LOCK_MODE_UNLOCKED");
		}
	}
	
	public void showMessage(int title, int messageId) {
		showMessage(getString(title), getString(messageId));
	}
	
	public void showMessage(final String title, final String message) {
		// Posting to the handler lets callers use this from callback threads, and the finishing
		// check avoids opening a dialog on a closing screen.
		h.post(new Runnable() {
			@Override
			public void run() {			
				if (!isFinishing()) {
					new MessageDialog(BaseActivity.this, title, message) {};
				}
			}
		});
	}
	
	public void showErrorMessage(String message) {
		showMessage(getString(R.string.error_title), message);
	}
	
	public void showErrorMessage(int messageId) {
		showMessage(R.string.error_title, messageId);
	}
	
	/**
	 * Opens the given screen without extras; the current one stays unless the caller finishes it.
	 */
	protected void startActivity(Class activityClass) {
		Intent i = new Intent(this, activityClass);
		startActivity(i);
	}
	
	//START OF FIX BUTTONS
	protected void fixButton(View view, int textSize, int weight, int leftMargin, int rightMargin) {
		((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
		// A negative value leaves that setting as it was. The view must be a TextView inside a
		// LinearLayout, and the text size is in dp.
		if (weight >= 0)
			params.weight = weight;
		if (leftMargin >= 0)
			params.leftMargin = leftMargin;
		if (rightMargin >= 0)
			params.rightMargin = rightMargin;
		view.setLayoutParams(params);
	}
	//END OF FIX BUTTONS
	
	/*
	 * SYNCHRONIZE */
	
	protected void synchronize() {
		// By default, a successful sync or a choice to go offline closes the screen.
		synchronize(true);
	}
	
	protected void synchronize(final boolean shouldFinish) {
		// Shows the text form of the wait, without the animated bar.
		showWait(true);
		
		Globals.getDataUpdater().sync(new CommandListener<Object>() {
			@Override
			public void onError(final String message, final Object extra) {
				h.post(new Runnable() {
					
					@Override
					public void run() {
						if (!isFinishing()) {
							// The extra is expected to be a pair of error code and object id.
							// Anything else becomes (0, 0), which hides the edit button.
							Pair<Integer, Integer> pair = extra instanceof Pair<?, ?> ? (Pair<Integer, Integer>) extra : new Pair<Integer, Integer>(0, 0);
							final int errorCode = pair.first;
							final int objectId = pair.second;
							
							// The dashboard counts as demo mode when the sync is meant to finish
							// the screen: it always offers continue offline and shows a notice
							// instead of closing.
							final boolean isDemoMode = shouldFinish && BaseActivity.this instanceof DashboardActivity;
							
							hideWait();
							
					    	// The buttons are retry, an offline choice worded by the current
					    	// online state, and edit only when the failing object is known.
					    	new MessageDialog(BaseActivity.this, message, R.string.retry, isDemoMode ? R.string.continue_offline : (Globals.isOnline() ? R.string.go_offline : R.string.continue_offline) , objectId != 0 ? R.string.edit : 0, 0) {

								@Override
								public void button(int resId) {
									switch (resId) {
									case R.string.retry:
										// Retry starts the whole sync again with the same
										// finishing rule.
										synchronize(shouldFinish);
										break;
									case R.string.go_offline:
									case R.string.continue_offline:
									case R.string.exit:
										setOnline(false);
										if (isDemoMode) {
											showErrorMessage(R.string.you_are_in_demo_mode);
										} else if (shouldFinish) {
											finish();
										}
										break;
									case R.string.edit:
										// The error code picks the editor: product details,
										// customer details, or the sell screen with the failed
										// sale loaded by Utils.prepareEditedSale.
										switch (errorCode) {
										case DataUpdater.ERROR_CREATING_PRODUCT:
										case DataUpdater.ERROR_UPDATING_PRODUCT:
										case DataUpdater.ERROR_DELETING_PRODUCT:
											Intent intent = new Intent(BaseActivity.this, ProductDetailsActivity.class);
											intent.putExtra(ProductDetailsActivity.PRODUCT_ID, objectId);
											startActivity(intent);
											break;
										case DataUpdater.ERROR_CREATING_CUSTOMER:
										case DataUpdater.ERROR_UPDATING_CUSTOMER:
										case DataUpdater.ERROR_DELETING_CUSTOMER:
											intent = new Intent(BaseActivity.this, CustomerDetailsActivity.class);
											intent.putExtra(CustomersActivity.CUSTOMER_ID, objectId);
											startActivity(intent);
											break;
										case DataUpdater.ERROR_CREATING_SALE:
											Utils.prepareEditedSale(objectId);
											startActivity(SellActivity.class);
											break;
										}
										break;
									}
								}						    		
					    	};
						}
					}
				});
			}
			
			@Override
			public void onSuccess(Object object) {
				// The online flag and last sync time are stored before the post, so they are
				// recorded even if the screen is finishing.
				setOnline(true);
				Globals.setLastSyncDate(getServerStringFromDate(new Date()));
				h.post(new Runnable() {
					
					@Override
					public void run() {
						hideWait();
						if (!isFinishing()) {
							new MessageDialog(BaseActivity.this, getString(R.string.sync_successful), R.string.ok, 0, 0, 0) {
								
								@Override
								public void button(int resId) {
									// The dashboard stays open after a sync; other screens close
									// when shouldFinish is set.
									if (shouldFinish && !(BaseActivity.this instanceof DashboardActivity)) {
										finish();
									}
								}
							};
						}
					}
				});
			}
			
			@Override
			public void cancelled() {
				h.post(new Runnable() {
					
					@Override
					public void run() {
						// A cancelled sync only removes the wait overlay.
						hideWait();
					}
				});
			}
		});
	}
	
	/**
	 * Tells the user the work was kept offline. After OK, a nonzero messageId leads to a second
	 * dialog offering to synchronize.
	 */
	protected void noInternetConnectionMessage(final int messageId, final boolean shouldFinish) {
		if (!isFinishing()) {
	    	h.post(new Runnable() {
				
				@Override
				public void run() {
					hideWait();
					
			    	new MessageDialog(BaseActivity.this, getString(R.string.no_internet_connection_working_offline), R.string.ok, 0, 0, 0) {								
						@Override
						public void button(int resId) {
							if (messageId != 0) {
								cachedWhileOfflineMessage(messageId, shouldFinish);
							}
						}
			    	};
				}
			});
		}
    }
	
	protected void cachedWhileOfflineMessage(int messageId) {
		// By default, continuing offline closes the screen.
		cachedWhileOfflineMessage(messageId, true);
	}
	
	protected void cachedWhileOfflineMessage(final int messageId, final boolean shouldFinish) {
		if (!isFinishing()) {
	    	h.post(new Runnable() {
				
				@Override
				public void run() {
			    	// Synchronize runs a sync with the same finishing rule; continue offline
			    	// closes the screen only when shouldFinish is set.
			    	new MessageDialog(BaseActivity.this, getString(messageId), R.string.synchronize, R.string.continue_offline, 0, 0) {								
						@Override
						public void button(int resId) {
							switch (resId) {
							case R.string.synchronize:
								synchronize(shouldFinish);
								break;
							case R.string.continue_offline:
								if (shouldFinish) {
									finish();
								}
								break;
							}
						}
			    	};
				}
			});
		}
    }
	
	protected CommandListener<Object> getCommandListener(int messageId) {
		// By default, a successful command closes the screen.
		return getCommandListener(messageId, true);
	}
	
	/**
	 * Listener for commands that save data. Any error is treated as a lost connection and the
	 * offline dialogs are shown, while success flags the dashboard for refresh and then closes the
	 * wait and, if asked, the screen.
	 */
	protected CommandListener<Object> getCommandListener(final int messageId, final boolean shouldFinish) {
		return new CommandListener<Object>() {
			@Override
			public void onError(String message, Object extra) {
				// The flag is set before the dialog, so later commands see the app as offline.
				setOnline(false);
				noInternetConnectionMessage(messageId, shouldFinish);
			}
			
			@Override
			public void onSuccess(Object object) {
				Globals.setRefreshDashboard(true);
				if (!isFinishing()) {
					BaseActivity.this.h.post(new Runnable() {
						
						@Override
						public void run() {
							hideWait();
							if (shouldFinish) {
								finish();
							}
						}
					});
				}
			}
			
			@Override
			public void cancelled() {
				if (!isFinishing()) {
					BaseActivity.this.h.post(new Runnable() {
						
						@Override
						public void run() {
							hideWait();
						}
					});
				}
			}
		};
	}
	
	protected void setOnline(boolean online) {
		Globals.setOnline(online);
	}
	
	protected void checkCurrentSubscription() {
		// Routes to the dashboard, the initial subscription screen or sign in. It loads the
		// merchant first if needed, uses the cached subscription end date when it is still valid,
		// and asks the server otherwise.
		final Merchant merchant = Globals.getMerchant();
		
		if (merchant == null) {
			showWait();
			// Once the merchant loads, or the load is cancelled, the whole check runs again. An
			// error leads, after the dialog, to logout and sign in.
			new GetMerchantsCommand(this, h, new CommandListener<Object>() {
					@Override
					public void onError(final String message, Object extra) {
						hideWait();
						new MessageDialog(BaseActivity.this, message) {
							@Override
							public void accept() {
								Globals.logout();
								startActivity(SignInActivity.class);
								finish();
							}
						};
					}
					
					@Override
					public void onSuccess(Object object) {
						hideWait();
						checkCurrentSubscription();
					}
					
					@Override
					public void cancelled() {
						hideWait();
						checkCurrentSubscription();
					}
				}
			).execute();
		} else {
			String endDate = Globals.getSettings().getCurrentSubscriptionEndDate();
			if (endDate != null) {
				try {
					// The cached value is either the word Freemium or an end date in server
					// format.
					if (endDate.equals("Freemium")) {
						Globals.setFreemium(true);
						startActivity(DashboardActivity.class);
						
						return;
					} else {						
						Date date = getDateFromServerString(endDate);
						Date now = new Date();
						
						// An end date not yet passed counts as active: an end date of tomorrow
						// opens the dashboard with no request. A past or unreadable date falls
						// through to the server check.
						if (now.compareTo(date) <= 0) {
							Globals.setFreemium(false);
							startActivity(DashboardActivity.class);
							
							return;
						}
					}
				} catch (Exception e) {
					// A parse failure is logged and treated like a missing date.
					e.printStackTrace();
				}
			}
			
			showWait();
			new GetSubscriptionsCurrentCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>() {
					@Override
					public void onError(final String message, Object extra) {
						hideWait();
						new MessageDialog(BaseActivity.this, message) {
							@Override
							public void accept() {
								Globals.logout();
								startActivity(SignInActivity.class);
								finish();
							}
						};
					}
					
					@Override
					public void onSuccess(Object object) {
						hideWait();
						Subscription s = (Subscription) object;
						// A package id of 0 means no subscription was chosen. The initial
						// subscription screen opens unless it is already the current screen, which
						// then stays open.
						if (s.getSubscriptionPackageId() == 0) {
							if (BaseActivity.this instanceof InitialSubscriptionActivity) {
								return;
							}
							
							startActivity(InitialSubscriptionActivity.class);
						} else {
							// The cached end date is updated so the next check can skip the
							// request; freemium accounts store the word Freemium instead of a
							// date.
							if (s.getSubscriptionPackageName().equals("Freemium")) {
								Globals.getSettings().setCurrentSubscriptionEndDate("Freemium");
								Globals.setFreemium(true);
							} else {
								Globals.getSettings().setCurrentSubscriptionEndDate(s.getCurrentSubscriptionEndDate());
								Globals.setFreemium(false);
							}
							
							startActivity(DashboardActivity.class);
						}
						
						// This screen closes after routing to the dashboard or the subscription
						// screen.
						finish();
					}
					
					@Override
					public void cancelled() {
						// A cancelled request restarts the check from the top.
						checkCurrentSubscription();
					}
				}
			).execute();
		}
	}
}
