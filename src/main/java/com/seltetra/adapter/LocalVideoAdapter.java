/*
 * Lists local video files in a RecyclerView and casts a tapped video to a discovered device.
 * Binding sets the name at once and reads the file's date and size on a background task, posting
 * them back to the main thread. It shows a thumbnail from a stored path or from an in-memory
 * bitmap. A click reads the video's bitrate with MediaMetadataRetriever; only when it is within
 * the limit does it build an HTTP URL on port 5000 from the file path, make sure PlayListService
 * is running and call tvCast, which picks a device by count and opens the shared
 * TubiRemoteDialogFragment through showControler.
 */
package com.seltetra.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceService;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.databases.PlayHistoryManager;
import com.seltetra.dialog.MemoLoadingSimpleDialog;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.LocalEntityVideo;
import com.seltetra.http.MyTask;
import com.seltetra.mytube.activity.TubiRemoteDialogFragment;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.service.PlayListService;
import com.seltetra.util.FileUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.utils.IOUtil;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import layout.StepByStepActivity;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;
import com.bumptech.glide.Glide;

public class LocalVideoAdapter extends RecyclerView.Adapter {
	private List<LocalEntityVideo> mLocalVideos;
	private LayoutInflater mInflater;
	private AppCompatActivity mContext;
	/**
	 * Public tag used for this class's log lines.
	 */
	public static String sTag = LocalVideoAdapter.class.getSimpleName();
	/**
	 * Bound to the main looper, so results from background work can update views on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private MemoLoadingSimpleDialog mLoadDialog;
    /**
     * Updated to the current time whenever the device chooser opens; every instance shares it.
     */
    private static long sLastSelectDeviceTime = 0;

    public LocalVideoAdapter(AppCompatActivity context,
                             List<LocalEntityVideo> videos) {
        this.mContext = context;
        this.mLocalVideos = videos;
        // The inflater is only created for a non-null context.
        if(null != this.mContext) {
            this.mInflater = LayoutInflater.from(mContext);
        }
    }
    
	/**
	 * Creates the loading dialog with the compress_video text on first use and reuses it until
	 * dismissDialog drops it.
	 */
	private void showDialog() {
		if (null == mLoadDialog) {
			mLoadDialog = new MemoLoadingSimpleDialog(mContext, mContext.getString(R.string.compress_video));
			
		}

		mLoadDialog.show();
	}

