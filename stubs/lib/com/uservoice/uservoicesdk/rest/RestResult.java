// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// An error answer: its JSON body, e.g. {"errors":{"message":...}}.
package com.uservoice.uservoicesdk.rest;

import org.json.JSONObject;

public class RestResult {

	private final JSONObject mObject;

	public RestResult(JSONObject object) {
		mObject = object;
	}

	public JSONObject getObject() {
		return mObject;
	}
}
