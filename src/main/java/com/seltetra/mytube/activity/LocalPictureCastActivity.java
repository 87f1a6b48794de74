/*
 * Shows one picture from a list handed over through WeakDataHolder, lets the user step through it,
 * and casts the current picture to a chosen device. Casting first copies the file into
 * Constant.IMAGECACHE_PATH with FileDownloader. On success it reads the picture's size, makes sure
 * an IP and PlayListService are ready, and builds an HTTP URL on port 5000. tvCast then picks a
 * device (automatically, from a list, or via a no-device prompt), and showControler sends size,
 * stop and play on a background thread. mCastIndex and mPictures are shared by the display and
 * cast paths, while width and height are written just before casting and read by that thread.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.LocalImage;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.service.PlayListService;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.util.WeakDataHolder;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import layout.StepByStepActivity;

import org.cybergarage.upnp.Device;

import unnamed.FileDownloader;
import unnamed.FileListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.animation.GlideAnimation;

public class LocalPictureCastActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mPicIv;
    private Button mCastBtn;
    private Button mBackBtn;
    private Button mStopBtn;
    private Button mPreviousBtn;
    private Button mNextBtn;
    /**
     * Created once in onCreate; every call on it (stop, setWifi, play) is made from a new
     * background thread, never from the UI thread.
     */
    private IController mController;
    private ArrayList<LocalImage> mPictures;
    /**
     * Index into mPictures of the picture shown and of the one cast() sends; the arrow buttons
     * keep it between 0 and size() - 1.
     */
    private int mCastIndex;

    /**
     * Only the start position travels in the intent; the picture list itself must already be in
     * WeakDataHolder, otherwise onCreate finishes straight away.
     */
    public static void intentTo(Context context, int index) {
        Intent intent = new Intent(context, LocalPictureCastActivity.class);
        intent.putExtra("index", index);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
            // The holder's data is read as a raw ArrayList. showPic and the arrow buttons call
            // size() on it, so the screen closes when it is gone (a restored or collected list).
            mPictures = (ArrayList) WeakDataHolder.getInstance().getData("3");
            if (mPictures == null) {
                finish();
                return;
            }
            // A missing extra gives 0; an index outside the list shows no picture, because showPic
            // checks the bounds.
            mCastIndex = getIntent().getIntExtra("index", 0);
            mController = new MemoTVCastController();
            setContentView(R.layout.fragment_local_picture_cast);
            mPicIv = findViewById(R.id.pic_iv);
            mCastBtn = findViewById(R.id.cast_btn);
            mCastBtn.setOnClickListener(this);
            mBackBtn = findViewById(R.id.back_btn);
            mBackBtn.setOnClickListener(this);
            mStopBtn = findViewById(R.id.stop_btn);
            mStopBtn.setOnClickListener(this);
            mPreviousBtn = findViewById(R.id.left_btn);
            mPreviousBtn.setOnClickListener(this);
            mNextBtn = findViewById(R.id.right_btn);
            mNextBtn.setOnClickListener(this);
            showPic();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the file path of the current picture as a Bitmap through Glide and sets it on mPicIv
     * when ready. An index outside 0..size()-1 leaves the current image untouched.
     */
    private void showPic() {
        if (mCastIndex >= 0 && mCastIndex < mPictures.size()) {
            Glide
                    .with(this)
                    .load(mPictures.get(mCastIndex).filePath)
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            mPicIv.setImageBitmap(resource);
                        }
                    });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.stop_btn:
                // The stop request runs off the UI thread; the screen flips to stop/back mode and
                // finishes without waiting for it to complete.
                new Thread() {
                    public void run() {
                        mController.stop(DeviceContainer.getInstance().getSelectedDevice(), false);
                    }
                }.start();
                showActionBtns(false);
                finish();
                break;
            case R.id.cast_btn:
                cast();
                break;
            case R.id.back_btn:
                finish();
                break;
            case R.id.left_btn:
                // Moves only while the new index stays in range, so with 3 pictures at index 0 a
                // left press keeps index 0. Either way the cast button returns, because the shown
                // picture may not be the one on the TV.
                if ((mCastIndex - 1) >= 0) {
                    mCastIndex--;
                    showPic();
                }
                showActionBtns(true);
                break;
            case R.id.right_btn:
                // With 3 pictures, index 2 plus 1 gives 3, which is not below size(), so the index
                // stays at 2.
                if ((mCastIndex + 1) < mPictures.size()) {
                    mCastIndex++;
                    showPic();
                }
                showActionBtns(true);
                break;
            default:
                break;
        }
    }

    /**
     * True shows only the cast button; false shows stop and back and hides cast, which is the
     * state after a cast has been sent.
     */
    private void showActionBtns(boolean isCastBtnShow) {
        if (isCastBtnShow) {
            mStopBtn.setVisibility(View.GONE);
            mBackBtn.setVisibility(View.GONE);
            mCastBtn.setVisibility(View.VISIBLE);
        } else {
            mStopBtn.setVisibility(View.VISIBLE);
            mBackBtn.setVisibility(View.VISIBLE);
            mCastBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Pixel size of the last picture prepared for casting. It is set on the UI thread in cast()
     * and read by the background thread in showControler.
     */
    int width;
    int height;

    /**
     * Copies the current picture into the image cache. Everything after that runs in onSuccess on
     * the UI thread. onStart and onError do nothing, so a failed copy casts nothing.
     */
    private void cast() {
        FileDownloader.with(this)
                .load(mPictures.get(mCastIndex).filePath)
                .into(Constant.IMAGECACHE_PATH)
                .listener(new FileListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(final File file) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                // Decodes only the header, so no pixel memory is allocated. If the
                                // file cannot be decoded, BitmapFactory reports -1 for both sizes,
                                // and those values are sent as is.
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(file.getAbsolutePath(), options);
                                LocalPictureCastActivity.this.width = options.outWidth;
                                LocalPictureCastActivity.this.height = options.outHeight;
                                // The IP is filled in only when still empty, since the play URL
                                // below is built from it.
                                if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                                    MemoDeviceService.initIp(LocalPictureCastActivity.this);
                                }
                                // The check matches the running service by its fully qualified
                                // class name, so the string must follow any rename of
                                // PlayListService.
                                if (!IOUtil.isServiceRunning(LocalPictureCastActivity.this, "com.seltetra.service.PlayListService")) {
                                    Intent startServiceIntent = new Intent(LocalPictureCastActivity.this, PlayListService.class);
                                    startService(startServiceIntent);
                                }
                                // The URL joins MemoDeviceService.mIp, port 5000 and the
                                // URL-encoded absolute path of the cached file.
                                String playUrl = String.format("http://%s:5000/%s", MemoDeviceService.mIp, IOUtil.encodeUrl(file.getAbsolutePath()));
                                if (file.getAbsolutePath().endsWith(".jpeg")) {
                                    // serve .jpeg files under a .jpg name
                                    File newFile = new File(file.getAbsolutePath().replace(".jpeg", ".jpg"));
                                    file.renameTo(newFile);
                                    // The URL is rebuilt from the renamed path so that it points
                                    // at the .jpg name.
                                    playUrl = String.format("http://%s:5000/%s", MemoDeviceService.mIp, IOUtil.encodeUrl(newFile.getAbsolutePath()));
                                }
                                tvCast(playUrl);
                            }
                        });

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }).start();
    }

    /**
     * Picks the target by how many devices DeviceContainer knows: exactly one is selected and
     * played at once, zero opens the no-device prompt, and two or more open a picker. An empty URL
     * stops before any of this.
     */
    private void tvCast(String playurl) {
        LogUtil.d("chromium", "tvCast    " + playurl);
        List<Device> list = DeviceContainer.getInstance().getDevices();
        TubiRemoteDialogFragment dialog = TubiRemoteDialogFragment.getInstance();
        String currurl = dialog.getPlayingUrl();
        if (TextUtils.isEmpty(playurl)) {
            Log.d("chromium", "tvcast playurl equals return");
            return;
        }

        // 只有一个选中播放
        if (list.size() == 1) {
            DeviceContainer.getInstance().setSelectedDevice(list.get(0));
            showControler(playurl);
        } else if (list.size() == 0) {
            showNoDeviceDialog();
        } else {

            selectDevice(playurl);
        }
    }

    /**
     * Lists the devices' friendly names in the same order as DeviceContainer's list, so the tapped
     * position `which` indexes both. The selection is made by index through
     * MemoDeviceServiceHelper before playback starts.
     */
    private void selectDevice(final String playurl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);

        final List<Device> list = DeviceContainer.getInstance().getDevices();
        String[] deviceArray = new String[list.size()];

        for (int i = 0; i < list.size(); i++) {
            deviceArray[i] = list.get(i).getFriendlyName();
        }

        // The list is read again here, so it can be empty even though tvCast saw several devices;
        // in that case the no-device prompt is shown instead.
        if (list.isEmpty()) {
            showNoDeviceDialog();
        } else {
            builder.setItems(deviceArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (which < list.size()) {
                        // 主线程切换选中的设备
                        MemoDeviceServiceHelper.getInstance().selectDevice(which);
                        showControler(playurl);
                    }
                }
            });
            builder.setCancelable(true);
            AlertDialog alert = builder.create();
            alert.show();
            return;
        }
    }

    /**
     * Prompts the user to connect a device, with the connect and later strings as button labels.
     */
    public void showNoDeviceDialog() {
        if (this != null) {
            String msg = getString(R.string.label_no_device_tip);
            String ok = getString(R.string.connect);
            String cancel = getString(R.string.later);

            MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(this, msg);
            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // A click that reports which 0 opens StepByStepActivity; any other value does
                    // nothing in this listener.
                    if (which == 0) {

                        Intent installIntent = new Intent(LocalPictureCastActivity.this, StepByStepActivity.class);
                        startActivity(installIntent);
                    }
                }
            });

            dialog.setButtonText(ok, cancel);
            dialog.show();
            return;
        }
    }
    /**
     * Sends three commands to the selected device, in order, on one background thread: the
     * picture-size option, then a stop with true, then play with the URL and the picture's file
     * name. The buttons switch to stop/back mode without waiting.
     */
    private void showControler(final String playUrl) {
        new Thread() {
            public void run() {
                mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(),
                        String.format("option:goto_pic_play#width:%d#height:%d", width, height));
                mController.stop(DeviceContainer.getInstance().getSelectedDevice(), true);
                mController.play(DeviceContainer.getInstance().getSelectedDevice(), playUrl, mPictures.get(mCastIndex).fileName);
            }
        }.start();

        showActionBtns(false);
    }
}
