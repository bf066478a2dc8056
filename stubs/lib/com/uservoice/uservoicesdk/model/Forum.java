// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// Loading a forum answers a Forum, on the main thread.
package com.uservoice.uservoicesdk.model;

import android.os.Handler;
import android.os.Looper;

import com.uservoice.uservoicesdk.rest.Callback;

public class Forum {

	public static void loadForum(int forumId, final Callback<Forum> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onModel(new Forum());
			}
		});
	}
}
