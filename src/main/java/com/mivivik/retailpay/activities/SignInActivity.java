/*
 * Handles the sign-in screen: validates username and password, runs UserSessionCommand, and routes
 * the user by the result. On success it clears the last sync date and checks the current
 * subscription. An invalid subscription opens the initial subscription screen instead. An
 * unverified account gets a dialog whose tap resends the verification email. That resend path
 * stores the session from the error response only long enough to find the merchant, loading
 * merchants first if needed, and logs out again once the email request ends.
 */
package com.mivivik.retailpay.activities;

import android.app.Dialog;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.CreateUserSession;
import com.mivivik.retailpay.data.entities.Merchant;
import com.mivivik.retailpay.data.entities.UserSession;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetMerchantsCommand;
import com.mivivik.retailpay.service.GetSendVerificationEmailCommand;
import com.mivivik.retailpay.service.UserSessionCommand;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity implements View.OnClickListener
{	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		hideTopBar();
		showFullBar();
		
		View v = getLayoutInflater().inflate(R.layout.signin_content, null);		
		View signIn = v.findViewById(R.id.sign_in);
		signIn.setOnClickListener(this);		
		v.findViewById(R.id.createAccountLink).setOnClickListener(this);
		v.findViewById(R.id.forgotPasswordLink).setOnClickListener(this);
		getContentContainer().addView(v);
		
		setEditTextAsPassword(R.id.passwordEditText);
		setupUI(null);
	}
	
	@Override
	public void onClick(View v) {
		String username, password;
		switch (v.getId()) {
			case R.id.sign_in:
				try {
					// The username needs at least 5 characters and is checked as an email; the
					// password needs at least 4. A failed check throws, and the catch below shows
					// its message.
					username = checkInputField(R.id.usernameEditText, R.string.username, 5, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);
					password = checkInputField(R.id.passwordEditText, R.string.password, 4, DEFAULT_INPUT_LENGTH, TYPE_INPUT_PASSWORD);
					CreateUserSession params = new CreateUserSession();
					params.setUserName(username);
					params.setPassword(password);
				
					// The wait indicator is hidden in every listener callback: error, success and
					// cancel.
					showWait();
					new UserSessionCommand(this, h, params, new CommandListener<Object>() {
						
						@Override
						public void onError(String message, final Object response) {
							hideWait();
							// Only an unverified-account error offers the resend link. The whole
							// message view is clickable, with just the placeholder underlined.
							if (Constants.ERROR_MESSAGE_USER_VERIFICATION_NOTDONE.equals(message)) {
								new MessageDialog(SignInActivity.this, message) {
									@Override
									public void customize(final Dialog dialog) {
										TextView tv = (TextView) dialog.findViewById(R.id.message);
										SpannableString ss = new SpannableString(message);
										String linkText = Constants.RESEND_PLACEHOLDER;
										// The message above contains the placeholder, so indexOf
										// always finds it here and the span range is valid.
										int start = message.indexOf(linkText);
										int end = start + linkText.length();
										ss.setSpan(new UnderlineSpan(), start, end, 0);
										tv.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												// The error response is passed on because it carries
												// the user session needed to find the merchant.
												resendVerificationEmail(response, username);
											}
										});
										tv.setText(ss);
									}
								};
							}
							else if ("Merchant subscription invalid".equals(message)) {
								// An invalid subscription leaves sign-in for the subscription
								// screen.
								startActivity(InitialSubscriptionActivity.class);
								finish();
							}
							else {
								showErrorMessage(message);
							}
						}
						
						@Override
						public void onSuccess(Object response) {
							hideWait();
							Globals.setLastSyncDate(null);
							checkCurrentSubscription();
						}
						
						@Override
						public void cancelled() {
							hideWait();
						}
					}).execute();
				}
				catch (Exception e) {
					// Validation failures, and anything else thrown while setting up the command,
					// surface here as a plain message dialog.
					new MessageDialog(SignInActivity.this, e.getMessage()) {};
				}				
				break;

			// Both links replace this screen rather than stacking on it, since it finishes after
			// starting the next one.
			case R.id.createAccountLink:
				startActivity(SignUpActivity.class);
				finish();
				break;

			case R.id.forgotPasswordLink:
				startActivity(ForgotPasswordActivity.class);
				finish();
				break;				

			default: super.onClick(v); break;
		}
	}

	private void resendVerificationEmail(final Object response, final String email) {
		// The response must be a JSONObject whose "resource" object holds the session. If parsing
		// fails, us stays null and nothing is sent.
		JSONObject json = (JSONObject) response;
		UserSession us = null;
		try {
			us = (UserSession) UserSession.json().fromJSON(json.getJSONObject("resource"));
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
		if (us != null) {
			// The session is stored globally because the merchant lookup uses it; each listener
			// outcome below ends in logout.
			Globals.setUserSession(us);
			Merchant m = Globals.getMerchantByDomain(us.getDomainId());
			if (m == null) {
				showWait();
				// Merchants for this domain are not loaded yet, so they are fetched first. The
				// retry in onSuccess recurses only when the merchant is now found, so it runs at
				// most once.
				new GetMerchantsCommand(this, h, new CommandListener<Object>() {					
					@Override
					public void onError(String message, Object result) {
						hideWait();
						Globals.logout();
						showErrorMessage(message);
					}
					
					@Override
					public void onSuccess(Object result) {
						hideWait();
						// merchants are loaded now, retry with the original sign-in response
						// unless the session's merchant is still not among them
						if (Globals.getMerchantByDomain(Globals.getUserSession().getDomainId()) != null)
							resendVerificationEmail(response, email);
						else
							Globals.logout();
					}
					
					@Override
					public void cancelled() {
						hideWait();
						Globals.logout();
					}
				}).execute();
			}
			else {
				showWait();
				// Requests the verification email for the merchant's id. The success path reuses
				// the error display to tell the user which address it went to.
				new GetSendVerificationEmailCommand(this, h, m.getMerchantId(), new CommandListener<Object>() {					
					@Override
					public void onError(String message, Object result) {
						hideWait();
						Globals.logout();
						showErrorMessage(message);
					}
					
					@Override
					public void onSuccess(Object result) {
						hideWait();
						Globals.logout();
						String message = getString(R.string.email_has_been_sent_to) + " " + email;
						showErrorMessage(message);
					}
					
					@Override
					public void cancelled() {
						hideWait();
						Globals.logout();
					}
				}).execute();				
			}
		}
	}	
}
