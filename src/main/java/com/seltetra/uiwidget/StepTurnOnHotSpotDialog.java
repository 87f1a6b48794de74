package com.seltetra.uiwidget;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.seltetra.cast.R;

/**
 * Asks the user to turn the phone's hotspot on (from Android 8 an app may not); OK opens the
 * hotspot settings.
 */
public class StepTurnOnHotSpotDialog extends BaseCastDialogFragment implements View.OnClickListener {

    public static StepTurnOnHotSpotDialog startTurnOnHotSpotDialog(FragmentActivity activity) {
        StepTurnOnHotSpotDialog dialog = new StepTurnOnHotSpotDialog();
        activity.getSupportFragmentManager().beginTransaction().add(dialog, StepTurnOnHotSpotDialog.class.getSimpleName())
                .commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public int getLayoutId() {
        return R.layout_2.dialog_turn_on_hotspot;
    }

    @Override
    public void initView(View view) {
        setTitle(getString(R.string.cast_lte_hotspot), R.drawable.cast_ic_back);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(R.string.cast_label_turn_on_hotspot);
        TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
        TextView ok = (TextView) view.findViewById(R.id.btn_ok);
        cancel.setText(R.string.cast_cancel2);
        ok.setText(R.string.cast_ok);
        cancel.setOnClickListener(this);
        ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        handAction = true;
        dismissAllowingStateLoss();
        if (v.getId() == R.id.btn_ok) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
        }
    }
}
