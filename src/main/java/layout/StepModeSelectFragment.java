/*
 * Offers a choice between Wi-Fi mode (the btn_wifi button, value 0) and the other mode (any other
 * clicked view, value 1), and reports it to the host through StepFragmentListener. Mode 0 is
 * reported at once. Mode 1 needs the write-settings permission on API 23 and up and is reported
 * only from the password dialog's click.
 */
package layout;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.dialog.BottomDialogPswEdit;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.mytube.activity.MainActivity;
import com.tubicast.R;

import unnamed.StepFragmentListener;

public class StepModeSelectFragment extends Fragment implements View.OnClickListener {


    public StepModeSelectFragment() {

    }

    /**
     * Set only when the host implements StepFragmentListener and cleared on detach; with no
     * listener, a click reports nothing.
     */
    private StepFragmentListener listener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_step_mode_select, container, false);
        v.findViewById(R.id.btn_wifi).setOnClickListener(this);
        v.findViewById(R.id.btn_4g).setOnClickListener(this);
        return v;
    }

    public void onModeSelected(int mode) {
        if(null != listener){
            if(1 == mode){
                // Without permission the permission dialog appears instead and nothing is
                // reported; the user must tap the button again after granting.
                if(checkWriteSettingsPermission()){
                    new BottomDialogPswEdit(getActivity(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onFragmentResult(StepModeSelectFragment.this, 1);
                        }
                    }, true, null).show();
                }

            } else{
                listener.onFragmentResult(StepModeSelectFragment.this, mode);
            }
        }
    }
    /**
     * Returns true when writing system settings is allowed, which is always the case below API 23;
     * otherwise shows a dialog and returns false. Button 1 backs out of the step, which needs the
     * host to be StepByStepActivity for the cast. The other button opens the write-settings page
     * for this package with REQUEST_SETTING_REQUEST_CODE, and the dialog is dismissed either way.
     */
    private boolean checkWriteSettingsPermission() {
        final Activity activity = getActivity();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(activity)) {
            final MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(activity, activity.getString(R.string.tip_open_write_settings));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (which == 1) {
                        if (null != activity) {
                            ((StepByStepActivity) activity).onBackPressed();
                        }
                    } else {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName()));
                        activity.startActivityForResult(intent, MainActivity.REQUEST_SETTING_REQUEST_CODE);
                    }
                    dialog.dismiss();
                }
            });
            dialog.setButtonText(activity.getString(R.string.yes), activity.getString(R.string.no));
            dialog.show();
            return false;
        } else {
            return true;
        }
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StepFragmentListener) {
            listener = (StepFragmentListener) context;
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        onModeSelected(view.getId() == R.id.btn_wifi ? 0 : 1);
    }
}
