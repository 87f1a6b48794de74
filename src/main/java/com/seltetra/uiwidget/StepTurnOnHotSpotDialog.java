/*
 * Opens an alert built from two fixed string resources and gives it a listener. On confirm, the
 * listener launches the system Settings tethering screen by explicit component. On cancel it
 * returns without doing anything.
 */
package com.seltetra.uiwidget;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;

import com.seltetra.cast.R;

/**
 * Asks the user to turn the phone's hotspot on (from Android 8 an app may not); OK opens the
 * hotspot settings.
 */
public class StepTurnOnHotSpotDialog {

    public static CastAlertDialog startTurnOnHotSpotDialog(final FragmentActivity activity) {
        CastAlertDialog dialog = CastAlertDialog.startAlert(activity, activity.getString(R.string.cast_lte_hotspot),
                activity.getString(R.string.cast_label_turn_on_hotspot));
        dialog.setOnClickListener(new CastAlertDialog.IViewClickListener() {
            @Override
            public void onViewClick(boolean cancel, DialogFragment fragment) {
                if (cancel) return;
                Intent intent = new Intent(Intent.ACTION_MAIN);
                // This is an explicit component, so it only resolves where the Settings app has
                // this activity. NEW_TASK starts it in its own task.
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Where the screen can't be started, the exception is swallowed and the tap simply
                // has no effect.
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        return dialog;
    }
}
