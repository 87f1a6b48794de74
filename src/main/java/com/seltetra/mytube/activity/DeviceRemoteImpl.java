/*
 * Drives a remote-control screen for casting media to a UPnP renderer picked through
 * DeviceContainer. It builds the controller view inside a host Fragment, turns button, key and
 * seek-bar input into IController commands, and shows the renderer's playback state back in the
 * view. Each blocking device call runs on a six-thread pool and reports its result as a Message to
 * ActionHandler, which updates the views on the main thread; mHandler repeats position polling
 * while the screen is resumed. Views and mActionHandler are created in onCreateView, so that must
 * run before onResume, synControl or any command, and onPause stops polling and listeners. A
 * favorites list from FavoriteManager is kept in mVideoBeanList and marked playing through
 * EventBus events.
 */
package com.seltetra.mytube.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elvishew.xlog.XlogInstance2;
import com.seltetra.adapter.FavoritesAdapter;
import com.seltetra.cable.ChipidChecker;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.IController;
import com.seltetra.cable.MediaInfo;
import com.seltetra.databases.FavoriteManager;
import com.seltetra.databases.VideoBean;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.http.MyTask;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.IDeviceRemoteProxy;
import com.seltetra.mytube.activity.event.EventDeviceState;
import com.seltetra.mytube.activity.event.EventVideoBean;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.service.PlayListService;
import com.seltetra.uiwidget.DeviceDetailFragment;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ToastUtil;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.chromium.ui.widget.Toast;
import org.cybergarage.upnp.Device;

import de.greenrobot.event.EventBus;

/**
 * One object serves three roles: click listener for every controller and favorites button, device
 * add/remove listener registered in onResume and removed in onPause, and the IDeviceRemoteProxy
 * the host fragment calls for lifecycle, key and play requests.
 */
public class DeviceRemoteImpl implements View.OnClickListener, DeviceContainer.DeviceChangeListener, IDeviceRemoteProxy {

    /**
     * Upper bound for mPlayRetryTime: playSimple resends the cast through ACTION_REPLAY while the
     * counter is below it, so one cast gets at most two extra attempts before the failure is
     * reported; performSyncControl resets the counter to 0.
     */
    private final int PLAY_RETRY_TIME = 2;
    /**
     * Inflated only once; later onCreateView calls detach it from its old parent and return it, so
     * every view field stays bound to this one tree.
     */
    View rootView;
    /**
     * Every blocking controller call runs here so the main thread never waits on the network; with
     * six threads, polls, volume reads and commands can overlap, which is why play, stop and
     * getWifi serialise on mPlayBlock.
     */
    private ExecutorService mThreadPool = Executors.newFixedThreadPool(6);
    private ActionHandler mActionHandler;
    private Vibrator mVibrator;
    /**
     * Last known renderer volume: written by getVoice and by a numeric GetVolume reply, and
     * stepped locally by the volume keys and buttons before setVoice sends it.
     */
    private int mCurrentVolume;
    /**
     * Static, so it is shared by all instances; getMaxVolumn only queries the renderer while it is
     * still 0, so the first non-zero answer is kept. While it is 0, every volume increase clamps
     * to 0.
     */
    private static int sMaxVolume;
    private Object mLockStarting = new Object();
    private Fragment mHost;
    /**
     * True while a play, pause or resume command is in flight; onClick ignores the play/pause
     * buttons while it is set, and ACTION_PLAY, ACTION_PAUSE or the worker itself clears it.
     */
    private boolean mStarting;
    private ImageButton mBtnPlay;
    private ImageButton mBtnPause;
    private View mBtnVoiceUp;
    private View mBtnToRight;
    private View mBtnVoiceDown;
    private View mBtnToLeft;
    private SeekBar mSeekBar;
    private TextView mCurrentTv;
    private TextView mTotalTv;
    private TextView mTitleTv;
    private TextView title_sub;
    private Toolbar mToolbar;
    private Button mExitPlayBtn;
    /**
     * Created in onCreateView; getPositionInfo reads its isLongMode so that polls don't move the
     * bar during a press-and-hold seek.
     */
    CustomSeeker mCustomSeeker;
    /**
     * mPaused and mPlaying mirror the renderer locally; onClick uses the pair to choose pause,
     * resume (goon) or a fresh play, and the volume keys are ignored while both are false.
     */
    private boolean mPaused;
    private boolean mPlaying;
    private Device mCurrentDevice;
    private IController mController;
    private String mUrl;
    private String mPicUrl;
    private String mName;
    /**
     * Set by onPause and cleared by onResume under the class lock; isAliving reads it, so polling
     * and duration retries stop scheduling themselves while the screen is paused.
     */
    private boolean mOperationPaused = false;
    /**
     * Target of the last seek in seconds. While it is neither 0 nor -1, getPositionInfo drops
     * readings close to the old mCurrentPosition, until a reading outside that window sets it to
     * -1.
     */
    private int mSeekToPosition = 0;
    /**
     * Set only from position readings that fall in (0, mMediaDuration], and reset to 0 when a new
     * play starts or the screen is fully dismissed.
     */
    private int mCurrentPosition;//秒
    private int mMediaDuration;//秒
    /**
     * Duration text as last reported; syncView compares it with the device's media info to detect
     * that the renderer moved to another item.
     */
    private String mMediaDurationStr;
    /**
     * Counts automatic replays of the current cast; compared against PLAY_RETRY_TIME in playSimple
     * and playOld.
     */
    private int mPlayRetryTime = 0;
    private Dialog mNoticeAlertDialog;
    /**
     * Used only as a monitor: the play, stop and getWifi workers hold it so their commands to the
     * renderer never interleave.
     */
    private byte[] mPlayBlock = new byte[1];
    private RecyclerView mRvFavorites;
    private ViewGroup mLayoutFavorites;
    // mRawUrl与mUrl对应
    private String mRawUrl;

    private int index;
    private ImageView mBtnRight;
    private TextView mBtnRemove;
    private LinearLayout mLayoutEditBar;
    private LinearLayout mLayoutCheckBox;
    private ImageView mImageCheckBox;

    /**
     * Created on the first showPlayList run over mVideoBeanList; several handlers check it for
     * null because it appears only after that background load.
     */
    FavoritesAdapter mFavoritesAdapter;
    /**
     * Edit mode of the favorites panel; toggled by the right toolbar image, cleared after a delete
     * or by Back, and applied to the views by showEditMode.
     */
    private boolean mEditMode = false;
    boolean isAllSelected = false;

    private String sTag = DeviceRemoteImpl.class.getSimpleName();

    /**
     * Message codes for mHandler, separate from the ActionHandler codes because the two handlers
     * are distinct objects.
     */
    private static final int AUTO_INCREASING = 8001;
    private static final int AUTO_PLAYING = 8002;
    private static final int INIT_RADAR = 8003;
    /**
     * Poll intervals in milliseconds: 1 s until a position is known, then 4 s per reading.
     */
    private static final int AUTO_INCREASING_TIME_SHORT = 1000;
    /**
     * Set once the position reaches the last four seconds of the item, so the auto-play timer is
     * armed only once.
     */
    private boolean mStartAutoPlayed;
    private static final int AUTO_INCREASING_TIME_LONG = 4000;

    /**
     * Placeholder time shown whenever nothing is known; getIntLength parses it to 0 seconds.
     */
    private static final String ZEROTIME = "00:00:00";

