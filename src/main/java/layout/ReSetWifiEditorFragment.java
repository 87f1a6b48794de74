/*
 * Edits the Wi-Fi password for the access point already chosen in the host StepChangeWifiActivity
 * and sends the new network settings to that activity's target device. On each resume a worker
 * looks up a saved password for the SSID, and WifiPwdHandler writes it into the field. Pressing OK
 * shows a loading dialog and starts a worker that renders the SSID to a PNG, builds a JSON payload
 * and sends it as a "changewifi:" command. The worker then waits three seconds and either removes
 * the device and finishes the step, or shows an error. The submitting flag blocks a second send
 * until a failure clears it.
 */
package layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.AbsMainHandler;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.databases.WifiInfoBean;
import com.seltetra.databases.WifiInfoManager;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.LogUtil;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.chromium.ui.widget.Toast;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.StepFragmentListener;

public class ReSetWifiEditorFragment extends Fragment implements View.OnClickListener{

    /**
     * Set in onAttach and nulled in onDetach. The worker in changeWifi checks it for null before
     * sending and before posting any UI work.
     */
    private StepChangeWifiActivity activity;
    private StepFragmentListener listener;

    private TextView ssidText;
    private EditText passwordEdit;
    private ImageView showPasswordButton;
    private Button okButton;

    /**
     * When true, the next tap on the eye button shows the text as plain text with the show icon.
     * Each tap flips the flag, and onCreateView resets it to true.
     */
    private boolean passwordVisible;

    private MemoLoadingSimpleDialog loadingDialog;


    /**
     * Set on the first OK press and cleared only after a failed reply. After a successful change,
     * further presses only show the setwifi_limit toast.
     */
    private boolean submitting = false;

