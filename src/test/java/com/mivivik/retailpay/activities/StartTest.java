/*
 * Checks a start with no session: RetailPayApplication is the application and set Globals'
 * context, and the splash gives way to SignInActivity.
 */
package com.mivivik.retailpay.activities;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.mivivik.retailpay.App;
import com.mivivik.retailpay.RetailPayApplication;
import com.mivivik.retailpay.singletons.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherShowsSplashThenSignInWithoutSession() throws Exception {
		assertTrue(RuntimeEnvironment.getApplication() instanceof RetailPayApplication);
		assertSame("the application initialised Globals", RuntimeEnvironment.getApplication(), Globals.getAppContext());
		App app = new App();
		// The App is not launched, so the splash is started directly and checked before its delay
		// passes.
		app.start(new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)).settle();
		assertTrue(app.describe(), app.activity() instanceof SplashActivity);
		app.settle(4000);
		assertTrue(app.describe(), app.activity() instanceof SignInActivity);
		// With no @After in this class, the test stops the server itself.
		app.server.stop();
	}
}