    /**
     * Handler bound to the Looper of the thread that constructs this object; it runs the polling
     * loop, the auto-play timer and posted view updates.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case AUTO_INCREASING:
                    // Removing any queued tick before scheduling the next one collapses duplicate
                    // calls to startAutoIncreasing into a single polling chain.
                    stopAutoIncreasing();
                    if(isAliving()){
                        // mGetPosTimes counts position requests still blocked in the controller;
                        // once four or more are in flight, this tick skips a new request so slow
                        // replies don't pile up on the pool.
                        if(mGetPosTimes.get()<=3){
                            getPositionInfo();
                        }

                        //第一次快速获取播放位置,后面都是4s获取一次
                        if(mCurrentPosition>0){
                            // Example: before the first valid reading mCurrentPosition is 0, so
                            // ticks come every 1000 ms; after one reading of, say, 12 seconds,
                            // they come every 4000 ms.
                            startAutoIncreasing(AUTO_INCREASING_TIME_LONG);
                        }else{
                            startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                        }
                    }
                    break;
                case AUTO_PLAYING:
                    // AUTO_PLAYING fires after the delay that ACTION_GET_POSITION_INFO sets when
                    // the item nears its end.
                    playNext();
                    break;
            }
        }
    };

    private boolean mHasStartGetMediaDuration = false;

    /**
     * Called from the position worker right after mCurrentPosition changes. When the position is
     * within 12 seconds of mMediaDuration and mSamePositionTimes is a multiple of three, it asks
     * the renderer for its transport state; an empty, STOPPED or NO_MEDIA_PRESENT answer disables
     * the controls and stops polling. Example: duration 300, position 290 and a count of 0
     * triggers the query; counts of 1 or 2 skip it, and 3 queries again.
     */
    private void checkGameOver(){
        if(!isAliving()){return;}
        //播放到接近结尾或卡在同一时间点时，检查设备是否已停止
        if(( (mCurrentPosition >= mMediaDuration)||(mCurrentPosition>=mMediaDuration-12) )&&(mSamePositionTimes%3==0)){
            XlogInstance2.i("checkGameOver()");
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    // Another blocking network call, made from a second pool task so the position
                    // worker is not held up by it.
                    String transportState = mController.getTransportState(DeviceContainer.getInstance().getSelectedDevice());
                    XlogInstance2.i("mController.getTransportState："+transportState);
                    if (TextUtils.isEmpty(transportState) || TextUtils.equals(transportState, "STOPPED") || TextUtils.equals(transportState, "NO_MEDIA_PRESENT")) {
                        // View changes must run on the main thread, so the reaction to a stopped
                        // renderer is posted back to ActionHandler.
                        mActionHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                disableBtn();
                                stopAutoIncreasing();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Message codes for ActionHandler; each worker sends one of these with the command result in
     * obj, arg1 or both.
     */
    private static final int ACTION_PLAY = 65537;
    private static final int ACTION_SEEK = 65542;//播放进度条seek
    private static final int ACTION_GET_POSITION_INFO = 65538;
    private static final int ACTION_GET_MEDIE_DURATION = 65541;
    private static final int ACTION_SET_MUTE = 65539;
    private static final int ACTION_SET_VOICE = 65540;
    private static final int ACTION_PAUSE = 65543;
    private static final int ACTION_STOP = 65553;
    private static final int ACTION_INIT_FAVORITE = 65554;
    private static final int ACTION_GETWIFI_RESULT = 65555;
    private static final int ACTION_POST_FAILED = 1012;
    private static final int ACTION_REPLAY = 65557;
    private static final int ACTION_GET_VOICE = 0x100000 + 0x8;
    private static final int ACTION_GET_TRANSPORT = 0x100000 + 0x9;
    private static final int ACTION_DEVICE_ADD = 0x100000 + 0x10;
    private static final int ACTION_DISMISS = 0x100000 + 0x14;

    /**
     * Values handed to initMuteImg and setMute to mean muted and not muted.
     */
    private static final String MUTE = "1";
    private static final String UNMUTE = "0";
    /**
     * Reply text that some renderers give for unsupported queries; position and duration values
     * equal to it are treated as unknown.
     */
    private static final String NOT_IMPLEMENTED = "NOT_IMPLEMENTED";

    private static final int RETRY_TIME = 5 * 1000;

    /**
     * Static nested handler that reaches the remote only through the reference passed to
     * onHandleMessage, unlike the anonymous mHandler, which captures the outer instance. Each case
     * applies one worker's result to the views on the main thread.
     */
    public static class ActionHandler extends AbsMainHandler<DeviceRemoteImpl> {
        public ActionHandler(DeviceRemoteImpl deviceRemote) {
            super(deviceRemote);
        }

        @Override
        public void onHandleMessage(Message msg, final DeviceRemoteImpl remote) {
            switch(msg.what){
                case ACTION_GET_TRANSPORT:
                    // arg1 carries the state mapped by synControl: 0 for stopped, no media or an
                    // empty reply, 1 for playing, 2 for any other state.
                    remote.performSyncControl(msg);
                    break;

                case ACTION_GET_VOICE:
                    // Only a volume of exactly 0 is shown as muted; any other value, including a
                    // failure value, leaves the mute image unchanged.
                    if (msg.arg1 == 0) {
                        remote.initMuteImg(MUTE);
                    }
                    break;
                case ACTION_GET_MEDIE_DURATION:
                {
                    // The title is refreshed even when the duration text is empty. The bar's
                    // maximum is taken from mMediaDuration, which the worker set before sending,
                    // so the bar counts seconds.
                    String duration = (String) msg.obj;
                    remote.mTitleTv.setText(remote.mName);
                    if(!TextUtils.isEmpty(duration)){
                        remote.mTotalTv.setText(duration);
                        remote.mSeekBar.setMax(remote.mMediaDuration);
                    }
                }
                    break;
                case ACTION_SEEK:
                {
                    // arg1 is the target in seconds; the bar only moves when the renderer accepted
                    // the seek, while polling restarts whenever mPlaying is set, whatever the
                    // result.
                    boolean result = (Boolean) msg.obj;
                    int number = msg.arg1;
                    if (result) {
                        remote.mSeekBar.setProgress(number);
                    }
                    if (remote.mPlaying) {
                        remote.startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                    } else {
                        remote.stopAutoIncreasing();
                    }

                }
                    break;

                case ACTION_GET_POSITION_INFO:
                {
                    String positionInfo = (String) msg.obj;
                    // obj is the position text and arg1 its seconds; the bar progress is parsed
                    // again from the text, which gives the same seconds.
                    int positionSeconds = msg.arg1;
                    remote.setCurrentTime(positionInfo);
                    int currentPositionInt = remote.getIntLength(positionInfo);
                    remote.mSeekBar.setProgress(currentPositionInt);
                    //快到最后x秒开始自动播放下一首
                    if(positionSeconds>=(remote.mMediaDuration-4)&&remote.mMediaDuration>0&&!remote.mStartAutoPlayed){
                        remote.mStartAutoPlayed = true;
                        remote.stopAutoPlaying();
                        int delayTime = (remote.mMediaDuration - positionSeconds) * 1000;
                        remote.startAutoPlaying(delayTime);
                    }
                }
                    break;
                case ACTION_SET_MUTE:
                    remote.initMuteImg((String) msg.obj);
                    break;
                case ACTION_SET_VOICE:
                    if (msg.arg1 == 0) {
                        remote.initMuteImg(MUTE);
                    }
                    break;
                case ACTION_STOP:
                    // On success a STOPPED event for the selected device is broadcast and the
                    // screen closes; on failure only a toast is shown, and only while the host is
                    // still attached to an activity.
                    if (((Boolean) msg.obj)) {
                        EventBus.getDefault().post(new EventDeviceState(DeviceContainer.getInstance().getSelectedDevice(),"STOPPED"));
                        remote.dismiss();
                    } else {
                        if (remote.mHost != null && remote.mHost.getActivity() != null) {
                            Toast.makeText(remote.mHost.getActivity(), R.string.stop_faild,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                case ACTION_GETWIFI_RESULT:
                {
                    String reply = (String) msg.obj;
                    // Handles replies of the form "action#value". Replies with fewer than two
                    // parts are ignored, and only a numeric GetVolume updates the volume.
                    String[] parts = reply.split("#");
                    if (parts.length < 2) {break;}
                    if (TextUtils.equals(parts[0], "GetVolume") && TextUtils.isDigitsOnly(parts[1])) {
                        // Only a GetVolume reply updates the volume; other actions sent through
                        // getWifi are received here and dropped.
                        remote.mCurrentVolume = Integer.valueOf(parts[1]);
                    }
                }
                break;
                case ACTION_PLAY:
                {
                    // On success the controls are enabled, both times reset and 1 s polling
                    // starts. On failure, while the host is added, the controls are disabled and a
                    // dialog is shown whose button stops the renderer and closes the screen.
                    boolean playResult = (boolean) msg.obj;
                    if (playResult) {
                        remote.mPlaying = true;
                        remote.startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                        remote.enableBtn();
                        remote.setCurrentTime(ZEROTIME);
                        remote.setTotalTime(ZEROTIME);
                    } else if (remote.mHost != null && remote.mHost.isAdded()) {
                        Activity activity = remote.mHost.getActivity();
                        if (activity != null) {
                            remote.disableBtn();
                            String content = activity.getString(R.string.label_controller_play_fail);
                            MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(activity,content);
                            dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    remote.stop();
                                    remote.dismissBig();
                                }
                            });
                            dialog.show();
                        }
                    }
                    // showPlay(true) shows the play button, so a failed play leaves play visible
                    // and a successful one shows pause; clearing mStarting lets the buttons
                    // respond again.
                    remote.showPlay(!playResult);
                    remote.setIsStarting(false);
                }
                break;
                case ACTION_POST_FAILED:
                    // A timeout alert is shown while some device can still be selected; with no
                    // devices left the screen closes instead.
                    if(remote.checkSelectDevice()){
                        remote.showAlert(R.string.label_controller_timeout);
                    }else{
                        remote.dismiss();
                    }
                    break;
                case ACTION_PAUSE:
                    // On success the pending auto-play timer is cancelled as well, since a paused
                    // item won't reach its end; on failure the UI returns to the playing state and
                    // polling resumes.
                    if ((boolean) msg.obj) {
                        remote.showPlay(true);

                        remote.mPaused = true;
                        remote.mPlaying = false;
                        remote.mHandler.removeMessages(AUTO_PLAYING);

                    } else {
                        remote.showPlay(false);
                        remote.startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);

                        if(remote.mHost!=null&&remote.mHost.getActivity()!=null){
                            Toast.makeText(remote.mHost.getActivity(), R.string.pause_faild,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    remote.setIsStarting(false);
                    break;
                case ACTION_DISMISS:
                    remote.dismiss();
                    break;

                case ACTION_REPLAY:
                    // Retries from playSimple arrive here on the main thread and rerun play() with
                    // the same mUrl and mName, which first resets the duration fields.
                    remote.play();
                    break;
            }
        }
    }

    /**
     * Only stores the host; views, mActionHandler and CustomSeeker don't exist until onCreateView
     * runs.
     */
    public DeviceRemoteImpl(Fragment fragmentHost) {
        mHost = fragmentHost;
    }

    /**
     * Press-and-hold seeking on the left and right buttons. A touch down starts run() on the pool;
     * once the GestureDetector reports a long press, csInit snapshots the bar, and run() posts
     * csSeek steps at least 450 ms apart that move the bar locally. Releasing calls csStop, which
     * sends one real seek if the bar moved.
     */
    public class CustomSeeker implements View.OnTouchListener,Runnable{
        /**
         * Read from getPositionInfo's worker thread to hold back bar updates while the user is
         * holding a button.
         */
        public boolean isLongMode = false;
        GestureDetector mGestureDetector;
        private int mStartPosition = 0;
        private int mMaxPosition = 0;

        /**
         * Each step moves factors[index] * stepSize seconds and the index advances after every
         * three steps, stopping at the last entry, so a hold jumps 10, 20, 40, 70, 100 and then
         * 200 seconds per step.
         */
        private int stepSize = 10;
        private int[] factors = {1,2,4,7,10,20};
        private int mTimes = 0;
        private int mLastFactorIndex = 0;

        private long mFromTime = 0;

        private boolean performLongClick = false;

        private int mFirstPosition = 0;
        /**
         * Written on the main thread and read by run() on a pool thread; setting it back to null
         * on release ends the loop.
         */
        private View mTouchingView = null;

        public void init(){
            // The detector needs the host's context, so init must run while the host is attached.
            mGestureDetector = new GestureDetector(mHost.getContext(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    // Resetting on each down lets every new press enter long mode again, while
                    // onLongPress ignores repeats within the same press.
                    isLongMode = false;
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {

                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    XlogInstance2.i("onSingleTapUp");
                    isLongMode = false;
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    XlogInstance2.i("onScroll");
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    XlogInstance2.i("onLongPress");
                    if(!isLongMode){
                        csInit();
                    }
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    XlogInstance2.i("onFling");
                    return false;
                }
            });
            mBtnToLeft.setOnTouchListener(this);
            mBtnToRight.setOnTouchListener(this);
        }

        /**
         * Moves the bar by one step and widens the step over time. Example: start 100, max 600,
         * forward, index 0: steps give 110, 120, 130; the third step raises the index to 1, so the
         * fourth adds 20 and gives 150. Targets are clamped to [0, max].
         */
        private void csSeek(boolean forward){
            int startPostion = mStartPosition;
            int offset = (forward?1:-1) * factors[mLastFactorIndex] * stepSize;
            int target = startPostion + offset;
            if(target > mMaxPosition){
                target = mMaxPosition;
            }else if (target<=0){
                target = 0;
            }

            // Only the bar moves here; its listener updates the time text, and nothing is sent to
            // the renderer until csStop.
            mSeekBar.setProgress(target);
            mStartPosition = target;
            mTimes += 1;
            if(mTimes>2){
                mTimes = 0;
                mLastFactorIndex += 1;
            }
            if(mLastFactorIndex > factors.length - 1){
                mLastFactorIndex = factors.length - 1;
            }
        }

        /**
         * Stops polling so a reading can't overwrite the bar mid-hold, then records the bar
         * position as both the running and the original position so csStop can tell whether
         * anything changed. Zeroing mFromTime makes the first step fire at once.
         */
        private void csInit(){
            stopAutoIncreasing();
            mFromTime = 0;
            mTimes = 0;
            mStartPosition = mSeekBar.getProgress();
            XlogInstance2.i("csInit getProgress "+mStartPosition);
            mFirstPosition = mStartPosition;
            mMaxPosition = mSeekBar.getMax();
            mLastFactorIndex = 0;
            isLongMode = true;
        }

        /**
         * Runs only if a long press actually started, so a plain tap on these buttons is left to
         * onClick and fastGoOrBack.
         */
        private void csStop(){
            if(isLongMode){
                isLongMode = false;
                mFromTime = 0;
                mTimes = 0;
                mLastFactorIndex = 0;
                // Posted to mHandler so it runs after any csSeek already queued by run() and reads
                // the final bar value; a seek is sent only when it differs from where the hold
                // began, and polling resumes after 8000 ms to give the renderer time to move.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        int progress = mSeekBar.getProgress();
                        XlogInstance2.i("csStop getProgress "+progress);
                        mStartPosition = progress;
                        if(progress!=mFirstPosition){
                            startAutoIncreasing(AUTO_INCREASING_TIME_LONG * 2);
                            seek(secToTime(progress));

                        }
                        mFirstPosition = mStartPosition;
                    }
                });
            }
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event first so long presses are recognised; returning false
            // lets the buttons still receive their normal click.
            mGestureDetector.onTouchEvent(event);
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    mTouchingView = v;
                    // Each press starts one loop task on the pool; the task exits on its own once
                    // mTouchingView is cleared.
                    mThreadPool.execute(this);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    csStop();
                    mTouchingView = null;
                    break;
            }
            return false;
        }

        @Override
        public void run() {
            // The loop also ends at once when no duration is known, since with mMediaDuration 0
            // there is nothing to step through.
            while (mTouchingView!=null && mMediaDuration!=0){
                long nowTime = System.currentTimeMillis();
                if(isLongMode){
                    // The 150 ms sleep combined with the 450 ms gate gives roughly one step every
                    // 450 to 600 ms while the button is held.
                    if(nowTime - mFromTime >= 450){
                        stopAutoIncreasing();
                        mFromTime = nowTime;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Direction is taken from the button being held when the step runs
                                // on the main thread.
                                csSeek(mTouchingView==mBtnToRight);
                            }
                        });
                    }
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Read only on the main thread by onClick; worker threads call setIsStarting to clear it.
     */
    private boolean isStarting(){
        return mStarting;
    }

    public void setIsStarting(boolean isStarting){
        mStarting = isStarting;
    }

    @Override
    public void onDeviceAdd(Device device) {
        if (DeviceContainer.getInstance().getDevices().size() == 1) {
            DeviceContainer.getInstance().setSelectedDevice(device);
        }
        mActionHandler.sendEmptyMessage(ACTION_DEVICE_ADD);
    }

    @Override
    public void onDeviceRemove(Device device) {
        XlogInstance2.i("remove device is " + device.getFriendlyName());
        //如果remove的就是当前正在选中设备
        if (mCurrentDevice != null && TextUtils.equals(device.getFriendlyName(), mCurrentDevice.getFriendlyName())) {
            mUrl = "";
            mActionHandler.sendEmptyMessage(ACTION_DISMISS);
        } else {
            //没有选中设备时，重新选择一个设备
            if (DeviceContainer.getInstance().getSelectedDevice()==null) {
                XlogInstance2.i("remove device current select nothing");
                //已经没有设备时
                if(DeviceContainer.getInstance().getDevices().size()==0){
                    // With no renderer left, the timers are stopped before the host goes away so
                    // no tick runs against a closed screen.
                    stopAutoIncreasing();
                    stopAutoPlaying();
                    //如果此fragment是弹窗，则隐藏此Fragment
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(!(mHost instanceof TubiRemoteControllerFragment)){
                                if(mHost!=null){
                                    ((DialogFragment)mHost).dismiss();
                                }
                            }
                        }
                    });
                }else{
                    DeviceContainer.getInstance().setSelectedDevice(DeviceContainer.getInstance().getDevices().get(0));
                }
            } else {
                XlogInstance2.i("remove device current select device is " + DeviceContainer.getInstance().getSelectedDevice().getFriendlyName());
            }
        }
    }

    @Override
    public void playNew(String url, String name) {
        if(mHost!=null){
            Bundle bundle = mHost.getArguments();
            bundle.putString("url",url);
            bundle.putString("rawUrl","");
            bundle.putString("name", name);
            bundle.putString("picUrl","");
            bundle.putBoolean("is_new",true);
            synControl();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        mCurrentDevice = DeviceContainer.getInstance().getSelectedDevice();
        mName = "";
        mMediaDuration = 0;
        mMediaDurationStr = ZEROTIME;
        // A view can have only one parent, so the cached tree is removed from its previous
        // container before being handed back.
        if(rootView!=null){
            if(rootView.getParent()!=null){
                ((ViewGroup)rootView.getParent()).removeView(rootView);
            }
            return rootView;
        }
        // Created before anything can send to it; every worker result goes through mActionHandler,
        // so commands depend on this line having run.
        mActionHandler = new DeviceRemoteImpl.ActionHandler(this);
        rootView = inflater.inflate(R.layout.fragment_remote_controller, container, false);
        mVibrator = (Vibrator) mHost.getActivity().getSystemService(Activity.VIBRATOR_SERVICE);
        mBtnPlay = rootView.findViewById(R.id.btn_0);
        mBtnPause = rootView.findViewById(R.id.btn_pause);
        mBtnVoiceUp = rootView.findViewById(R.id.btn_1);
        mBtnToRight = rootView.findViewById(R.id.btn_2);
        mBtnVoiceDown = rootView.findViewById(R.id.btn_3);
        mBtnToLeft = rootView.findViewById(R.id.btn_4);
        mSeekBar = rootView.findViewById(R.id.bottom_seekbar);
        mCurrentTv = rootView.findViewById(R.id.bottom_time_current);
        mTotalTv = rootView.findViewById(R.id.bottom_time);
        mTitleTv = rootView.findViewById(R.id.title_tv);
        mTitleTv.setSelected(true);
        mExitPlayBtn = rootView.findViewById(R.id.exit_play_btn);

        /*点击事件*/
        mBtnPause.setOnClickListener(this);
        mBtnPlay.setOnClickListener(this);
        mBtnVoiceUp.setOnClickListener(this);
        mBtnVoiceDown.setOnClickListener(this);
        mBtnToLeft.setOnClickListener(this);
        mBtnToRight.setOnClickListener(this);
        mExitPlayBtn.setOnClickListener(this);

        //Start CUSTOM SEEKER
        mCustomSeeker = new CustomSeeker();
        // init binds touch listeners to mBtnToLeft and mBtnToRight, so it has to come after those
        // are found.
        mCustomSeeker.init();
        //END CUSTOM SEEKER

        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar){
                //拖拉结束、重新获取时间
                startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                int progress = seekBar.getProgress();
                XlogInstance2.i("onStopTrackingTouch");
                seek(secToTime(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                //防止重新获取时间导致seekbar闪烁
                stopAutoIncreasing();
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                mCurrentTv.setText(secToTime(progress));
                if(fromUser){
                    //拖拉中、停止获取时间
                    stopAutoIncreasing();
                }
            }
        });
        // A maximum of 0 keeps the bar inert until ACTION_GET_MEDIE_DURATION sets it to the
        // duration in seconds.
        mSeekBar.setProgress(0);
        mSeekBar.setMax(0);
        mTotalTv.setText(ZEROTIME);
        mCurrentTv.setText(ZEROTIME);

        title_sub = rootView.findViewById(R.id.toolbar_title_sub);
        title_sub.setText(R.string.controller);
        title_sub.setOnClickListener(this);

        // The favorites edit views are bound before showPlayList starts the background load that
        // fills the panel.
        handlePlayList();
        showPlayList();

        return rootView;
    }

    @Override
    public String getPlayingUrl() {
        return mUrl;
    }

    @Override
    public boolean onKeyDown(int keyCode) {
        boolean isHandle = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (!mPlaying && !mPaused) {
                    break;
                }
                if (mVibrator != null) {
                    mVibrator.vibrate(100);
                }
                mCurrentVolume += 10;
                if (mCurrentVolume > sMaxVolume)
                    mCurrentVolume = sMaxVolume;
                setVoice(mCurrentVolume);
                isHandle = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (!mPlaying && !mPaused) {
                    break;
                }
                if (mVibrator != null) {
                    mVibrator.vibrate(100);
                }
                mCurrentVolume -= 10;
                if (mCurrentVolume <= 0)
                    mCurrentVolume = 0;
                setVoice(mCurrentVolume);
                isHandle = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                boolean isVisable = mLayoutFavorites!=null&&mLayoutFavorites.getVisibility() == View.VISIBLE;
                if (isVisable && mEditMode) {
                    mEditMode = false;
                    showEditMode();
                    isHandle = true;
                } else if(isVisable && !mEditMode){
                    title_sub.setText(R.string.controller);
                    mLayoutFavorites.setVisibility(View.GONE);
                    mBtnRight.setVisibility(View.INVISIBLE);
                    mImageCheckBox.setSelected(false);
                    isHandle = true;
                }
                break;
        }
        return isHandle;
    }

    @Override
    public void release() {
        mHost = null;
    }

    /**
     * Always returns true, so the network checks in onClick and seek never block a command.
     */
    public boolean checkNetwork() {
        return true;
    }

    @Override
    public void startPlay(int type){//type为0时总是重新播放
        XlogInstance2.i("startPlay()");
        if(DeviceContainer.getInstance().getSelectedDevice()==null){
            List<Device> list = DeviceContainer.getInstance().getDevices();
            if(list.size()==1){
                DeviceContainer.getInstance().setSelectedDevice(list.get(0));
            }
        }
        if(DeviceContainer.getInstance().getSelectedDevice()!=null){
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar){
                    //拖拉结束、重新获取时间
                    startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                    int progress = seekBar.getProgress();
                    seek(secToTime(progress));
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //防止重新获取时间导致seekbar闪烁
                    stopAutoIncreasing();
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    mCurrentTv.setText(secToTime(progress));
                    if(fromUser){
                        //拖拉中、停止获取时间
                        stopAutoIncreasing();
                    }
                }
            });
            String picUrl="";
            String url = "";
            boolean isNew = true;
            String name="";
            String rawUrl="";
            if(mHost.getArguments()!=null){
                url = mHost.getArguments().getString("url");
                name = mHost.getArguments().getString("name");
                rawUrl = mHost.getArguments().getString("rawUrl");
                picUrl = mHost.getArguments().getString("picUrl");
                // isNew reads the same Bundle, so it has to run before clear().
                isNew = isNew();
                XlogInstance2.i(String.format("getArgument: url is %s,name is %s,rawurl is %s",url,name,rawUrl));
                mHost.getArguments().clear();
            }else{
                isNew = true;
            }

            // The controller is created lazily because synControl can lead here before onResume
            // has built one.
            if(mController==null){
                mController = new MemoTVCastController();
                XlogInstance2.i("new MemoTVCastController();");
            }
            if(!TextUtils.isEmpty(url)){
                mRawUrl = rawUrl;
                mPicUrl = picUrl;
                mName = name;
                mUrl = url;

                if(isNew||type==0){
                    play();
                    // Records this item's name on the selected device so later state events and
                    // syncView compare against it.
                    DeviceContainer.getInstance().getSelectedDevice().setCurrentMediaInfo(new MediaInfo(mName, ""));
                    XlogInstance2.i_video_name("start play set title name is "+name);
                    setTitle(name);
                }
                getVoice();
                getWifi("GetVolume");
                //get max volumn
                getMaxVolumn();

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_0:
            case R.id.btn_pause:
                mVibrator.vibrate(100);
                if (!checkNetwork()) {
                    break;
                }
                if (isStarting()) {
                    break;
                }
                // The play/pause button chooses by local state: playing leads to pause, paused
                // resumes from the time shown, and otherwise mUrl is played afresh.
                if (mPlaying) {
                    pause();
                } else {
                    if (mPaused) {
                        String currentProgress = mCurrentTv.getText().toString().trim();
                        goon(currentProgress);
                    } else {
                        play(getCurrentPlayPath(), getName());
                    }
                }
                break;
            case R.id.btn_1:
                mVibrator.vibrate(100);
                // Button steps are a tenth of sMaxVolume; with a maximum of 100 each press changes
                // the volume by 10 within [0, 100], and with a maximum below 10 integer division
                // makes the step 0.
                mCurrentVolume += (sMaxVolume/10);
                if (mCurrentVolume > sMaxVolume)
                    mCurrentVolume = sMaxVolume;
                setVoice(mCurrentVolume);
                break;
            case R.id.btn_2:
                mVibrator.vibrate(100);
                if (!checkNetwork()) {
                    break;
                }
                fastGoOrBack(true);
                break;
            case R.id.btn_3:
                mVibrator.vibrate(100);
                if (!checkNetwork()) {
                    break;
                }
                mCurrentVolume -= (sMaxVolume/10);
                if (mCurrentVolume <= 0)
                    mCurrentVolume = 0;
                setVoice(mCurrentVolume);
                break;
            case R.id.btn_4:
                mVibrator.vibrate(100);
                if (!checkNetwork()) {
                    break;
                }
                fastGoOrBack(false);
                break;
            case R.id.toolbar_title_sub:
                // Opens the device detail screen for the currently selected renderer.
                DeviceDetailFragment.start(mHost.getActivity()).setDevice(DeviceContainer.getInstance().getSelectedDevice());
                break;
            case R.id.exit_play_btn:
                // The stop is only queued; mUrl is cleared and the screen closed right away,
                // before the stop result arrives.
                mVibrator.vibrate(100);
                stop();
                mUrl = "";
                dismissBig();
               break;

                case R.id.image_right:
                    // handlePlayList binds the edit views again before edit mode is toggled and
                    // drawn.
                    handlePlayList();
                    mEditMode = !mEditMode;
                    showEditMode();
                    break;
                case R.id.btn_remove:
                    // Selected items are removed from the shared list at once so the panel
                    // updates, then deleted from storage by rowUrl in the background; the toast
                    // and the exit from edit mode are posted back to the main thread.
                    List<VideoBean> list = mFavoritesAdapter.getData();
                    final List<VideoBean> toDeletes =  new ArrayList<>();
                    for (VideoBean videoBean: list) {
                        if(videoBean.selected){
                            toDeletes.add(videoBean);
                        }
                    }
                    if(toDeletes.isEmpty()){
                        ToastUtil.showToast(R.string.select_nothing,true);
                        break;
                    }
                    list.removeAll(toDeletes);
                    mFavoritesAdapter.notifyDataSetChanged();
                    MyTask.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            for (int index=0; index<toDeletes.size(); index++) {
                                VideoBean videoBean = toDeletes.get(index);
                                FavoriteManager.getInstance().delete(videoBean.rowUrl);
                            }

                            mActionHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showToast(R.string.delete_success, true);
                                    mEditMode = false;
                                    showEditMode();
                                }
                            });
                        }
                    },false);
                    break;
                case R.id.layout_check:
                    // The select-all row flips its own selected state and copies it onto every
                    // favorite.
                    boolean selectedAll = !mLayoutCheckBox.isSelected();
                    mLayoutCheckBox.setSelected(selectedAll);
                    List<VideoBean> videoBeanList = mFavoritesAdapter.getData();
                    for (VideoBean videoBean : videoBeanList) {
                        videoBean.selected = selectedAll;
                    }
                    mFavoritesAdapter.notifyDataSetChanged();
                    break;
        }
    }

    @Override
    public void onDestroy(){
        mHost = null;
    }

    @Override
    public void onResume() {
        synchronized (DeviceRemoteImpl.class) {
            mOperationPaused = false;
        }
        XlogInstance2.i("onResume");
        DeviceContainer.getInstance().registDeviceChangeListener(this);
        if (mController == null) {
            mController = new MemoTVCastController();
            XlogInstance2.i("new MemoTVCastController();");
        }
        if (mHost == null) {
            XlogInstance2.i("mHost==null,TubiRemoteDialogFragment.getInstance()");
            // Adopting the dialog singleton gives later UI calls a fragment to work with when
            // release or onDestroy cleared the host.
            mHost = TubiRemoteDialogFragment.getInstance();
        }
        if(isNew()){
            revertGuiState();
        }
        if(DeviceContainer.getInstance().getDevices().size()!=0){
            synControl();
        }
        mHandler.sendEmptyMessage(INIT_RADAR);
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                inflatePlayList(false);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mFavoritesAdapter!=null){
                            mFavoritesAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        },false);
    }



    @Override
    public void onPause() {
        XlogInstance2.i("onpause()");
        DeviceContainer.getInstance().unRegistDeviceChangeListener(this);
        synchronized (DeviceRemoteImpl.class) {
            mOperationPaused = true;
        }
        stopAutoIncreasing();
        stopGetMediaDuration();
        // Set to 0 so the next resume starts polling with no requests counted as pending.
        mGetPosTimes.set(0);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Also resets the bar and both times; the volume buttons stay enabled.
     */
    private void disableBtn() {
        mBtnPlay.setEnabled(false);
        mBtnToLeft.setEnabled(false);
        mBtnToRight.setEnabled(false);
        mBtnPause.setEnabled(false);
        mSeekBar.setEnabled(false);
        mSeekBar.setProgress(0);
        mCurrentTv.setText(ZEROTIME);
        mTotalTv.setText(ZEROTIME);
        XlogInstance2.i("disableBtns");
    }

    private void enableBtn() {
        XlogInstance2.i("enableBtn");
        mBtnPlay.setEnabled(true);
        mBtnToLeft.setEnabled(true);
        mBtnToRight.setEnabled(true);
        mSeekBar.setEnabled(true);
        mBtnPause.setEnabled(true);
    }

    /**
     * Returns true when the selected device offers the AVTransport service. Otherwise, if any
     * device is known, the first one is selected and true is returned without checking its
     * services; with no devices it returns false. It runs on worker threads and can change the
     * selection as a side effect.
     */
    private boolean checkSelectDevice() {
        if (DeviceContainer.getInstance().getSelectedDevice() != null && DeviceContainer.getInstance().getSelectedDevice().getService("urn:schemas-upnp-org:service:AVTransport:1") != null) {
            return true;
        } else if (DeviceContainer.getInstance().getDevices().size() < 1) {
            return false;
        } else {
            DeviceContainer.getInstance().setSelectedDevice(DeviceContainer.getInstance().getDevices().get(0));
            return true;
        }
    }

    /**
     * Runs on the main thread with the transport state from synControl in arg1. Playing (1): a
     * pending url starts a cast through startPlay(1); without one the screen attaches to what is
     * already playing. Stopped (0) or paused (2) with a pending url: a new item or a stopped
     * device is cast with startPlay(0), otherwise the paused state is shown. Without pending
     * arguments, stopped disables the controls and paused reads position, duration and volume.
     */
    private void performSyncControl(Message msg){
        mCurrentDevice = DeviceContainer.getInstance().getSelectedDevice();
        if(mHost!=null){
            boolean isNewPlay = true;
            if(msg.arg1 == 1){//1 playing
                if (mHost.getArguments() != null) {
                    String url = mHost.getArguments().getString("url");
                    // Marks the device PLAYING and broadcasts it so other listeners update; the
                    // retry counter starts from 0 for this sync.
                    DeviceContainer.getInstance().getSelectedDevice().setNewPlayingState("PLAYING");
                    mPlayRetryTime = 0;
                    EventDeviceState event = new EventDeviceState(DeviceContainer.getInstance().getSelectedDevice(),"PLAYING");
                    EventBus.getDefault().post(event);
                    isNewPlay = mHost.getArguments().getBoolean("is_new",true);
                    if(!TextUtils.isEmpty(url)){
                        startPlay(1);
                    }else{
                        isNewPlay = false;
                    }
                }else{
                    isNewPlay = false;
                }
                if(!isNewPlay){
                    showPlay(false);
                    startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                    enableBtn();
                    //get volumn
                    getVoice();
                    getWifi("GetVolume");
                    //get max volumn
                    getMaxVolumn();
                }

            }else if(msg.arg1 == 0 || msg.arg1 == 2){//0 stop | 2 pause
                XlogInstance2.i("execute stop or pause logic");
                XlogInstance2.i("current position is "+mCurrentPosition);
                // A full-screen host clears the title while stopped or paused; a dialog host keeps
                // it.
                if(!(mHost instanceof DialogFragment)){
                    XlogInstance2.i_video_name("perform sync controll settitle empty");
                    mTitleTv.setText("");
                }

                if (mHost.getArguments() != null) {
                    XlogInstance2.i("mHost.getArguments() != null");
                    String url = mHost.getArguments().getString("url");
                    isNewPlay = mHost.getArguments().getBoolean("is_new",true);
                    String rawUrl = mHost.getArguments().getString("rawUrl");
                    if(!TextUtils.isEmpty(url)){
                        XlogInstance2.i("real url is not null");
                        //处理 如果频繁发送stop、play情况,当手机重新唤醒的时候能恢复播放状态
                        DeviceContainer.getInstance().getSelectedDevice().setNewPlayingState("PLAYING");
                        EventDeviceState event = new EventDeviceState(DeviceContainer.getInstance().getSelectedDevice(),"PLAYING");
                        mPlayRetryTime = 0;
                        EventBus.getDefault().post(event);
                        if(isNewPlay||msg.arg1 == 0){///传入的新视频URL
                            startPlay(0);
                        }else {
                            showPlay(true);
                            setCurrentTime(ZEROTIME);
                            setTotalTime(ZEROTIME);
                            mSeekBar.setProgress(0);
                            startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                            enableBtn();
                            //get volumn
                            getVoice();
                            getWifi("GetVolume");
                            //get max volumn
                            getMaxVolumn();
                        }
                    }else{
                        XlogInstance2.i("start from onResume when screen off-->on");
                        //重新唤醒时，设备处于停止状态
                        if(msg.arg1 == 0){
                            disableBtn();
                            // If the renderer stopped after something had already played (position
                            // above 0), the screen is closed and its state forgotten.
                            if(mCurrentPosition>0){
                                dismissBig();
                            }
                        }else{
                            getPositionInfo();
                            showPlay(true);
                            enableBtn();
                            //get volumn
                            getVoice();
                            getWifi("GetVolume");
                            //get max volumn
                            getMaxVolumn();
                        }
                    }
                } else {
                    XlogInstance2.i("mHost.getArguments() == null");
                    if(msg.arg1 == 0){
                        disableBtn();
                    }else {
                        XlogInstance2.i_video_name("perform sync controll settitle video_playing");
                        getPositionInfo();
                        getMediaDuration();
                        showPlay(true);
                        enableBtn();
                        //get volumn
                        getVoice();
                        getWifi("GetVolume");
                        //get max volumn
                        getMaxVolumn();
                    }
                }
            }
        }

        // Guarded because registering the same subscriber twice with greenrobot EventBus throws.
        if(!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void synControl() {
        XlogInstance2.i("synControl()");
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSelectDevice()) {
                    String state = mController.getTransportState(DeviceContainer.getInstance().getSelectedDevice());
                    XlogInstance2.i("mController.getTransportState："+state);
                    if (TextUtils.isEmpty(state) || TextUtils.equals(state, "STOPPED") || TextUtils.equals(state, "NO_MEDIA_PRESENT")) {
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_GET_TRANSPORT, 0,0));
                    } else if(TextUtils.equals(state, "PLAYING")){
                        mPlaying = true;
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_GET_TRANSPORT, 1,0));
                    }else{
                        mPaused = true;
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_GET_TRANSPORT, 2,0));
                    }
                    if(mHost==null){
                    }
                }
            }
        });
    }

    private String getName() {
        return TextUtils.isEmpty(mName)?"":mName;
    }

    /**
     * Resets the view to a loading state, then casts mUrl on a worker holding mPlayBlock. After
     * 1.5 s it asks for GetPlayResult, "1" meaning success and "2" a load failure, and retries
     * through ACTION_REPLAY while mPlayRetryTime is below PLAY_RETRY_TIME. On the final result an
     * EventVideoBean (1 success, 2 failure) is posted and ACTION_PLAY carries it to the view.
     */
    private void playSimple(){
        XlogInstance2.i("playSimple()");
        if(TextUtils.isEmpty(mUrl)){
            XlogInstance2.i("mUrl is null");
        }else{
            mPaused = false;
            mCurrentPosition = 0;
            showPlay(true);
            setCurrentTime(ZEROTIME);
            setTotalTime(ZEROTIME);
            XlogInstance2.i_video_name("perform  play() settitle name"+getName());
            setTitle(getName());
            stopAutoIncreasing();
            stopAutoPlaying();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPlayBlock) {

                    // Proceeds when the host is null, not a dialog, or a dialog that is still
                    // added, and a device can be selected; a detached dialog skips the cast.
                    if ((mHost == null || !(mHost instanceof DialogFragment) || (((DialogFragment)mHost).isAdded()))
                            && checkSelectDevice()) {
                            // A checkChipid result of -1 ends the attempt quietly, with no
                            // ACTION_PLAY and no event.
                            int re = ChipidChecker.getInstace().checkChipid(DeviceContainer.getInstance().getSelectedDevice().getChipId());
                            if (re == -1) {
                                XlogInstance2.i("play check chipid = "+DeviceContainer.getInstance().getSelectedDevice().getChipId()+" re = "+re);
                                return;
                            }
                            XlogInstance2.i("mController.stop");
                            if(mUrl!=null&&mName!=null){
                                boolean result = mController.play(DeviceContainer.getInstance().getSelectedDevice(), mUrl, mName);

                                try {
                                    Thread.sleep(1500);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                //发命令
                                String playResult = mController.getWifi(DeviceContainer.getInstance().getSelectedDevice(), "GetPlayResult");
                                //result 1 成功，2 加载失败。
                                if (!TextUtils.isEmpty(playResult)) {
                                    // Example: with the counter at 0 and reply "2", the worker
                                    // waits 1.5 s, raises the counter to 1 and replays; a second
                                    // "2" raises it to 2 and replays again; a third reaches the
                                    // check below, where result becomes false and ACTION_PLAY
                                    // reports the failure.
                                    if (TextUtils.equals(playResult, "2") && (mPlayRetryTime < PLAY_RETRY_TIME)) {
                                        try {
                                            Thread.sleep(1500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                        mPlayRetryTime++;
                                        //抛消息出去，进行重试
                                        mActionHandler
                                                .sendEmptyMessage(ACTION_REPLAY);
                                        return;
                                    }
                                    //false说明播放失败，重新发送ACTION_REPLAY信息
                                    result &= TextUtils.equals(playResult, "1");
                                    if (!result && (mPlayRetryTime < PLAY_RETRY_TIME)) {
                                        mPlayRetryTime++;
                                        mActionHandler.sendEmptyMessage(ACTION_REPLAY);
                                        return;
                                    }
                                }
                                // When the GetPlayResult reply is empty, the checks above are
                                // skipped and the play() return value alone decides the result.
                                XlogInstance2.i("mController.play result is " + result);

                                // PlayListService is told about the manual cast by raw url only
                                // when the cast succeeded and a host exists.
                                if (result && mHost != null) {
                                    Intent intent = new Intent(mHost.getActivity(), PlayListService.class);
                                    intent.setAction(PlayListService.sActionCastManual);
                                    intent.putExtra("raw_url", mRawUrl);
                                    mHost.getActivity().startService(intent);
                                    TestXlog.i2("===============RemoteImpl PlayListService.sActionCastManual=============");
                                }
                                if(result){
                                    EventBus.getDefault().post(new EventVideoBean(mRawUrl,1,mName));
                                }else{
                                    EventBus.getDefault().post(new EventVideoBean(mRawUrl,2,mName));
                                }
                                mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_PLAY, result));
                            }
                    }
                }
                }
            });
        }
    }

    /**
     * Resets the duration state so the next valid position reading schedules a fresh duration
     * query, then casts through playSimple when a device is selected.
     */
    private void play(){
        if(DeviceContainer.getInstance().getSelectedDevice()!=null){
            TestXlog.i2("start to play to name = "+DeviceContainer.getInstance().getSelectedDevice().getFriendlyName()
                    +" |  classify = "+DeviceContainer.getInstance().getSelectedDevice().getDeviceClassify());
        }
        mHasStartGetMediaDuration = false;
        mMediaDuration = 0;
        mMediaDurationStr = "00\uff1a00\uff1a00";
        if(DeviceContainer.getInstance().getSelectedDevice()!=null){
            playSimple();
        }
    }

    /**
     * Variant of playSimple that first tells the renderer which source to use (local when the url
     * contains :5000, net otherwise), stops it, and only after a successful stop sends play and
     * checks GetPlayResult. Here mPlayRetryTime is incremented in every evaluated comparison, so a
     * check counts toward the limit whether or not it retries.
     */
    private void playOld(){
        XlogInstance2.i("playOld()");
        if(TextUtils.isEmpty(mUrl)){
            XlogInstance2.i("mUrl is null");
        }else{
            mPaused = false;
            mCurrentPosition = 0;
            showPlay(true);
            setCurrentTime(ZEROTIME);
            setTotalTime(ZEROTIME);
            XlogInstance2.i_video_name("perform  play() settitle name"+getName());
            setTitle(getName());
            stopAutoIncreasing();
            stopAutoPlaying();
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (mPlayBlock) {

                    if ((mHost == null || !(mHost instanceof DialogFragment) || (((DialogFragment)mHost).isAdded()))
                            && checkSelectDevice()) {
                            int re = ChipidChecker.getInstace().checkChipid(DeviceContainer.getInstance().getSelectedDevice().getChipId());
                            if (re == -1) {
                                XlogInstance2.i("play check chipid = "+DeviceContainer.getInstance().getSelectedDevice().getChipId()+" re = "+re);
                                return;
                            }
                            XlogInstance2.i("mController.stop");
                            if(mUrl!=null&&mName!=null){
                                //地址含:5000时使用local源，否则使用net源
                                if(mUrl.contains(":5000")){
                                    mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(), "option:goto_av_play#source:local");
                                }else{
                                    mController.setWifi(DeviceContainer.getInstance().getSelectedDevice(), "option:goto_av_play#source:net");
                                }
                                //先发送stop、再发送play
                                boolean result = mController.stop(DeviceContainer.getInstance().getSelectedDevice(), true);
                                XlogInstance2.i("mController.stop result:" + result);
                                if(result){
                                    result = mController.play(DeviceContainer.getInstance().getSelectedDevice(), mUrl, mName);
                                    String playResult = mController.getWifi(DeviceContainer.getInstance().getSelectedDevice(), "GetPlayResult");
                                    //result 1 成功，2 加载失败。
                                    if (!TextUtils.isEmpty(playResult)) {
                                        if (TextUtils.equals(playResult, "2") && (mPlayRetryTime++ < PLAY_RETRY_TIME)) {
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                            mActionHandler.sendEmptyMessage(ACTION_REPLAY);
                                            return;
                                        }
                                        result &= TextUtils.equals(playResult, "1");
                                        if (!result && (mPlayRetryTime++ < PLAY_RETRY_TIME)) {
                                            mActionHandler.sendEmptyMessage(ACTION_REPLAY);
                                            return;
                                        }
                                    }
                                    XlogInstance2.i("mController.play result is " + result);
                                    if (result && mHost != null) {
                                        Intent intent = new Intent(mHost.getActivity(), PlayListService.class);
                                        intent.setAction(PlayListService.sActionCastManual);
                                        intent.putExtra("raw_url", mRawUrl);
                                        mHost.getActivity().startService(intent);
                                        TestXlog.i2("===============RemoteImpl PlayListService.sActionCastManual=============");
                                    }
                                    if(result){
                                        EventBus.getDefault().post(new EventVideoBean(mRawUrl,1,mName));
                                    }else{
                                        EventBus.getDefault().post(new EventVideoBean(mRawUrl,2,mName));
                                    }
                                }
                                // ACTION_PLAY is sent even when the stop failed, carrying false.
                                mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_PLAY, result));
                            }
                    }
                }
                }
            });
        }
    }

    /**
     * Queries the maximum volume in the background only while sMaxVolume is still 0.
     */
    private synchronized void getMaxVolumn(){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mController != null && sMaxVolume == 0) {
                    XlogInstance2.i("getMaxVolumn()");
                    sMaxVolume = mController.getMaxVolumeValue(DeviceContainer.getInstance().getSelectedDevice());
                }
            }
        });
    }

    /**
     * Reads the volume only to log success or the -1 failure value; the result is not stored.
     */
    private void updateVoice(){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                int currentVoice = mController.getVoice(DeviceContainer.getInstance()
                        .getSelectedDevice());
                if (currentVoice == -1) {
                    XlogInstance2.i("get current voice failed");
                } else {
                    XlogInstance2.i("get current voice success");

                }
            }
        });
    }

    private void getMute(){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final String result = mController.getMute(DeviceContainer.getInstance()
                        .getSelectedDevice());
                // Needs the host's activity at the time the reply arrives in order to run the mute
                // update on the UI thread.
                mHost.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            XlogInstance2.i("get mute failed...");
                        } else {
                            XlogInstance2.i("get mute success");
                            initMuteImg(result);
                        }
                    }
                });
            }
        });
    }

    /**
     * Used by the play button when nothing is paused: shows the loading state, sets mStarting so
     * repeated taps are ignored, and casts through the controller's playSimple without the retry
     * and GetPlayResult checks. When no device can be selected the flag is cleared and no
     * ACTION_PLAY is sent.
     */
    private synchronized void play(final String url, final String name) {
        if (!TextUtils.isEmpty(url)) {
            mPaused = false;
            showPlay(true);
            setCurrentTime(ZEROTIME);
            setTotalTime(ZEROTIME);
            setTitle(name);
            stopAutoIncreasing();
            stopAutoPlaying();

            setIsStarting(true);
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    boolean result = false;
                    if (checkSelectDevice()) {
                        XlogInstance2.i("mController.play()");
                        result = mController.playSimple(DeviceContainer.getInstance().getSelectedDevice(), url, name);
                        XlogInstance2.i("mController.play() result is " + result);
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_PLAY, result));
                    }else{
                        setIsStarting(false);
                    }

                }
            });
        }
    }

    /**
     * Shows the play button and stops both timers before the command goes out; ACTION_PAUSE
     * switches the icon back if the renderer refused.
     */
    private synchronized void pause() {
        XlogInstance2.i("method");
        stopAutoIncreasing();
        stopAutoPlaying();
        showPlay(true);
        setIsStarting(true);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                if (checkSelectDevice()) {
                    XlogInstance2.i("mController.pause");
                    result = mController.pause(DeviceContainer.getInstance().getSelectedDevice());
                    XlogInstance2.i("mController.pause result is " + result);
                    mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_PAUSE, result));
                }else{
                    setIsStarting(false);
                }
            }
        });
    }

    private synchronized void playNext(){
    }

    private synchronized void playPre(){
    }

    /**
     * Resumes from the time shown in mCurrentTv: the worker reads the text view again rather than
     * using the argument. mStarting is cleared as soon as the worker starts, before the command
     * completes.
     */
    private synchronized void goon(String currentProgress) {
        setIsStarting(true);
        showPlay(false);
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                setIsStarting(false);
                if (checkSelectDevice()) {
                    int re = ChipidChecker.getInstace().checkChipid(DeviceContainer.getInstance().getSelectedDevice().getChipId());
                    if (re == -1) {
                        return;
                    }
                    // The position is sent as displayed, for example "00:01:30", so the renderer
                    // resumes from where the bar last showed.
                    String position = mCurrentTv.getText().toString().trim();
                    final boolean result = mController.goon(DeviceContainer.getInstance()
                            .getSelectedDevice(), position);
                    if(result){
                        mPlaying = true;
                    }else{
                        mPlaying = false;
                    }
                    if(mHost!=null){
                        Activity activity = mHost.getActivity();
                        if(activity!=null){
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showPlay(!result);
                                    if (result) {
                                        startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
                                    } else {
                                        Toast.makeText(mHost.getActivity(),
                                                R.string.resume_faild, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends a seek to an hh:mm:ss time. The target seconds are stored in mSeekToPosition before
     * the command so polls arriving in the meantime can be filtered; ACTION_SEEK then moves the
     * bar if the renderer accepted.
     */
    private synchronized void seek(final String time) {
        if (checkNetwork()) {
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (checkSelectDevice()) {
                        XlogInstance2.i("seek(" + time + ")");
                        final int position = getIntLength(time);
                        // Stored before the blocking seek so that getPositionInfo sees it even
                        // when its reply arrives first.
                        mSeekToPosition = position;
                        XlogInstance2.i("mController.seek");

                        boolean result = mController.seek(DeviceContainer.getInstance()
                                .getSelectedDevice(), time);
                        XlogInstance2.i("mController.seek result is " + result);
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_SEEK,
                                position, 0, result));
                    }
                }
            });
        }
    }

    /**
     * Number of position requests currently blocked in the controller; the AUTO_INCREASING handler
     * reads it to limit overlap.
     */
    private final AtomicInteger mGetPosTimes = new AtomicInteger();
    /**
     * Number of consecutive readings that repeated the previous position; checkGameOver queries
     * the renderer when it is a multiple of three.
     */
    private int mSamePositionTimes = 0;

    /**
     * Polls the renderer's position on a worker. After a seek, readings in [mCurrentPosition,
     * mCurrentPosition + 8] are dropped and any other reading ends the filter. The first valid
     * reading without a known duration schedules getMediaDuration 3 s later, plus another poll
     * after 5 s for a paused device. Readings in (0, mMediaDuration] update the position and stuck
     * counter, run checkGameOver and, unless a hold-seek is active, go to ActionHandler.
     */
    private synchronized void getPositionInfo() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if(!isAliving()){return;}
                if(checkSelectDevice()){
                    mGetPosTimes.incrementAndGet();
                    String position = mController.getPositionInfo(DeviceContainer.getInstance()
                            .getSelectedDevice());
                    mGetPosTimes.decrementAndGet();
                    XlogInstance2.i("getPositionInfo result:" + position);
                   int positionSeconds = getIntLength(position);
                    if (mSeekToPosition != -1 && mSeekToPosition != 0) {//时间没有更新完之前发了seek要求
                        // Example: mCurrentPosition is 100 after a seek to 200; a reading of 104
                        // lies in [100, 108] and is dropped as stale, while a reading of 200
                        // clears the filter and is used.
                        if (!(positionSeconds >= mCurrentPosition && positionSeconds <= mCurrentPosition + 8)) {
                            mSeekToPosition = -1;
                        } else {
                            return;
                        }
                    }
                    if(!TextUtils.isEmpty(position)&&!NOT_IMPLEMENTED.equals(position)){

                        // mHasStartGetMediaDuration keeps repeated polls from queueing more than
                        // one duration query; play() and initPlayState reset it for each new item.
                        if(mMediaDuration<=0 && !mHasStartGetMediaDuration){
                            TestXlog.i(sTag,"mMediaDuration is 0");
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getMediaDuration();
                                }
                            },3*1000);
                            mHasStartGetMediaDuration = true;
                            if(mHost!=null&&mCurrentDevice!=null){
                                if(TextUtils.equals(mCurrentDevice.getPlayState(), "PAUSED_PLAYBACK")){
                                    mActionHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getPositionInfo();
                                        }
                                    },5*1000);
                                }
                            }
                        }

                        // mMediaDuration stays 0 until the duration is known, so no reading passes
                        // this check before then and the bar and time stay put.
                        if(positionSeconds>0&&positionSeconds<=mMediaDuration){
                            if (mCurrentPosition == positionSeconds) {
                                mSamePositionTimes += 1;
                            } else {
                                mSamePositionTimes = 0;

                            }
                            mCurrentPosition = positionSeconds;
                            checkGameOver();
                            if(mCustomSeeker==null||!mCustomSeeker.isLongMode){
                                mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_GET_POSITION_INFO, positionSeconds, 0,position));
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Drops ACTION_GET_MEDIE_DURATION messages that ActionHandler has not handled yet.
     */
    private synchronized void stopGetMediaDuration(){
        XlogInstance2.i("stopGetMediaDuration()");
        mActionHandler.removeMessages(ACTION_GET_MEDIE_DURATION);
    }

    /**
     * Adopts the renderer's item name when it has one, then marks as playing each favorite whose
     * name equals mName and clears the others. Matching is by name, so favorites sharing a name
     * are all marked.
     */
    private void syncVideoList(MediaInfo mediaInfo){
        if(mediaInfo!=null){
            String duration = mediaInfo.duration;
            if(!TextUtils.isEmpty(mediaInfo.name)){
                mName = mediaInfo.name;
            }
            if(!mVideoBeanList.isEmpty()){
                for (int index = 0; index < mVideoBeanList.size(); index++) {
                    VideoBean playItem = mVideoBeanList.get(index);
                    if(TextUtils.equals(playItem.name,mName)){
                        playItem.playing = true;
                    }else{
                        playItem.playing = false;
                    }
                }
            }
        }
    }

    /**
     * Reads the renderer's media info on a worker, updates mName and the favorite marks, parses
     * the duration to seconds and sends it to ActionHandler. When the duration is empty,
     * NOT_IMPLEMENTED or zero seconds, the query repeats every 5 s while the screen is resumed and
     * the host visible.
     */
    private synchronized void  getMediaDuration(){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSelectDevice()) {
                    XlogInstance2.i("mController.getMediaDuration");
                    MediaInfo mediaInfo = mController.getMediaInfo(DeviceContainer.getInstance().getSelectedDevice());
                    if(mediaInfo!=null){
                        String duration = mediaInfo.duration;
                        syncVideoList(mediaInfo);

                        // Example: "01:02:03" gives 3723 seconds; NOT_IMPLEMENTED or other text
                        // without colons parses to 0.
                        mMediaDuration = getIntLength(duration);
                        mMediaDurationStr = duration;
                        XlogInstance2.i("Get media duration and the value is " + mMediaDuration);

                        LogUtil.d("gggl","name = "+mediaInfo.name+ "  duration = "+mediaInfo.duration);

                        Message message = mActionHandler.obtainMessage(ACTION_GET_MEDIE_DURATION, duration);
                        mActionHandler.sendMessage(message);
                        if(!TextUtils.isEmpty(duration) && !NOT_IMPLEMENTED.equals(duration) && mMediaDuration>0){
                            XlogInstance2.i_video_name("get mediaduration title name is "+mName);
                            setTitle(mName);
                        }else{
                            // The retry loop ends as soon as the screen pauses or the host is
                            // hidden, so no query keeps running for a closed screen.
                            if(isAliving()&&mHost!=null&&mHost.isVisible()){
                                mActionHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        getMediaDuration();
                                    }
                                },5*1000);
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * ACTION_SET_MUTE is sent only when the renderer accepted the change.
     */
    private synchronized void setMute(final String mute) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = mController.setMute(DeviceContainer.getInstance()
                        .getSelectedDevice(), mute);
                if (result)
                    mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_SET_MUTE, mute));
            }
        });
    }

    /**
     * ACTION_SET_VOICE reports the value that was sent, and a value of 0 is shown as muted;
     * nothing is reported on failure.
     */
    private synchronized void setVoice(final int voice) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSelectDevice()) {
                    if (mController.setVoice(DeviceContainer.getInstance().getSelectedDevice(), voice)) {
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_SET_VOICE, voice, 0));
                    }
                }
            }
        });
    }

    /**
     * Waits 1 s before reading, then stores the reply in mCurrentVolume as it is, failure value
     * included, and reports it through ACTION_GET_VOICE.
     */
    private synchronized void getVoice(){
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (mController != null) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Runs on a pool thread while the volume buttons change the same field on the
                    // main thread; a reply that arrives late overwrites a step made in the
                    // meantime.
                    mCurrentVolume = mController.getVoice(DeviceContainer.getInstance()
                            .getSelectedDevice());
                    mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_GET_VOICE,
                            mCurrentVolume, 0, null));
                }
            }
        });
    }

    /**
     * Sends action plus a colon as a query and forwards "action#reply" to ACTION_GETWIFI_RESULT.
     * Example: GetVolume answered with 35 becomes "GetVolume#35" and sets mCurrentVolume to 35; a
     * null reply gives "GetVolume#null", which is ignored. Holding mPlayBlock keeps the query from
     * overlapping a play or stop.
     */
    private synchronized void getWifi(final String action) {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlayBlock) {
                    if (checkSelectDevice()) {
                        XlogInstance2.i("mController.getWifi");
                        //发命令
                        String result = mController.getWifi(DeviceContainer.getInstance().getSelectedDevice(), action+":");
                        XlogInstance2.i("mController.getWifi result is "+result);
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_GETWIFI_RESULT, 0, 0, action+"#"+result));
                    }
                }
            }
        });
    }

    /**
     * Stops both timers at once, then sends stop on a worker under mPlayBlock; ACTION_STOP closes
     * the screen on success and toasts on failure.
     */
    private synchronized void stop() {
        XlogInstance2.i("stop()");
        stopAutoPlaying();
        stopAutoIncreasing();
        XlogInstance2.i("stopAutoPlaying;stopAutoIncreasing");
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mPlayBlock) {

                    boolean result = false;
                    if (checkSelectDevice()) {
                        XlogInstance2.i("mController.stop");
                        result = mController.stop(DeviceContainer.getInstance().getSelectedDevice(), false);
                        XlogInstance2.i("mController.stop result is " + result);
                        mActionHandler.sendMessage(mActionHandler.obtainMessage(ACTION_STOP, result));
                    }
                }
            }
        });
    }

    /**
     * Only logs the renderer's transport state; nothing is sent to the handler.
     */
    private synchronized void getTransportState() {
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (checkSelectDevice()) {
                    XlogInstance2.i("mController.getTransportState");
                    String result = mController.getTransportState(DeviceContainer.getInstance()
                            .getSelectedDevice());
                    XlogInstance2.i("mController.getTransportState result is " + result);
                }
            }
        });
    }

    /**
     * Jumps 20 s from the time shown, clamped to [0, mMediaDuration]. Example: at 00:01:30 forward
     * gives 110 seconds, sent as "00:01:50". Polling is stopped here and restarted by ACTION_SEEK
     * when playing.
     */
    private synchronized void fastGoOrBack(boolean go){
        stopAutoIncreasing();

        int currentProgress = getIntLength(mCurrentTv.getText().toString());
        if(go){
            currentProgress += 20;
            if(currentProgress > mMediaDuration){
                currentProgress = mMediaDuration;
            }
        }else{
            currentProgress -= 20;
            if(currentProgress<0){
                currentProgress = 0;
            }
        }
        mSeekBar.setProgress(currentProgress);
        seek(secToTime(currentProgress));
    }

    private void setCurrentTime(String currentTime) {
        mCurrentTv.setText(currentTime);
    }
    private void setTotalTime(String totalTime) {
        mTotalTv.setText(totalTime);
    }
    /**
     * Posted to mHandler so worker threads can call it; empty titles are ignored so the previous
     * title stays.
     */
    private void setTitle(final String title) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(title)) {
                    mTitleTv.setText(title);
                }
            }
        });
    }


    /**
     * Clears the title and item identity and closes a dialog host only when it is visible and
     * added; a full-screen host stays, and the playback flags, position and duration are kept.
     */
    private void dismiss() {
        mTitleTv.setText("");
        mName="";
        mPicUrl = "";
        if(mHost instanceof DialogFragment){
            if(mHost.isVisible()&&mHost.isAdded()){
                ((DialogFragment)mHost).dismiss();
            }
        }
    }

    /**
     * Like dismiss, but also forgets every playback field and empties the favorites list, so the
     * next open starts from nothing.
     */
    private void dismissBig(){
        XlogInstance2.i("dismissBig()");
        mTitleTv.setText("");
        if(mHost instanceof DialogFragment){
            if(mHost.isVisible()&&mHost.isAdded()){
                ((DialogFragment)mHost).dismiss();
            }
        }
        mPlaying = false;
        mPaused = false;
        mName="";
        mPicUrl = "";
        mRawUrl = "";
        mUrl = "";
        mCurrentPosition = 0;
        mMediaDuration = 0;
        if(mVideoBeanList!=null){
            mVideoBeanList.clear();
        }
    }

    /**
     * Each call queues one more tick; when a tick runs, the handler removes all other pending
     * ticks, so the chains merge into one.
     */
    private void startAutoIncreasing(int interval){
        XlogInstance2.i("startAutoIncreasing()");
        mHandler.sendEmptyMessageDelayed(AUTO_INCREASING,interval);
    }

    private void stopAutoIncreasing(){
        XlogInstance2.i("stopAutoIncreasing()");
        mHandler.removeMessages(AUTO_INCREASING);
    }

    private void startAutoPlaying(long interval){
        mHandler.sendEmptyMessageDelayed(AUTO_PLAYING, interval);
    }
    private void stopAutoPlaying(){
        mHandler.removeMessages(AUTO_PLAYING);
    }


    /**
     * true shows the play button (idle or paused state), false shows the pause button (playing
     * state).
     */
    private void showPlay(boolean show) {
        if (show) {
            mBtnPause.setVisibility(View.GONE);
            mBtnPlay.setVisibility(View.VISIBLE);
        } else {
            mBtnPlay.setVisibility(View.GONE);
            mBtnPause.setVisibility(View.VISIBLE);
        }
    }

    private void initMuteImg(String result) {
    }

    private String getCurrentPlayPath() {
        return mUrl;
    }

    /**
     * Formats seconds as hh:mm:ss; zero or negative gives 00:00:00, and 100 hours or more is
     * clamped to 99:59:59. Example: 3725 gives minute 62, so hour 1, minute 2, second 3725 - 3600
     * - 120 = 5, formatted "01:02:05".
     */
    public static String secToTime(int time) {
        String timeStr = ZEROTIME;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return timeStr;
        else {
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = "00:" + unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99) {
                    timeStr = "99:59:59";
                    return timeStr;
                }
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":"
                        + unitFormat(second);
            }
        }
        return timeStr;
    }

    /**
     * Pads 0 to 9 to two digits, keeps 10 to 60 as they are, and turns anything else, including
     * negatives, into "00".
     */
    public static String unitFormat(int i) {
        String retStr = null;
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else if(i>=10 && i<=60) {
            retStr = "" + i;
        }else{
            retStr = "00";
        }
        return retStr;
    }

    /**
     * Parses hh:mm:ss or mm:ss into seconds, for example "05:30" gives 330. Empty text, other
     * shapes and non-numeric parts give 0, because sec is assigned only after the whole sum has
     * parsed.
     */
    private int getIntLength(String time) {
        int sec = 0;
        if(TextUtils.isEmpty(time)){
            return sec;
        }
        String times[] = time.split(":");
        try {
            if (times.length == 3) {
                sec += (Integer.parseInt(times[0]) * 60 * 60 + Integer
                        .parseInt(times[1]) * 60) + (Integer.parseInt(times[2]));
            } else if (times.length == 2) {
                sec += (Integer.parseInt(times[0]) * 60 + Integer.parseInt(times[1]));
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return sec;
    }

    /**
     * The dialog is built once with the first message and reused afterwards, and only shown when
     * it isn't already showing.
     */
    private void showAlert(int res){
        if(mHost!=null){
            Activity activity = mHost.getActivity();
            if(activity!=null){
                if(mNoticeAlertDialog==null){
                    mNoticeAlertDialog = new MemoSimpleTextDialog(activity,activity.getString(res));
                }
                if(!mNoticeAlertDialog.isShowing()){
                    mNoticeAlertDialog.show();
                }
            }
        }
    }

    /**
     * Read on worker threads as well as the main thread; the class lock pairs it with the writes
     * in onResume and onPause.
     */
    private boolean isAliving(){
        synchronized (DeviceRemoteImpl.class){
            return !mOperationPaused;
        }
    }

    /**
     * Clears the title, bar and both times without touching the playback flags or any pending
     * timers.
     */
    public void revertGuiState(){
        XlogInstance2.i("revertGuiState()");
        mTitleTv.setText("");
        mSeekBar.setMax(0);
        mSeekBar.setProgress(0);
        mTotalTv.setText(ZEROTIME);
        mCurrentTv.setText(ZEROTIME);
    }

    /**
     * Reads is_new from the host's arguments and defaults to false when the host, the Bundle or
     * the key is missing; startPlay's caller performSyncControl reads the same key with a default
     * of true.
     */
    private boolean isNew(){
        return mHost!=null&&mHost.getArguments()!=null ? mHost.getArguments().getBoolean("is_new",false) : false;
    }

    /**
     * Finds and binds the favorites edit controls; this instance handles all their clicks in
     * onClick.
     */
    private void handlePlayList(){
            mBtnRight = rootView.findViewById(R.id.image_right);
            mImageCheckBox = rootView.findViewById(R.id.btn_check);
            mBtnRemove = rootView.findViewById(R.id.btn_remove);
            mLayoutEditBar = rootView.findViewById(R.id.layout_edit_bar);
            mLayoutCheckBox = rootView.findViewById(R.id.layout_check);

            mBtnRight.setOnClickListener(this);
            mImageCheckBox.setOnClickListener(this);
            mBtnRemove.setOnClickListener(this);
            mLayoutEditBar.setOnClickListener(this);
            mLayoutCheckBox.setOnClickListener(this);
    }

    /**
     * Needs mFavoritesAdapter to exist, which happens only after the first showPlayList load has
     * run.
     */
    private void showEditMode(){

            if (mEditMode) {
                mBtnRight.setImageResource(R.drawable.ic_right_ok);
                mLayoutEditBar.setVisibility(View.VISIBLE);
            } else {
                mBtnRight.setImageResource(R.drawable.ic_right_more);
                mLayoutEditBar.setVisibility(View.GONE);
            }
            mFavoritesAdapter.setEditMode(mEditMode);
            mFavoritesAdapter.notifyDataSetChanged();
    }

    /**
     * Binds the favorites views once, then loads favorites in the background, creates the adapter
     * over mVideoBeanList on first use and, on the main thread, attaches or refreshes it and shows
     * the panel. Tapping an item asks PlayListService to cast it by raw url and marks it as the
     * only one playing.
     */
    private void showPlayList() {
        if(mRvFavorites==null&& mHost !=null){
            mRvFavorites = rootView.findViewById(R.id.rv_favorites);
            mLayoutFavorites = rootView.findViewById(R.id.layout_favorites);
            LinearLayoutManager layoutManager = new LinearLayoutManager(mHost.getActivity(), LinearLayoutManager.VERTICAL, false);
            mRvFavorites.setLayoutManager(layoutManager);
            // The panel's first child works as its close area.
            mLayoutFavorites.getChildAt(0).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLayoutFavorites.setVisibility(View.GONE);
                }
            });
        }
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                inflatePlayList(true);
                if(mFavoritesAdapter==null){
                    mFavoritesAdapter = new FavoritesAdapter(mVideoBeanList);
                    mFavoritesAdapter.setOnItemClickLitener(new FavoritesAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int pos) {
                            //记录状态
                            final VideoBean videoBean = mVideoBeanList.get(pos);
                            for (VideoBean playItem : mVideoBeanList) {
                                playItem.playing = false;
                            }
                            Intent intent = new Intent(mHost.getActivity(), PlayListService.class);
                            intent.setAction(PlayListService.sActionCastItem);
                            intent.putExtra("raw_url",videoBean.rowUrl);
                            mHost.getActivity().startService(intent);
                            ToastUtil.showToast(R.string.start_play_video,true);
                            videoBean.playing = true;
                            mFavoritesAdapter.notifyDataSetChanged();
                        }
                    });
                }
                mActionHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if(mRvFavorites.getAdapter()==null){
                            mRvFavorites.setAdapter(mFavoritesAdapter);
                        }else{
                            mFavoritesAdapter.notifyDataSetChanged();
                        }
                        mLayoutFavorites.setVisibility(View.VISIBLE);
                    }
                });
            }
        },false);
    }

    /**
     * Reads all favorites on the calling background thread and copies the playing mark from any
     * item already listed with the same rowUrl; the list refill is posted to the main thread. An
     * empty result leaves the current list untouched and, if asked, shows a toast.
     */
    private void inflatePlayList(boolean showToast) {
        List<VideoBean> favoriteList = FavoriteManager.getInstance().getAllFavorites();
        if(favoriteList!=null&&!favoriteList.isEmpty()){
            for (int index = 0; index<favoriteList.size();index++) {
                VideoBean videoBean = favoriteList.get(index);
                VideoBean playItem = getEventVideoBean(videoBean.rowUrl);
                if(playItem!=null){
                    videoBean.playing = playItem.playing;
                }
            }
            // The list backs the adapter, so it is refilled on the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mVideoBeanList.clear();
                    mVideoBeanList.addAll(favoriteList);
                }
            });
        }else if(showToast){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtil.showToast(R.string.label_favorites_nothing,false);
                }
            });
        }
    }

    List<VideoBean> mVideoBeanList = new ArrayList<>();
    /**
     * Returns the first favorite whose rowUrl equals rawUrl, or null when there is none or the
     * list is empty.
     */
    public VideoBean getEventVideoBean(String rawUrl){
        if(!mVideoBeanList.isEmpty()) {
            for (int index = 0; index < mVideoBeanList.size(); index++) {
                VideoBean videoBean = mVideoBeanList.get(index);
                if (TextUtils.equals(rawUrl, videoBean.rowUrl)) {
                    return videoBean;
                }
            }
        }
        return null;
    }

    /**
     * Resets the views and shows the pause button with polling and controls on, treating the newly
     * reported item as already playing.
     */
    private void initPlayState(){
        revertGuiState();
        // The new item's duration is read again, as play() has it read.
        mHasStartGetMediaDuration = false;
        mMediaDuration = 0;
        showPlay(false);
        startAutoIncreasing(AUTO_INCREASING_TIME_SHORT);
        enableBtn();
    }

    /**
     * When the current device's media info names a different item or duration than shown, the
     * name, title and duration are taken from it and sent to ActionHandler. mCurrentDevice must be
     * set, which onCreateView and performSyncControl do.
     */
    private void syncView(){
        if(mCurrentDevice.getCurrentMediaInfo()!=null&&(!TextUtils.equals(mCurrentDevice.getCurrentMediaInfo().name,mName)||!TextUtils.equals(mCurrentDevice.getCurrentMediaInfo().duration,mMediaDurationStr))){
            // While the device's play-loading period hasn't expired, its media info may still
            // describe the previous item, so nothing is adopted yet.
            if(!mCurrentDevice.playLoadingExpired()){return;}
            mName = mCurrentDevice.getCurrentMediaInfo().name;
            setTitle(mCurrentDevice.getCurrentMediaInfo().name);
            String duration = mCurrentDevice.getCurrentMediaInfo().duration;
            //转换成秒为了获取mCurrentPosition能有对应的总时长和当前时长
            mMediaDuration = getIntLength(duration);
            mMediaDurationStr = duration;
            XlogInstance2.i("Get media duration and the value is " + mMediaDuration);
            Message message = mActionHandler.obtainMessage(ACTION_GET_MEDIE_DURATION, duration);
            mActionHandler.sendMessage(message);
        }
    }

    /**
     * Called by EventBus on the main thread. PLAYING and PAUSED_PLAYBACK sync the title and
     * duration and flip the local state only when it disagrees with the event; STOPPED closes a
     * visible host and returns at once.
     */
    public void onEventMainThread(EventDeviceState event) {
        // Only state changes of the device that was current at the last sync are handled,
        // matched by friendly name.
        if(event.device!=null&&TextUtils.equals(event.device.getFriendlyName(),mCurrentDevice.getFriendlyName())){

            if(TextUtils.equals(event.device.getPlayState(),"PLAYING")){
                syncView();
                if(mPaused){
                    mBtnPlay.setVisibility(View.GONE);
                    mBtnPause.setVisibility(View.VISIBLE);
                    mPaused = false;
                    mPlaying = true;
                }
            }else if(TextUtils.equals(event.device.getPlayState(),"STOPPED")){
                if(mHost!=null&&mHost.isVisible()){
                    dismiss();
                }
                return;
            }else if(TextUtils.equals(event.device.getPlayState(),"PAUSED_PLAYBACK")){
                syncView();
                if(mPlaying){
                    mBtnPlay.setVisibility(View.VISIBLE);
                    mBtnPause.setVisibility(View.GONE);
                    mPaused = true;
                    mPlaying = false;
                }
            }

            XlogInstance2.i_video_name(String.format("onEventMainThread event name is %s,state is %s",event.device.getFriendlyName(),event.state));
            if (event.device==null ||TextUtils.equals(event.state,"PLAYING")) {
                if (event.device==null) {
                    if(!mVideoBeanList.isEmpty()){
                        for (int index = 0; index < mVideoBeanList.size(); index++) {
                            VideoBean playItem = mVideoBeanList.get(index);
                            playItem.playing = false;
                        }
                    }
                    mFavoritesAdapter.notifyDataSetChanged();
                }
            } else {
                if(mMediaDuration>0&&mCurrentPosition>0){
                    XlogInstance2.i_video_name("dismiss");
                }
            }
        }
    }

    /**
     * Called by EventBus on the main thread. Type 1 marks the favorite with this raw url as the
     * only one playing and switches the screen to it when it differs from mRawUrl. Type 2 clears
     * all marks and asks the renderer what it is playing, marking favorites by name through
     * syncVideoList. The adapter is refreshed in both cases.
     */
    public void onEventMainThread(EventVideoBean bean) {
        XlogInstance2.i_video_name("onEventMainThread EventVideoBean:"+bean.actionType+",raw url is "+bean.rawUrl);

        int actionType = bean.actionType;
        String url = bean.rawUrl;
        //1 播放成功，2 播放失败
        if(actionType == 1){
            VideoBean playItem = null;
            for (int index = 0; index < mVideoBeanList.size(); index++) {
                VideoBean videoItem = mVideoBeanList.get(index);
                if (TextUtils.equals(videoItem.rowUrl, url)) {
                    playItem = videoItem;
                    playItem.playing = true;
                }else{
                    videoItem.playing = false;
                }
            }
            // Example: a successful cast event for a favorite whose raw url differs from mRawUrl
            // resets the view, shows the favorite's name and adopts its name and raw url; an event
            // for the current raw url only updates the marks.
            if(playItem!=null&&!TextUtils.equals(mRawUrl,playItem.rowUrl)){
                XlogInstance2.i_video_name("play item is not null, raw url is "+mRawUrl);
                initPlayState();
                setTitle(playItem.name);
                XlogInstance2.i_video_name("setTitle name "+playItem.name);
                mRawUrl = playItem.rowUrl;
                mName = playItem.name;
            }
        }else if(actionType == 2){
            for (int index = 0; index < mVideoBeanList.size(); index++) {
                VideoBean videoItem = mVideoBeanList.get(index);
                videoItem.playing = false;
            }
            // The renderer query is blocking, so it runs on the pool and only the adapter refresh
            // is posted back to mHandler.
            mThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    if (checkSelectDevice()) {
                        XlogInstance2.i("mController.getMediaDuration");
                        //获取设备当前播放的媒体信息
                        MediaInfo mediaInfo = mController.getMediaInfo(DeviceContainer.getInstance().getSelectedDevice());
                        if(mediaInfo!=null) {
                            syncVideoList(mediaInfo);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mFavoritesAdapter != null) {
                                        mFavoritesAdapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    }
                }
            });
        }
        if(mFavoritesAdapter!=null){
            mFavoritesAdapter.notifyDataSetChanged();
        }
    }

}
