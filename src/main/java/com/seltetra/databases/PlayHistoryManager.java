/*
 * Records plays in the play_history table and reads them back as VideoBeans, newest lastTime
 * first. Both methods open the database through the shared TubicastDatabaseHelper, hold the
 * PlayHistoryManager class lock while using it and close it in finally, so calls on this class
 * from different threads never overlap. Errors inside the try are logged, not thrown.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.seltetra.util.LogUtil;

import org.chromium.chrome.browser.ChromeApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * What was played, in the "play_history" table: one row per rowUrl, the latest play kept.
 */
public class PlayHistoryManager {
    private static PlayHistoryManager sInstance;

    public static synchronized PlayHistoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayHistoryManager();
        }
        return sInstance;
    }

    public void insert(String rowUrl, String playUrl, String name, long lastTime, String picUrl) {
        // The values are built outside the lock because they touch no shared state; only the
        // database work is serialized.
        ContentValues cv = new ContentValues();
        cv.put(DatabaseSQLManager.PlayHistoryTable.Column.ROW_URL.name, rowUrl);
        cv.put(DatabaseSQLManager.PlayHistoryTable.Column.PLAY_URL.name, playUrl);
        cv.put(DatabaseSQLManager.PlayHistoryTable.Column.NAME.name, name);
        cv.put(DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME.name, lastTime);
        cv.put(DatabaseSQLManager.PlayHistoryTable.Column.PIC_URL.name, picUrl);
        synchronized (PlayHistoryManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getWritableDatabase();
            try {
                // SQLiteDatabase.insert returns -1 instead of throwing when the row cannot be
                // inserted, so such a failure does not reach this catch.
                db.insert("play_history", null, cv);
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                db.close();
            }
        }
    }

    /**
     * Newest first.
     */
    public List<VideoBean> getAllHistory() {
        List<VideoBean> videos = new ArrayList<>();
        synchronized (PlayHistoryManager.class) {
            SQLiteDatabase db = TubicastDatabaseHelper.getInstance(ChromeApplication.getInstance()).getReadableDatabase();
            // An empty table yields an empty list; on an error, the rows read before it are
            // returned.
            try (Cursor cursor = db.query("play_history", DatabaseSQLManager.PlayHistoryTable.Column.getAllColumns(),
                    null, null, null, null, DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME.name + " DESC")) {
                while (cursor.moveToNext()) {
                    VideoBean video = new VideoBean();
                    // PLAY_URL is stored by insert but not copied here, as VideoBean has no field
                    // for it.
                    video.rowUrl = cursor.getString(DatabaseSQLManager.PlayHistoryTable.Column.ROW_URL.index);
                    video.name = cursor.getString(DatabaseSQLManager.PlayHistoryTable.Column.NAME.index);
                    video.picUrl = cursor.getString(DatabaseSQLManager.PlayHistoryTable.Column.PIC_URL.index);
                    video.lastTime = cursor.getLong(DatabaseSQLManager.PlayHistoryTable.Column.LAST_TIME.index);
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
}
