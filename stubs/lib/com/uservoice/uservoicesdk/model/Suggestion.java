// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// Created suggestions are kept in an in-memory list (getSuggestions) instead of being posted; the
// answer comes on the main thread. A suggestion without a title is refused with an error result.
package com.uservoice.uservoicesdk.model;

import android.os.Handler;
import android.os.Looper;

import com.uservoice.uservoicesdk.Session;
import com.uservoice.uservoicesdk.rest.Callback;
import com.uservoice.uservoicesdk.rest.RestResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Suggestion {

	private static final List<Suggestion> SUGGESTIONS = Collections.synchronizedList(new ArrayList<Suggestion>());

	private final Forum mForum;
	private final String mTitle;
	private final String mText;
	private final String mEmail;
	private final String mName;

	private Suggestion(Forum forum, String title, String text, String email, String name) {
		mForum = forum;
		mTitle = title;
		mText = text;
		mEmail = email;
		mName = name;
	}

	/**
	 * Every suggestion created so far, oldest first.
	 */
	public static List<Suggestion> getSuggestions() {
		return SUGGESTIONS;
	}

	public Forum getForum() {
		return mForum;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getText() {
		return mText;
	}

	/**
	 * The e-mail of the user signed in when it was created.
	 */
	public String getEmail() {
		return mEmail;
	}

	/**
	 * The name of the user signed in when it was created.
	 */
	public String getName() {
		return mName;
	}

	@Override
	public String toString() {
		return "forum " + mForum.getId() + ": " + mTitle + " / " + mText + " (" + mName + " <" + mEmail + ">)";
	}

	public static void createSuggestion(Forum forum, Category category, String title, String text, int votes, final Callback<Suggestion> callback) {
		final Suggestion suggestion;
		final RestResult error;
		if (title == null || title.trim().length() == 0) {
			suggestion = null;
			error = errorResult("A suggestion needs a title.");
		} else {
			suggestion = new Suggestion(forum, title, text, Session.getInstance().getEmail(), Session.getInstance().getName());
			SUGGESTIONS.add(suggestion);
			error = null;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) callback.onError(error);
				else callback.onModel(suggestion);
			}
		});
	}

	private static RestResult errorResult(String message) {
		try {
			return new RestResult(new JSONObject().put("errors", new JSONObject().put("message", message)));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
