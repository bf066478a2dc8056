/*
 * Shows one referral's fields as a fixed six-row list of label and value pairs. The referral id
 * comes from the intent extra set by ReferralsActivity and is loaded through Referral.sql(). If
 * nothing is found, the screen finishes before any content is built. The value in each row is
 * chosen by its position, which matches the order of LABELS.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Referral;
import com.mivivik.retailpay.helpers.Utils;

public class ReferrallDetailsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * The row order here must match the position cases in getView.
	 */
	private static final int[] LABELS=new int[]{
		R.string.code_,
		R.string.subscription_expiry_date_,
		R.string.email_,
		R.string.package_,
		R.string.amount_paid_,
		R.string.commission_
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        enableSideMenu(savedInstanceState);
        setTitle(R.string.referral_details);
        createBottomBar(new BottomBarButtonDAO[]{
                new BottomBarButtonDAO(R.id.back_button,getString(R.string.back),R.drawable.icon_back, this)
        });
		// If the extra is missing, the id is 0, and it goes through the same lookup.
		int referralId=getIntent().getIntExtra(ReferralsActivity.REFERRAL_ID_KEY, 0);
		
		final Referral referral = (Referral) Referral.sql().load(referralId);
		if(referral==null){
			finish();
			return;
		}
		
		View v=getLayoutInflater().inflate(R.layout.referral_details_content, null);
		ListView lv=(ListView)v.findViewById(R.id.list);
		lv.setAdapter(new ArrayAdapter<Object>(this, 0) {

			@Override
			public int getCount() {
				return LABELS.length;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.referral_details_item, null);
				}
				
				TextView label1=(TextView)convertView.findViewById(R.id.label1);
				label1.setText(LABELS[position]);
				TextView label2=(TextView)convertView.findViewById(R.id.label2);
				String text="";
				// The subscription expiry is parsed from the server's string, and a parse failure
				// is logged, leaving that row's value empty. Both amounts are formatted as Naira.
				switch(position){
				case 0:
					text=referral.getMerchantCode();
					break;
				case 1:
					try {
						text=getDashboardStringFromDate(getDateFromServerString(referral.getSubscriptionEndDate()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2:
					text=referral.getContactEmail();
					break;
				case 3:
					text=referral.getPackageDescription();
					break;
				case 4:
					text=Utils.formatNairaAmountNoException(referral.getAmtPaidTowardsSubscription());
					break;
				case 5:
					text=Utils.formatNairaAmountNoException(referral.getCommission());
					break;
				}
				
				label2.setText(text);
				return convertView;
			}});
		
		getContentContainer().addView(v);
	}

	@Override
	public void onClick(View v) {
        super.onClick(v);
	}
}
