// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// init hands the configuration to the Session.
package com.uservoice.uservoicesdk;

import android.content.Context;

public class UserVoice {

	public static void init(Config config, Context context) {
		Session.getInstance().setConfig(config);
	}
}
