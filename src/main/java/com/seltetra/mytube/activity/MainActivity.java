/*
 * Hosts the app's five tabs in one container. onCreate starts the device search, wires each tab
 * view in TAB_IDS to selectTab with its index, and opens the first tab. selectTab creates a tab's
 * fragment through createFragment on first use; after that it only hides and shows fragments
 * already added, so each tab keeps its state while others are shown. The array index ties TAB_IDS,
 * createFragment's cases and mFragments together.
 */
package com.seltetra.mytube.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.LogUtil;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;

/**
 * The tab host: Home, Local, Devices, Recharge and More, chosen from the tab bar.
 */
public class MainActivity extends BaseImersiveActivity {
    private static final String TAG = "MainActivity";
    public static final int REQUEST_SETTING_REQUEST_CODE = 0x101;

    /**
     * The order here is the tab index used by createFragment and mFragments; changing one means
     * changing the others.
     */
    private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_local, R.id.tab_devices, R.id.tab_recharge, R.id.tab_more};
    /**
     * Holds the fragments created so far, by tab index; an entry stays null until that tab is
     * first selected.
     */
    private final Fragment[] mFragments = new Fragment[TAB_IDS.length];
    /**
     * A value of -1 means no tab is shown yet, so the first selectTab has nothing to hide.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        XlogInstance.printBasic(this);
        // The TVs on the network are looked for from the start, so every tab knows them.
        MemoTVCastSDK.startSearchLiveDevice(this);
        for (int i = 0; i < TAB_IDS.length; i++) {
            // i is copied to a final local because the listener needs its value at this turn of
            // the loop.
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // Opens Home. mCurrentTab is still -1 here, so this call is never skipped.
        selectTab(0);
    }

    /**
     * Maps a tab index to a new fragment. Any index outside 0 to 4 gives null, and selectTab then
     * adds nothing.
     */
    private Fragment createFragment(int index) {
        switch (index) {
            case 0:
                return new HomeFragment();
            case 1:
                return new LocalCategoryFragment();
            case 2:
                return new DeviceListFragment();
            case 3:
                return new RechargeFragment();
            case 4:
                return new MoreFragment();
            default:
                return null;
        }
    }

    /**
     * Shows the tab's fragment, creating it the first time, and hides the one shown before.
     */
    public void selectTab(int index) {
        // Tapping the tab already shown does nothing, so no transaction runs.
        if (index == mCurrentTab) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (mCurrentTab >= 0 && mFragments[mCurrentTab] != null) {
            transaction.hide(mFragments[mCurrentTab]);
        }
        if (mFragments[index] == null) {
            mFragments[index] = createFragment(index);
            if (mFragments[index] != null) {
                // The tag is "tab" plus the index, for example "tab2" for Devices.
                transaction.add(R.id.main_container, mFragments[index], "tab" + index);
            }
        } else {
            transaction.show(mFragments[index]);
        }
        // commitAllowingStateLoss lets a tap that comes after the activity saved its state still
        // switch tabs. The cost is that this change may be lost if that saved state is restored.
        transaction.commitAllowingStateLoss();
        // Exactly one tab view ends up selected. For example, going from tab 2 to tab 0 hides
        // fragment 2, shows fragment 0 if it already exists, and marks only the Home view.
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        mCurrentTab = index;
    }

    /**
     * Opens the url in the built-in browser.
     */
    public void loadUrlByHomePage(String url, boolean fromHome) {
        LogUtil.d(TAG, "loadUrlByHomePage " + url + " fromHome " + fromHome);
        // fromHome is only logged; the intent is the same either way.
        Intent intent = new Intent(this, ChromeTabbedActivity.class);
        intent.setData(Uri.parse(url));
        // EXTRA_APPLICATION_ID tells the browser which app sent the URL, so it can reuse a window
        // for that app.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
        // The URL is also passed as play_url, in addition to the intent data.
        intent.putExtra("play_url", url);
        startActivity(intent);
    }

    /**
     * This only logs; no tab is notified of the change here.
     */
    public void onSelectedDeviceChanged() {
        LogUtil.d(TAG, "selected device changed");
    }
}
