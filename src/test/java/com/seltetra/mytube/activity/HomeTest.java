/*
 * A Robolectric test covers the browser's "Add to home" action from start to finish. An empty
 * title is rejected with a toast and the dialog stays open. A titled page is stored in
 * ManualSiteManager and then appears in the upload file under target/backend/state. Adding the
 * same URL again is refused, and a browser showing no page stores nothing. The addToHome() helper
 * opens the dialog, types the title and confirms; assertToast() idles the main looper before
 * reading the latest toast.
 */
package com.seltetra.mytube.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.seltetra.databases.ManualSiteManager;
import com.tubicast.R;

import org.chromium.chrome.browser.ChromeTabbedActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void addToHomeFromTheBrowserSavesAndUploadsTheSite() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The nanoTime suffix makes the URL unique, so the contains check on the upload file,
        // which persists on disk, can only match the add made in this run.
        String url = "https://video.demo.example/show/" + System.nanoTime();
        ChromeTabbedActivity browser = Robolectric.buildActivity(ChromeTabbedActivity.class,
                new Intent(app, ChromeTabbedActivity.class).setData(Uri.parse(url))).setup().get();

        // An empty title keeps the dialog open and shows the title hint, while tv_1 already holds
        // the page URL.
        Dialog dialog = addToHome(browser, "");
        assertEquals(url, ((TextView) dialog.findViewById(R.id.tv_1)).getText().toString());
        assertToast(R.string.hint_input_bookmark_title);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.tv_2)).setText("Demo show");
        dialog.findViewById(R.id.dialog_footer_right_icon).performClick();
        assertFalse(dialog.isShowing());
        assertToast(R.string.label_success_add_site);
        assertEquals("Demo show", ManualSiteManager.getInstance().getManualSiteBean(url).name);
        File uploaded = new File("target/backend/state/uploaded_sites.json");
        // The upload is asynchronous, so the file is polled until it contains the URL, within the
        // 10000 limit.
        assertTrue(AppDriver.idleUntil(() -> uploaded.exists() && new String(Files.readAllBytes(uploaded.toPath()), "UTF-8").contains(url), 10000));

        // A second add of the same URL is refused with the "already added" toast even with a new
        // title.
        addToHome(browser, "Again");
        assertToast(R.string.bookmark_has_added);

        // A browser that shows no page yet offers no url: nothing is stored.
        ChromeTabbedActivity blank = Robolectric.buildActivity(ChromeTabbedActivity.class, new Intent(app, ChromeTabbedActivity.class)).setup().get();
        // The site count before and after shows that the blank browser added no row.
        int sites = ManualSiteManager.getInstance().getAllManualSites().size();
        addToHome(blank, "Blank");
        assertEquals(sites, ManualSiteManager.getInstance().getAllManualSites().size());
    }

    /**
     * Opens the browser's "Add to home" dialog, types the title and confirms.
     */
    private static Dialog addToHome(ChromeTabbedActivity browser, String title) {
        // The dialog is returned even if it stays open, so callers can check whether it is still
        // showing.
        shadowOf(browser).clickMenuItem(ChromeTabbedActivity.MENU_ADD_TO_HOME);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_2)).setText(title);
        dialog.findViewById(R.id.dialog_footer_right_icon).performClick();
        return dialog;
    }

    private static void assertToast(int resId) {
        // Idling the main looper first lets a toast posted from the click be shown before it is
        // read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(RuntimeEnvironment.getApplication().getString(resId), ShadowToast.getTextOfLatestToast());
    }
}
