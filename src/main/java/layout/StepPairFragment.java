/*
 * Shows the pairing step's screen and, when its next button is tapped, passes the step to the host
 * through StepFragmentListener with a null payload. On Android 6.0 (API 23) or later with location
 * off, it instead shows a dialog offering to open the location settings. The host must implement
 * the listener, which is bound in onAttach and cleared in onDetach, so a click after detaching
 * does nothing. The two string arguments travel through the argument Bundle from newInstance to
 * onCreate.
 */
package layout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.util.Utils;
import com.tubicast.R;

import unnamed.StepFragmentListener;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link StepPairFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class StepPairFragment extends Fragment implements View.OnClickListener{

    /**
     * Host activity cast in onAttach; it is null outside the attach and detach window, which is
     * why onClick checks it before acting.
     */
    private StepFragmentListener listener;

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public StepPairFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment StepPairFragment.
     */
    public static StepPairFragment newInstance(String param1, String param2) {
        StepPairFragment fragment = new StepPairFragment();
        // Arguments go in a Bundle so the framework can rebuild the fragment with the no-argument
        // constructor and still restore them.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the bare constructor was used instead of newInstance, and both
        // params then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_step_pair, container, false);
        View nextBtn = view.findViewById(R.id.btn_next);
        nextBtn.setOnClickListener(this);
        return  view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time, so later code only has to handle the listener being cleared by
        // onDetach.
        if (context instanceof StepFragmentListener) {
            listener = (StepFragmentListener)context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onClick(View view) {
        if(listener != null){
            // The dialog is built before the location check and is shown only in the first branch
            // below.
            MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(getActivity(), getString(R.string.tip_open_gps));
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Only button index 0 leads to the settings screens; any other index does
                    // nothing here.
                    if(which == 0){
                        Activity activity = getActivity();
                        if(activity != null){
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try{
                                activity.startActivity(intent);
                            }catch (ActivityNotFoundException e){//如果跳转定位设置界面失败，就跳转到设置首页
                                intent.setAction(Settings.ACTION_SETTINGS);
                                // If the general settings screen cannot be opened either, the
                                // failure is swallowed and the tap has no effect.
                                try{
                                    activity.startActivity(intent);
                                }catch (Exception ignored){}
                            }
                        }
                    }
                }
            });
            // With location off on API 23 and above, the dialog is shown and the step does not
            // advance; the dialog callback never calls the listener, so the user has to tap next
            // again after enabling location. In every other case the step advances at once.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Utils.isLocationEnabled(getActivity())){
                dialog.setButtonText(getString(R.string.open_gps), null);
                dialog.show();
            }else{
                listener.onStepSelected(this, null);
            }
        }
    }
}
