/*
 * Lets a new merchant sign up by picking a subscription package from a dropdown and filling in
 * contact and login fields. A valid form starts a chain of three server commands: create the
 * merchant, then the user, then an optional subscription. Each command's listener starts the next
 * step. The merchant response supplies the domain id for the user and the merchant id for the
 * subscription. The dropdown reads the package list from Globals on each call, so loading packages
 * only needs to refresh the adapter. The sign-up button does nothing until a package has been
 * selected.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.AddMerchant;
import com.mivivik.retailpay.data.entities.AddUser;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.SubscriptionPackage;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.AddMerchantCommand;
import com.mivivik.retailpay.service.AddSubscriptionCommand;
import com.mivivik.retailpay.service.AddUserCommand;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetSubscriptionPackagesCommand;
import com.mivivik.retailpay.singletons.Globals;

import java.util.List;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {


	/**
	 * Last package the dropdown reported, or null before packages load. onClick will not submit
	 * while it is null, and AddUserListener uses it to decide whether a subscription step follows.
	 */
	private SubscriptionPackage mSubscriptionPackage;
	private Spinner mSpinner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		hideTopBar();
		showFullBar();

		View v = getLayoutInflater().inflate(R.layout.signup_content, null);

		View signUp = v.findViewById(R.id.sign_up);
		signUp.setOnClickListener(this);

		v.findViewById(R.id.loginLink).setOnClickListener(this);

		mSpinner = (Spinner) v.findViewById(R.id.selectSubscriptionDropdown);
		// The adapter keeps no copy of the packages. Every call asks Globals, so
		// notifyDataSetChanged after a load is enough to show new entries, and a null list gives
		// zero rows.
		mSpinner.setAdapter(new BaseAdapter() {

			@Override
			public int getCount() {
				List<SubscriptionPackage> subscriptionPackages = Globals.getSubscriptionPackages();
				return subscriptionPackages != null ? subscriptionPackages.size() : 0;
			}

			@Override
			public Object getItem(int position) {
				List<SubscriptionPackage> subscriptionPackages = Globals.getSubscriptionPackages();
				// A position past the end yields null, and getView then leaves the row's label
				// unchanged.
				return subscriptionPackages != null && position < subscriptionPackages.size() ? subscriptionPackages.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				if (convertView == null)
					convertView = getLayoutInflater().inflate(
							R.layout.dropdown_item, parent, false);

				SubscriptionPackage subscriptionPackage = (SubscriptionPackage) getItem(position);

				if (subscriptionPackage != null) {

					TextView label = (TextView) convertView.findViewById(R.id.label);

					String name = subscriptionPackage.getPackageDescription();

					label.setText(name);

				}
				return convertView;
			}
		});
		mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int position,
					long id) {
				SubscriptionPackage subscriptionPackage = (SubscriptionPackage) mSpinner.getSelectedItem();

				// inactive packages cannot be chosen, step back to the previous entry
				if (subscriptionPackage != null && !subscriptionPackage.isActivate() && position > 0) {

					// The position check means an inactive package in the first slot stays
					// selected, because there is no earlier entry to move to.
					mSpinner.setSelection(position - 1);
				}

				if (subscriptionPackage != null) {

					// A null item keeps the previous choice. An inactive package is still recorded
					// here even while the dropdown is being moved off it.
					mSubscriptionPackage = subscriptionPackage;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		getContentContainer().addView(v);

		setEditTextAsPassword(R.id.passwordEditText);
		setEditTextAsPassword(R.id.confirmPasswordEditText);

		setupUI(null);
		loadSubscriptionPackages();
	}


	/**
	 * First link of the sign-up chain. It holds the user data until the merchant exists, because
	 * the user needs values that only the merchant response provides.
	 */
	private class AddMerchantListener implements CommandListener<Object> {

		private AddUser mUserParams;

		public AddMerchantListener() {
		}

		@Override
		public void onError(String message, Object data) {
			hideWait();
			showErrorMessage(message);
		}

		@Override
		public void onSuccess(Object data) {
			Merchant merchant = (Merchant) data;

			// setUserParams must have been called before the command runs, as addMerchant does.
			// Otherwise mUserParams is null here.
			mUserParams.setDomainId(merchant.getDomainId());

			addUser(mUserParams, merchant.getMerchantId());
		}

		@Override
		public void cancelled() {
			hideWait();
		}

		/**
		 * @param params
		 *            the mUserParams to set
		 */
		public void setUserParams(AddUser params) {
			mUserParams = params;
		}
	}


	/**
	 * The wait indicator shown in onClick stays up across the merchant and user steps. Only a
	 * listener's error, cancel or final success hides it.
	 */
	private void addMerchant(AddMerchant adParams, AddUser auParams) {

		AddMerchantListener l = new AddMerchantListener();

		l.setUserParams(auParams);

		new AddMerchantCommand(this, h, adParams, l).execute();
	}

	/**
	 * Carries the merchant id from the merchant step so the subscription can be attached to that
	 * merchant.
	 */
	private class AddUserListener implements CommandListener<Object> {

		private int mMerchantId;

		public AddUserListener(int merchantId) {
			mMerchantId = merchantId;
		}

		@Override
		public void onError(String message, Object data) {
			hideWait();
			showErrorMessage(message);
		}

		@Override
		public void onSuccess(Object data) {

			hideWait();

			// With a package chosen, the chain goes on to the subscription command. Otherwise
			// sign-up finishes here with the same confirmation that AddSubscriptionListener shows.
			if (mSubscriptionPackage != null) {
				addSubscription(mMerchantId);
			} else {
				
				showConfirmation(R.string.sign_up_confirmation, true, true);
			}
		}

		@Override
		public void cancelled() {
			hideWait();
		}
	}

	private void addUser(AddUser auParams, int merchantId) {
		new AddUserCommand(this, h, auParams, new AddUserListener(merchantId)).execute();
	}

	private class AddSubscriptionListener implements CommandListener<Object> {

		public AddSubscriptionListener() {
		}

		@Override
		public void onError(String message, Object data) {
			hideWait();
			showErrorMessage(message);
		}

		@Override
		public void onSuccess(Object data) {
			hideWait();
			showConfirmation(R.string.sign_up_confirmation, true, true);
		}

		@Override
		public void cancelled() {
			hideWait();
		}
	}

	/**
	 * Relies on mSubscriptionPackage being non-null, which AddUserListener checks before calling
	 * this.
	 */
	private void addSubscription(int merchantId) {
		new AddSubscriptionCommand(this, h, mSubscriptionPackage.getId(), merchantId,
				new AddSubscriptionListener()).execute();
	}

	private class GetSubscriptionPackagesListener implements CommandListener<Object> {

		public GetSubscriptionPackagesListener() {
		}

		@Override
		public void onError(String message, Object data) {
			hideWait();
			showErrorMessage(message);
		}

		@Override
		public void onSuccess(Object data) {
			// The adapter is only told to redraw. It pulls the list from
			// Globals.getSubscriptionPackages() itself.
			hideWait();

			((BaseAdapter) mSpinner.getAdapter()).notifyDataSetChanged();
		}

		@Override
		public void cancelled() {
			hideWait();
		}
	}

	private void loadSubscriptionPackages() {

		showWait();

		new GetSubscriptionPackagesCommand(this, h, new GetSubscriptionPackagesListener()).execute();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.sign_in:
		case R.id.confirmation_link:
		case R.id.loginLink: {
			// All three links lead to sign-in. finish removes this screen so back does not return
			// to the form.
			startActivity(SignInActivity.class);
			finish();
		}
		break;

		case R.id.sign_up: {

			try {

				if (mSubscriptionPackage == null) {

					// Pressing sign up without a selection only requests the package list again.
					// The user has to press again once a package is chosen.
					loadSubscriptionPackages();
					break;
				}


				// Fields are read one after another inside the try. The first exception stops the
				// click, so no command starts and the catch block shows its message.
				String firstName = checkInputField(R.id.firstNameEditText,
						R.string.first_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);

				String businessName = checkInputField(R.id.businessNameEditText,
						R.string.business_name, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);

				String lastName = checkInputField(R.id.lastNameEditText, R.string.last_name, 1,
						DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);

				String referralCode = checkInputField(R.id.referralCodeEditText,
						R.string.referral_code, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);

				String email = checkInputField(R.id.emailEditText, R.string.email, 5, DEFAULT_INPUT_LENGTH,
						TYPE_INPUT_EMAIL);

				String password = checkInputField(R.id.passwordEditText, R.string.password, 4, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PASSWORD);

				String confirmPassword = checkInputField(R.id.confirmPasswordEditText, R.string.confirm_password, 0, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PASSWORD);

				// The two passwords are compared only after both fields pass their own checks. A
				// mismatch goes through the same catch path as other input errors.
				if(!password.equals(confirmPassword)) {
					throw new Exception(getString(R.string.password_does_not_match));
				}


				String phone = checkInputField(R.id.telephoneEditText, R.string.telephone, 0, DEFAULT_INPUT_LENGTH,
						TYPE_INPUT_PHONE);

				showWait();

				// An empty referral code becomes null, so the merchant is sent with no parent
				// merchant code instead of an empty one.
				if(referralCode.length() == 0) {

					referralCode = null;
				}

				AddMerchant merchantParams = new AddMerchant();

				merchantParams.setMerchantId(0);
				merchantParams.setMerchantCode("");
				merchantParams.setMerchantName(businessName);
				merchantParams.setParentMerchantCode(referralCode);
				merchantParams.setIndustryId(15);
				merchantParams.setRegType("RTM_USER");

				merchantParams.setContactFirstName(firstName);
				merchantParams.setContactLastName(lastName);
				merchantParams.setContactEmail(email);
				merchantParams.setContactFullName(Utils.makeFullName(firstName, lastName));
				merchantParams.setContactMobilePhone(phone);
				merchantParams.setStatus("New");

				AddUser userParams = new AddUser();

				// The email doubles as user name and creator. The address fields get the
				// placeholder "--".
				userParams.setUserName(email);
				userParams.setCreatedBy(email);
				userParams.setPassword(password);
				userParams.setFirstName(firstName);
				userParams.setLastName(lastName);
				userParams.setEmailAddress(email);
				userParams.setPhone(phone);
				userParams.setAddress("--");
				userParams.setCity("--");
				userParams.setState("--");
				userParams.setCountry("--");

				showWait();

				addMerchant(merchantParams, userParams);

			} 
			catch (Exception e) {

				// Input errors and the password mismatch end up here, and their message is shown
				// in a dialog.
				new MessageDialog(this, e.getMessage()) {

				};

			}
			break;
		}

		default: {

			// Any other view id is handled by BaseActivity.
			super.onClick(v);
			break;
		}
		}
	}

}
