/*
 * Brings the stored new-tab ad-block domain list up to date from the backend with one blocking
 * request. The version in the answer is compared with the one stored in settings. Only a higher
 * version causes the domains to be handed to NewTabAdBlockManager and the new version to be saved.
 */
package com.seltetra.presenters;

import com.seltetra.databases.NewTabAdBlockManager;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.Utils;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

public class NewTabAdBlockPresenter {

    /**
     * Stores the backend's ad-block domains when its list is newer than the stored one. Runs on the
     * calling thread.
     */
    public static void syncServerData() {
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/adblock").build();
        // This must not run on the main thread; try-with-resources closes the response on every
        // path.
        try (Response response = Utils.sOkHttpClient.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            int version = json.getInt("version");
            int stored = SharePreferenceDataManager.getInt(ChromeApplication.getInstance(),
                    SharePreferenceDataManager.SettingsXml.XML_NAME,
                    SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.key,
                    SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.defaultValue);
            // For example, with stored version 3, a server version of 3 returns here, while a
            // server version of 4 goes on and stores the domains.
            if (version <= stored) {
                return;
            }
            JSONArray array = json.getJSONArray("domains");
            List<String> domains = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                domains.add(array.getString(i));
            }
            NewTabAdBlockManager.getInstance().insert(domains);
            // The version is saved only after the insert, so a JSONException while reading the
            // domains keeps the old version and the next sync tries again.
            SharePreferenceDataManager.setInt(ChromeApplication.getInstance(),
                    SharePreferenceDataManager.SettingsXml.XML_NAME,
                    SharePreferenceDataManager.SettingsXml.KEY_NEW_TAB_AD_BLOCK_VERSION.key, version);
        } catch (IOException | JSONException e) {
            // Network and JSON errors are logged and swallowed; the caller gets no sign of
            // failure.
            LogUtil.d("NewTabAdBlockPresenter", "sync failed " + e);
        }
    }
}
