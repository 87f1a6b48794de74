/*
 * Shows one of three log files (the connect log, the play log and the crash log, whose paths come
 * from the two Xlog instances) in a WebView through file URIs. The menu switches between them,
 * deletes the logs, or uploads them. index records which file is loaded, so picking the one
 * already shown does not reload it. Deleting posts an EventCrash on EventBus. Uploading shows a
 * progress dialog that is passed to uploadLog, and the activity finishes when that dialog is
 * dismissed.
 */
package com.seltetra.mytube.activity;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import com.elvishew.xlog.XlogInstance;
import com.elvishew.xlog.XlogInstance2;
import com.seltetra.dialog.MemoLoadingCastDialog;
import com.seltetra.mytube.activity.event.EventCrash;
import com.tubicast.R;

import java.io.File;

import de.greenrobot.event.EventBus;

public class LogReadingActivity extends BaseImersiveActivity {
    public Uri[] uriArray;
    public String logFileConnect;
    public String logFilePlay;
    public String logFileCrash;
    /**
     * Position in uriArray of the loaded file: 0 for the connect log, 1 for the play log, 2 for
     * the crash log. The connect log is loaded first.
     */
    public int index = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_log_reading);

        initActionBar("LogReading");
        logFileConnect = XlogInstance.getInstance().getLogFilePath();
        logFilePlay = XlogInstance2.getInstance().getLogFilePath();
        logFileCrash = XlogInstance2.getInstance().getCrashFilePath();

        uriArray = new Uri[]{
                Uri.fromFile(new File(logFileConnect)),
                Uri.fromFile(new File(logFilePlay)),
                Uri.fromFile(new File(logFileCrash)),
        };

        webView = findViewById(R.id.guide_webview);
        webView.loadUrl(uriArray[index].toString());
    }

    WebView webView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_log_read, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // action_settings1 loads the play log (1), action_settings2 the connect log (0), and
        // action_settings3 the crash log (2).
        if (id == R.id.action_settings1) {
            if (index != 1) {
                index = 1;
                webView.loadUrl(uriArray[index].toString());
            }
            return true;
        }else if(id == R.id.action_settings2) {
            if(index==0){
                return true;
            }
            index = 0;
            webView.loadUrl(uriArray[index].toString());
        } else if (id == R.id.action_settings3) {
            if (index == 2) {
                return true;
            }
            index = 2;
            webView.loadUrl(uriArray[index].toString());
        }else if (id == R.id.action_settings4) {
            XlogInstance.getInstance().deleteLogs( LogReadingActivity.this);
            EventBus.getDefault().post(new EventCrash());
        }else if (id == R.id.action_settings5) {
            // The dialog's dismissal is what closes this screen, so whatever dismisses it during
            // the upload also ends the activity.
            MemoLoadingCastDialog dialog = new MemoLoadingCastDialog(LogReadingActivity.this, "Uploading...", "Waiting please");
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    LogReadingActivity.this.finish();
                }
            });
            dialog.show();
            XlogInstance.getInstance().uploadLog(dialog);
        }

        return super.onOptionsItemSelected(item);
    }


}
