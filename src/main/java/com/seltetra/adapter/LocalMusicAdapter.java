/*
 * Lists local audio files in a RecyclerView and casts a tapped track to a discovered device.
 * onBindViewHolder fills each row and attaches a click handler. The handler builds an HTTP URL on
 * port 5000 of the address in MemoDeviceService.mIp from the file's encoded absolute path, makes
 * sure PlayListService is running, and calls tvCast. tvCast routes by device count: one device is
 * selected directly, none brings up a connect prompt, and several open a chooser. Both the
 * one-device and chooser paths end in showControler, which drives the shared
 * TubiRemoteDialogFragment, records play history and posts an event, while a static extension
 * table picks each row's icon.
 */
package com.seltetra.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.MusicInfo;
import com.seltetra.mytube.activity.TubiRemoteDialogFragment;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.service.PlayListService;
import com.seltetra.util.LogUtil;
import com.seltetra.util.Utils;
import com.seltetra.utils.IOUtil;
import com.tubicast.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import layout.StepByStepActivity;

import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

public class LocalMusicAdapter extends RecyclerView.Adapter {
	private LayoutInflater mInflater;
	private AppCompatActivity mContext;
	private List<MusicInfo> mDataList;
	/**
	 * Set to the current time each time the device chooser opens; it is static, so every instance
	 * of this adapter shares it.
	 */
	private static long sLastSelectDeviceTime = 0L;