    /**
     * Created in onCreate, before onResume can start the password query that posts to it.
     */
    private WifiPwdHandler handler;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new WifiPwdHandler(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // This cast means only StepChangeWifiActivity can host the fragment; any other host throws
        // ClassCastException here. The listener, by contrast, is optional.
        activity = (StepChangeWifiActivity) context;
        if(context instanceof StepFragmentListener) {
            listener = (StepFragmentListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        passwordVisible = true;
        View rootView = inflater.inflate(R.layout.fragment_reset_wifi, null);
        ssidText = rootView.findViewById(R.id.ready_connect_ssid_tv);
        passwordEdit = rootView.findViewById(R.id.password_edt);
        okButton = rootView.findViewById(R.id.ok_btn);
        showPasswordButton = rootView.findViewById(R.id.btn_pw_show);
        showPasswordButton.setImageResource(R.drawable.ic_pw_hide);
        showPasswordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //显示
                if(passwordVisible) {
                    // 选择输入框显示明文
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.ic_pw_show);
                } else{//隐藏
                    // 选择输入框隐藏显示
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    showPasswordButton.setImageResource(R.drawable.ic_pw_hide);
                }
                passwordVisible = !passwordVisible;
                passwordEdit.postInvalidate();
                Editable etable = passwordEdit.getText();
                // 将光标定位到最后
                if (etable instanceof Spannable) {
                    Spannable spanText = (Spannable) etable;
                    Selection.setSelection(spanText, etable.length());
                }
            }
        });
        okButton.setOnClickListener(this);

        // targetAp must already be set on the host when the view is built. Its ssid is shown
        // read-only here and is read again by both workers.
        ssidText.setText(activity.targetAp.ssid);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Because this runs on every resume, coming back to the screen replaces any typed text
        // with the stored password, or with an empty field when nothing is stored.
        queryWifiPassword();
    }

    private void queryWifiPassword(){
        new Thread(){
            public void run() {
                String ssid = activity.targetAp.ssid;
                WifiInfoBean bean = WifiInfoManager.getInstance().query(ssid);
                // The bean is null when no entry exists for this SSID. The handler turns that into
                // an empty field.
                handler.sendMessage(handler.obtainMessage(WifiPwdHandler.MSG_TYPE_QUERY_WIFI_PWD, bean));
            }
        }.start();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ok_btn:
                if(!submitting) {
                    showLoading();
                    changeWifi();
                    submitting = true;
                }else {
                    Toast.makeText(activity, R.string.setwifi_limit, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    private void showLoading(){
        if(loadingDialog == null){
            loadingDialog = new MemoLoadingSimpleDialog(activity, getString(R.string.please_wait));
        }
        // A single dialog instance is reused. If it is already showing, it is dismissed and then
        // shown again.
        if(loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        loadingDialog.show();
    }

    private void hideLoading(){
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
    }

    private void changeWifi(){
        // Held for the worker, which reads it after onDetach may have cleared the field.
        final StepChangeWifiActivity host = activity;
        new Thread(){
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {

                    String ssid = host.targetAp.ssid;
                    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tubecast/image/";
                    // Names longer than 10 characters are cut to their first 7 plus "...", so the
                    // drawn text is at most 10 characters. For example, "HomeNetwork5G" (13
                    // characters) becomes "HomeNet...", while "Office" is drawn unchanged.
                    if(ssid.length() > 10){
                        ssid = ssid.substring(0, 7) + "...";
                    }
                    Bitmap bitmap = IOUtil.getTextBitmap(ssid, 25, 240, 28);
                    try {
                        // Write errors are only logged. The URL built below points at ssid.png
                        // whether or not the file was written.
                        new File(dir).mkdirs();
                        File file = new File(dir + "ssid.png");
                        file.deleteOnExit();
                        FileOutputStream out = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                    }catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }catch (IOException e) {
                        e.printStackTrace();
                    }
                    if(bitmap != null){
                        bitmap.recycle();
                    }
                    // mIp is initialised from the host context when it is empty, because the image
                    // URL needs it.
                    if(TextUtils.isEmpty(MemoDeviceService.mIp)){
                        MemoDeviceService.initIp(host);
                    }
                    // The device receives a URL on port 5000 of the address in mIp, with the
                    // URL-encoded absolute PNG path as the request path. The payload also carries
                    // the typed password as "key" and the full, untruncated SSID.
                    String url = String.format("http://%s:5000/%s",  MemoDeviceService.mIp, IOUtil.encodeUrl(dir + "ssid.png"));
                    jsonObject.put("wifi_name_pic", url);
                    jsonObject.put("key", passwordEdit.getText().toString());
                    jsonObject.put("ssid", host.targetAp.ssid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String content = jsonObject.toString();
                // The whole JSON text is URL-encoded before it is appended after "changewifi:", so
                // the command carries it as one encoded token.
                content = IOUtil.encodeUrl(content);

                // res keeps the value "0" when the host or its target device is gone. In that case
                // nothing is sent and the failure branch runs.
                String res = "0";
                LogUtil.d("gggl", "resetwifi 1");
                if(activity != null && activity.getTargetDevice() != null){
                    LogUtil.d("gggl", "resetwifi 2");
                    res = new MemoTVCastController().getWifi(activity.getTargetDevice(), "changewifi:" + content);
                    LogUtil.d("gggl", "resetwifi 3 = " + res);
                }

                try {
                    // A fixed three-second pause follows the reply before the UI reacts, on
                    // success and on failure alike. An interrupt only cuts the pause short.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }


                if(TextUtils.equals("1", res)){
                    if(activity != null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Success is acted on only while the fragment is still attached.
                                // The target device is dropped from DeviceContainer before the
                                // listener moves on with a null result.
                                if(listener != null && activity != null){
                                    hideLoading();
                                    DeviceContainer.getInstance().removeDevice(activity.getTargetDevice());
                                    LogUtil.d("gggl", "resetwifi result 1 switch page");
                                    listener.onStepFinished(ReSetWifiEditorFragment.this, null);
                                }
                            }
                        });

                    }
                }else {
                    if(activity != null){
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideLoading();
                                Toast.makeText(host, R.string.resetwifi_faild, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Clearing the flag only on failure is what allows a retry. The flag is
                    // written here from the worker thread.
                    submitting = false;
                }
            }
        }.start();
    }



    /**
     * onHandleMessage casts the object it receives to ReSetWifiEditorFragment, which matches the
     * fragment passed to the constructor.
     */
    static class WifiPwdHandler extends AbsMainHandler{
        /**
         * 257 is the only code this handler acts on; any other message falls through the switch
         * unchanged.
         */
        public final static int MSG_TYPE_QUERY_WIFI_PWD = 257;

        public WifiPwdHandler(ReSetWifiEditorFragment fragment){
            super(fragment);
        }

        @Override
        public void onHandleMessage(Message msg, Object fragment) {
            updatePassword(msg, (ReSetWifiEditorFragment) fragment);
        }


        public void updatePassword(Message msg, ReSetWifiEditorFragment fragment){
            switch (msg.what){
                case MSG_TYPE_QUERY_WIFI_PWD:
                    if(msg.obj != null) {
                        WifiInfoBean bean = (WifiInfoBean) msg.obj;
                        fragment.passwordEdit.setText(bean.wifiPwd);
                    }else {
                        fragment.passwordEdit.setText("");
                    }
                    break;
            }
        }
    }

}
