/*
 * Shares a message and an optional image through Facebook, Twitter, Google+, Instagram, SMS or
 * e-mail, as a base activity for the screens that offer sharing. Facebook login runs through a
 * UiLifecycleHelper tied to this activity's lifecycle. When the session opens, the message and
 * image that postToFacebook stored are posted. Twitter starts in doTwitterStuff on a background
 * thread, which either reuses a stored access token or opens TwitterAuthorizeActivity;
 * onActivityResult then trades the verifier for a token and reaches shareOnTwitter. Results from
 * background threads return through mHandler in shareCompleted, shareFailed and twitterAuthFailed,
 * which hide the wait indicator and show a message.
 */
package com.mivivik.retailpay.activities;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.plus.PlusShare;
import com.mivivik.retailpay.R;
import com.mivivik.retailpay.helpers.Utils;
import com.mivivik.retailpay.singletons.Constants;
import com.mivivik.retailpay.singletons.Globals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;
import twitter4j.media.ImageUpload;
import twitter4j.media.ImageUploadFactory;
import twitter4j.media.MediaProvider;

/**
 * Base activity with Facebook share logic
 * 
 */
public class BaseShareActivity extends BaseActivity {
	
    /**
     * Request code that picks out the Twitter authorization result in onActivityResult.
     */
    protected static final int TWITTER_AUTH_REQUEST_CODE = 63524;
    
    protected static final String SHARE_TYPE_KEY = "share_type";
    protected static final String SHARE_TEXT_KEY = "share_text";
    protected static final String PRODUCT_IDS_KEY = "product_ids";
    
    /**
     * Permission asked for when postToFacebook opens a new session for publishing.
     */
    protected static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_actions");
    
    protected Handler mHandler = new Handler();
    
    protected UiLifecycleHelper mUiHelper;
    /**
     * Sends every Facebook session state change to onSessionStateChange, whether it comes through
     * the lifecycle helper or through the OpenRequest built in postToFacebook.
     */
    private Session.StatusCallback mCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    
    protected RequestToken mRequestToken;
    protected Twitter mTwitter;
    