    public LocalMusicAdapter(AppCompatActivity context, List<MusicInfo> list) {
        this.mDataList = list;
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
    }
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = mInflater.inflate(R.layout.item_local_music, parent, false);
		return new MusicViewHolder(view);
	}
	
	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
		final MusicInfo mi = mDataList.get(position);
		MusicViewHolder holder = (MusicViewHolder) viewHolder;
		// The duration is integer-divided by 1000 before formatting, so 185500 becomes 185 and any
		// remainder below 1000 is dropped.
		holder.mTimesTv.setText(Utils.makeShortTimeString(mContext, mi.duration / 1000));
		holder.mTitleTv.setText(mi.musicName);
		// The icon depends only on the text after the path's last dot, so a path with no known
		// extension shows the MP3 icon.
		holder.mImageType.setImageResource(getFileTypeIcon(mi.data));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    File f = new File(mi.data);
			    
				// The address is looked up only while it is empty, so later clicks reuse the one
				// already held in MemoDeviceService.
				if (TextUtils.isEmpty(MemoDeviceService.mIp)) {
                    MemoDeviceService.initIp(mContext);
                }
				// The absolute path already begins with a slash, so once URL-encoded it is
				// appended directly after the port to form the request path.
				String url = String.format("http://%s:5000%s", 
                        MemoDeviceService.mIp, 
                        IOUtil.encodeUrl(f.getAbsolutePath()));
				
				//如果Service没运行需要启动一下
				if (!IOUtil.isServiceRunning(mContext, PlayListService.class.getName())) {
					Intent intent = new Intent(mContext, PlayListService.class);
					intent.setAction(PlayListService.sActionStartHttpServer);
					mContext.startService(intent);
				}
				
				// The file path goes along with the URL because showControler stores it in play
				// history and in the posted event.
				tvCast(mi.data, url, mi.musicName);
			}
		});
	}

	
    @Override
	public int getItemCount() {
		// A null list counts as empty, so the RecyclerView shows no rows instead of failing.
		return null == mDataList ? 0 : mDataList.size();
	}

	static class MusicViewHolder extends RecyclerView.ViewHolder {
		private TextView mTimesTv;
		private TextView mTitleTv;
		private ImageView mImageType;
		public MusicViewHolder(View view) {
			super(view);
			mTitleTv = view.findViewById(R.id.name_tv);
			mTimesTv = view.findViewById(R.id.times_tv);
			mImageType = view.findViewById(R.id.iv_audio_type);
		}
	}
	
    private void tvCast(String videoPath, String playUrl, String title) {
        LogUtil.i("chromium", "tvCast    " + playUrl);
        List<Device> list = DeviceContainer.getInstance().getDevices();
        
        String currentPlayingUrl = TubiRemoteDialogFragment.getInstance().getPlayingUrl();
        // An empty URL stops here, before any device is selected or any dialog is shown.
        if (TextUtils.isEmpty(playUrl)) {
            Log.i("chromium", "tvcast playurl equals return");
            return ;
        }
        
        // With exactly one device there is nothing to choose, so it becomes the selection and the
        // controller opens at once.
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
     * Prompts the user to connect a device; only the first button (which 0) opens
     * StepByStepActivity on tab 0, and any other button starts nothing here.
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
                    // NEW_TASK together with CLEAR_TOP lets the start go through from this context
                    // and, if the activity is already in the task, brings it forward and clears
                    // the activities above it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                }
            }
        });
        dialog.setButtonText(btn1, btn2);
        dialog.show();
    }
    
    /**
     * Hands the URL and title to the single TubiRemoteDialogFragment and shows it if needed. It
     * then records the play in history with the current time and posts an EventVideoBean carrying
     * the file path and title.
     */
    private void showControler(String videoPath, String playUrl, String title) {
        FragmentManager fm = mContext.getSupportFragmentManager();   
        TubiRemoteDialogFragment fragment = TubiRemoteDialogFragment
                .getInstance();
        if (!fragment.isAdded()) {
        }

        String mediaTitle = null;
        
       // A null or empty title falls back to the video_playing string, so the controller and the
       // history entry always get a name.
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
        // Only a fragment that is not yet added receives the bundle as arguments; one that is
        // already added is switched to the new URL through playNewUrl instead.
        if (!fragment.isAdded()) {
            fragment.setArguments(bundle);
        } else {
            fragment.playNewUrl(playUrl, mediaTitle);
        }
        // show is skipped while the fragment is visible, so the same fragment is not shown a
        // second time.
        if (!fragment.isVisible()) {
            fragment.show(fm, "");
        }
        
        PlayHistoryManager.getInstance().insert(videoPath, playUrl, mediaTitle, System.currentTimeMillis(), "");
        
        EventBus.getDefault().post(new EventVideoBean(videoPath, 1, mediaTitle));
    }
    
    /**
     * Lists the friendly name of every device in DeviceContainer. Tapping one passes its index to
     * MemoDeviceServiceHelper.selectDevice and opens the controller, while cancelling casts
     * nothing.
     */
    private void selectDevice(final String videoPath, final String playUrl,
                              final String title) {
        sLastSelectDeviceTime = System.currentTimeMillis();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);

        // The list is fetched again here rather than taken from tvCast; this one list backs both
        // the labels and the bounds check in the click handler.
        final List<Device> deviceList = DeviceContainer.getInstance().getDevices();
        String[] array = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            array[i] = deviceList.get(i).getFriendlyName();
        }

        builder.setItems(array, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Guards the tapped index against the size of the list the labels were built from.
                if (which < deviceList.size()) {
                   MemoDeviceServiceHelper.getInstance().selectDevice(which);
                    showControler(videoPath, playUrl, title);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }
    
    /**
     * Maps a path to an audio icon by the text after its last dot, uppercased with Locale.ROOT so
     * the case mapping doesn't depend on the device locale. For example, song.flac gives FLAC and
     * ic_audio_flac, while song.wav is known but has no icon of its own and gives ic_audio_mp3. A
     * path with no dot returns ic_audio_mp3 at once, and a dot in a directory name, as in
     * /a.b/track, yields B/TRACK, which is not in the table.
     */
    public static int getFileTypeIcon(String path) {
        boolean isExtension = false;
        int fileType = 0;
        int pos = path.lastIndexOf('.');
		if (pos < 0) {
			return R.drawable.ic_audio_mp3;
		}
		String extension = path.substring(pos + 1).toUpperCase(Locale.ROOT);
        MediaFileType mediaFileType = sFileTypeMap.get(extension);

        if (mediaFileType != null) {
            fileType = mediaFileType.fileType;
            isExtension = true;
        }
        
        // Only AAC, FLAC, M4A and OGG have their own drawables; every other known type, and every
        // unknown extension, falls back to the MP3 icon.
        if (isExtension) {
            if (fileType == LocalMusicAdapter.FILE_TYPE_AAC) {
                return R.drawable.ic_audio_acc;
            } else if (fileType == LocalMusicAdapter.FILE_TYPE_FLAC) {
                return R.drawable.ic_audio_flac;
            } else if (fileType == LocalMusicAdapter.FILE_TYPE_M4A) {
                return R.drawable.ic_audio_m4a;
            } else if (fileType == LocalMusicAdapter.FILE_TYPE_OGG) {
                return R.drawable.ic_audio_ogg;
            } else {
                return R.drawable.ic_audio_mp3;
            }
        }
        return R.drawable.ic_audio_mp3;
    }
    
    /**
     * Type codes stored in sFileTypeMap; several of them share one icon in getFileTypeIcon.
     */
    public static final int FILE_TYPE_MP3     = 1;
    public static final int FILE_TYPE_M4A     = 2;
    public static final int FILE_TYPE_WAV     = 3;
    public static final int FILE_TYPE_AMR     = 4;
    public static final int FILE_TYPE_AWB     = 5;
    public static final int FILE_TYPE_WMA     = 6;
    public static final int FILE_TYPE_OGG     = 7;
    public static final int FILE_TYPE_AAC     = 8;
    public static final int FILE_TYPE_MKA     = 9;
    public static final int FILE_TYPE_FLAC    = 10;
    
    /**
     * Keyed by uppercase extension to match the uppercased lookup in getFileTypeIcon; MP3 and MPGA
     * both map to FILE_TYPE_MP3. It is declared above the static block because static initializers
     * run in textual order, so the map must exist before addFileType puts into it.
     */
    private static final HashMap<String, MediaFileType> sFileTypeMap
    = new HashMap<String, MediaFileType>();
    
    static {
        addFileType("MP3", FILE_TYPE_MP3, "audio/mpeg");
        addFileType("MPGA", FILE_TYPE_MP3, "audio/mpeg");
        addFileType("M4A", FILE_TYPE_M4A, "audio/mp4");
        addFileType("WAV", FILE_TYPE_WAV, "audio/x-wav");
        addFileType("AMR", FILE_TYPE_AMR, "audio/amr");
        addFileType("AWB", FILE_TYPE_AWB, "audio/amr-wb");
        addFileType("WMA", FILE_TYPE_WMA, "audio/x-ms-wma");
        addFileType("OGG", FILE_TYPE_OGG, "audio/ogg");
        addFileType("AAC", FILE_TYPE_AAC, "audio/aac");
        addFileType("MKA", FILE_TYPE_MKA, "audio/x-matroska");
        addFileType("FLAC", FILE_TYPE_FLAC, "audio/flac");
    }
    
    static void addFileType(String extension, int fileType, String mimeType) {
        sFileTypeMap.put(extension, new MediaFileType(fileType, mimeType));
    }
    
    /**
     * Pairs a type code with a MIME type; getFileTypeIcon reads only fileType.
     */
    public static class MediaFileType {
        public final int fileType;
        public final String mimeType;

        MediaFileType(int fileType, String mimeType) {
            this.fileType = fileType;
            this.mimeType = mimeType;
        }
    }
}
