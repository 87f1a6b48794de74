/*
 * Stores the backend's site list in the default_site table of TubicastDatabaseHelper's database.
 * Both methods hold the class lock for their whole database use, so a read cannot overlap a
 * replacement made through this class. Each method closes the database when it is done. replaceAll
 * swaps the whole list atomically, and getAllSites rebuilds Site objects by column index.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetra.entity.Site;
import com.seltetra.util.LogUtil;

import org.chromium.chrome.browser.ChromeApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The site list from the backend, in the "default_site" table.
 */
public class DefaultSitesManager {
    private static DefaultSitesManager sInstance;

    public static synchronized DefaultSitesManager getInstance() {
        if (sInstance == null) {
            sInstance = new DefaultSitesManager();
        }
        return sInstance;
    }

    /**
     * Replaces the stored list with the given sites in one transaction.
     */
    public void replaceAll(List<Site> sites) {
        // The class lock is shared with getAllSites, so the lock holds even if more than one
        // instance existed.
        synchronized (DefaultSitesManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getWritableDatabase();
            // Delete and inserts share one transaction, so a failure part-way keeps the old list
            // instead of leaving it empty or half filled.
            db.beginTransaction();
            try {
                db.delete("default_site", null, null);
                for (Site site : sites) {
                    ContentValues cv = new ContentValues();
                    cv.put(DatabaseSQLManager.DefaultSiteTable.Column.NAME.name, site.name);
                    cv.put(DatabaseSQLManager.DefaultSiteTable.Column.URL.name, site.url);
                    cv.put(DatabaseSQLManager.DefaultSiteTable.Column.ICON_URL.name, site.iconUrl);
                    cv.put(DatabaseSQLManager.DefaultSiteTable.Column.PACKAGE_NAME.name, site.packageName);
                    // The boolean is stored as 1 or 0 and read back with == 1.
                    cv.put(DatabaseSQLManager.DefaultSiteTable.Column.IS_SEX.name, site.isSexy ? 1 : 0);
                    db.insert("default_site", null, cv);
                }
                // Without this call endTransaction rolls everything back; an exception skips it,
                // so the old rows remain.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                db.endTransaction();
                db.close();
            }
        }
    }

    /**
     * Never returns null: an empty table or a failed query gives an empty list.
     */
    public List<Site> getAllSites() {
        List<Site> sites = new ArrayList<>();
        synchronized (DefaultSitesManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getReadableDatabase();
            // The projection from getAllColumns makes the cursor's column positions equal the
            // Column index values used below.
            try (Cursor cursor = db.query("default_site", DatabaseSQLManager.DefaultSiteTable.Column.getAllColumns(),
                    null, null, null, null, null)) {
                while (cursor.moveToNext()) {
                    // Site's constructor takes isSexy before packageName, the reverse of the
                    // column order, so the arguments are picked by name rather than by position.
                    sites.add(new Site(cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.NAME.index),
                            cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.URL.index),
                            cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.ICON_URL.index),
                            cursor.getInt(DatabaseSQLManager.DefaultSiteTable.Column.IS_SEX.index) == 1,
                            cursor.getString(DatabaseSQLManager.DefaultSiteTable.Column.PACKAGE_NAME.index)));
                }
            } catch (Exception e) {
                // A failure part-way returns the sites read so far, possibly none.
                LogUtil.e(e);
            } finally {
                db.close();
            }
        }
        return sites;
    }
}
