// Stand-in for the Chromium browser host's tabbed browser activity: a plain WebView that loads the
// URL the intent carries, with the host's "Add to home" menu item, which offers the page it shows to
// the app's MemoAddUrlDialog.
package org.chromium.chrome.browser;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.seltetra.dialog.MemoAddUrlDialog;

public class ChromeTabbedActivity extends Activity {
    public static final int MENU_ADD_TO_HOME = 1;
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, MENU_ADD_TO_HOME, Menu.NONE, "Add to home");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ADD_TO_HOME) {
            new MemoAddUrlDialog(this, mWebView.getUrl(), mWebView.getTitle(), mWebView.getFavicon(), 0).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
