/*
 * Shows local images full screen in a swipeable pager and casts the visible one to a chosen
 * device. The cast button's tag holds the state: 1 means idle and 0 means casting. A press while
 * idle runs tvCast, which picks a device and starts a CastTask. CastTask compresses up to four
 * images around the current page one after another through ImageCompressor callbacks, sends their
 * URLs as a JSON list with getWifi, then plays the current image. While casting, each page change
 * schedules a recast on AutoCastHandler one second later; dismiss cancels the task and stops
 * playback.
 */
package com.seltetra.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seltetra.adapter.ShowImagesAdapter;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.LocalImage;
import com.seltetra.http.MyTask;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.service.PlayListService;
import com.seltetra.util.ToastUtil;
import com.seltetra.util.Utils;
import com.seltetra.utils.IOUtil;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import layout.StepByStepActivity;

import org.cybergarage.upnp.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CompressListener;
import unnamed.ImageCompressor;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImagesDialog extends Dialog implements View.OnClickListener{

	private List<LocalImage> mImages;
	private IController mController;
	private View mView;
	private Activity mContext;
	private ShowImagesViewPager mViewPager;
	private ShowImagesAdapter mAdapter;
	private List<String> mTitles;
	private Button mCastBtn;
	private int mCurrentScreenIndex;
	int width, height;
	CastTask mCastTask;

	/**
	 * Used as the "what" code of the delayed recast message, not as a delay; the delay itself is
	 * the 1000 ms passed in onPageSelected.
	 */
	public static final int TIME_CAST_DELAY = 500;
	private Device mDevice;

	private Handler mHandler = null;

	/**
	 * Message code sent from the cast worker thread when the device does not answer "1" to the
	 * image list.
	 */
	public static final int CAST_ACTION_FAIL = 501;
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;
	private String sTag = ShowImagesDialog.class.getSimpleName();

	private int mTargetIndex;
	/**
	 * Static, so the count carries over between dialogs; AutoCastHandler shows a stop dialog on
	 * every third failure and a toast otherwise.
	 */
	public static int sGetWifiFailTimes = 0; // 记录图片投屏失败的次数
	
	/**
	 * The context must be an Activity, because it is cast to one and later used for
	 * getWindowManager and startActivity. initView must run before initData, which fills mTitles
	 * and sets the adapter on mViewPager, both created in initView.
	 */
	public ShowImagesDialog(@NonNull Context context,List<LocalImage> images,int currentIndex) {
		super(context, R.style.transparentBgDialog);
		mContext = (Activity)context;
		mImages = images;
		mHandler = new AutoCastHandler();
		mTargetIndex = currentIndex;
		mCurrentScreenIndex = currentIndex;
		mController = new MemoTVCastController();
		initView();
		initData();
	}

	private void initData(){
		PhotoViewAttacher.OnPhotoTapListener listener = new PhotoViewAttacher.OnPhotoTapListener() {
			@Override
			public void onPhotoTap(View view, float x, float y) {
				dismiss();
			}
		};

		for(int i = 0; i < mImages.size(); i ++){
			mTitles.add("" + i);
		}

		mAdapter = new ShowImagesAdapter(mViewPager,mImages,mTitles);
		mAdapter.listener = listener;
		mViewPager.setAdapter(mAdapter);

		// The pager starts on page 0, so the current item only needs setting for a non-zero index.
		if(mTargetIndex != 0){
			mViewPager.setCurrentItem(mTargetIndex);
		}

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			//页面切换后调用
			@Override
			public void onPageSelected(int position) {
				TestXlog.i(sTag,"onPageSelected :" + position);
				// Marks the task for the previous page as canceled; sendCastRequest and its worker
				// thread check that flag, so an image from the old page is not played.
				if(ShowImagesDialog.this.mCastTask!=null){
					ShowImagesDialog.this.mCastTask.setCastCancel();
				}
				// isCastEnable is false only while casting, so only then does a swipe trigger a
				// recast. Removing the pending message first means quick swipes restart the
				// one-second wait: three swipes within a second lead to one tvCast(false), for the
				// last page.
				if (!isCastEnable()) {
					mHandler.removeMessages(TIME_CAST_DELAY);
					mHandler.sendEmptyMessageDelayed(TIME_CAST_DELAY, 1000);
				}
			}
			//当页面在滑动的时候会调用
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}
			//当滑动状态改变时调用
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * Compressed copies keep their file name and are written to IMAGECACHE_PATH; those copies are
	 * what getOnlineUrlFromFile turns into URLs.
	 */
	private void compressFile(String filePath ,CompressListener listener) {
		ImageCompressor.with(mContext)
				.load(filePath)
				.setTargetDir(Constant.IMAGECACHE_PATH)
				.setCompressEnabled(true)
				.setRetainName(true)
				.setCompressEnabled(true)
				.setListener(listener)
				.launch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sizes the dialog window to the display's pixel width and height, centered, so it covers
		// the whole screen.
		setContentView(mView);
		Window win = getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		params.x = 0;
		params.y = 0;
		DisplayMetrics d = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay().getMetrics(d);  //直接从屏幕获取实际高
		params.height = d.heightPixels;
		params.width = d.widthPixels; //设置为全屏
		params.gravity = Gravity.CENTER;
		win.setAttributes(params);
	}

	private Timer getTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
		}
		return mTimer;
	}

	private void initView(){
		mView = View.inflate(mContext, R.layout.dialog_images_brower,null);
		mViewPager = mView.findViewById(R.id.vp_images);
		mTitles = new ArrayList<>();
		View toolbar = mView.findViewById(R.id.tb_toolbar);
		View back = toolbar.findViewById(R.id.btn_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		if (toolbar != null) {
			TextView title = toolbar.findViewById(R.id.tv_title_toolbar);
			title.setText(R.string.home_item_local_content_image);
		}
		mCastBtn = mView.findViewById(R.id.cast_btn);
		mCastBtn.setOnClickListener(this);
		// Gives the button its first tag, 1 (idle), which onClick and isCastEnable read as an
		// Integer.
		setCastEnable(true);

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.cast_btn) {
			// Tag 0 means a cast is running, so this press stops it: cancel the task, reset the
			// button, and call stop on a new thread so the device request stays off the main
			// thread.
			if ((Integer) mCastBtn.getTag() == 0) {
				mTimer = null;
				mTimerTask = null;
				if (mCastTask != null) {
					TestXlog.i(sTag, "mCastTask.cancel");
					mCastTask.setCastCancel();
					mCastTask = null;
				}
				setCastEnable(true);
				new Thread() {
					public void run() {
						TestXlog.i(sTag, "mController.stop");
						mController.stop(DeviceContainer.getInstance().getSelectedDevice(), false);
					}
				}.start();
			}else {
				tvCast(true);
			}
		}
	}

	/**
	 * byUser is true for a button press and false for an automatic recast after a page change. With
	 * several devices, only a button press asks which device to use; a recast keeps the current
	 * selection.
	 */
	private void tvCast(boolean byUser){
		final List<Device> devices = DeviceContainer.getInstance().getDevices();
		// A single device is selected and used at once; mDevice records it so a later automatic
		// recast can check the selection has not changed.
		if (devices.size() == 1) {// 直接投屏
			DeviceContainer.getInstance().setSelectedDevice(devices.get(0));
			mDevice = DeviceContainer.getInstance().getSelectedDevice();
			if (mCastTask != null) {
				mCastTask.setCastCancel();
			}
			mCastTask = new CastTask();
			mCastTask.execute(byUser);
		} else if (devices.size() == 0) {
			showNoDeviceDialog();
		} else {
			// An automatic recast with several devices uses whatever device is already selected;
			// sendCastRequest compares it with mDevice before sending.
			if(!byUser){
				if (mCastTask != null) {
					mCastTask.setCastCancel();
				}
				mCastTask = new CastTask();
				mCastTask.execute(byUser);
			}else {
				selectDevice(byUser);
			}
		}

	}

	private void selectDevice(final boolean byUser){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(R.mipmap.ic_launcher);
		builder.setTitle(R.string.select_device_title);
		// Names are listed in the same order as the devices, so the tapped position can be passed
		// straight to selectDevice(which).
		final List<Device> devices = DeviceContainer.getInstance().getDevices();
		String[] names = new String[devices.size()];
		for (int i = 0; i < devices.size(); i++) {
			Device device = devices.get(i);
			names[i] = device.getFriendlyName();
		}

		if (devices.isEmpty()) {
			showNoDeviceDialog();
		} else {
			builder.setItems(names, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (which < devices.size()) {
						// The helper selects by position; the result is then read back from
						// DeviceContainer into mDevice before the new CastTask starts.
						MemoDeviceServiceHelper.getInstance().selectDevice(which);
						mDevice = DeviceContainer.getInstance().getSelectedDevice();
						if (mCastTask != null) {
							mCastTask.setCastCancel();
						}
						mCastTask = new CastTask();
						mCastTask.execute(byUser);
					}
				}
			});
			builder.setCancelable(true);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	public void showNoDeviceDialog() {
		if (mContext != null) {
			String message = mContext.getString(R.string.label_no_device_tip);
			String connectString = mContext.getString(R.string.connect);
			String laterString = mContext.getString(R.string.later);
			MemoSimpleTextDialog tipDlg = new MemoSimpleTextDialog(mContext, message);
			tipDlg.setOnClickListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Button 0 is the "connect" button, given first in setButtonText; it opens
					// StepByStepActivity.
					if (which == 0) {
						mContext.startActivity(new Intent(mContext, StepByStepActivity.class));
					}
				}
			});
			tipDlg.setButtonText(connectString, laterString);
			tipDlg.show();
		}
	}

	private String getOnlineUrlFromFile(File file){
		String url = String.format("http://%s:5000/%s", MemoDeviceService.mIp, IOUtil.encodeUrl(file.getAbsolutePath()));
		if (file.getAbsolutePath().endsWith(".jpeg")) {
			File f = new File(file.getAbsolutePath().replace(".jpeg", ".jpg"));
			file.renameTo(f);
			url = String.format("http://%s:5000/%s", MemoDeviceService.mIp, IOUtil.encodeUrl(f.getAbsolutePath()));
		}
		return url;
	}

		private int getCurrentIndex(){
		return mViewPager.getCurrentItem();
	}

	class CastTask extends AsyncTask<Boolean, Void, Boolean> {

		/**
		 * Page indices to compress, in order; slot 0 always holds the page current when the task
		 * started.
		 */
		private int[]  cacheImages; //用来缓存的
		/**
		 * Compressed files, slot for slot with cacheImages; a slot stays null when compression
		 * failed.
		 */
		private File[] cacheFiles; //依旧缓存的file
		/**
		 * Slot of the compression in progress; once it reaches cacheImages.length every image has
		 * been handled.
		 */
		private int compressSize = 0; //压缩的个数
		private File mTargetCastFile = null;
		private boolean castCanceled = false;
		public int castWidth = 0;
		public int castHeight = 0;

		public void setCastCancel(){
			castCanceled = true;
		}

		private CastTask(){}

		@Override
		protected void onPreExecute() {
			TestXlog.i(sTag, "onPreExecute() called");
			ShowImagesDialog.this.setCastEnable(false);
		}

		@Override
		protected Boolean doInBackground(final Boolean... params) {
			TestXlog.i(sTag, "doInBackground(Params... params) called");
			final boolean byUser = params[0];
			int currentIndex = getCurrentIndex();
			int cacheNum;

			// With four or fewer images all are cached, current page first: for 3 images on page
			// 2, the loop gives [2, 1, 0], page 0 taking the slot the current page left.
			int size = mImages.size();
			if(mImages.size() <= 4){
				cacheNum = size;
				cacheImages = new int[cacheNum];
				cacheFiles = new File[cacheNum];
				cacheImages[0] = currentIndex;
				if(currentIndex != 0){
					for(int i = 0; i < mImages.size(); i ++){
						if(i != 0){
							if(i==currentIndex){
								cacheImages[i] = 0;
							}else {
								cacheImages[i] = i;
							}
						}
					}
				}else {
					for(int i = 0; i < mImages.size(); i ++){
						cacheImages[i] = i;
					}
				}
			}else {
				// With more than four images the current page and three neighbors are taken,
				// staying inside the list. With 6 images: page 0 gives [0,1,2,3], page 5 gives
				// [5,4,3,2], page 4 gives [4,5,3,2], page 2 gives [2,3,1,4].
				cacheNum = 4;
				cacheImages = new int[cacheNum];
				cacheFiles = new File[cacheNum];
				cacheImages[0] = currentIndex;
				if(currentIndex == 0){
					cacheImages[1] = currentIndex + 1;
					cacheImages[2] = currentIndex + 2;
					cacheImages[3] = currentIndex + 3;
				}else if(currentIndex == size - 1){
					cacheImages[1] = currentIndex - 1;
					cacheImages[2] = currentIndex - 2;
					cacheImages[3] = currentIndex - 3;
				}else if(currentIndex == size - 2){
					cacheImages[2] = currentIndex - 1;
					cacheImages[3] = currentIndex - 2;
					cacheImages[1] = currentIndex + 1;
				}else {
					cacheImages[1] = currentIndex + 1;
					cacheImages[2] = currentIndex - 1;
					cacheImages[3] = currentIndex + 2;
				}
			}
			compressSize = 0;
			// Only the first compression starts here; each callback starts the next, so files are
			// made one at a time. doInBackground returns before they finish, so onPostExecute
			// marks nothing about the cast's outcome.
			compressFile(mImages.get(cacheImages[compressSize]).filePath,new CompressListener() {
				@Override
				public void onStart() {
					TestXlog.i(sTag,"compressFile start");

				}

				@Override
				public void onSuccess(File file) {
					TestXlog.i(sTag,"compressFile onSuccess file:" + file.getAbsolutePath());
					if(compressSize < cacheFiles.length){
						cacheFiles[compressSize] = file;
						// Compares with the pager's page at callback time, not with
						// cacheImages[0]; if no cached page matches, mTargetCastFile stays null
						// and no cast request is sent.
						if(cacheImages[compressSize]==getCurrentIndex()){
							mTargetCastFile = file;
						}
						compressSize++;

						if(compressSize>=cacheImages.length){
							if(mTargetCastFile!=null){
								sendCastRequest(mTargetCastFile,byUser);
							}
						}else {
							compressFile(mImages.get(cacheImages[compressSize]).filePath,this);
						}
					}
				}

				@Override
				public void onError(Throwable e) {
					TestXlog.i(sTag,"onError");
					// A failed image leaves a null slot, which the JSON builder skips, and the
					// chain moves on so the other images still go out.
					cacheFiles[compressSize] = null;
					compressSize++;
					if(compressSize>=cacheImages.length){
						if(mTargetCastFile!=null){
							sendCastRequest(mTargetCastFile,byUser);
						}
					}else {
						compressFile(mImages.get(cacheImages[compressSize]).filePath,this);
					}
				}
			});
			return null;

		}
		//压缩完成后发送投屏请求
		private void sendCastRequest(final File file,final boolean byUser) {
			TestXlog.i(sTag,"compress finish sendCastRequest");

			if (castCanceled) {
				return;
			}

			// inJustDecodeBounds reads only the image header, filling outWidth and outHeight
			// without loading the pixels.
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			castWidth=options.outWidth;
			castHeight=options.outHeight;

			// The IP is needed for the URLs built below, and PlayListService is started if it is
			// not running before the device is sent any URL.
			if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
				MemoDeviceService.initIp(mContext);
			}
			
			if (!IOUtil.isServiceRunning(mContext, "com.seltetra.service.PlayListService")) {
				Intent intent = new Intent(mContext, PlayListService.class);
				mContext.startService(intent);
			}

			final String playUrl = getOnlineUrlFromFile(file);
			// An automatic recast goes ahead only if the selected device still has the same chip
			// id as mDevice; otherwise a toast is shown and the button returns to idle.
			if (!byUser) {
				Device selectedDevice = DeviceContainer.getInstance().getSelectedDevice();
				if (selectedDevice == null || mDevice == null || !TextUtils.equals(selectedDevice.getChipId(), mDevice.getChipId())) {
					ToastUtil.showBigToast(mContext, mContext.getString(R.string.device_not_found));
					setCastEnable(true);
					return;
				}
			}

			// Runs on its own thread, so castCanceled is checked again before getWifi and before
			// play, in case a page change or dismiss canceled the task meanwhile.
			new Thread(new Runnable() {
					@Override public void run() {
						if (null!=cacheFiles&&cacheFiles.length>0) {
							JSONObject jsonObject = new JSONObject();
							
							JSONArray jsonArray = new JSONArray();

							for (int i = 0; i < cacheFiles.length; i++) {
								File cacheFile = cacheFiles[i];
								// 压缩失败的图片没有文件
								if (cacheFile == null) {
									continue;
								}

								// For the target file, already renamed at the playUrl step, the
								// .jpeg name is still swapped for .jpg, so its URL points at the
								// renamed file.
								String urlStr = getOnlineUrlFromFile(cacheFile);
								int width ,height;
								BitmapFactory.Options options=new BitmapFactory.Options();
								options.inJustDecodeBounds=true;
								// getOnlineUrlFromFile has renamed a .jpeg file to .jpg by now.
								BitmapFactory.decodeFile(cacheFile.exists() ? cacheFile.getAbsolutePath() : cacheFile.getAbsolutePath().replace(".jpeg", ".jpg"), options);
								width= options.outWidth;
								height=options.outHeight;
								// Each entry is "<url>#width:<w>#height:<h>"; the message sent
								// below is "imagelist:" followed by {"images":[...]}.
								jsonArray.put(urlStr+"#width:"+width+"#height:"+height);
							}
							try {
								jsonObject.put("images",jsonArray);
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (!castCanceled) {
								TestXlog.i(sTag,"getwifi json is :" + jsonObject.toString());
								String play = mController.getWifi(DeviceContainer.getInstance().getSelectedDevice(), "imagelist:"+jsonObject.toString());
								// Only the reply "1" leads to play; any other reply, null
								// included, posts CAST_ACTION_FAIL to the main-thread handler.
								if (TextUtils.equals("1",play)) { // send image
									TestXlog.i(sTag,"start play ,url is " + playUrl +",play name is :" + file.getName());
									if (!castCanceled) {
										mController.play(DeviceContainer.getInstance().getSelectedDevice(), playUrl, file.getName());
									}
								} else {
									mHandler.sendEmptyMessage(CAST_ACTION_FAIL);
								}
							}
						}
						
					}
			}).start();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			TestXlog.i(sTag, "onProgressUpdate(Progress... progresses) called");
		}

		@Override
		protected void onPostExecute(Boolean result) {
			TestXlog.i(sTag, "onPostExecute(Result result) called");

		}

		@Override
		protected void onCancelled() {
			TestXlog.i(sTag, "onCancelled() called");
		}

	}

	public class AutoCastHandler extends Handler {

		public AutoCastHandler() {
			// Bound to the main looper, so messages posted from the cast worker thread still run
			// tvCast, toasts and dialogs on the UI thread.
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case TIME_CAST_DELAY :
					// The delayed message can arrive after the dialog closed, so a recast only
					// happens while it is showing.
					if(ShowImagesDialog.this.isShowing()){
						tvCast(false);
					}
					break;
				case CAST_ACTION_FAIL:
					final String content = mContext.getString(R.string.pic_getwifi_fail);
					sGetWifiFailTimes++;
					// Failures 1 and 2 show a toast, 3 shows the stop dialog, 4 and 5 toasts, 6
					// the dialog, and so on.
					if (sGetWifiFailTimes != 0 && sGetWifiFailTimes % 3 == 0) {
						final MemoSimpleTextDialog tipdlg = new MemoSimpleTextDialog(mContext, content);
						tipdlg.setButtonText(mContext.getString(R.string.cast_stop), mContext.getString(R.string.cancel));
						tipdlg.setOnClickListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Button 0 is "stop cast": stop runs in the background and the
								// button returns to idle.
								if(which == 0){
									MyTask.runInBackground(new Runnable() {
										@Override
										public void run() {
											if (mController != null) {
												TestXlog.i(sTag, "mController.stop");
												mController.stop(DeviceContainer.getInstance().getSelectedDevice(),false);
											}
										}
									},true);
									setCastEnable(true);
								}
							}
						});
						tipdlg.show();
					} else {
						ToastUtil.showToast(content,true);
					}
					break;
			}

		}

	}
	/**
	 * Tag 1 with the cast icon means idle; tag 0 with the close icon means casting. Going idle
	 * also removes any pending recast message, so no automatic cast follows a stop.
	 */
	private void setCastEnable(boolean enable) {
		if (enable) {
			mHandler.removeMessages(TIME_CAST_DELAY);
			mCastBtn.setBackgroundResource(R.drawable.float_tvcast);
			mCastBtn.setTag(1);
		} else {
			mCastBtn.setBackgroundResource(R.drawable.float_tvcast_close);
			mCastBtn.setTag(0);
		}
	}


	public boolean isCastEnable(){
		return ((Integer)mCastBtn.getTag() == 1? true : false);
	}

	@Override
	public void dismiss() {
		// After closing, any pending recast is removed and the running task is canceled. If a cast
		// was active, the device is told to stop on a new thread and the button returns to idle,
		// so the next dialog's page changes do not recast.
		super.dismiss();
		TestXlog.i(sTag,"dismiss()");
		if (mHandler != null) {
			mHandler.removeMessages(TIME_CAST_DELAY);
		}
		if (mCastTask != null) {
			TestXlog.i(sTag,"mCastTask!=null set cancel");
			mCastTask.setCastCancel();
			mCastTask = null;
		}

		if (!isCastEnable()) {
			new Thread() {
				public void run() {
					mController.stop(DeviceContainer.getInstance().getSelectedDevice(),false);
				}
			}.start();
			setCastEnable(true);
		}
		if (null != mTimer) {
			mTimer = null;
			mTimerTask = null;
		}
		if(mViewPager!=null){
			mViewPager.setCanScroll(true);
		}
	}
}
