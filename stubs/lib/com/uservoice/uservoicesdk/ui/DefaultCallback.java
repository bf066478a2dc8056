// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// A Callback whose errors go, unless overridden, to a context that implements UserVoiceErrorCallback.
package com.uservoice.uservoicesdk.ui;

import android.content.Context;

import com.uservoice.uservoicesdk.rest.Callback;
import com.uservoice.uservoicesdk.rest.RestResult;

public abstract class DefaultCallback<T> extends Callback<T> {

	public interface UserVoiceErrorCallback {
		void onError(RestResult error);
	}

	private final Context mContext;

	public DefaultCallback(Context context) {
		mContext = context;
	}

	@Override
	public void onError(RestResult error) {
		if (mContext instanceof UserVoiceErrorCallback) {
			((UserVoiceErrorCallback) mContext).onError(error);
		}
	}
}
