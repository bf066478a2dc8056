// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// Loading a forum answers the Forum of that id, on the main thread.
package com.uservoice.uservoicesdk.model;

import android.os.Handler;
import android.os.Looper;

import com.uservoice.uservoicesdk.rest.Callback;

public class Forum {

	private final int mId;

	private Forum(int id) {
		mId = id;
	}

	public int getId() {
		return mId;
	}

	public static void loadForum(final int forumId, final Callback<Forum> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onModel(new Forum(forumId));
			}
		});
	}
}
