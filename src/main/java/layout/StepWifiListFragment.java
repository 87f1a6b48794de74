/*
 * Lists 2.4 GHz Wi-Fi networks from the phone's own scan via MemoTVCastSDK, with a header row for
 * the network the phone is connected to, on top of the list, adapter, handler and listener
 * inherited from StepApListFragment. Under StepChangeWifiActivity, a picked network goes straight
 * to the step listener. Otherwise it is stored in chosenAp and a password dialog opens, and that
 * dialog's confirm button reports it. onScanFinished rebuilds the list from the SDK's results and
 * retries the header match while none was found.
 */
package layout;

import android.app.Activity;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.connection.AccessPoint;
import com.seltetra.connection.MemoWifiManager;
import com.seltetra.dialog.BottomDialogPswEdit;
import com.seltetra.mytube.activity.SplashActivity;
import com.seltetra.sdk.MemoTVCastSDK;
import com.seltetra.util.LogUtil;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment representing a list of Wi-Fi access points.
 */

public class StepWifiListFragment extends StepApListFragment {
	/**
	 * Access point whose SSID equals the connected network's; null when none matched, which
	 * disables the header click and makes onScanFinished retry the match.
	 */
	AccessPoint currentAp;
	private View curWifiLayout;
	private ImageView deviceIcon;
	private TextView nameText;

	public static StepWifiListFragment newInstance(int columnCount) {
		StepWifiListFragment fragment = new StepWifiListFragment();
		Bundle args = new Bundle();
		args.putInt("column-count", columnCount);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Captured in onCreate so that the lazily built MemoWifiManager has a context.
	 */
	private Activity hostActivity = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hostActivity = this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		curWifiLayout = view.findViewById(R.id.layout_cur_wifi);
		curWifiLayout.setVisibility(View.VISIBLE);
		nameText = curWifiLayout.findViewById(R.id.name_tv);
		deviceIcon = curWifiLayout.findViewById(R.id.device_icon);

		// Runs before refreshScanResults, so the SSID match uses accessPoints as it stands; if
		// nothing matches, onScanFinished tries again after the list is refilled.
		updateCurrentWifi();
		adapter.setViewMode(1);
		refreshScanResults();
		MemoTVCastSDK.startScan();
		return view;
	}

	MemoWifiManager wifiManager;

	private MemoWifiManager getWifiManager(){
        // Created on first use and reused after that.
        if(wifiManager == null){
            wifiManager = new MemoWifiManager(hostActivity);
        }
        return wifiManager;
    }


