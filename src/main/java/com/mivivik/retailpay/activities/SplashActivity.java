/*
 * Shows a splash screen and waits DELAY milliseconds (4 seconds) after the window attaches. It
 * then either checks the current subscription for an existing user session or opens sign-in and
 * closes itself.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.service.ConnectionWorker;
import com.mivivik.retailpay.singletons.Globals;

public class SplashActivity extends BaseActivity {

	private static final long DELAY = 4000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		hideTopBar();

		View v = getLayoutInflater().inflate(R.layout.splash_content, null);

		getContentContainer().addView(v);
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();

		getHandler().postDelayed(new Runnable() {

			@Override
			public void run() {

				// Resets the connection-warning flag before any further screen runs.
				ConnectionWorker.setIgnoreConnectionWarningSetting(false);

				if (Globals.getUserSession() != null)
					checkCurrentSubscription();
				else {

					startActivity(SignInActivity.class);
					finish();
				}
			}
		}, DELAY);
	}
}
