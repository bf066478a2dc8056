// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// The one session: configuration, signed-in user's e-mail and current forum, kept in memory.
package com.uservoice.uservoicesdk;

import com.uservoice.uservoicesdk.model.Forum;

public class Session {

	private static final Session INSTANCE = new Session();

	private Config mConfig;
	private Forum mForum;
	private String mEmail;
	private String mName;

	public static Session getInstance() {
		return INSTANCE;
	}

	public Config getConfig() {
		return mConfig;
	}

	void setConfig(Config config) {
		mConfig = config;
	}

	public Forum getForum() {
		return mForum;
	}

	public void setForum(Forum forum) {
		mForum = forum;
	}

	public String getEmail() {
		return mEmail;
	}

	public void setUserEmail(String email) {
		mEmail = email;
	}

	public String getName() {
		return mName;
	}

	public void setUserName(String name) {
		mName = name;
	}
}
