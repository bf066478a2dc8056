/*
 * Lists the merchant's referrals in a three-column table and lets the user invite someone by name
 * and email. The table is backed by ReferralVector, which stores no rows and builds each row from
 * Globals.getReferrals() when asked. Because of this, loadReferrals only has to run the fetch
 * command and notify the adapter on success. Tapping a row opens the details screen for that
 * referral. The bottom bar buttons start other screens and finish this one, and sendEmail checks
 * both fields before running the email command.
 */
package com.mivivik.retailpay.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Referral;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetReferralsCommand;
import com.mivivik.retailpay.service.GetSendEmailCommand;
import com.mivivik.retailpay.singletons.Globals;
import com.mivivik.retailpay.ui.CustomTable;
import com.mivivik.retailpay.ui.FieldLabels;
import com.mivivik.retailpay.ui.FieldProportions;
import com.mivivik.retailpay.ui.RowData;

import java.util.List;
import java.util.Vector;

public class ReferralsActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The intent extra key that ReferrallDetailsActivity reads to find the referral to load.
	 */
	protected static final String REFERRAL_ID_KEY = "referral_id";
	private FieldProportions mFieldProportions;
	private ReferralVector mReferrals;
	private ListView mLv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.referrals);
		enableSideMenu(savedInstanceState);
		
        createBottomBar(new BottomBarButtonDAO[]{
                new BottomBarButtonDAO(R.id.back_button,getString(R.string.back),R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.subscriptions_button,getString(R.string.subscriptions),R.drawable.icon_subscriptions, this),
                new BottomBarButtonDAO(R.id.profile_button,getString(R.string.profile),R.drawable.icon_profile, this),
                new BottomBarButtonDAO(R.id.services_button,getString(R.string.services),R.drawable.icon_services, this)
        });
        
		View v = getLayoutInflater().inflate(R.layout.referrals_content, null);

        View submit=v.findViewById(R.id.sendEmail);
        submit.setOnClickListener(this);
		
		// Column widths are fractions of the row width and sum to 1. The header and every row
		// built in ReferralVector.get share them.
		mFieldProportions = new FieldProportions(new double[]{0.33, 0.33, 0.34});
		mReferrals = new ReferralVector();
		
		RowData titleData = new RowData(new FieldLabels(new int[] {
				R.string.name, R.string.subscription_expiry_date, R.string.commission_earned}, this), mFieldProportions);
		RelativeLayout layout = (RelativeLayout)v.findViewById(R.id.tableContainer);
		View table=new CustomTable(this).getView(titleData, mReferrals);
		layout.addView(table);
		// The row list is taken from inside the table's view so that its adapter can be notified
		// once loading finishes.
		mLv=(ListView)table.findViewById(R.id.rows);
		mLv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position is looked up in the same global list the table reads, and the tap
				// is ignored if that list is null or too short.
				List<Referral> list=Globals.getReferrals();
				if(list!=null && list.size()>position){
					Referral referral=list.get(position);
					Intent intent=new Intent(ReferralsActivity.this, ReferrallDetailsActivity.class);
					// The referral's merchant id is the value sent under REFERRAL_ID_KEY, and the
					// details screen loads the referral by that value.
					intent.putExtra(REFERRAL_ID_KEY, referral.getMerchantId());
					startActivity(intent);
				}
			}});
		loadReferrals();


		getContentContainer().addView(v);
        setupUI(null);
	}
	

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.subscriptions_button:
			startActivity(SubscriptionActivity.class);
			finish();
			break;
		case R.id.services_button:
            startActivity(ServicesActivity.class);
			finish();
			break;
		case R.id.confirmation_link:
			startActivity(DashboardActivity.class);
			finish();
			break;
		case R.id.profile_button:
			startActivity(ProfileActivity.class);
			finish();
			break;
		case R.id.sendEmail:
			try{
				// If either check throws, the command is never started, and the exception message
				// is shown in a dialog by the catch below.
				final String name=checkInputField(R.id.nameEditText, R.string.name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
				String email=checkInputField(R.id.emailEditText, R.string.email, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);
				
				showWait();
				new GetSendEmailCommand(this, h, Globals.getMerchant().getMerchantId(), email, name, new CommandListener<Object>() {

					@Override
					public void onError(String message, Object details) {
						hideWait();
						showErrorMessage(message);
					}

					@Override
					public void onSuccess(Object object) {
						hideWait();
						// After a send succeeds, both fields are cleared so the next invite starts
						// empty.
						showToast(getString(R.string.email_has_been_sent_to)+" "+name);
						((EditText)findViewById(R.id.nameEditText)).setText("");
						((EditText)findViewById(R.id.emailEditText)).setText("");
					}

					@Override
					public void cancelled() {
						hideWait();
					}
				}).execute();
			}catch(Exception e){
				new MessageDialog(this, e.getMessage()){};
				e.printStackTrace();
			}
			break;
			default:
                super.onClick(v);
                break;
		}
	}


	private void loadReferrals() {
		showWait();
    	new GetReferralsCommand(this, h, Globals.getMerchant().getMerchantId(), new CommandListener<Object>(){


			@Override
			public void onError(String message, Object details) {
				hideWait();
				showErrorMessage(message);
			}

			@Override
			public void onSuccess(Object object) {
				hideWait();
				// The table reads Globals.getReferrals() on every draw, so a data-set change
				// notification is enough to show the new data.
				((BaseAdapter) mLv.getAdapter()).notifyDataSetChanged();
			}

			@Override
			public void cancelled() {
				hideWait();
			}
    		
    	}).execute();
	}

	/**
	 * A Vector that reads Globals.getReferrals() instead of holding stored elements. size and get
	 * read that list on every call, so a null list reads as empty, and each get builds a new
	 * RowData.
	 */
	public class ReferralVector extends Vector<RowData>{
		@Override
		public synchronized int size() {
			List<Referral> list=Globals.getReferrals();
			return list!=null ? list.size():0; 
		}
		@Override
		public RowData get(int location) {
			// A position past the end, or a null list, gives a row with an empty name, an empty
			// date and a zero commission.
			Referral r=getItem(location);
			String date="";
			String name="";
			double comNum=0.0;
			
			if(r!=null){
				name=r.getContactFullName();
				// If the date fails to parse, the commission is not read either, so the row keeps
				// an empty date and a zero commission.
				try {
					date=getStringFromDate(getDateFromServerString(r.getSubscriptionEndDate()));
					comNum=r.getCommission();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return new RowData(new FieldLabels(new CharSequence[]{name,
					date, Utils.formatNairaAmountNoException(comNum)}), mFieldProportions);
		}
		
		/**
		 * Returns null when the list is null or the position is at or past its end.
		 */
		public Referral getItem(int position){
			List<Referral> list=Globals.getReferrals();
			return (list!=null && position<list.size()) ? list.get(position):null;
		}
	}

}
