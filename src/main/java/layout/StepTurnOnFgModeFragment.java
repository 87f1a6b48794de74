package layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tubicast.R;

/**
 * Hotspot mode from Android 8 on, where the app may not turn the hotspot on: asks the user to turn
 * the phone's hotspot on, for the TV waiting to join it.
 */
public class StepTurnOnFgModeFragment extends Fragment {

    public StepTurnOnFgModeFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_step_turn_on_fg, container, false);
        String hotspot = ((StepByStepActivity) getActivity()).stepConfig.fgHotSpotName;
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getString(R.string.label_turn_on_hotspot, hotspot));
        return view;
    }
}
