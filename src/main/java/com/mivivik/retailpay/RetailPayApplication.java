/*
 * Sets up the shared Globals state once at process start, handing it the application context and
 * the private "settings" preferences.
 */
package com.mivivik.retailpay;

import android.app.Application;
import android.content.Context;

import com.mivivik.retailpay.singletons.Globals;

public class RetailPayApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Globals.initialize(getApplicationContext(),getSharedPreferences("settings", Context.MODE_PRIVATE));
    }
}
