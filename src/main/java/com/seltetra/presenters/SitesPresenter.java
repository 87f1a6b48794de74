/*
 * Keeps the site list for an ISitesView and searches it. getSitesASync downloads the sites and
 * replaces DefaultSitesManager's stored defaults before telling the view. getSearchSitesResult
 * searches those defaults and ManualSiteManager's sites on the calling thread, and uploadSite
 * posts a user-added site with a blocking call. mView is set by init and cleared by onDestroy, and
 * the callbacks check it before use.
 */
package com.seltetra.presenters;

import android.text.TextUtils;

import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.SiteBean;
import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.entity.Site;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SitesPresenter implements ISitesContract.ISitesPresenter {
    private static final String TAG = "SitesPresenter";
    /**
     * The view is null before init and after onDestroy.
     */
    private ISitesContract.ISitesView mView;

    @Override
    public void init(ISitesContract.ISitesView view) {
        this.mView = view;
    }

    /**
     * Fetches the site list and stores it as the default sites.
     */
    @Override
    public void getSitesASync() {
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/sites").build();
        Utils.sOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.d(TAG, "get sites failed " + e);
                if (mView != null) {
                    mView.getSitesFaild();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonData = response.body().string();
                try {
                    // The answer must be an object with a "sites" array; anything else throws and
                    // takes the failure path below.
                    JSONArray array = new JSONObject(jsonData).getJSONArray("sites");
                    List<Site> sites = new ArrayList<>();
                    for (int i = 0; i < array.length(); i++) {
                        sites.add(new Site(array.getJSONObject(i)));
                    }
                    // This line is reached only when every entry parsed, so a JSONException leaves
                    // the stored defaults unchanged. On success the whole set is replaced, not
                    // merged.
                    DefaultSitesManager.getInstance().replaceAll(sites);
                    if (mView != null) {
                        // The view is told after the store, so it reads the new list.
                        mView.getSitesComplete();
                    }
                } catch (JSONException e) {
                    LogUtil.e(e);
                    if (mView != null) {
                        // Bad JSON and network errors both end in getSitesFaild, so the view
                        // cannot tell them apart.
                        mView.getSitesFaild();
                    }
                }
            }
        });
    }

    /**
     * The default and manual sites whose name or url holds the query, ignoring case.
     */
    @Override
    public List<SearchSiteEntity> getSearchSitesResult(String query) {
        List<SearchSiteEntity> result = new ArrayList<>();
        // A null or empty query gives an empty list, not every site.
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        // Locale.US keeps the lower-casing the same whatever the device language, and both sides
        // are lowered the same way.
        String q = query.toLowerCase(Locale.US);
        for (Site site : DefaultSitesManager.getInstance().getAllSites()) {
            // For example, the query "Tube" becomes "tube" and matches a site named "Tube Daily"
            // by its name alone.
            if (matches(site.name, q) || matches(site.url, q)) {
                result.add(new SearchSiteEntity(site.url, site.name));
            }
        }
        // Manual sites come after the defaults and match on rowUrl; a site in both lists appears
        // twice.
        for (SiteBean site : ManualSiteManager.getInstance().getAllManualSites()) {
            if (matches(site.name, q) || matches(site.rowUrl, q)) {
                result.add(new SearchSiteEntity(site.rowUrl, site.name));
            }
        }
        return result;
    }

    private static boolean matches(String text, String q) {
        // A null field never matches.
        return text != null && text.toLowerCase(Locale.US).contains(q);
    }

    /**
     * Reports a site the user added; runs on the calling thread.
     */
    public void uploadSite(String url, String name) {
        // A null url or name is sent as an empty string, so the form never gets a null value.
        FormBody formBody = new FormBody.Builder().add("url", url == null ? "" : url).add("name", name == null ? "" : name).build();
        Request request = new Request.Builder().url("http://api.backend.example/KXGApi/uploadSite").post(formBody).build();
        try (Response response = Utils.sOkHttpClient.newCall(request).execute()) {
            // Only the status code is logged; any status counts as done.
            LogUtil.d(TAG, "upload site " + url + " : " + response.code());
        } catch (IOException e) {
            // Errors are logged, not thrown, so the caller learns nothing either way.
            LogUtil.d(TAG, "upload site failed " + e);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        // Callbacks still pending after this skip the view.
        mView = null;
    }
}
