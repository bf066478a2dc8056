// Stand-in for Google Play services, which no package registry serves in a usable form (and Google+ is gone).
// The share Builder makes a plain ACTION_SEND intent for the Google+ app with the text, stream and type given.
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PlusShare {

	public static class Builder {

		private final Intent mIntent = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.setPackage("com.google.android.apps.plus");

		public Builder(Activity activity) {
		}

		public Builder setText(CharSequence text) {
			mIntent.putExtra(Intent.EXTRA_TEXT, text);
			return this;
		}

		public Builder addStream(Uri uri) {
			mIntent.putExtra(Intent.EXTRA_STREAM, uri);
			return this;
		}

		public Builder setType(String mimeType) {
			mIntent.setType(mimeType);
			return this;
		}

		public Intent getIntent() {
			return mIntent;
		}
	}
}
