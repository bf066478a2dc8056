/*
 * Collects a subject, an idea and an e-mail address, then files them as a suggestion through the
 * UserVoice SDK. The steps are chained in callbacks: sign in, load the forum set in the session
 * config, then create the suggestion. The wait indicator is shown once, and each path that ends
 * the chain hides it. Server errors show the message from the JSON "errors" object when there is
 * one, and a fixed string otherwise. The mShowingMessage flag limits the activity-wide onError
 * callback to one message per submission.
 */
package com.mivivik.retailpay.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.mivivik.retailpay.R;
import com.mivivik.retailpay.dialogs.MessageDialog;
import com.mivivik.retailpay.singletons.Globals;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.UserVoice;
import com.uservoice.uservoicesdk.flow.SigninManager;
import com.uservoice.uservoicesdk.model.Category;
import com.uservoice.uservoicesdk.model.Forum;
import com.uservoice.uservoicesdk.model.Suggestion;
import com.uservoice.uservoicesdk.rest.RestResult;
import com.uservoice.uservoicesdk.ui.DefaultCallback;

/** 
 * The send feedback activity is derived from the BaseActivity.
 */
public class SendFeedbackActivity extends BaseActivity implements View.OnClickListener, DefaultCallback.UserVoiceErrorCallback {
	/**
	 * Reset at the start of each submission and set by the first call to onError. Later calls to
	 * onError still hide the wait indicator but show nothing more.
	 */
	private boolean mShowingMessage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.feedback_and_support_title);
		this.enableSideMenu(savedInstanceState);
		
		View v = this.getLayoutInflater().inflate(R.layout.send_feedback_content, null);
		
		View submit = v.findViewById(R.id.submit);
		submit.setOnClickListener(this);
		this.getContentContainer().addView(v);
		
		// This lookup works on the activity because the inflated view was added to the content
		// container on the line before. The e-mail is filled in from the user session.
		EditText et = (EditText) this.findViewById(R.id.emailEditText);
		et.setText(Globals.getUserSession().getEmail());
		
		/* Setup the keyboard parameters */
		this.setupUI(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.submit:
				/* Make sure that we have all the required parameters for submitting a feedback */
				try {
					// The checks run in order and the first failure throws. The subject needs at
					// least one character, the idea may be empty up to 1024 characters, and the
					// e-mail needs at least five.
					String subject = this.checkInputField(R.id.subjectEditText, R.string.subject_hint, 1, DEFAULT_INPUT_LENGTH, TYPE_INPUT_TEXT);
					String idea = this.checkInputField(R.id.ideaEditText, R.string.idea, 0, 1024, TYPE_INPUT_TEXT);
					String email = this.checkInputField(R.id.emailEditText, R.string.email, 5, DEFAULT_INPUT_LENGTH, TYPE_INPUT_EMAIL);
					
					this.submitFeedback(subject, idea, email, Globals.getUserSession().getUserName());
				} catch (Exception e){
					// The validation message is shown in a plain dialog, and nothing is sent.
					new MessageDialog(this, e.getMessage()){};
				}
				break;
			default:
				super.onClick(v);
				break;
		}
	}
	
	/**
	 * Submit the user feedback to UserVoice
	 * @param subject subject of the suggestion
	 * @param idea text of the suggestion
	 * @param email e-mail used to sign in
	 * @param userName name used to sign in
	 */
	private void submitFeedback(final String subject, final String idea, final String email, final String userName){
		this.mShowingMessage = false;
		Config config = new Config("feedback.example");
	    config.setForumId(0);
	    // UserVoice.init must run before signIn, because the sign-in callback reads the forum id
	    // back from Session's config.
	    UserVoice.init(config, this);
	    
	    this.showWait();
	    SigninManager.signIn(this, email, userName, new Runnable(){
	    	@Override
	    	public void run() {
	    		Forum.loadForum(Session.getInstance().getConfig().getForumId(), new DefaultCallback<Forum>(SendFeedbackActivity.this) {
	                @Override
	                public void onModel(Forum model) {
	                    Session.getInstance().setForum(model);
	                    // When no forum is returned, the wait indicator is hidden and a network
	                    // error is shown, and no suggestion is created.
	                    if (model != null){
	                    	Category category = null;
	                        Suggestion.createSuggestion(Session.getInstance().getForum(), category, subject, idea, 1, new DefaultCallback<Suggestion>(SendFeedbackActivity.this) {
	                            @Override
	                            public void onModel(Suggestion model) {
	                              SendFeedbackActivity.this.hideWait();
	                              SendFeedbackActivity.this.showConfirmation(R.string.submit_feedback_completed, false, false);
	                            }

	                            @Override
	                            public void onError(RestResult error) {
	                            	SendFeedbackActivity.this.hideWait();
	                                try {
	                                    // The error text comes from errors.message in the response
	                                    // body. If any step of that lookup fails, the generic
	                                    // network error string is shown instead.
	                                    SendFeedbackActivity.this.showErrorMessage(error.getObject().getJSONObject("errors").getString("message"));
	                                } catch (Exception e){
	                                    SendFeedbackActivity.this.showErrorMessage(R.string.uv_network_error);
	                                }
	                            }
	                        });
	                    } else {
	                    	SendFeedbackActivity.this.hideWait();
	                    	SendFeedbackActivity.this.showErrorMessage(R.string.uv_network_error);
	                    }
	                }

	                @Override
	                public void onError(RestResult error) {
	                	SendFeedbackActivity.this.hideWait();
	                    try {
	                        SendFeedbackActivity.this.showErrorMessage(error.getObject().getJSONObject("errors").getString("message"));
	                    } catch (Exception e){
	                        // Failing to load the forum falls back to the no-connection message,
	                        // while failing to create the suggestion falls back to the
	                        // network-error message.
	                        SendFeedbackActivity.this.showErrorMessage(R.string.no_internet_connection);
	                    }
	                }
	            });
	    	}
	    });
	}

	@Override
	public void onError(RestResult error) {
		// The wait indicator is hidden on every call, but only the first error in each submission
		// is shown.
		this.hideWait();
		if (!this.mShowingMessage){
			this.mShowingMessage = true;
			try {
				SendFeedbackActivity.this.showErrorMessage(error.getObject().getJSONObject("errors").getString("message"));
			} catch (Exception e){
				SendFeedbackActivity.this.showErrorMessage(R.string.no_internet_connection);
			}
		}
	}
}