	private void updateCurrentWifi(){
		// Inside StepChangeWifiActivity the header row is hidden and no match is attempted.
		if (getActivity()!=null && getActivity() instanceof StepChangeWifiActivity){
			curWifiLayout.setVisibility(View.GONE);
		}else {
			WifiInfo connectionInfo = getWifiManager().getConnectionInfo();
			if (connectionInfo != null) {
				curWifiLayout.setVisibility(View.VISIBLE);

				String ssid = MemoTVCastSDK.getSSID();

				currentAp = null;
				// Takes the first access point whose SSID equals the SDK's SSID; TextUtils.equals
				// also treats two nulls as equal.
				for (int i = 0; i < this.accessPoints.size(); i++) {
					AccessPoint ap = accessPoints.get(i);
					if (TextUtils.equals(ssid, ap.ssid)) {
						currentAp = ap;
						break;
					}
				}

				// The initial 4 is replaced in both branches below.
				int strength = 4;

				if (currentAp == null) {
					// With 4 levels calculateSignalLevel returns 0 to 3. A level of 3 maps to
					// ic_wifi03, and a level of 0 falls through the switch to the default
					// ic_wifi01.
					strength = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 4);
				} else {
					strength = currentAp.getStrength();
				}
				nameText.setText(ssid);

				curWifiLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click does nothing until a matching access point exists, because the
						// password dialog needs one.
						if (currentAp != null) {
							chosenAp = currentAp;
							SplashActivity.setStepForwardStep(StepWifiListFragment.this.getActivity(), false);
							showPasswordDialog();
						}
					}
				});

				int drawableId = R.drawable.ic_wifi01;
				// Values 5 and 4 share ic_wifi04, and any value outside 1 to 5 keeps ic_wifi01.
				switch (strength) {
					case 5:
						drawableId = R.drawable.ic_wifi04;
						break;
					case 4:
						drawableId = R.drawable.ic_wifi04;
						break;
					case 3:
						drawableId = R.drawable.ic_wifi03;
						break;
					case 2:
						drawableId = R.drawable.ic_wifi02;
						break;
					case 1:
						drawableId = R.drawable.ic_wifi01;
						break;
				}
				deviceIcon.setImageResource(drawableId);
			} else {
				curWifiLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onApItemClick(int position) {
		FragmentActivity activity = this.getActivity();
		// The position is checked against the current list size, which refreshScanResults can
		// change.
		if(activity !=null&& position < accessPoints.size()){
			if (activity instanceof StepChangeWifiActivity){
				if(listener != null){
					// When changing Wi-Fi, the choice is reported at once and no password dialog
					// is shown.
					listener.onStepSelected(this, accessPoints.get(position));
				}
			}else {
				chosenAp = accessPoints.get(position);
				SplashActivity.setStepForwardStep(activity, false);
				showPasswordDialog();
			}
		}
	}
    @Override
    public void onPause() {
        super.onPause();
        LogUtil.i("fragment_test", "onPause wifi list");
    }

	/**
	 * SSIDs already added to accessPoints, used to drop duplicate scan results.
	 */
	private List<String> ssidList = new ArrayList<>();

	private void refreshScanResults(){
		List<ScanResult>  scanResults = MemoTVCastSDK.getScanResults();

		// A null or empty scan leaves the current list and views untouched rather than clearing
		// them.
		if(scanResults != null &&  scanResults.size() > 0){
        	ssidList.clear();
        	accessPoints.clear();
            for (ScanResult scanResult:scanResults) {
                // Frequencies are in MHz, so 2437 starts with "2" and passes, while a 5 GHz value
                // such as 5180 is skipped.
                if(String.valueOf(scanResult.frequency).startsWith("2")){//只获取2.4GHZ的
                    if(!scanResult.SSID.trim().isEmpty()){//ssid不能为空
                        if(!scanResult.SSID.startsWith("tubicast")){//排除tubicast开头的设备
                            // Several radios can share an SSID, and only the first result for each
                            // is kept: "Home" seen at 2412 and again at 2462 gives one entry.
                            if(!ssidList.contains(scanResult.SSID)){
                                ssidList.add(scanResult.SSID);
                                accessPoints.add(new AccessPoint(scanResult));
                            }
                        }
                    }
                }
            }
            //刷新UI
			adapter.notifyDataSetChanged();
            if(accessPoints.size() > 0){
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
                loadingIndicator.setVisibility(View.GONE);
            }else{
                // The loading indicator is left as it was here; onScanFinished hides it
                // afterwards.
                recyclerView.setVisibility(View.GONE); 
                emptyView.setVisibility(View.VISIBLE);
            }
        }
	}
	
	/**
	 * The home networks come from the phone's own scan, not the dongles' list.
	 */
	@Override
	public void scanAccessPoints() {
		handler.sendEmptyMessage(ApListHandler.SEARCH_AP_FINISH);
	}

	@Override
	protected void onScanFinished(List<AccessPoint> accessPoints) {
		refreshScanResults();

		loadingIndicator.hide();
		
		// Deferred to a later handler pass, and it only re-runs updateCurrentWifi while no access
		// point has matched.
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(currentAp == null){
					updateCurrentWifi();
				}
			}
		});
	}
	/**
	 * Set by onApItemClick or the header click before showPasswordDialog; the confirm listener
	 * reads it when tapped, so it reports whatever is stored at that moment.
	 */
	private AccessPoint chosenAp = null;
    private void showPasswordDialog(){
        FragmentActivity activity = this.getActivity();
        if(activity != null && chosenAp != null){

            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked when the button is tapped, not when the dialog was built.
                    if(listener != null){
                        listener.onStepSelected(StepWifiListFragment.this, chosenAp);
                    }
                }
            };
            // The host activity must be a StepByStepActivity for this cast to succeed.
            BottomDialogPswEdit passwordDialog = new BottomDialogPswEdit((StepByStepActivity) activity, onClickListener ,  false, chosenAp);
            passwordDialog.show();
        }
    }
}
