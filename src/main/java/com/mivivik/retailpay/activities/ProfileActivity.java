/*
 * Shows the profile menu as a list whose rows come from a table that pairs a label resource with
 * the screen it opens. A tap on a row is dispatched by that label: the review and log out rows run
 * local actions, and every other row starts its paired activity. The bottom bar adds back,
 * referrals and services buttons, handled in onClick, which passes any id it does not handle to
 * the base class. Logout clears the session through Globals and, after a short delay, returns to
 * the dashboard marked as a logout.
 */
package com.mivivik.retailpay.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.singletons.Globals;

public class ProfileActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Each row is {label string id, activity class}. The array order sets the list order. The
	 * label id is also the key the click handler switches on, so labels must be distinct. A null
	 * class is only allowed for labels that have their own case (review and log out), because
	 * every other label passes its class straight to startActivity.
	 */
	private static final Object[][] LIST_DATA=new Object[][]{
		new Object[]{R.string.personal_details,PersonalDetailsActivity.class},
		new Object[]{R.string.business_details,BusinessDetailsActivity.class},
		new Object[]{R.string.subscription,SubscriptionActivity.class},
		new Object[]{R.string.account_balance,AccountBalanceActivity.class},
		new Object[]{R.string.bank_details,BankDetailsActivity.class},
		new Object[]{R.string.sync_data,SyncContactsActivity.class},
		new Object[]{R.string.review,null},
		new Object[]{R.string.feedback_and_support,SendFeedbackActivity.class},
		new Object[]{R.string.log_out,null}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enableSideMenu(savedInstanceState);
		setTitle(R.string.profile_title);
        createBottomBar(new BottomBarButtonDAO[]{
                new BottomBarButtonDAO(R.id.back_button,getString(R.string.back),R.drawable.icon_back, this),
                new BottomBarButtonDAO(R.id.referrals_button,getString(R.string.referrals),R.drawable.icon_referrals, this),
                new BottomBarButtonDAO(R.id.services_button,getString(R.string.services),R.drawable.icon_services, this)
        });

		View v=getLayoutInflater().inflate(R.layout.profile_content, null);
		final ListView lv=(ListView)v.findViewById(R.id.list);
		// The layout argument 0 is never read, because getView inflates its own row layout.
		// getCount and getView read LIST_DATA directly, so the adapter's own storage stays empty.
		lv.setAdapter(new ArrayAdapter<Object>(this, 0){

			@Override
			public int getCount() {
				return LIST_DATA.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is, and only its label text is set for the new
				// position.
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.grey_button, null);
				}
				TextView label=(TextView)convertView.findViewById(R.id.label);
				label.setText((Integer)LIST_DATA[position][0]);
				return convertView;
			}});
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The label id picks the action. For example, a tap on the seventh row yields
				// R.string.review and opens the review prompt instead of an activity.
				int clickedProfileItem = (Integer)LIST_DATA[position][0];
                switch (clickedProfileItem){
                    case R.string.log_out:
                        logout();
                        break;
                    case R.string.review:
                        review();
                        break;
                    default: //it's an activity to launch
                        @SuppressWarnings("rawtypes")
                        Class aClass = (Class)LIST_DATA[position][1];
                        startActivity(aClass);
                        break;
                }
			}
			
		});

		getContentContainer().addView(v);
	}
	

	@Override
	public void onClick(View v) {
		// The back button and any other id fall through to BaseActivity.onClick.
		switch(v.getId()){
            case R.id.referrals_button:
                startActivity(ReferralsActivity.class);
                break;
            case R.id.services_button:
                startActivity(ServicesActivity.class);
                break;
            default:
                super.onClick(v);
                break;
		}
	}

    /**
     * You can get the market url via the 2 following addresses, and they are supposed to redirect you to the market app.
     * http://play.google.com/store/apps/details?id=<package name>
     * market://details?id=<package name>
     */
    private void review(){

        // Declining does nothing here. Accepting first tries the store app's market URI for this
        // package and falls back to the web page for the same package if no activity handles it.
        new MessageDialog(this, 0, R.string.would_you_like_to_review_us, R.string.yes, R.string.no){

            @Override
            public void reject() {

            }

            @Override
            public void accept() {
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                // To count with Play market backstack, After pressing back button,
                // to taken back to our application, we need to add following flags to intent.
                goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(goToMarket);
                } catch (ActivityNotFoundException e) {
                    // couldn't open the market app!
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        };




    }
	
	private void logout(){
        // The order is: show the wait indicator, clear session state with Globals.logout, then
        // after 1000 ms hide the indicator and move to the dashboard.
        showWait();
        Globals.logout();
        getHandler().postDelayed(new Runnable(){

            @Override
            public void run() {
                hideWait();
                Intent intent = new Intent(getApplicationContext(),DashboardActivity.class);
                // CLEAR_TOP removes any activities above an existing dashboard in the task. The
                // LOGOUT_KEY extra tells the dashboard that it was reached through a logout, and
                // finish closes this profile screen as well.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(DashboardActivity.LOGOUT_KEY,true);
                startActivity(intent);
                finish();
            }}, 1000);
		
	}

}
