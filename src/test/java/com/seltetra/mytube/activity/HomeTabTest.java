/*
 * Robolectric tests drive the home list of sites in MainActivity against the real site database,
 * shadowed package and toast state, and a simulated TV network. Each test seeds sites, builds the
 * activity with home(), finds rows by their shown name through names() and site(), clicks them,
 * and reads where the click led with opened(). The @Before method empties the manual_site table
 * and resets a static panel field, and the @After method clears Network, so sites, panels and TVs
 * from one test do not reach the next. waitFor() polls conditions that depend on background device
 * search and casting.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.TubicastDatabaseHelper;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.Site;
import com.seltetra.sdk.MemoTVCastSDK;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.cybergarage.upnp.Network;
import org.cybergarage.upnp.Tv;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * Application context used for the database helper, the package manager shadow and string
     * resource lookups.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mMain;
    private RecyclerView mSites;

    @Before
    public void noUserSites() throws Exception {
        // Every stored user site is deleted so the counts passed to home() come only from the
        // sites each test inserts plus the built-in ones.
        TubicastDatabaseHelper.getInstance(mApp).getWritableDatabase().delete("manual_site", null, null);
        // The static sInstance is nulled through reflection so a remote panel created in an
        // earlier test is not reused; the cast test later checks that panel's isAdded().
        java.lang.reflect.Field panel = TubiRemoteDialogFragment.class.getDeclaredField("sInstance");
        panel.setAccessible(true);
        panel.set(null, null);
    }

    @After
    public void tvsOff() {
        Network.clear();
    }

    /**
     * Fails unless the adapter reaches exactly the given item count within the 5000 limit of
     * AppDriver.idleUntil, since sites load asynchronously after setup.
     */
    private void home(int sites) throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        mSites = mMain.findViewById(R.id.content_rv);
        assertTrue(AppDriver.idleUntil(() -> mSites.getAdapter().getItemCount() == sites, 5000));
    }

    private View row(int position) {
        // findViewHolderForAdapterPosition returns null for an unbound position, so the row is
        // scrolled into view and the main looper idled to let layout bind it first.
        mSites.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return mSites.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Names come back in adapter order, so list indexes match the adapter positions that row()
     * accepts.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < mSites.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(i).findViewById(R.id.name_tv)).getText().toString());
        }
        return names;
    }

    private View site(String name) {
        // indexOf gives -1 for a name not shown, which makes row() fail instead of returning a
        // wrong row.
        return row(names().indexOf(name));
    }

    private String opened() {
        // Each call consumes one started intent: a browser launch yields its URL, other explicit
        // intents their class name, and intents without a component their package.
        Intent next = shadowOf(mMain).getNextStartedActivity();
        return next.getComponent() != null && next.getComponent().getClassName().equals(ChromeTabbedActivity.class.getName())
                ? next.getDataString() : next.getComponent() != null ? next.getComponent().getClassName() : next.getPackage();
    }

    @Test
    public void homeShowsBuiltInAndUserSitesOpensAndDeletesThem() throws Exception {
        // Three user sites are stored: a web URL, the special "local" entry, and one named like a
        // built-in site.
        ManualSiteManager.getInstance().insert("https://my.demo.example/", "My site", 1, null, 0);
        ManualSiteManager.getInstance().insert("local", "Local files", 2, null, 0);
        ManualSiteManager.getInstance().insert("https://other.demo.example", "优酷", 3, null, 0);
        // The Youku main activity is registered with a launcher filter so the package manager can
        // resolve it as an installed app.
        ComponentName youku = new ComponentName("com.youku.phone", "com.youku.phone.Main");
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(youku);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(youku, launcher);
        home(13);
        List<String> names = names();
        assertEquals("爱奇艺", names.get(0));
        // User sites follow the built-in ones, in the order they were inserted, at positions 11
        // and 12; the user site named "优酷" does not appear as a second row.
        assertEquals("[My site, Local files]", names.subList(11, 13).toString());
        assertEquals(1, Collections.frequency(names, "优酷"));

        // Three destinations are checked: a built-in site opens its URL in the browser, the
        // installed app opens its main activity, and "local" opens LocalActivity.
        site("爱奇艺").performClick();
        assertEquals("https://www.iqiyi.com", opened());
        site("优酷").performClick();
        assertEquals("com.youku.phone.Main", opened());
        site("Local files").performClick();
        assertEquals(LocalActivity.class.getName(), opened());

        // A long press opens a confirmation dialog; idling after OK lets the delete toast and the
        // list refresh run.
        assertTrue(site("My site").performLongClick());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(mApp.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertNull(ManualSiteManager.getInstance().getManualSiteBean("https://my.demo.example"));
        assertFalse(names().contains("My site"));

        // Adding a page from a separate browser activity brings the list back to 13, showing that
        // the home list picks up the new site without being rebuilt.
        ChromeTabbedActivity browser = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(mApp, ChromeTabbedActivity.class).setData(Uri.parse("https://added.demo.example/"))).setup().get();
        shadowOf(browser).clickMenuItem(ChromeTabbedActivity.MENU_ADD_TO_HOME);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tv_2)).setText("Added show");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_footer_right_icon).performClick();
        assertTrue(AppDriver.idleUntil(() -> mSites.getAdapter().getItemCount() == 13 && names().contains("Added show"), 5000));
    }

    @Test
    public void anHlsSiteOffersSetupWithoutTvsAsksWhichTvAndCasts() throws Exception {
        String url = "http://api.backend.example/KXGApi/icon.png";
        ManualSiteManager.getInstance().insert(url, "Demo hls", 1, null, 0);
        // A fresh start: no search has run in this process yet.
        java.lang.reflect.Field search = MemoTVCastSDK.class.getDeclaredField("sControlPoint");
        search.setAccessible(true);
        search.set(null, null);
        java.lang.reflect.Field heard = Network.class.getDeclaredField("sControlPoints");
        heard.setAccessible(true);
        ((List<?>) heard.get(null)).clear();
        // Eleven built-in sites plus the one inserted site make 12.
        home(12);
        site("Demo hls").performClick();
        MemoSimpleTextDialog setup = (MemoSimpleTextDialog) ShadowDialog.getLatestDialog();
        // With no TV found yet, the click shows a dialog whose OK button leads to
        // StepByStepActivity.
        assertEquals(mApp.getString(R.string.label_no_device_tip), ((TextView) setup.findViewById(R.id.tv_msg)).getText().toString());
        setup.findViewById(R.id.btn_ok).performClick();
        assertEquals(layout.StepByStepActivity.class.getName(), opened());

        // The tab host's search hears the TVs that come on.
        Tv living = Network.add("Living Room", "chip-h1", 0);
        Tv bedroom = Network.add("Bedroom", "chip-h2", 0);
        waitFor(() -> DeviceContainer.getInstance().getDevices().size() == 2);
        site("Demo hls").performClick();
        // With two TVs known, a picker lists both; item 1 is expected to be the bedroom TV.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, picker.getListView().getAdapter().getCount());
        picker.getListView().performItemClick(null, 1, 1);
        // Casting succeeds only when the TV holds the site URL, reports PLAYING, and the remote
        // panel shows playback.
        waitFor(() -> url.equals(bedroom.uri) && "PLAYING".equals(bedroom.getState()) && AppDriver.panelPlaying());

        // Once the playing TV goes away the remote panel must close before the next click.
        Network.remove(bedroom);
        waitFor(() -> !TubiRemoteDialogFragment.getInstance().isAdded());
        // With a single TV left, the click casts straight to it; the test handles no picker here.
        site("Demo hls").performClick();
        waitFor(() -> url.equals(living.uri) && "PLAYING".equals(living.getState()) && AppDriver.panelPlaying());
    }

    @Test
    public void searchSuggestsStoredSitesAndOpensWhatIsConfirmed() throws Exception {
        ManualSiteManager.getInstance().insert("local", "Local files", 1, null, 0);
        // Default sites are replaced by one known entry so the query "demo" matches exactly one
        // suggestion.
        DefaultSitesManager.getInstance().replaceAll(Collections.singletonList(new Site("Demo Video", "https://video.demo.example/", "", false, "")));
        home(12);
        MaterialSearchBar bar = mMain.findViewById(R.id.searchBar);
        EditText edit = (EditText) bar.getChildAt(0);
        LinearLayout suggestions = (LinearLayout) bar.getChildAt(1);

        edit.setText("demo");
        // Suggestions show the stored URL, not the site name, and clicking one opens that URL.
        assertTrue(AppDriver.idleUntil(() -> suggestions.isShown() && suggestions.getChildCount() == 1, 5000));
        assertEquals("https://video.demo.example/", ((TextView) suggestions.getChildAt(0)).getText().toString());
        suggestions.getChildAt(0).performClick();
        assertEquals("https://video.demo.example/", opened());

        Thread.sleep(1000);
        // "local" is suggested from the stored user site, but clicking it shows the invalid URL
        // toast instead of opening anything.
        edit.setText("local");
        assertTrue(AppDriver.idleUntil(() -> suggestions.getChildCount() == 1
                && "local".equals(((TextView) suggestions.getChildAt(0)).getText().toString()), 5000));
        suggestions.getChildAt(0).performClick();
        assertEquals(mApp.getString(R.string.valide_url), ShadowToast.getTextOfLatestToast());

        edit.setText("cat videos");
        // Plain words on the search action become a Sogou video query with spaces encoded as "+",
        // while text that looks like an address is opened as typed.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("http://m.v.sogou.com/v?query=cat+videos&typemask=6", opened());
        edit.setText("www.demo.example/page");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("www.demo.example/page", opened());
    }

    /**
     * Each poll first advances the main looper by 200 ms of simulated time, with a 20000 limit, so
     * delayed discovery and playback callbacks can run between checks.
     */
    private static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        assertTrue(AppDriver.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return condition.call();
        }, 20000));
    }
}
