/*
 * Password-reset screen without the top bar. The reset button validates the username field and
 * sends a reset request, showing a wait indicator until the command reports success, error or
 * cancellation. Success shows a confirmation, a server error shows its message, and a validation
 * failure shows the exception message in a dialog.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetPasswordResetCommand;

public class ForgotPasswordActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		hideTopBar();
		showFullBar();
		
		View v = getLayoutInflater().inflate(R.layout.forgot_password_content, null);

		// The reset button is the only view given a listener here.
		View resetButton = v.findViewById(R.id.reset);
		resetButton.setOnClickListener(this);

		getContentContainer().addView(v);
		
		setupUI(null);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.confirmation_link:
			startActivity(SignInActivity.class);
			finish();
			break;
		case R.id.reset:
			try {
				// Throws on invalid input, which skips showWait and the request; the catch below
				// turns the exception message into a dialog.
				String username = checkInputField(R.id.usernameEditText, R.string.username, 5, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);
				showWait();
				CommandListener<Object> resetter = new CommandListener<Object>() {
					@Override
					public void onSuccess(Object object) {
						hideWait();
						showConfirmation(R.string.reset_password_confirmation, true, false);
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
				// The listener above hides the wait indicator on each of the three outcomes, so it
				// never stays on screen after the command ends.
				new GetPasswordResetCommand(this, h, username, resetter).execute();
				
			} catch (Exception e) {
				new MessageDialog(this, e.getMessage()) {};
			}
			break;
		default:
			super.onClick(v);
			break;
		}
	}
}
