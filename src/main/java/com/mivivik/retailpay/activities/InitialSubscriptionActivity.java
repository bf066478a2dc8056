/*
 * Lets a newly signed-in merchant pick a paid subscription package and pay for it in a web view
 * dialog. The spinner's adapter reads the package list from Globals on every call and skips any
 * whose description is "Freemium", so loadSubscriptionPackages only has to notify the adapter
 * after its command succeeds. Choosing a package updates the amount label. Pay builds a payment
 * URL from the package and the merchant, and dismissing the dialog rechecks the current
 * subscription. Pressing back logs out and returns to sign-in.
 */
package com.mivivik.retailpay.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.SubscriptionPackage;
import com.mivivik.retailpay.dialogs.WebViewDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetSubscriptionPackagesCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

public class InitialSubscriptionActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read in onItemSelected and in the pay branch of onClick, so it is assigned in onCreate
	 * before either can run.
	 */
	private Spinner mSpinner;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		hideTopBar();
		showFullBar();
		final View v = getLayoutInflater().inflate(R.layout.initial_subscription_content, null);
		
		v.findViewById(R.id.more_features_list).setOnClickListener(this);
		v.findViewById(R.id.pay).setOnClickListener(this);
		
		((TextView)v.findViewById(R.id.amountLabel)).setText(getString(R.string.amount_)+" "+Utils.formatNairaAmountNoException(0.0));
		
		mSpinner = (Spinner)v.findViewById(R.id.selectSubscriptionDropdown);
		mSpinner.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				List<SubscriptionPackage> subscriptionPackages = Globals.getSubscriptionPackages();
				int size = 0;
				if(subscriptionPackages != null) {
					for(SubscriptionPackage subscriptionPackage : subscriptionPackages) {
						if(!subscriptionPackage.getPackageDescription().equals("Freemium")) {
							size++;
						}
					}
				}
				return size;
			}
			@Override
			public Object getItem(int position) {
				// Counts only non-Freemium packages while walking, so for [Freemium, A, B]
				// position 0 maps to A and 1 to B; an out-of-range position or a null list gives
				// null.
				List<SubscriptionPackage> subscriptionPackages = Globals.getSubscriptionPackages();
				if(subscriptionPackages != null) {
					int index = 0;
					for(SubscriptionPackage subscriptionPackage : subscriptionPackages) {
						if(!subscriptionPackage.getPackageDescription().equals("Freemium")) {
							if(index == position) {
								return subscriptionPackage;
							}
							index++;
						}
					}
				}
				return null;
			}
			@Override
			public long getItemId(int position) {
				// Every item reports id 0; the selection is read by position through getItem
				// instead.
				return 0;
			}
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled view is reused as is; only a null view is inflated.
				if(view == null) {
					view = getLayoutInflater().inflate(R.layout.dropdown_item, parent, false);
				}
				SubscriptionPackage subscriptionPackage = (SubscriptionPackage)getItem(position);
				if(subscriptionPackage != null) {
					TextView label = (TextView)view.findViewById(R.id.label);
					
					String name = subscriptionPackage.getPackageDescription()+" "+getString(R.string.package_);
					// Active packages show their rate after the name; inactive ones show the
					// coming-soon text instead.
					if(subscriptionPackage.isActivate()) {
						double amount = subscriptionPackage.getRate();
						name += " "+Utils.formatNairaAmountNoException(amount);
					} else {
						name += " "+getString(R.string.coming_soon);
					}
					
					label.setText(name);
				}
				return view;
			}
			
		});
		
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SubscriptionPackage subscriptionPackage = (SubscriptionPackage)mSpinner.getSelectedItem();
				if(subscriptionPackage != null) {
					// inactive packages can't be picked: step back to the previous one
					if(!subscriptionPackage.isActivate() && position > 0) {
						// At position 0 an inactive package stays selected, since there is no
						// earlier entry to step back to.
						mSpinner.setSelection(position-1);
					}
				}
				double amount = 0;
				if(subscriptionPackage != null) {
					amount = subscriptionPackage.getRate();
				}
				((TextView)v.findViewById(R.id.amountLabel)).setText(getString(R.string.amount_)+" "+Utils.formatNairaAmountNoException(amount));
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
			
		});
		
		getContentContainer().addView(v);
		v.findViewById(R.id.pay).setOnClickListener(this);
		
		loadSubscriptionPackages();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed runs first, then the session is cleared and sign-in is opened, so
		// backing out here signs the merchant out.
		Globals.logout();
		startActivity(SignInActivity.class);
        finish();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.more_features_list:
			
			break;
		case R.id.pay:
			SubscriptionPackage subscriptionPackage = (SubscriptionPackage)mSpinner.getSelectedItem();
			if(subscriptionPackage == null) {
				System.out.println("nothing selected");
			} else {
				
				// amount in kobo
				int amount = (int)(subscriptionPackage.getRate()*1d*100);
				
				// The merchant must be non-null; only its mobile phone is null-checked, and a null
				// phone becomes an empty parameter.
				Merchant merchant = Globals.getMerchant();
				
				// The rate is multiplied by 100 and truncated to int, so a rate of 1500.5 gives
				// 150050; the payment code depends on whether the package code equals "Basic".
				String url = String.format("%s?paymentCode=%s&amount=%d&mobilenumber=%s&ispopup=true&customerId=%s&site=%s",
						"https://paywith.quickteller.com/",
						subscriptionPackage.getPackageCode().equals("Basic") ? 
								"99201" : 
								"?",
						amount,
						merchant.getContactMobilePhone() != null ? merchant.getContactMobilePhone() : "",
						merchant.getMerchantCode(),
						"retail.quickteller.com");
				
				WebViewDialog dlg = new WebViewDialog(this, url);
				// Any dismissal, whatever its cause, calls checkCurrentSubscription, so the
				// subscription is rechecked each time the payment page closes.
				dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						checkCurrentSubscription();
					}
				});
				dlg.show();
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
	
	private void loadSubscriptionPackages() {
		
		showWait();
		CommandListener<Object> operation = new CommandListener<Object>() {
			@Override
			public void onSuccess(Object object) {
				// Telling the adapter its data changed makes the spinner re-read the package list
				// from Globals.
				hideWait();
				((BaseAdapter)mSpinner.getAdapter()).notifyDataSetChanged();
			}
			@Override
			public void onError(String error, Object details) {
				hideWait();
				showErrorMessage(error);
			}
			@Override
			public void cancelled() {
				hideWait();
			}
		};
		GetSubscriptionPackagesCommand c = new GetSubscriptionPackagesCommand(this, h, operation);
		c.execute();
	}

}
