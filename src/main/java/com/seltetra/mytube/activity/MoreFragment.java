/*
 * Builds a tab of tappable rows. onCreateView inflates the layout, titles the toolbar, wires the
 * rows to onClick through initViews and starts a version check whose result lands in
 * mAppVersionEntity. onClick routes taps by view id to other activities, the embedded browser, a
 * log upload dialog, the share chooser or a social page. Sharing copies a bundled asset image to
 * storage on a background task and returns to the main thread through mHandler before it starts
 * the chooser. Rows for logging and testing stay hidden unless the XLog switch allows them, and
 * the test row also needs the test channel.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Browser;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvishew.xlog.XlogInstance;
import com.seltetra.config.AssembleConstants;
import com.seltetra.config.Constant;
import com.seltetra.dialog.MemoLoadingCastDialog;
import com.seltetra.entity.AppVersionEntity;
import com.seltetra.http.MyTask;
import com.seltetra.update.VersionUpdateModule;
import com.seltetra.util.CommonUtil;
import com.seltetra.util.FileUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.ToastUtil;
import com.tubicast.R;

import java.io.File;
import java.io.InputStream;

import org.chromium.chrome.browser.ChromeApplication;
import org.chromium.chrome.browser.ChromeTabbedActivity;

public class MoreFragment extends Fragment implements View.OnClickListener {
	private View mVibrateSwitch;
	private View mFeedback;
	private View mShare;
	private View mAbout;
	private TextView mToolbarTitleText;
	/**
	 * Created during field initialisation, so it is tied to the looper of the thread that
	 * constructs the fragment, normally the main thread; shareApp's background task posts its
	 * startActivity through it.
	 */
	private Handler mHandler = new Handler();
	private String mFbId = "DemoStream";
	/**
	 * Built once from mFbId when the fragment is constructed, so a later change to mFbId does not
	 * reach this URL; startFacebook uses this for the faceweb link and mFbId for the page link.
	 */
	private String mFacebookUrl = "https://www.facebook.com/" + mFbId;

	/**
	 * Written only by the version check callback and null until that callback has run.
	 */
	AppVersionEntity mAppVersionEntity;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_tab_more, container, false);
		mToolbarTitleText = view.findViewById(R.id.tv_title_toolbar);
		mToolbarTitleText.setText(R.string.more);
		initViews(view);
		// Runs on every onCreateView, so each time the view is recreated a new VersionUpdateModule
		// is built and another check starts.
		checkUpdate();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void initViews(View view) {
		mVibrateSwitch = view.findViewById(R.id.switch_1);
		mFeedback = view.findViewById(R.id.layout3);
		mShare = view.findViewById(R.id.layout4);
		mAbout = view.findViewById(R.id.layout2);
		mVibrateSwitch.setOnClickListener(this);
		mFeedback.setOnClickListener(this);
		// The row gets a listener but is hidden at once, so its startFacebook action is reached
		// only if something makes the row visible again.
		mFeedback.setVisibility(View.GONE);
		mAbout.setOnClickListener(this);
		mShare.setOnClickListener(this);
		// layout10 is hidden both here and in the XLog block below, so it shows only when the
		// channel is a test channel and XLog is on.
		if (!ManifestUtil.isTestChannel(getActivity())) {
			view.findViewById(R.id.layout10).setVisibility(View.GONE);
		}

		view.findViewById(R.id.layout6).setOnClickListener(this);
		view.findViewById(R.id.layout7).setOnClickListener(this);
		view.findViewById(R.id.layout8).setOnClickListener(this);
		view.findViewById(R.id.layout9).setOnClickListener(this);
		view.findViewById(R.id.layout10).setOnClickListener(this);
		view.findViewById(R.id.layout_history).setOnClickListener(this);

		// The log viewer (layout7), log upload (layout9) and test screen (layout10) show only while
		// XLog is switched on.
		if (!AssembleConstants.sOpenXLog) {
			view.findViewById(R.id.layout7).setVisibility(View.GONE);
			view.findViewById(R.id.layout9).setVisibility(View.GONE);
			view.findViewById(R.id.layout10).setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Taps can arrive after the fragment has detached, when getActivity() is null and no
		// intent or dialog below could be built.
		if (getActivity() == null) {
			return;
		}
		switch (v.getId()) {
			case R.id.switch_1:
				// Only the selected state flips; the vibrate helper gets 300 on every tap,
				// whichever state results.
				mVibrateSwitch.setSelected(!mVibrateSwitch.isSelected());
				CommonUtil.Vibrate(getActivity(), 300);
				break;
			case R.id.layout_history:
				startActivity(new Intent(getActivity(), HistoryActivity.class));
				break;
			case R.id.layout3:
				startFacebook();
				break;
			case R.id.layout4:
				shareApp();
				break;
			case R.id.layout2:
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				break;

			case R.id.layout6: {
				// The page opens in the app's embedded Chromium activity. The same address is
				// passed as the data uri and as the play_url extra, and the intent is tagged with
				// this app's package name.
				Intent intent = new Intent(getActivity(), ChromeTabbedActivity.class);
				intent.setData(Uri.parse("http://www.demostream.example/support"));
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, ChromeApplication.getInstance().getPackageName());
				intent.putExtra("play_url", "http://www.demostream.example/support");
				startActivity(intent);
			}
			break;
			case R.id.layout7: {
				startActivity(new Intent(getActivity(), LogReadingActivity.class));
			}
			break;
			case R.id.layout8: {
				Intent intent = new Intent(getActivity(), ChromeTabbedActivity.class);
				intent.setData(Uri.parse("http://www.demostream.example/terms/"));
				intent.putExtra(Browser.EXTRA_APPLICATION_ID, ChromeApplication.getInstance().getPackageName());
				intent.putExtra("play_url", "http://www.demostream.example/terms/");
				startActivity(intent);
			}
			break;
			case R.id.layout9:
				// The dialog is handed to uploadLog, which owns dismissing it; the thank-you toast
				// appears as soon as that call returns.
				MemoLoadingCastDialog dialog = new MemoLoadingCastDialog(getActivity(), "Uploading...", "Waiting please");
				dialog.show();
				XlogInstance.getInstance().uploadLog(dialog);
				ToastUtil.showToast("Thanks your report", true);
				break;
			case R.id.layout10:
				startActivity(new Intent(getActivity(), TestTubicastActivity.class));
				break;

			default:
				break;
		}
	}

	/**
	 * Shares the app. If the stored image is at least 100 bytes, it is sent at once as an image
	 * share along with the store link. Otherwise the bundled asset is copied to IMAGE_PATH in the
	 * background and, if the copy exists, a text-only share with the link starts on the main
	 * thread. As a result, the first share after a fresh or repaired copy carries only the link.
	 * Nothing happens while the fragment is detached.
	 */
	private void shareApp() {
		final Activity activity = getActivity();
		if (activity != null) {
			final String title = activity.getString(R.string.share_to);
			String fileName = "share_erweima_sub.png";
			File file = new File(Constant.IMAGE_PATH);
			// mkdirs creates IMAGE_PATH and any missing parents so the background write has a
			// directory to land in.
			if (!file.exists()) {
				file.mkdirs();
			}
			String imagePath = Constant.IMAGE_PATH + fileName;
			Runnable writeToFile = new Runnable() {
				@Override
				public void run() {
						InputStream inputStream = FileUtil.getInputStreamFromAsset(getActivity(), "material/pics/app_erweima_sub.png");
						File file = FileUtil.write2SDFromInput(Constant.IMAGE_PATH, "share_erweima_sub.png", inputStream);
					// A null or missing file means the copy failed, and then no chooser is shown.
					if (file != null && file.exists()) {
						// startActivity has to run on the main thread, so the chooser is posted
						// through mHandler instead of being started from the background task.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_SEND);
								intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.demostream");
								intent.setType("text/plain");
								startActivity(Intent.createChooser(intent, title));
							}
						});
					}
				}
			};
			if (FileUtil.isFileExist(imagePath)) {
				// A tiny file is treated as a broken copy and rewritten from the asset
				if (new File(imagePath).length() < 100) {
					new File(imagePath).delete();
					MyTask.runInBackground(writeToFile, true);
				} else {
					Uri imageUri = Uri.fromFile(new File(imagePath));
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.example.demostream");
					shareIntent.setType("image/*");
					startActivity(Intent.createChooser(shareIntent, title));
				}
			} else {
				MyTask.runInBackground(writeToFile, false);
			}
		}
	}

	/**
	 * Returns before any result arrives; the callback only stores the entity in mAppVersionEntity.
	 */
	private void checkUpdate() {
		VersionUpdateModule versionUpdateModule = new VersionUpdateModule(getActivity(), 10022);
		versionUpdateModule.checkAppVersionData(new VersionUpdateModule.IUpdateDataCallback() {
			@Override
			public void onResult(AppVersionEntity entity) {
				mAppVersionEntity = entity;
			}
		});
	}

	/**
	 * Uses the installed app when the platform finds a launch intent for its package, and
	 * otherwise opens the page in the embedded browser. With the app present, versionCode picks
	 * the link form: 3002850 or higher gets the faceweb link carrying mFacebookUrl, while 3002849
	 * gets the page link built from mFbId. If the package is gone by the second lookup,
	 * NameNotFoundException is caught and nothing opens.
	 */
	private void startFacebook() {
		final PackageManager packageManager = getActivity().getPackageManager();
		if (packageManager.getLaunchIntentForPackage("com.facebook.katana") == null) {
			Intent intent = new Intent(getActivity(), ChromeTabbedActivity.class);
			intent.setData(Uri.parse("https://www.facebook.com/DemoStream/"));
			intent.putExtra(Browser.EXTRA_APPLICATION_ID, ChromeApplication.getInstance().getPackageName());
			intent.putExtra("play_url", "https://www.facebook.com/DemoStream/");
			startActivity(intent);
		} else {
			try {
				int version = getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
				// Newer Facebook app versions open pages through the faceweb modal link
				if (version >= 3002850) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("fb://facewebmodal/f?href=" + mFacebookUrl));
					getActivity().startActivity(intent);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("fb://page/" + mFbId));
					getActivity().startActivity(intent);
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
	}
}
