/*
 * Keeps a list of domains in the newtab_adblock table and answers whether a given domain is in it.
 * A single process-wide instance, created on first use, holds the application context. It reaches
 * the table through the TubicastDatabaseHelper instance built from that context. insert writes a
 * batch of domains in one transaction, and query checks for an exact match. Each of the two calls
 * gets its own database handle and closes it in its finally block.
 */
package com.seltetra.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

public class NewTabAdBlockManager {
    private static NewTabAdBlockManager sInstance;
    private Context mContext;

    /**
     * Synchronized so that two threads calling at the same moment cannot each build an instance.
     * The first call creates it, and every later call returns that same object.
     */
    public synchronized static NewTabAdBlockManager getInstance() {
        if (sInstance == null){
            sInstance = new NewTabAdBlockManager();
        }
        return sInstance;
    }

    private NewTabAdBlockManager(){
        mContext = ChromeApplication.getInstance();
    }

    /**
     * Writes one row per list entry inside a single transaction. If any insert throws,
     * setTransactionSuccessful is skipped and the whole batch is rolled back.
     */
    public void insert(List<String> domians){
        SQLiteDatabase db = TubicastDatabaseHelper.getInstance(mContext).getWritableDatabase();
        db.beginTransaction();
        try {
            // One ContentValues is reused for the whole list. Each put replaces the previous
            // domain under the same column key, so each insert carries only the current domain.
            ContentValues values = new ContentValues();
            for (String domain : domians) {
                values.put(DatabaseSQLManager.NewTabAdBlockTable.Column.DOMAIN.name, domain);
                db.insert("newtab_adblock", null, values);

            }
            db.setTransactionSuccessful();
        }catch (Exception e){
        } finally {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // discards every row written in this call.
            db.endTransaction();
            if(db != null){
                db.close();
            }
        }
    }

    /**
     * Returns true when at least one row holds exactly this domain. A null cursor or any exception
     * gives false.
     */
    public boolean query(String domain){
        SQLiteDatabase db = TubicastDatabaseHelper.getInstance(mContext).getReadableDatabase();
        Cursor cursor = null;
        StringBuilder selection = new StringBuilder();
        selection.append(DatabaseSQLManager.NewTabAdBlockTable.Column.DOMAIN.name + "=?");
        // The domain is bound to the ? placeholder rather than concatenated, so its text is never
        // parsed as SQL.
        String[] selectionArgs = {domain};
        try{
            cursor = db.query("newtab_adblock",
                    DatabaseSQLManager.NewTabAdBlockTable.Column.getAllColumns(), selection.toString(), selectionArgs,
                    null,null,null);
            if(cursor != null){
                // Only the existence of a first row matters here; none of the returned columns are
                // read.
                if(cursor.moveToNext()){
                    return  true;
                }else {
                    return false;
                }
            }else{
                return false;
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }finally {
            if(cursor != null){
                cursor.close();
            }
            if(db != null){
                db.close();
            }
        }

    }

}
