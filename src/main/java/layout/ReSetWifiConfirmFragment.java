package layout;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tubicast.R;

/**
 * The last step of changing a TV's Wi-Fi: the TV is moving to the chosen network, and the phone
 * is to join it too to find the TV again.
 */
public class ReSetWifiConfirmFragment extends Fragment {

    public ReSetWifiConfirmFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_wifi_confirm, container, false);
        String ssid = ((StepChangeWifiActivity) getActivity()).targetAp.ssid;
        ((TextView) view.findViewById(R.id.tv_msg)).setText(getString(R.string.label_reset_wifi_done, ssid));
        return view;
    }
}
