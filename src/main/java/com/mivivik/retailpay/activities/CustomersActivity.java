/*
 * Lists customers that match the current search in a numbered table showing name, last-transaction
 * date and last total, and opens the details screen when a row is tapped. The adapter holds no
 * rows of its own: each getCount and getItem asks Globals for the count or the ids for mSearch,
 * and the customer and last order are loaded from local storage as each row is drawn. doSearch
 * refreshes the list only when the search text changes, so mSearch is set to null to force a
 * reload. onResume does that when another screen has set the refresh flag. Adding a customer is
 * refused for freemium accounts at 30 customers.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.CustomerOrder;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class CustomersActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Intent extra key that CustomerDetailsActivity reads to find the customer.
	 */
	protected static final String CUSTOMER_ID = "customer_id";
	private ListView mLv;
	private TextView mNoCustomersFoundText;
	private RelativeLayout mTableContainer;
	/**
	 * Search text the adapter filters by. Setting it to null makes the next doSearch call always
	 * refresh.
	 */
	private String mSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	enableSideMenu(savedInstanceState);
        
        setTitle(R.string.customers_title);
        
        createBottomBar(new BottomBarButtonDAO[] {  
        		new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
        		new BottomBarButtonDAO(R.id.add_button, getString(R.string.add), R.drawable.icon_add_new, this)
        		});
        
        
    	// Get Head + tableContainer views
        View v = getLayoutInflater().inflate(R.layout.customers_content, null);

		// Column widths match the weights given to the cells in newCell calls below.
		FieldProportions fp = new FieldProportions(new double[]{0.15, 0.35, 0.25, 0.25});
    	Vector<RowData> rd = new Vector<RowData>();
    	// Only the header comes from CustomTable, with an empty row set. The rows come from the
    	// ListView found below.
    	RowData titleData = new RowData(new FieldLabels(new int[]{
				R.string.no, 
				R.string.name, 
				R.string.date,
				R.string.last_trans }, 
				
				this), fp);
    	
    	mTableContainer = (RelativeLayout)v.findViewById(R.id.tableContainer);
    	mTableContainer.addView( new CustomTable(this).getView(titleData, rd) );

    	getContentContainer().addView(v);
    	
    	// Looked up through the activity, which only works after v was added to the content
    	// container above.
    	mLv = (ListView)findViewById(R.id.rows);
    	mNoCustomersFoundText = (TextView)findViewById(R.id.noCustomersFound);
    	mLv.setAdapter(new BaseAdapter() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Customer c = (Customer)getItem(position);
				if( c!=null ) {
					// Inflates a new row when there is none to recycle or the recycled view is a
					// RelativeLayout. Otherwise the recycled row is cleared and refilled.
					if( convertView==null || convertView instanceof RelativeLayout ) {
						convertView = getLayoutInflater().inflate(R.layout.table_row, null);				
					}
					String date = getString(R.string.no_transaction_yet);
					double total = 0;
					// Without a last transaction, the row shows the no-transaction text and a
					// total of 0.
					if( c.getLastTransactionId() > 0 ) {
						CustomerOrder order = (CustomerOrder)CustomerOrder.sql().load(c.getLastTransactionId());
						date = order.getDatePurchased();
						total = order.getOrderTotal();
					}
					LinearLayout ll = (LinearLayout)convertView;
					ll.removeAllViews();
					// Numbering is 1-based, so position 0 shows 1.
					ll.addView( newCell( Integer.toString(position+1), 0.15f) );
					ll.addView( newCell( Utils.makeFullName(c.getContactFirstName(), c.getContactLastName()), 0.35f) );
					ll.addView( newCell( date, 0.25f) );
					ll.addView( newCell( Utils.formatNairaAmountNoException(total), 0.25f) );
					// Copied to a final local so the click listener opens this row's customer.
					final int customerId = c.getCustomerId ();
					ll.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent( CustomersActivity.this, CustomerDetailsActivity.class );
							intent.putExtra(CUSTOMER_ID, customerId);
							startActivity(intent);
						}
					});
				} else {
					// A null item, meaning the position is past the id list, is drawn as a loading
					// placeholder.
					convertView = getLayoutInflater().inflate(R.layout.item_being_loaded, null);
				}
				return convertView;
			}
			
			private TextView newCell( String value, float weight ) {
				TextView tv = (TextView)getLayoutInflater().inflate(R.layout.cell, null);
				tv.setText(value);
				tv.setLayoutParams( new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, weight) );
				return tv;
			}
			
			@Override
			public long getItemId(int position) {
				// Every item reports id 0.
				return 0;
			}
			
			@Override
			public Object getItem(int position) {
				// Re-reads the id list for the current search on every call. A position at or
				// beyond its size returns null.
				List<Integer> cids = Globals.getCustomerIds( mSearch );
				if( cids!=null && position<cids.size() ) {
					return Utils.loadCustomer( cids.get(position) ) ;
				} 
				return null;
			}
			
			@Override
			public int getCount() {
				return Globals.getCustomerCount( mSearch );
			}
		});
    	
		v.findViewById(R.id.magGlassButton).setOnClickListener(this);
		v.findViewById(R.id.xButton).setOnClickListener(this);
		((EditText)v.findViewById(R.id.searchEditText)).setOnEditorActionListener(new TextView.OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				if( actionId==EditorInfo.IME_ACTION_SEARCH ) {
					hideSoftKeyboard();
					String searchString = ((EditText)findViewById(R.id.searchEditText)).getText().toString();
					doSearch(searchString);
				}
				// Returns false, so the editor action is not marked as consumed.
				return false;
			}
		});		
		
		// Because "".equals(null) is false, the doSearch call below always refreshes.
		mSearch = null; // to make search different
		doSearch("");
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
		// The flag is consumed here, so the list reloads once per request, with the search box
		// cleared.
		if( Globals.getRefreshCustomerList() ) {
			Globals.setRefreshCustomerList( false );
			((EditText)findViewById(R.id.searchEditText)).setText("");
			mSearch = null; // to make search different
			doSearch("");
		}
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_button:
			// Counts the ids returned for an empty search string and blocks adding at 30 or more.
			if( Globals.isFreemium() && Globals.getCustomerIds("").size()>=30 ) {
				showErrorMessage(R.string.you_cannot_create_more_customers);
			} else {
				startActivity(AddCustomerActivity.class);
			}
			break;
		case R.id.magGlassButton:
			String searchString = ((EditText)findViewById(R.id.searchEditText)).getText().toString();
			doSearch(searchString);
			break;
		case R.id.xButton:
			((EditText)findViewById(R.id.searchEditText)).setText("");
			doSearch("");
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Refreshes the list and the empty-state text only when searchString differs from mSearch, and
	 * searchString must not be null. For example, a search for ann with no matches hides the table
	 * and shows the not-found text followed by the postfix and "ann" in quotes.
	 */
	private void doSearch(String searchString) {
		
		if( !searchString.equals( mSearch ) ) {
			mSearch = searchString;
			((BaseAdapter)mLv.getAdapter()).notifyDataSetChanged();
			// The count decides whether the table or the not-found text is shown.
			int count = Globals.getCustomerCount(mSearch);
			mTableContainer.setVisibility( count>0 ? View.VISIBLE : View.GONE );
			mNoCustomersFoundText.setVisibility( count>0 ? View.GONE : View.VISIBLE );
			mNoCustomersFoundText.setText( mSearch.length()>0 ? 
					String.format("%s %s \"%s\"", getString(R.string.no_customers_found), getString(R.string.for_postfix), mSearch) : getString(R.string.no_customers_found) );
		}
	}
}
