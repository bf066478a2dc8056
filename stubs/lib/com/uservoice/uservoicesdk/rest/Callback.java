// Stand-in for the UserVoice Android SDK (feedback forums), which no package registry serves.
// The answer of an SDK call: a model or an error.
package com.uservoice.uservoicesdk.rest;

public abstract class Callback<T> {

	public abstract void onModel(T model);

	public abstract void onError(RestResult error);
}
