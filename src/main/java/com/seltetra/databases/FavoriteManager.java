/*
 * Reads favorite videos out of the favorite table and deletes them by rowUrl, each call going
 * through the shared TubicastDatabaseHelper. Both methods hold the FavoriteManager class lock
 * while they open, use and close the database, so calls on this class from different threads run
 * one at a time, while the other managers lock on their own classes. Errors raised after the
 * database is open are logged, not thrown.
 */
package com.seltetra.databases;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetra.util.LogUtil;

import org.chromium.chrome.browser.ChromeApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The favorite videos, in the "favorite" table.
 */
public class FavoriteManager {
    private static FavoriteManager sInstance;

    /**
     * Lazily creates the one instance; being synchronized, two first callers cannot both construct
     * it.
     */
    public static synchronized FavoriteManager getInstance() {
        if (sInstance == null) {
            sInstance = new FavoriteManager();
        }
        return sInstance;
    }

    /**
     * Newest first.
     */
    public List<VideoBean> getAllFavorites() {
        List<VideoBean> videos = new ArrayList<>();
        synchronized (FavoriteManager.class) {
            // Opened before the try, so a failure to open reaches the caller instead of being
            // logged.
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getReadableDatabase();
            try (Cursor cursor = db.query("favorite", DatabaseSQLManager.FavoriteTable.Column.getAllColumns(),
                    null, null, null, null, DatabaseSQLManager.FavoriteTable.Column.LAST_TIME.name + " DESC")) {
                while (cursor.moveToNext()) {
                    VideoBean video = new VideoBean();
                    // Reads by Column index, which must match that column's position in
                    // getAllColumns(), since that array is the query's projection.
                    video.rowUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.ROW_URL.index);
                    video.name = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.NAME.index);
                    video.picUrl = cursor.getString(DatabaseSQLManager.FavoriteTable.Column.PIC_URL.index);
                    video.lastTime = cursor.getLong(DatabaseSQLManager.FavoriteTable.Column.LAST_TIME.index);
                    videos.add(video);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                db.close();
            }
        }
        return videos;
    }

    public void delete(String rowUrl) {
        synchronized (FavoriteManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getWritableDatabase();
            try {
                db.delete("favorite", DatabaseSQLManager.FavoriteTable.Column.ROW_URL.name + "=?", new String[]{rowUrl});
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                db.close();
            }
        }
    }
}
