/*
 * Lets the user pick device contacts that have a phone number and push them to the merchant's
 * customers, either adding a new customer or merging into an existing one with the same mobile
 * phone. onCreate builds the list screen and loads contacts on a background task into
 * mAllContacts. Searching points mContacts at a filtered subset, and the adapter always reads
 * mContacts. sync looks up a matching customer for each checked contact. finishSync then runs as a
 * repeated step: each call starts at most one add command or merge dialog, and every callback that
 * moves on marks the contact and calls finishSync again until none remain.
 */
package com.mivivik.retailpay.activities;

import android.app.Dialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddCustomer;
import com.mivivik.retailpay.data.entities.Customer;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.AddCustomerCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.EditCustomerCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;
import java.util.Vector;

public class SyncContactsActivity extends BaseActivity implements View.OnClickListener {

	private ListView mLv;
	/**
	 * The list currently shown and acted on by select-all, item clicks and sync. It starts as the
	 * same object as mAllContacts.
	 */
	private Vector<ContactDAO> mContacts = new Vector<ContactDAO>();
	/**
	 * The full loaded list. Searches always filter from this one, so narrowing a search never
	 * depends on the previous result.
	 */
	private Vector<ContactDAO> mAllContacts = mContacts;
	/**
	 * The last search text applied. It starts empty, so an empty search before any other does
	 * nothing.
	 */
	private String mSearch = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle(R.string.sync_contacts);
		showMenuBack();
		// Inflated without a parent. It is attached to the content container only after all
		// listeners are set.
		View v=getLayoutInflater().inflate(R.layout.sync_contacts_content, null);
		CheckBox chbox=(CheckBox)v.findViewById(R.id.checkbox);
		// Acts only on mContacts, so with a search active only the filtered contacts are checked
		// or unchecked.
		chbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
					selectAll();
				else
					deselectAll();
			}
		});
		
		mLv=(ListView)v.findViewById(R.id.listView);
		// getView inflates its own rows, so resource 0 is never used. getCount reads mContacts, so
		// reassigning mContacts and notifying a data-set change shows the new list.
		mLv.setAdapter(new ArrayAdapter<ContactDAO>(this, 0) {
			public int getCount() {
				return mContacts.size();
			}
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled row when one is given, inflating a new one only otherwise.
				if(convertView==null) {
					convertView=getLayoutInflater().inflate(
							R.layout.checkbox_with_label, null);
				}
				ContactDAO cdao=mContacts.get(position);
				
				TextView lb=(TextView)convertView.findViewById(R.id.label);
				lb.setText(cdao.name);
				CheckBox chb=(CheckBox)convertView.findViewById(R.id.checkbox);
				chb.setChecked(cdao.checked);
				
				return convertView;
			}
		});
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int location,
					long id) {
				// Flips the model flag and sets the row's checkbox directly, so no data-set
				// refresh is needed for a single toggle.
				ContactDAO cdao=mContacts.get(location);
				cdao.checked=!cdao.checked;
				CheckBox chb=(CheckBox)v.findViewById(R.id.checkbox);
				chb.setChecked(cdao.checked);
			}
		});
		v.findViewById(R.id.sync_button).setOnClickListener(this);
		v.findViewById(R.id.magGlassButton).setOnClickListener(this);
		v.findViewById(R.id.xButton).setOnClickListener(this);
		EditText searchEditText=(EditText)v.findViewById(R.id.searchEditText);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action runs a search. Returning false leaves the
				// event unconsumed.
				if(actionId==EditorInfo.IME_ACTION_SEARCH) {
					hideSoftKeyboard();
					final String search=((EditText)findViewById(R.id.
							searchEditText)).getText().toString();
					doSearch(search);
				}
				return false;
			}
		});
		getContentContainer().addView(v);
		
		// Balanced by hideWait in onPostExecute once the contacts are loaded.
		showWait();
		new AsyncTask<Void, Void, Void>() {
			// Filled off the UI thread and published only in onPostExecute on the UI thread, so
			// the adapter never sees a half-built list.
			private Vector<ContactDAO> mAsyncContacts=
				new Vector<ContactDAO>();
			@Override
			protected Void doInBackground(Void... params) {
				ContentResolver cr = getContentResolver();
				Cursor cur = cr.query(
						ContactsContract.Contacts.CONTENT_URI, 
						null, null, null, null);
				// With no contacts the loop is skipped, and the cursor is still closed below.
				if(cur.getCount()>0)
				{
					while(cur.moveToNext())
					{
						String id = cur.getString(
								cur.getColumnIndex(ContactsContract.Contacts._ID));
						String name = cur.getString(
								cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String phoneNo=null;
						String email=null;
						
						// HAS_PHONE_NUMBER is read as a string and parsed. Contacts without a
						// phone skip both the phone and the email queries.
						if(Integer.parseInt(cur.getString(
								cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)))>0) 
						{
							Cursor pCur = cr.query(
									Phone.CONTENT_URI, 
									null, Phone.CONTACT_ID + " = ?", 
									new String[]{id}, null);
							// Only the first phone number is kept, and the email query likewise
							// keeps only its first row.
							if(pCur.moveToNext()) 
							{
								phoneNo = pCur.getString(
										pCur.getColumnIndex(
												Phone.NUMBER));
							}
							pCur.close();
							
							Cursor emailCur = cr.query( 
									Email.CONTENT_URI, 
									null,
									Email.CONTACT_ID + " = ?", new String[]{id}, null);
							if(emailCur.moveToNext()) {
								email = emailCur.getString(emailCur.getColumnIndex(Email.DATA));
							}
							emailCur.close();
	
							// only contacts with a phone number are offered for sync
							if(phoneNo!=null)
								mAsyncContacts.add(new ContactDAO(name, phoneNo, email, false));
						}
					}
				}
				cur.close();
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				// Both fields get the same vector, so the initial unfiltered view and later
				// searches work on the loaded contacts.
				mContacts=mAsyncContacts;
				mAllContacts=mAsyncContacts;
				((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();
				hideWait();
			}
		}.execute();
	}	
	/**
	 * Only flags change and the count stays the same, so invalidateViews redraws the visible rows
	 * instead of notifying a data-set change.
	 */
	private void selectAll() {
		for(ContactDAO contact: mContacts) 
			contact.checked=true;
		ListView lv=(ListView)findViewById(R.id.listView);
		lv.invalidateViews();
	}
	private void deselectAll() {
		for(ContactDAO contact: mContacts) 
			contact.checked=false;
		ListView lv=(ListView)findViewById(R.id.listView);
		lv.invalidateViews();
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.xButton:
			((EditText)findViewById(R.id.searchEditText)).setText("");
			// falls through: searches with the cleared text
		case R.id.magGlassButton: {
			// Pressing the X button arrives here after clearing the text, so an empty search
			// restores the full list.
			String search=((EditText)findViewById(R.id.searchEditText)).getText().toString();
			doSearch(search);
			break;
		}
		case R.id.sync_button: 
			sync();
			break;
			// Any other id, such as the shared menu buttons, is left to BaseActivity.
			default:
				super.onClick(view);
		}
	}
	private void doSearch(String search) {
		// Repeating the current search is a no-op. For example, pressing X while mSearch is
		// already "" changes nothing.
		if(!search.equals(mSearch)) {
			mSearch=search;
			// An empty search restores the full list at once, without a background task.
			if(mSearch.length()==0) {
				mContacts=mAllContacts;
				((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();
			}
			else {
				showWait();
				new AsyncTask<Void, Void, Void>() {
					private Vector<ContactDAO> mAsyncContacts=new Vector<ContactDAO>();
					@Override
					protected Void doInBackground(Void... params) {
						// Matching is a case-insensitive substring test against the name that
						// Utils.makeFullName builds from first and last name.
						String search=mSearch.toLowerCase();
						for(ContactDAO contact: mAllContacts) {
							String fullName=Utils.makeFullName(
									contact.getFirstName(), contact.getLastName()).toLowerCase();
							if(fullName.contains(search))
								mAsyncContacts.add(contact);
						}
						return null;
					}
					@Override
					protected void onPostExecute(Void result) {
						hideWait();

						mContacts=mAsyncContacts;
						((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();
					}
				}.execute();
			}
		}
	}
	/**
	 * Only mContacts is synced, so an active search limits the sync to the filtered contacts. The
	 * wait indicator shown here is hidden by whichever finishSync path ends or pauses the run.
	 */
	private void sync() {
		showWait();
		
		// look up an existing customer with the same mobile phone for each checked contact
		for(ContactDAO contact: mContacts) {
			// Clears results from any earlier run so that stale customers or synced flags do not
			// carry over.
			contact.customer=null;
			contact.synced=false;
			if(contact.checked) {
				List<Object> objs=Customer.sql().load("contactMobilePhone = ?", 
						new String[] {contact.number}, null, null, null);
				// Only the first customer with that mobile phone is used.
				for(Object obj: objs) {
					contact.customer=(Customer)obj;
					break;
				}
			}
		}
		finishSync();
	}
	/**
	 * finished stays true only if neither loop started an asynchronous step. In that case the run
	 * is complete.
	 */
	private void finishSync() {
		boolean finished=true;
		// first add the contacts that have no matching customer, one at a time
		for(final ContactDAO contact: mContacts) {
			// synced marks contacts already added, merged, skipped or found identical, so each
			// re-entry resumes after them.
			if(contact.checked && !contact.synced) {
				if(contact.customer==null) {
					AddCustomer params=new AddCustomer();
					params.setMerchantId(Globals.getMerchant().getMerchantId());
					params.setGenerateCode(1);
					params.setContactFirstName(contact.getFirstName());
					params.setContactLastName(contact.getLastName());
					// Fields the contact does not supply are sent as empty strings. The work phone
					// is empty and the number goes to mobile phone.
					params.setContactAddressLine1("");
					params.setContactAddressLine2("");
					params.setContactCity("");
					params.setContactState("");
					params.setContactCountry("");
					params.setContactPhone("");
					params.setContactMobilePhone(contact.number);
					params.setContactEmail(contact.email);
					params.setStatus(Constants.STATUS_NEW);
					// The result arrives through the listener. onSuccess marks the contact and
					// re-enters finishSync for the next one.
					new AddCustomerCommand(this, h, params, 
							new CommandListener<Object>() {
						@Override
						public void onError(String errMsg, Object details) {
							hideWait();
							// Replaces the server's exists code with a message naming the contact.
							if(Constants.RESPONSE_MESSAGE_OBJECT_EXISTS.
									equals(errMsg)) {
								errMsg="Some data of "+contact.getFirstName()+" "+
											contact.getLastName()+" may already be used.";
							}
							new MessageDialog(SyncContactsActivity.this, errMsg, 
									R.string.skip, R.string.retry, R.string.cancel) {
								public void customize(Dialog dialog) {
									fixButton(dialog.findViewById(R.id.button_positive), 
											14, 1, 0, 0);
									fixButton(dialog.findViewById(R.id.button_negative), 
											14, 1, 0, 0);
									fixButton(dialog.findViewById(R.id.button_cancel), 
											14, 1, 0, 0);
								}
								// Skip marks the contact as handled without adding it. Retry, in
								// reject, leaves synced false, so finishSync picks the same
								// contact again.
								public void accept() {
									showWait();
									contact.synced=true;
									finishSync();
								}
								public void reject() {
									showWait();
									finishSync();
								}
								@Override
								public void cancel() {
								}
							};
						}
						@Override
						public void onSuccess(Object object) {
							contact.synced=true;
							finishSync();
						}
						@Override
						public void cancelled() {
							hideWait();
						}
					}).execute();
					// Breaking keeps only one add command in flight, and the merge phase waits
					// until every unmatched contact is handled.
					finished=false;
					break;
				}
			}
		}
		// then offer to merge contacts whose data differs from the existing customer
		if(finished) {
			for(final ContactDAO contact: mContacts) 
				if(contact.checked && !contact.synced && contact.customer!=null) {
					final Customer cus=contact.customer;
					// Names are compared with equals. Email is null-safe: a null contact email
					// counts as different only when the customer has one, e.g. null vs a stored
					// address shows the dialog. Identical contacts are marked synced without
					// asking.
					if(!contact.getFirstName().equals(cus.getContactFirstName()) ||
							!contact.getLastName().equals(cus.getContactLastName()) ||
							(contact.email==null ? contact.email!=cus.getContactEmail() :
								!contact.email.equals(cus.getContactEmail()))) {
						// Yes merges through EditCustomerCommand, No keeps the customer unchanged
						// and moves on, and Cancel ends the run.
						new MessageDialog(SyncContactsActivity.this, 
								"Do you want to merge "+
								cus.getContactFirstName()+" "+cus.getContactLastName()+" "+
								(cus.getContactEmail()==null ? "" : cus.getContactEmail()+" ")+
								"with "+contact.getFirstName()+" "+contact.getLastName()+" "+
								(contact.email==null ? "" : contact.email+" ")+
								"for phone number: "+cus.getContactMobilePhone()+"?",
								R.string.yes, R.string.no, R.string.cancel) {
							public void accept() {
								// Keeps every existing customer field except the names, which come
								// from the contact. The email also comes from the contact but
								// falls back to the customer's own when the contact has none.
								Customer customer=contact.customer;
								final AddCustomer params=new AddCustomer();
								params.setCustomerId(customer.getCustomerId());
								params.setMerchantId(Globals.getMerchant().getMerchantId());
								params.setCustomerCategoryId(customer.getCustomerCategoryId());
								params.setValue(customer.getValue());
								params.setCustomerCode(customer.getCustomerCode());
								params.setContactFirstName(contact.getFirstName());
								params.setContactLastName(contact.getLastName());
								params.setBirthDate(customer.getBirthDate());
								params.setContactAddressLine1(customer.getContactAddressLine1());
								params.setContactAddressLine2(customer.getContactAddressLine2());
								params.setContactCity(customer.getContactCity());
								params.setContactState(customer.getContactState());
								params.setContactCountry(customer.getContactCountry());
								params.setContactPhone(customer.getContactPhone());
								params.setContactMobilePhone(customer.getContactMobilePhone());
								params.setContactEmail(contact.email!=null ? 
										contact.email : customer.getContactEmail());
								params.setStatus(Constants.STATUS_NEW);
								new EditCustomerCommand(SyncContactsActivity.this, h, params, 
										new CommandListener<Object>() {
									@Override
									public void onError(String errMsg, Object details) {
										hideWait();
										// A failed merge stops the run, and the contact stays
										// unsynced.
										showErrorMessage(errMsg);
									}
									@Override
									public void onSuccess(Object object) {
										contact.synced=true;
										finishSync();
									}
									@Override
									public void cancelled() {
										hideWait();
									}
								}).execute();
							}
							@Override
							public void reject() {
								contact.synced=true;
								finishSync();
							}
							@Override
							public void cancel() {
								hideWait();
							}
						};
						// Shows one merge dialog at a time. The dialog's buttons resume or end the
						// run.
						finished=false;
						break;
					}
					else
						contact.synced=true;
				}
		}
		// Reached only when both loops found nothing left to start.
		if(finished) {
			hideWait();
			// Tells the dashboard and the customer list to reload, since customers may have been added or changed.
			Globals.setRefreshDashboard(true);
			Globals.setRefreshCustomerList(true);
			showConfirmation(R.string.sync_completed, false, false);
		}
	}
}
