// Stand-in for the Chromium browser host's application class, which this app is built into:
// it only holds the process-wide Application that getInstance() hands out.
package org.chromium.chrome.browser;

import android.app.Application;

public class ChromeApplication extends Application {
    private static ChromeApplication sInstance;

    public ChromeApplication() {
        sInstance = this;
    }

    public static ChromeApplication getInstance() {
        return sInstance;
    }
}
