/*
 * Wraps one SharedPreferences store behind typed getters and setters. Each pair is bound to a
 * private key string and returns a default when the key is absent. Writes go through setString,
 * setBoolean or setInt. These either commit at once or, once edit() has opened a batch in mEditor,
 * only queue the change until commit(). Every getter reads the store directly, so a value queued
 * in an open batch is not visible until that batch is committed.
 */
package com.mivivik.retailpay.singletons;

import android.content.SharedPreferences;

public class Settings {

	// SharedPreferences instance;
	private SharedPreferences mPreferences = null;
	/**
	 * Non-null only between edit() and commit(); while it is null, each setter commits its own
	 * write.
	 */
	SharedPreferences.Editor mEditor = null;
	
	/**
	 * Uses its own editor and commits at once, ignoring any open batch. Values already queued in
	 * mEditor are still written when commit() runs afterwards.
	 */
	public void clear() {
	    SharedPreferences.Editor edit = mPreferences.edit();
	    edit.clear();
	    edit.commit();	
	}
	
	private static final String NETWORK_WARNING_VISIBLE = "network_warning_visible";
	public boolean isNetworkWarningVisible() {
		// Defaults to true, so a store that has never been written reports the warning as visible.
		return getBoolean(NETWORK_WARNING_VISIBLE, true);
	}
	public void setNetworkWarningVisible(boolean networkWarningVisible) {
	  setBoolean(NETWORK_WARNING_VISIBLE, networkWarningVisible);
	}
	
	private static final String TWITTER_ACCESS_TOKEN_KEY = "twitter_access_token";
	private static final String TWITTER_ACCESS_TOKEN_SECRET_KEY = "twitter_access_token_secret";
	public String getTwitterAccessToken() {
		return getString(TWITTER_ACCESS_TOKEN_KEY, null);
	}
	public String getTwitterAccessTokenSecret() {
		return getString(TWITTER_ACCESS_TOKEN_SECRET_KEY, null);
	}
	public void setTwitterAccessToken(String twitterAccessToken) {
	  setString(TWITTER_ACCESS_TOKEN_KEY, twitterAccessToken);
	}
	public void setTwitterAccessTokenSecret(String twitterAccessTokenSecret) {
	  setString(TWITTER_ACCESS_TOKEN_SECRET_KEY, twitterAccessTokenSecret);
	}
	
	private static final String USER_NAME = "user_name";
	public void setUserName(String userName) {
	  setString(USER_NAME, userName);
	}
	public String getUserName() {
		return getString(USER_NAME, null);
	}
	
	private static final String CURRENT_SUBSCRIPTION_END_DATE = "current_subscription_end_date";
	public void setCurrentSubscriptionEndDate(String endDate) {
	  setString(CURRENT_SUBSCRIPTION_END_DATE, endDate);
	}
	public String getCurrentSubscriptionEndDate() {
		return getString(CURRENT_SUBSCRIPTION_END_DATE, null);
	}
	
	private static final String GENERATED_IMAGE_ID = "generated_image_id";
	public void setGeneratedImageId(int imageId) {
	  setInt(GENERATED_IMAGE_ID, imageId);
	}
	public int getGeneratedImageId() {
		// Returns 0 when no id has been stored yet.
		return getInt(GENERATED_IMAGE_ID, 0);
	}
	
	private static final String APP_IS_ONLINE = "app_is_online";
	public boolean isOnline() {
		return getBoolean(APP_IS_ONLINE, false);
	}
	public void setOnline(boolean online) {
	  setBoolean(APP_IS_ONLINE, online);
	}
	
	private static final String LAST_SYNC_DATE = "last_sync_date";
	public String getLastSyncDate() {
		return getString(LAST_SYNC_DATE, null);
	}
	public void setLastSyncDate(String lastSyncDate) {
	  setString(LAST_SYNC_DATE, lastSyncDate);
	}
	
	private static final String APP_IS_FREEMIUM = "app_is_freemium";
	public boolean isFreemium() {
		return getBoolean(APP_IS_FREEMIUM, false);
	}
	public void setFreemium(boolean freemium) {
	  setBoolean(APP_IS_FREEMIUM, freemium);
	}
	
	/**
	 * Inside this class the bare name SERVER_URL means this key string, so the default URL has to
	 * be written as Constants.SERVER_URL.
	 */
	private static final String SERVER_URL = "server_url";
	/**
	 * The backend's base URL, Constants.SERVER_URL unless set.
	 */
	public String getServerUrl() {
		// Passing null to putString removes the key, so after setServerUrl(null) this method falls
		// back to Constants.SERVER_URL again.
		return getString(SERVER_URL, Constants.SERVER_URL);
	}
	public void setServerUrl(String serverUrl) {
	  setString(SERVER_URL, serverUrl);
	}
	
	private static final String QUICKTELLER_URL = "quickteller_url";
	/**
	 * When set, replaces the QuickTeller SOAP address the caller gives; null by default.
	 */
	public String getQuickTellerUrl() {
		return getString(QUICKTELLER_URL, null);
	}
	public void setQuickTellerUrl(String quickTellerUrl) {
	  setString(QUICKTELLER_URL, quickTellerUrl);
	}
	
	/**
	 * Package-private, so only code in this package creates instances. The preferences argument
	 * must not be null, because every read and write dereferences it.
	 */
	Settings(SharedPreferences preferences) {
		this.mPreferences = preferences;
	}
	
	/**
	 * All three setters follow this pattern: with a batch open, the value is only queued on
	 * mEditor. Otherwise a fresh editor writes this one key and commits it synchronously on the
	 * calling thread.
	 */
	private void setString(String key, String val) {
		if (mEditor != null) {
			mEditor.putString(key, val);
		} else {
			SharedPreferences.Editor edit = mPreferences.edit();
			  edit.putString(key, val);
			  edit.commit();
		}
	}
	
	private String getString(String key, String defaultVal) {
		return mPreferences.getString(key, defaultVal);
	}
	
	private void setBoolean(String key, boolean val) {
		if (mEditor != null) {
			mEditor.putBoolean(key, val);
		} else {
			SharedPreferences.Editor edit = mPreferences.edit();
			  edit.putBoolean(key, val);
			  edit.commit();
		}
	}
	
	private boolean getBoolean(String key, boolean defaultVal) {
		return mPreferences.getBoolean(key, defaultVal);
	}
	
	private int getInt(String key, int defaultVal) {
		return mPreferences.getInt(key, defaultVal);
	}
	
	private void setInt(String key, int val) {
		if (mEditor != null) {
			mEditor.putInt(key, val);
		} else {
			SharedPreferences.Editor edit = mPreferences.edit();
			  edit.putInt(key, val);
			  edit.commit();
		}
	}
	
	/**
	 * Commits any batch already open before starting a new one, so two edit() calls in a row save
	 * the first batch rather than dropping it. The last batch is written only when commit()
	 * follows.
	 */
	public void edit() {
		if (mEditor != null) {
			mEditor.commit();
	    }
		mEditor = mPreferences.edit();
	}
	
	/**
	 * Does nothing when no batch is open. Afterwards, setters go back to committing each write
	 * immediately.
	 */
	public void commit() {
		if (mEditor != null) {
			mEditor.commit();
			mEditor = null;
		}
	}
}
