package layout;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tubicast.R;

/**
 * Hotspot mode from Android 8 on, where the app may not turn the hotspot on: asks the user to turn
 * the phone's hotspot on in the settings, for the TV waiting to join it.
 */
public class StepTurnOnFgModeFragment extends Fragment {

    public StepTurnOnFgModeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_turn_on_fg, container, false);
        String hotspot = ((StepByStepActivity) getActivity()).stepConfig.fgHotSpotName;
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getString(R.string.label_turn_on_hotspot, hotspot));
        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.TetherSettings"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    startActivity(intent);
                } catch (Exception ignored) {
                }
            }
        });
        return view;
    }
}
