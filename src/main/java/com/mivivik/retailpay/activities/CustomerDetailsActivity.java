/*
 * Shows one customer's details as a two-column table of bold labels and values, rebuilt from local
 * storage on each resume, and offers sell, edit and delete actions. The customer id comes from the
 * launching intent, and the last order is loaded only when the customer has a positive
 * last-transaction id. Delete marks the customer deleted locally, flags the customer list for
 * refresh, and then either sends the deletion to the server when online or shows the
 * cached-while-offline message.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.data.entities.CustomerOrder;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.Vector;

public class CustomerDetailsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Row order of the table. Each id also picks its value in getLabels, so a new id needs a
	 * matching case there, or its value stays empty.
	 */
	private static final int[] LIST_DATA = new int[] { 
		R.string.customer_name_, 
		R.string.last_transaction_, 
		R.string.address_line1_, 
		R.string.address_line2_, 
		R.string.city_, 
		R.string.country_, 
		R.string.date_of_birth_, 
		R.string.telephone_number_, 
		R.string.email_address_ 
	};
	
	Customer customer;
	int customerId;
	CustomerOrder order;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
    	enableSideMenu(savedInstanceState);
        
        setTitle(R.string.customer_details);
        
        createBottomBar(new BottomBarButtonDAO[] {
        		new BottomBarButtonDAO(R.id.back_button, getString(R.string.back), R.drawable.icon_back, this),
        		new BottomBarButtonDAO(R.id.sell_button, getString(R.string.sell), R.drawable.icon_sell, this),
        		new BottomBarButtonDAO(R.id.edit_button, getString(R.string.edit), R.drawable.icon_edit, this),
        		new BottomBarButtonDAO(R.id.delete_button, getString(R.string.delete), R.drawable.icon_delete, this)
        		});                
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Falls back to id 0 when the extra is absent.
    	customerId = getIntent().getIntExtra(CustomersActivity.CUSTOMER_ID, 0);
    	customer = Utils.loadCustomer(customerId);
    	// A sync may have replaced a new customer's local id by the server's; there is nothing left to show.
    	if (customer == null) {
    		finish();
    		return;
    	}
    	// An id of 0 or less means no order is loaded and the row shows the no-transaction text.
    	if( customer.getLastTransactionId() > 0 ) {
    		order = (CustomerOrder)CustomerOrder.sql().load( customer.getLastTransactionId() );
    	}
    	
		// Label column takes 30% of the width and value column 70%.
		FieldProportions fp = new FieldProportions(new double[]{0.3, 0.7});
    	Vector<RowData> rd = new Vector<RowData>();
    	
    	for (int i = 0; i < LIST_DATA.length; i++) {
    		rd.add (new RowData(new FieldLabels (getLabels (i)), fp));
    	}

    	// Clears the previous table first, because this runs on every resume and would otherwise
    	// stack tables.
    	getContentContainer().removeAllViews();
    	getContentContainer().addView( new CustomTable(this).getView(null, rd) );
    }
    
    /**
     * Returns the label and value pair for row index. The label is the string resource made bold
     * across its full length, and the value is taken from the loaded customer or order.
     */
    private CharSequence[] getLabels (int index)  {
    	CharSequence label, value = "";
    	int labelId = LIST_DATA [index];
        SpannableString ss = new SpannableString (getText(labelId));
        ss.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label = ss;
		switch (labelId) {
		case R.string.customer_name_: 
			value = Utils.makeFullName (customer.getContactFirstName(), customer.getContactLastName ());
			break;
		case R.string.last_transaction_: 
			if (order != null) {
				value = Utils.formatNairaAmountNoException (order.getOrderTotal());
			} else {
				value = getString(R.string.no_transaction_yet);
			}
			break;
		case R.string.address_line1_: 
			value = customer.getContactAddressLine1 ();
			break;
		case R.string.address_line2_:
			value = customer.getContactAddressLine2 ();
			break;
		case R.string.city_: 
			value = customer.getContactCity ();
			break;
		case R.string.country_: 
			value = customer.getContactCountry ();
			break;
		case R.string.telephone_number_: 
			value = customer.getContactMobilePhone ();
			break;
		case R.string.date_of_birth_: 
			value = customer.getBirthDate ();
			break;
		case R.string.email_address_: 
			value = customer.getContactEmail();
			break;
		}
    return new CharSequence[] {label, value}; 	
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sell_button:
	    	Intent i = new Intent (this, SellActivity.class);
	    	// The customer is handed to the sell screen through Globals, not through the intent.
	    	Globals.setTaggedCustomer(customer);
    		startActivity (i);
    		break;
		case R.id.edit_button:
	    	i = new Intent (this, AddCustomerActivity.class);
	    	// The key is the same string as CustomersActivity.CUSTOMER_ID.
	    	i.putExtra ("customer_id", customerId);
	    	startActivity (i);
    		break;
		case R.id.delete_button:
			// Only accept deletes; reject does nothing.
			new MessageDialog(this, 0, R.string.delete_customer_question, R.string.yes, R.string.no) {
				@Override
				public void reject() {					
				}
				@Override
				public void accept() {
					deleteCustomer();
				}
			};
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	/**
	 * Saves the deleted status locally before any server call, so the change is stored whether or
	 * not the device is online.
	 */
	protected void deleteCustomer() {
		customer.setStatus(Constants.STATUS_DELETED);
		Customer.sql().save (customer);
		// CustomersActivity checks this flag in onResume to clear its search and reload the list.
		Globals.setRefreshCustomerList(true);

		if (Globals.isOnline()) {
			showWait ();
			// Uses the same cached-while-offline message id as the offline branch.
			Globals.getDataUpdater().deleteCustomer(customer, getCommandListener(R.string.customer_was_cached_while_offline));
		} else {
			cachedWhileOfflineMessage(R.string.customer_was_cached_while_offline);
		}
	}

}
