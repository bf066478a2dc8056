// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// Sign-in records the user's e-mail and name in the Session and then runs the caller's Runnable on the main thread.
package com.uservoice.uservoicesdk.flow;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.uservoice.uservoicesdk.Session;

public class SigninManager {

	public static void signIn(FragmentActivity activity, String email, String name, Runnable onSignedIn) {
		Session.getInstance().setUserEmail(email);
		Session.getInstance().setUserName(name);
		new Handler(Looper.getMainLooper()).post(onSignedIn);
	}
}