    /**
     * Message and image waiting to be shared, set by postToFacebook and doTwitterStuff so the
     * share can go on once a login or authorization round trip ends.
     */
    private String mMessage;
    private BitmapDrawable mBd;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created here because onResume, onPause, onDestroy and onActivityResult all
        // pass their calls to it.
        mUiHelper = new UiLifecycleHelper(this, mCallback);
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mUiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mUiHelper.onDestroy();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the Twitter request code is handled here, but every result, including Twitter's,
        // still reaches mUiHelper below so the Facebook SDK can finish its own login flow.
        if ( requestCode == TWITTER_AUTH_REQUEST_CODE ) {
        	if ( resultCode == RESULT_OK ) {
        		// Getting the access token is a network call, so it runs off the UI thread, using
        		// the "VERIFIER" extra returned by TwitterAuthorizeActivity.
        		new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							AccessToken oauthAccessToken = 
									mTwitter.getOAuthAccessToken(mRequestToken, data.getExtras().getString("VERIFIER"));
							mTwitter.setOAuthAccessToken(oauthAccessToken);
							// The token and secret are saved in settings so that a later
							// doTwitterStuff call can skip authorization.
							Globals.getSettings()
								.setTwitterAccessToken(oauthAccessToken.getToken());
							Globals.getSettings()
							.setTwitterAccessTokenSecret(oauthAccessToken.getTokenSecret());
							twitterAuthCompleted();
				        } catch(Exception e) {
				        	e.printStackTrace();
				        	twitterAuthFailed();
				        }
					}
				}).start();
        	}  else {
        		// Authorization was cancelled or failed, so the only thing left to do is remove
        		// the wait indicator.
        		hideWait();
        	}
        }
        mUiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
    	Log.d("dbg", "onSessionStateChange " + state);
        // Only an opened state resumes a post; a null mMessage means nothing is waiting to be
        // posted.
        if (state.isOpened()) {
        	Log.d(toString(), "Facebook session is open.");
            if ( mMessage != null ) {
            	postToFacebook(mMessage, mBd);
            }
        } else if (state.isClosed()) {
        	hideWait();
        	Log.d(toString(), "Facebook session is closed.");
        }
    }
    
    /**
     * Returns true when every element of subset is contained in superset, and also true for an
     * empty subset; duplicates in subset make no difference because each one is checked only with
     * contains.
     */
    private boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }
    
    protected void postByGooglePlus(String message, BitmapDrawable bd) {
    	// Google+ sharing needs Google Play services; any result other than SUCCESS shows an error
    	// instead.
    	int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		if ( available == ConnectionResult.SUCCESS ) {
			PlusShare.Builder share = new PlusShare.Builder(this);
			share.setText(message);
			if ( bd != null ) {
				Bitmap bitmap = bd.getBitmap();
				// insertImage saves the bitmap to the device's media store and returns its URI as
				// a string; the MIME type that the content resolver reports for that URI becomes
				// the share type.
				String shareFileUrl = MediaStore.Images.Media
						.insertImage(getContentResolver(), bitmap, "product_screenshot.png", message);
				
				Uri uri = Uri.parse(shareFileUrl);
				ContentResolver cr = getContentResolver();
				String mime = cr.getType(uri);
				
				share.addStream(uri);
				share.setType(mime);
				startActivityForResult(share.getIntent(), 123);
			} else {
				showErrorMessage(getString(R.string.share_no_image_to_share));
			}
		} else {
			showErrorMessage(getString(R.string.share_google_plus_error));
		}
    }
    
    protected void postByInstagram(String message, BitmapDrawable bd) {
    	// A null message does nothing, with no error shown.
    	if ( message != null ) {
    		// Only used to check that Instagram is installed
    		Intent shareIntent = getPackageManager().getLaunchIntentForPackage("com.instagram.android");
    		if ( shareIntent != null ) {
				// The launch intent only served to test whether the package is installed; it is
				// replaced by an ACTION_SEND intent limited to the Instagram package.
				shareIntent = new Intent();
		            shareIntent.setAction(Intent.ACTION_SEND);
		            shareIntent.setPackage("com.instagram.android");
		        
		            if ( bd != null ) {
		        		Bitmap bitmap = bd.getBitmap();
		        		String shareFileUrl = MediaStore.Images.Media
		        				.insertImage(getContentResolver(), bitmap, "product_screenshot.png", message);
		        		Uri uri = Uri.parse(shareFileUrl);
		        		shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
		        		shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Title Of The Post");
		        		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		        		shareIntent.setType("image/jpeg");
		        		startActivity(shareIntent);
		        	} else {
		        		showErrorMessage(getString(R.string.share_no_image_to_share));
		        	}
    		} else {
    			showErrorMessage(getString(R.string.share_instagram_error));
    		}
    	}
    }
    
    protected void postBySMS(String message) {
    	if ( message != null ) {
	    	Intent sendIntent = new Intent(Intent.ACTION_VIEW);
	    	// An "sms:" URI with no number leaves the recipient for the user to pick, and the text
	    	// goes in the "sms_body" extra.
	    	sendIntent.setData(Uri.parse("sms:"));
	    	sendIntent.putExtra("sms_body", message);
	    	startActivity(Intent.createChooser(sendIntent, getString(R.string.share_sms_dialog_title)));
    	}
    }
    
    protected void postByMail(String message, List<BitmapDrawable> bdList) {
    	// The wait indicator is hidden again just before the chooser opens.
    	showWait();
		Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_mail_default_title));
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, message);

		Intent openInChooser = Intent.createChooser(sendIntent, getString(R.string.share_mail_dialog_title));

		PackageManager pm = getPackageManager();
		List<ResolveInfo> resInfo = pm.queryIntentActivities(sendIntent, 0);
		List<LabeledIntent> intentList = new ArrayList<LabeledIntent>();
		// Pins sendIntent to the first resolved activity whose package name contains "android.gm"
		// or "android.email"; if neither is found, the intent stays open to every matching app.
		for (int i = 0; i < resInfo.size(); i++) {
			// Prefer the Gmail or stock e-mail app when one is installed
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.contains("android.gm")) {
				sendIntent.setPackage(packageName);
				break;
			} else if (packageName.contains("android.email")) {
				sendIntent.setPackage(packageName);
				break;
			}
		}
		
		if ( bdList != null && bdList.size() > 0 ) {
    		ArrayList<Uri> uris = new ArrayList<Uri>();
			for ( int i = 0; i < bdList.size(); i++ ) {
				BitmapDrawable bd = bdList.get(i); 	
				Bitmap bitmap = bd.getBitmap();
				// Gives each image a two-digit name based on its position, for example
				// product01.png for i = 0 and product02.png for i = 1.
				String name = String.format("product%02d.png", i + 1);
				String shareFileUrl = MediaStore.Images.Media
						.insertImage(getContentResolver(), bitmap, name, name);
				
				Uri uri = Uri.parse(shareFileUrl);
				// URIs for which Utils.uriExists returns false are not attached.
				if ( Utils.uriExists(this, uri) ) {
					uris.add(uri);
				}
				
			}
			sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    	}

		LabeledIntent[] extraIntents = intentList.toArray(new LabeledIntent[intentList.size()]);
		openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

		hideWait();
		startActivity(openInChooser);
    }

    public void postToFacebook(String message, BitmapDrawable bd) {
    	// Stored so that onSessionStateChange can call this method again once a new session opens.
    	mMessage = message;
		mBd = bd;
    	Session session = Session.getActiveSession();
        if (session != null && session.isOpened()) {
        	showWait();
        	Request.Callback callback = new Request.Callback() {
                @Override
                public void onCompleted(Response response) {
                    Log.d("dbg", "Facebook response: " + response.toString());
                    FacebookRequestError error = response.getError();
                    if ( error == null ) {
                    	shareCompleted();
                    } else if ( error.getRequestStatusCode() == 403 
                    		&& error.getErrorCode() == 200  ) {
                    	shareFailed(R.string.app_being_reviewed);
                    } else {
                    	shareFailed(R.string.share_problem);
                    }
                }
            };
            
            if ( bd != null ) {
            	Bitmap bitmap = bd.getBitmap();
            	// With an image, the message is added to the photo-upload request's own
            	// parameters; without one, a POST to "me/feed" carries only the message.
            	Request photoRequest = Request.newUploadPhotoRequest(session, bitmap, callback);
                Bundle postParams = photoRequest.getParameters();
                postParams.putString("message", message);
                photoRequest.executeAsync();
            } else {
            	Bundle postParams = new Bundle();
                postParams.putString("message", message);
                Request request = new Request(session, "me/feed", postParams, HttpMethod.POST, callback);
                new RequestAsyncTask(request).execute();
            }
        } else {
        	Log.d("dbg", "session closed");
        	// With no open session, a new one is opened for publishing with publish_actions.
        	// SUPPRESS_SSO keeps the SDK from using single sign-on, and mCallback leads back here
        	// once the session opens.
        	Session.OpenRequest open = new Session.OpenRequest(this);
            open.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            open.setPermissions(PUBLISH_PERMISSIONS);
            open.setCallback(mCallback);

            Session newSession = new Session(this);
            Session.setActiveSession(newSession);
            newSession.openForPublish(open);
        } 
    }
    
    
    /**
     * Each call builds a new Twitter client with the consumer key and loads any saved access
     * token, so the client is authorized before the check below.
     */
    public void doTwitterStuff(String message, BitmapDrawable bd) {
    	mMessage = message;
    	mBd = bd;
    	showWait();
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				mTwitter = new TwitterFactory().getInstance();
				mTwitter.setOAuthConsumer(Constants.TWITTER_CONSUMER_KEY, Constants.TWITTER_CONSUMER_SECRET);
		        try {
		        	if ( Globals.getSettings().getTwitterAccessToken() != null ) {
		        		mTwitter.setOAuthAccessToken(new AccessToken(Globals.getSettings().getTwitterAccessToken(), 
		        				Globals.getSettings().getTwitterAccessTokenSecret()));
		        	} 
					// If the client has no usable authorization, a request token is fetched and
					// kept in mRequestToken for the exchange in onActivityResult, and the
					// authentication URL is given to TwitterAuthorizeActivity; otherwise sharing
					// goes ahead at once.
					if ( !mTwitter.getAuthorization().isEnabled() ) {
						mRequestToken = mTwitter.getOAuthRequestToken();
						String url = mRequestToken.getAuthenticationURL();
						Log.d("dbg", "share twitter url: " + url);
					    startActivityForResult(
					    		new Intent().setClass(BaseShareActivity.this, 
					    				TwitterAuthorizeActivity.class).putExtra("URL", url), 
					    					TWITTER_AUTH_REQUEST_CODE);
					} else {
						twitterAuthCompleted();
					}
				} catch (TwitterException e) {
					e.printStackTrace();
					twitterAuthFailed();
				}
			}
		}).start();
    }
    
    /**
     * Expects mTwitter to be authorized by doTwitterStuff or onActivityResult.
     */
    public void shareOnTwitter(final String text, final BitmapDrawable bd) {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				if ( text != null ) {
			        try {
			        	if ( bd != null ) {
			        		Bitmap bitmap = bd.getBitmap();
	
			        		// The image is PNG-encoded and uploaded through TwitPic, and the
			        		// returned string is added after the text, so "Hi" becomes "Hi " plus
			        		// that string in the status.
			        		Configuration conf = new ConfigurationBuilder()
						    	.setMediaProviderAPIKey(Constants.TWITPIC_API_KEY)
						    	.build();
	
						    ImageUpload upload = new ImageUploadFactory(conf)
						    	.getInstance(MediaProvider.TWITPIC, mTwitter.getAuthorization());
	
						    ByteArrayOutputStream baos = new ByteArrayOutputStream();
						    // PNG is lossless, so the quality value 100 does not change the
						    // output.
						    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
	
						    BufferedInputStream in = new BufferedInputStream(new ByteArrayInputStream(baos.toByteArray()));
						    String returned =  upload.upload("photo", in, text);
						    Log.d("twitter", text + " " + returned);
						    mTwitter.updateStatus(text + " " + returned);
			        	} else {
			        		mTwitter.updateStatus(text);
			        	}
			        	shareCompleted();
			        } catch(Exception e) {
			        	e.printStackTrace();
			        	shareFailed(R.string.share_problem);
			        }
				} else if ( text != null ) {
					try {
			        	mTwitter.updateStatus(text);
		        		shareCompleted();
				    } catch(Exception e) {
				    	e.printStackTrace();
				    	shareFailed(R.string.share_problem);
				    }
				} else {
					// A null text is reported with the share_problem message.
					shareFailed(R.string.share_problem);
				}
			}
		}).start();
    }
    
    /**
     * Called from background threads; shareOnTwitter starts one more thread for the upload.
     */
    public void twitterAuthCompleted() {
    	shareOnTwitter(mMessage, mBd);
    }
    
    public void twitterAuthFailed() {
    	// Callers run on background threads, so the UI work is posted to the Handler created with
    	// the activity.
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				hideWait();
            	showErrorMessage(getString(R.string.share_problem));
			}
		});
    }
    
    /**
     * Runs the success dialog on the Handler's thread because the Facebook and Twitter callbacks
     * can finish elsewhere.
     */
    public void shareCompleted() {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				hideWait();
            	showMessage(getString(R.string.share_congratulations_title), 
            			getString(R.string.share_succesful));
			}
		});
    }
    
    /**
     * messageId is a string resource id that is resolved only once the post reaches the Handler's
     * thread.
     */
    public void shareFailed(final int messageId) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
				hideWait();
            	showErrorMessage(getString(messageId));
			}
		});
    }
}