	private void dismissDialog() {
		if (null != mLoadDialog) {
			mLoadDialog.dismiss();
		}
		// The reference is cleared even when no dialog existed, so the next showDialog always
		// builds a fresh one.
		mLoadDialog = null;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_local_video, parent, false);
		return new LocalVideoViewHolder(view);
	}

	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final LocalVideoViewHolder holder = (LocalVideoViewHolder) viewHolder;
		final LocalEntityVideo video = mLocalVideos.get(position);
		holder.mNameTv.setText(video.name);
		// File metadata is read off the main thread, and only the formatted text is handed back
		// through mHandler, because views may only be changed on the UI thread.
		MyTask.runInBackground(new Runnable() {
			
			@Override
			public void run() {
				File f = new File(video.path);
				final long lastModified = f.lastModified();
				final String length = FileUtil.displayFileSize(f.length());
				// Each task makes its own formatter, so no SimpleDateFormat, which is not
				// thread-safe, is shared between background runs.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				final String time = formatter.format(new Date(lastModified));
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						// A row rebound to another video meanwhile keeps that video's text.
						if (holder.getAdapterPosition() == position)
							holder.mDateSizeTv.setText(time + " " + length);
					}
				});
			}
		}, false);
		if(!TextUtils.isEmpty(video.thumnailPath)) {
			// The application instance is given to Glide, so the load follows the application's
			// lifecycle rather than the activity's.
			Glide.with(ChromeApplication.getInstance()).load(video.thumnailPath)
					.centerCrop()
					.fitCenter()
					.dontAnimate()
					.into(((LocalVideoViewHolder) viewHolder).mThumnailIv);
		}else{
			// Without a thumbnail path the entity's own bitmap is shown; a null bitmap leaves the
			// view empty.
			holder.mThumnailIv.setImageBitmap(video.bitmap);
		}
		
		final LocalEntityVideo lev = mLocalVideos.get(position);
		viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				File f = new File(lev.path);
                
                // The address is looked up only when MemoDeviceService has none yet.
                if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                    MemoDeviceService.initIp(mContext);
                }
                String playUrl = null;
                MediaMetadataRetriever mediaRetriever = new MediaMetadataRetriever();
                String bitrate;
                try {
                    mediaRetriever.setDataSource(lev.path);
                    // The bitrate comes back as a string of bits per second, or null when the file
                    // carries none.
                    bitrate = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                } catch (RuntimeException e) {
                    // A file that is gone or can't be read is not cast.
                    return;
                } finally {
                    // release runs on every path, including the early return, so the retriever's
                    // native resources are freed.
                    try {
                        mediaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // only cast videos whose bitrate is at most 400 KB per second; one with no
                // bitrate is cast
                boolean overLimit = bitrate != null && (Long.valueOf(bitrate)/8)>400*1024 ;
                // Bits per second are divided by 8 and compared with 400*1024 = 409600 bytes per
                // second. A bitrate of 4000000 gives 500000 and is not cast, while 2000000 gives
                // 250000 and is. An over-limit click leaves playUrl null, reaches no tvCast and
                // shows nothing.
                if (!overLimit) {
                	// The encoded absolute path follows the port directly, since it already starts
                	// with a slash.
                	playUrl = String.format("http://%s:5000%s", 
                		MemoDeviceService.mIp, 
                		IOUtil.encodeUrl(f.getAbsolutePath()));
				
                	TestXlog.i(LocalVideoAdapter.sTag, "To cast Url is " + playUrl);
				
				
                	//如果Service没运行需要启动一下
                	if (!IOUtil.isServiceRunning(mContext, PlayListService.class.getName())) {
                		Intent intent = new Intent(mContext, PlayListService.class);
                		intent.setAction(PlayListService.sActionStartHttpServer);
                		mContext.startService(intent);
                	}

                	// The file path goes along so that showControler can store it in play history
                	// and in the posted event.
                	tvCast(lev.path, playUrl, lev.name);
                }
			}
		});
	}

	
	
    @Override
	public int getItemCount() {
		// A null list yields zero rows.
		return null == mLocalVideos ? 0 : mLocalVideos.size();
	}

	static class LocalVideoViewHolder extends RecyclerView.ViewHolder {
		private ImageView mThumnailIv;
		private TextView mNameTv;
		private TextView mDateSizeTv;
		public LocalVideoViewHolder(View view) {
			super(view);
			mThumnailIv = view.findViewById(R.id.thumnail_iv);
			mNameTv = view.findViewById(R.id.tv_video_name);
			mDateSizeTv = view.findViewById(R.id.tv_video_size);
		}
	}
	
    /**
     * Returns early on an empty URL. Otherwise a single device is selected directly, no devices
     * opens the connect prompt, and several open the chooser.
     */
    private void tvCast(String videoPath, String playUrl, String title) {
        LogUtil.d("chromium", "tvCast    " + playUrl);
        List<Device> list = DeviceContainer.getInstance().getDevices();
        
        String currentPlayingUrl = TubiRemoteDialogFragment.getInstance().getPlayingUrl();
        if (TextUtils.isEmpty(playUrl)) {
            Log.d("chromium", "tvcast playurl equals return");
            return ;
        }
        
        if (list.size() == 1) {
            DeviceContainer.getInstance().setSelectedDevice(list.get(0));
            showControler(videoPath, playUrl, title);
        } else if (list.size() == 0) {
            showNoDeviceDialog();
        } else {
           selectDevice(videoPath, playUrl, title);
        }
    }
    
    /**
     * Only the first button (which 0) starts StepByStepActivity, on tab 0, with NEW_TASK and
     * CLEAR_TOP, so an existing instance is brought forward with the activities above it cleared;
     * other buttons start nothing.
     */
    public void showNoDeviceDialog() {
        String mssage = mContext.getString(R.string.label_no_device_tip);
        String btn1 = mContext.getString(R.string.connect);
        String btn2 =  mContext.getString(R.string.later);
        MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(mContext, mssage);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface,int which) { 
                if(which == 0){
                    Intent intent = new Intent(mContext, StepByStepActivity.class);
                    intent.putExtra("index_tab", 0);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            }
        });
        dialog.setButtonText(btn1, btn2);
        dialog.show();
    }
    
    
    /**
     * Gives the shared TubiRemoteDialogFragment the URL and title and shows it if it is not
     * visible. It then records the play with the current time and posts an EventVideoBean.
     */
    private void showControler(String videoPath, String playUrl, String title) {
        FragmentManager fm = mContext.getSupportFragmentManager();   
        TubiRemoteDialogFragment fragment = TubiRemoteDialogFragment
                .getInstance();
        if (!fragment.isAdded()) {
        }

        String mediaTitle = null;
        
       // An empty or null title is replaced by the video_playing string.
       if (TextUtils.isEmpty(title)) {
           mediaTitle = mContext.getString(R.string.video_playing);
        } else {
            mediaTitle = title;
        }

        Bundle bundle = new Bundle();
        bundle.putString("url", playUrl);
        bundle.putString("rawUrl", "" );
        bundle.putString("name", mediaTitle);
        bundle.putString("picUrl", "");
        bundle.putBoolean("is_new", true);
        // A fragment not yet added receives the bundle as arguments; an added one is told about
        // the new URL through playNewUrl.
        if (!fragment.isAdded()) {
            fragment.setArguments(bundle);
        } else {
            fragment.playNewUrl(playUrl, mediaTitle);
        }
        if (!fragment.isVisible()) {
            fragment.show(fm, "");
        }
        
        PlayHistoryManager.getInstance().insert(videoPath, playUrl, mediaTitle, System.currentTimeMillis(), "");
        
        EventBus.getDefault().post(new EventVideoBean(videoPath, 1, mediaTitle));
    }
    
    /**
     * Builds a chooser from the friendly names of the current devices. A tap hands its index to
     * MemoDeviceServiceHelper.selectDevice and then opens the controller; cancelling casts
     * nothing.
     */
    private void selectDevice(final String videoPath, final String playUrl,
                              final String title) {
        sLastSelectDeviceTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);

        final List<Device> deviceList = DeviceContainer.getInstance().getDevices();
        String[] array = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            array[i] = deviceList.get(i).getFriendlyName();
        }

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index is checked against the same list the labels were built from.
                if (which < deviceList.size()) {
                   MemoDeviceServiceHelper.getInstance().selectDevice(which);
                    showControler(videoPath, playUrl, title);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
}
