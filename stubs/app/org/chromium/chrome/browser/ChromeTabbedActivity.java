// Stand-in for the Chromium browser host's tabbed browser activity: a plain WebView that loads the
// URL the intent carries.
package org.chromium.chrome.browser;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ChromeTabbedActivity extends Activity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView = new WebView(this);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        setContentView(mWebView);
        if (getIntent().getData() != null) {
            mWebView.loadUrl(getIntent().getDataString());
        }
    }
}
