/*
 * Lets the user rename a cast device identified by a chip id. The intent carries the id, and
 * onCreate resolves it to a Device, whose current friendly name becomes the input hint. The OK
 * button sends the new name to the device on a worker thread. On success the local Device is
 * updated and the name goes back to the caller as the "name" extra with RESULT_OK. On failure a
 * toast is shown and the screen stays open.
 */
package layout;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.mytube.activity.BaseImersiveActivity;
import com.seltetra.sdk.MemoTVCastController;
import com.tubicast.R;

import org.chromium.ui.widget.Toast;
import org.cybergarage.upnp.Device;

public class ReSetNameEditorActivity extends BaseImersiveActivity implements View.OnClickListener{

    private EditText nameEdit;
    private Button okButton;
    private Device device;


    /**
     * Builds the launch intent. The "chipid" key written here is the key onCreate reads back, so
     * the two must stay in step.
     */
    public static Intent createIntent(Context context, String chipId){
        Intent intent = new Intent(context, ReSetNameEditorActivity.class);
        intent.putExtra("chipid", chipId);
        return intent;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_reset_name);
        setTitleText(R.string.edit_name);
        nameEdit = findViewById(R.id.tv_name_edt);
        okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);


        if(getIntent() != null) {
            String chipid = getIntent().getStringExtra("chipid");
            device = DeviceContainer.getInstance().getDeviceFromChipId(chipid);

            // A chip id with no matching device in DeviceContainer closes the screen instead of
            // showing the editor.
            if(device != null){
                nameEdit.setHint(device.getFriendlyName());
            }else{
                finish();
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.ok_btn:
                // Empty input is rejected with a toast. Whitespace-only text still passes, because
                // TextUtils.isEmpty only checks the length.
                if(!TextUtils.isEmpty(nameEdit.getText().toString())){
                    renameDevice();
                }else {
                    Toast.makeText(this, R.string.name_is_null, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    private void renameDevice(){
        new Thread(){
            public void run() {
                final String name =  nameEdit.getText().toString();
                // The reply string "1" is the only success value. Any other reply, including null,
                // is handled as a failure by TextUtils.equals.
                boolean res = TextUtils.equals("1", new MemoTVCastController().getWifi(device, "resetname:" + name));

                if(res){
                    device.setFriendlyName(name);
                    // The isFinishing checks skip the result and the toast once the activity is
                    // closing, for example after the user backed out while the request was
                    // running.
                    if(!isFinishing()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.putExtra("name", name);
                                setResult(RESULT_OK, intent);
                                finish();
                            }
                        });
                    }
                }else {
                    if(!isFinishing()){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ReSetNameEditorActivity.this, R.string.rename_faild, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            }
        }.start();
    }
}
