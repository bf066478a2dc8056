package com.mivivik.retailpay.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows Twitter's authorization page (extra "URL") and answers RESULT_OK with the "VERIFIER" extra
 * once the page navigates to the callback carrying oauth_verifier. Back leaves RESULT_CANCELED.
 */
public class TwitterAuthorizeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String verifier = Uri.parse(url).getQueryParameter("oauth_verifier");
				if (verifier == null) return false;
				setResult(RESULT_OK, new Intent().putExtra("VERIFIER", verifier));
				finish();
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra("URL"));
	}
}
