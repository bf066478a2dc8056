/*
 * Simple screen whose two buttons each run one service command and print the outcome through
 * Utils.out. The login button builds a user-session request from fixed credentials and runs
 * UserSessionCommand; the other button runs GetMerchantsCommand. The handler h is created before
 * the layout is set and is handed to both commands.
 */
package com.mivivik.retailpay.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.data.entities.CreateUserSession;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.service.CommandListener;
import com.mivivik.retailpay.service.GetMerchantsCommand;
import com.mivivik.retailpay.service.UserSessionCommand;

public class MainActivity extends Activity {

	/**
	 * Assigned at the start of onCreate and shared by both commands; clicks can only happen after
	 * it is set.
	 */
	private Handler h;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		h = new Handler();
		setContentView(R.layout.activity_main);
		
		View loginButton = findViewById(R.id.loginButton);
		loginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// The session request is built anew on every click from fixed values, so each tap
				// sends the same credentials.
				CreateUserSession userSession = new CreateUserSession();
				userSession.setUserName("demo.user1");
				userSession.setPassword("PASSWORD_PLACEHOLDER");
				
				UserSessionCommand command = new UserSessionCommand(
						MainActivity.this, h, userSession, new CommandListener<Object>() {
						@Override
						public void onSuccess(Object response) {
							// All three outcomes are only printed; no view or shared state
							// changes.
							Utils.out("Success "+response);
						}
						@Override
						public void onError(String error, Object details) {
							Utils.out("Error "+error);
						}
						@Override
						public void cancelled() {
							Utils.out("Cancelled");
						}
					});
				
				// Each tap creates and starts its own command instance.
				command.execute();
			}
		});
		
		View getMerchantsButton = findViewById(R.id.getMerchantsButton);
		getMerchantsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				GetMerchantsCommand command = new GetMerchantsCommand(
						MainActivity.this, h, new CommandListener<Object>() {
						@Override
						public void onSuccess(Object response) {
							Utils.out("Success "+response);
						}
						@Override
						public void onError(String error, Object details) {
							Utils.out("Error "+error);
						}
						@Override
						public void cancelled() {
							Utils.out("Cancelled");
						}
					});
				
				// As with login, every outcome is only printed and no result is kept.
				command.execute();
			}
		});
	}
}
