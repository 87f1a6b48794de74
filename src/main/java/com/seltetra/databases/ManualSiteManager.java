/*
 * Keeps user-added sites in the "manual_site" SQLite table, where each row is found by an MD5
 * digest of its URL with one trailing slash removed. A single shared instance holds the
 * application context, and each operation does its database work under a lock on the class object,
 * opening the database through the helper and closing it before returning. insert looks up the
 * digest through getManualSiteBean and refuses duplicates, and delete trims the URL the same way
 * so that it matches rows insert wrote. Icons are stored as PNG bytes from bitmabToBytes, which
 * recycles the bitmap it receives.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.utils.TestXlog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class ManualSiteManager {

	/**
	 * Set once in the constructor to the application instance, and only used to obtain the
	 * database helper.
	 */
	private Context mContext = null;
    private static ManualSiteManager sInstance;

    /**
     * Synchronized so that two threads making the first call at the same time still create only
     * one instance.
     */
    public static synchronized ManualSiteManager getInstance(){
        if (sInstance == null) {
            sInstance = new ManualSiteManager();
        }
        return sInstance;
    }

    private ManualSiteManager(){
        mContext = ChromeApplication.getInstance();
    }

    /**
     * 数据库存放的是byte[]格式
     * @param context
     * @param bitmap
     * @return 图片
     */
    public byte[] bitmabToBytes(Context context, Bitmap bitmap){
        // Starting capacity of four bytes per pixel, so a 100x100 bitmap reserves 40000 bytes; the
        // stream still grows past this if the output is larger.
        int size = bitmap.getWidth() * bitmap.getHeight() * 4;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(size);
        byte[] byteArray = null;
        try {
            // PNG is lossless, so Android ignores the quality value of 100 here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byteArray = baos.toByteArray();
        } catch (Exception e) {

        }finally {
            try {
                // Recycling in the finally block means the caller's bitmap can no longer be drawn
                // after this call, even when compression threw.
                bitmap.recycle();
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // If compression failed, an empty array is returned instead of null, so the icon column
        // receives zero bytes.
        if (null == byteArray) return new byte[0];

        return byteArray;
    }

	/**
	 * Returns -1 when the url is empty or the write fails, -2 when the URL is already stored, and
	 * otherwise the new row id.
	 */
	public long insert(String url, String name, long updateTime, Bitmap bitmap, int iconColor){
        TestXlog.i("insert_add_url", "insert url is " + url);
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        long result = -1;
        if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
            url = url.substring(0, url.lastIndexOf("/"));
        }
        //先查询数据库是否存在该url，如果存在返回－2
        SiteBean storedSite = getManualSiteBean(url);
        if (storedSite != null) {
            //已存在
            TestXlog.i("insert_add_url", "this url exist,can not insert ");
            return -2;
        }
        TubicastDatabaseHelper dbHelper =
                TubicastDatabaseHelper.getInstance(mContext);
        // The digest of the trimmed URL's bytes, taken in the platform default charset, is the key
        // that lookups and deletes match on.
        String name_md5 = Utils.encryptionMD5(url.getBytes());
        synchronized (ManualSiteManager.class) {
            SQLiteDatabase db = null;
            try {
                db = dbHelper.getWritableDatabase();

                ContentValues cv = new ContentValues();
                cv.put(DatabaseSQLManager.SiteTable.Column.ROW_URL.name,
                        url);
                cv.put(DatabaseSQLManager.SiteTable.Column.NAME.name,
                       name);
                cv.put(DatabaseSQLManager.SiteTable.Column.NAME_MD5.name,
                        name_md5);
                LogUtil.d("test_db_rowurl", "insert site md5:" + name_md5);
                cv.put(DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.name,
                        updateTime);
                // The icon URL is always stored empty; the icon itself comes only from the blob
                // column.
                cv.put(DatabaseSQLManager.SiteTable.Column.ICON_URL.name,
                        "");
                // With no bitmap, ICON_BLOB is left out of the values, so the column takes
                // whatever default the table gives it.
                if (null != bitmap) {
                    cv.put(DatabaseSQLManager.SiteTable.Column.ICON_BLOB.name,
                            bitmabToBytes(mContext, bitmap));
                }
                cv.put(DatabaseSQLManager.SiteTable.Column.ICON_COLOR.name,
                        iconColor);

                // SQLiteDatabase.insert returns the new row id, or -1 on failure; if an exception
                // is thrown instead, result keeps its initial -1.
                result = db.insert("manual_site",
                        null,
                        cv);
                TestXlog.i("insert_add_url", "this url insert result is " + result);
            } catch (Exception e) {
                LogUtil.e(e);
            }finally {
                if (null != db) {
                    db.close();
                }
            }
        }
        return result;
	}

    /**
     *
     * @param rowUrl
     * @return site， 如果站点不存在，返回null
     */
    public SiteBean getManualSiteBean(String rowUrl){
        if (TextUtils.isEmpty(rowUrl)) {
            return null;
        }

        // No slash trimming happens here, so callers must pass the already-trimmed form to match
        // rows written by insert.
        String urlMd5 = Utils.encryptionMD5(rowUrl.getBytes());
        LogUtil.d("test_db_rowurl", "get site md5:" + urlMd5);
        StringBuilder sb = new StringBuilder();
        sb.append(DatabaseSQLManager.SiteTable.Column.NAME_MD5.name).append("==?");
        String[] selectArgs = {urlMd5};

        TubicastDatabaseHelper dbHelper =
                TubicastDatabaseHelper.getInstance(mContext);
        SQLiteDatabase db = null;
        Cursor cursor = null;
        SiteBean site = null;
        synchronized (ManualSiteManager.class) {
            try {
                db = dbHelper.getReadableDatabase();
                cursor = db.query("manual_site",
                        DatabaseSQLManager.SiteTable.Column.getAllColumns(),
                        sb.toString(),
                        selectArgs,
                        null,
                        null,
                        null);
                // Only the first matching row is read because of the break, and iconColor is not
                // filled in, so it keeps the SiteBean default, unlike in getAllManualSites.
                if (cursor != null && cursor.getCount() > 0){

                    while (cursor.moveToNext()) {

                        site =new SiteBean();
                        site.rowUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ROW_URL.index);
                        site.updateTime = cursor.getLong(DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.index);
                        site.nameMd5 = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME_MD5.index);
                        site.iconUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ICON_URL.index);
                        site.name = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME.index);
                        site.picBuffer = cursor.getBlob(DatabaseSQLManager.SiteTable.Column.ICON_BLOB.index);
                        break;
                    }
                }
            } catch (Exception e) {
            } finally {
                // Any exception above is swallowed without logging, so a query failure also
                // returns null, the same as "not found".
                if (null != cursor)
                    cursor.close();
                if (null != db) {
                    db.close();
                }
            }
        }
        return site;
    }

	public List<SiteBean> getAllManualSites(){
        SQLiteDatabase db = null;
        TubicastDatabaseHelper dbHelper =
                TubicastDatabaseHelper.getInstance(mContext);
        Cursor cursor = null;
        List<SiteBean> sites = new ArrayList<SiteBean>();
        synchronized (ManualSiteManager.class) {
            try {
                db = dbHelper.getReadableDatabase();
                // Sorted by the update time column in SQL's default ascending order, so the oldest
                // sites come first.
                cursor = db.query("manual_site",
                        DatabaseSQLManager.SiteTable.Column.getAllColumns(),
                        null,
                        null,
                        null,
                        null,
                        DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.name);
                // An empty table gives an empty list, never null; if reading throws part way, the
                // rows already added are still returned.
                if (cursor != null && cursor.getCount() > 0){

                    while (cursor.moveToNext()) {

                        SiteBean site =new SiteBean();
                        site.rowUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ROW_URL.index);
                        site.updateTime = cursor.getLong(DatabaseSQLManager.SiteTable.Column.UPDATE_TIME.index);
                        site.nameMd5 = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME_MD5.index);
                        site.iconUrl = cursor.getString(DatabaseSQLManager.SiteTable.Column.ICON_URL.index);
                        site.name = cursor.getString(DatabaseSQLManager.SiteTable.Column.NAME.index);
                        site.iconColor = cursor.getInt(DatabaseSQLManager.SiteTable.Column.ICON_COLOR.index);
                        site.picBuffer = cursor.getBlob(DatabaseSQLManager.SiteTable.Column.ICON_BLOB.index);

                        sites.add(site);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if (null != cursor)
                    cursor.close();
                if (null != db) {
                    db.close();
                }
            }
        }
        return sites;
	}

	/**
	 * Returns the number of rows removed, which is 0 when nothing matched, or -1 when the URL is
	 * empty or an exception occurs.
	 */
	public long delete(String url){
        long result = -1;
        TestXlog.i("insert_add_url", "delete url  " + url);
        if (!TextUtils.isEmpty(url)) {
            // Same trimming as insert, so the digest matches the key the row was stored under.
            if (!TextUtils.isEmpty(url) && url.endsWith("/")) {
                url = url.substring(0, url.lastIndexOf("/"));
            }
            String name_md5 = Utils.encryptionMD5(url.getBytes());
            TubicastDatabaseHelper dbHelper =
                    TubicastDatabaseHelper.getInstance(mContext);
            synchronized (ManualSiteManager.class) {
                SQLiteDatabase db = null;
                try {
                    db = dbHelper.getReadableDatabase();
                    if (null != db) {
                        // Rows are matched on the digest column rather than on the stored URL
                        // text.
                        String where = DatabaseSQLManager.SiteTable.Column.NAME_MD5.name + " =?";
                        String[] whereArgs = {name_md5};
                        result = db.delete("manual_site",
                                where,
                                whereArgs);
                        LogUtil.d("test_db_rowurl", "delete site md5:" + name_md5);
                        TestXlog.i("insert_add_url", "delete url result is  " + result);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != db) {
                        db.close();
                    }
                }
            }
        }
        return result;
	}
}
