// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// Only the members RetailPay calls: the site and the forum id.
package com.uservoice.uservoicesdk;

public class Config {

	private int mForumId;

	/**
	 * The site is not contacted by this stand-in.
	 */
	public Config(String site) {
	}

	public int getForumId() {
		return mForumId;
	}

	public void setForumId(int forumId) {
		mForumId = forumId;
	}
}
