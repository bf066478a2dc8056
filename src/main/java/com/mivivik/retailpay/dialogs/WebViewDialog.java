package com.mivivik.retailpay.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivik.retailpay.R;

/**
 * A full-screen dialog showing a web page (the QuickTeller payment page), JavaScript on. The page's
 * links stay inside the dialog; the user closes it with back.
 */
public class WebViewDialog extends Dialog {

    public WebViewDialog(Context context, String url) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web_view_dialog);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
