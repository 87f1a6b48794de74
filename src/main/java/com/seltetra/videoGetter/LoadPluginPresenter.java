/*
 * Keeps a downloaded plugin file in the app's files directory up to date. The singleton's
 * constructor runs updatePlugin synchronously, so the first getInstance call waits on the network.
 * That call fetches JSON with versionCode and downloadUrl and compares the code with the one
 * stored in shared preferences. Only when it is higher does it download the file, then store the
 * new code and URL. Network and JSON failures are logged and leave the stored version as it was.
 */
package com.seltetra.videoGetter;

import android.content.Context;

import com.seltetra.util.FileUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.Utils;

import org.chromium.chrome.browser.ChromeApplication;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;

/**
 * The browser's media-URL plugin: on creation it downloads the backend's plugin when its version is
 * newer than the stored one.
 */
public class LoadPluginPresenter {
    private static final String TAG = "LoadPluginPresenter";
    private static LoadPluginPresenter sInstance;

    /**
     * synchronized makes concurrent first calls build, and so update, only once.
     */
    public static synchronized LoadPluginPresenter getInstance() {
        if (sInstance == null) {
            sInstance = new LoadPluginPresenter();
        }
        return sInstance;
    }

    private LoadPluginPresenter() {
        updatePlugin(ChromeApplication.getInstance());
    }

    public File getPluginFile(Context context) {
        // updatePlugin writes to the files directory under this file's name, so this is where the
        // downloaded plugin lands.
        return new File(context.getFilesDir(), "youtubelib");
    }

    private void updatePlugin(Context context) {
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/plugin").build();
        // execute blocks until the reply arrives; try-with-resources closes the response.
        try (Response response = Utils.sOkHttpClient.newCall(request).execute()) {
            JSONObject json = new JSONObject(response.body().string());
            int versionCode = json.getInt("versionCode");
            String downloadUrl = json.getString("downloadUrl");
            int stored = SharePreferenceDataManager.getInt(context, SharePreferenceDataManager.PrefsXml.XML_NAME,
                    SharePreferenceDataManager.PrefsXml.KEY_YOUTUBELIB_VERSIONCODE.key,
                    SharePreferenceDataManager.PrefsXml.KEY_YOUTUBELIB_VERSIONCODE.defaultValue);
            // Equal or lower versions skip the download: 5 against a stored 5 does nothing, while
            // 6 against 5 downloads.
            if (versionCode <= stored) {
                return;
            }
            try (Response file = Utils.sOkHttpClient.newCall(new Request.Builder().url(downloadUrl).build()).execute()) {
                // A failed HTTP status or a null from the write returns early, before the
                // preferences change.
                if (!file.isSuccessful() || FileUtil.write2SDFromInput(context.getFilesDir().getPath(),
                        getPluginFile(context).getName(), file.body().byteStream()) == null) {
                    return;
                }
            }
            // Written only after the file is saved, so a failed download is tried again the next
            // time updatePlugin runs.
            SharePreferenceDataManager.setInt(context, SharePreferenceDataManager.PrefsXml.XML_NAME,
                    SharePreferenceDataManager.PrefsXml.KEY_YOUTUBELIB_VERSIONCODE.key, versionCode);
            SharePreferenceDataManager.setString(context, SharePreferenceDataManager.PrefsXml.XML_NAME,
                    SharePreferenceDataManager.PrefsXml.KEY_YOUTUBELIB_DOWNLOADURL.key, downloadUrl);
            LogUtil.d(TAG, "plugin updated to " + versionCode);
        } catch (IOException | JSONException e) {
            // Also covers a reply missing versionCode or downloadUrl, which getInt and getString
            // report as JSONException.
            LogUtil.d(TAG, "plugin check failed " + e);
        }
    }
}
