/*
 * Home screen fragment that shows a horizontal row of site tiles and a search bar. refreshData
 * builds mSiteList on a worker thread from a fixed set of built-in sites plus the sites stored by
 * ManualSiteManager, then posts ACTION_DEFAULT_SITES_COMPLETE to MainHandler, which refreshes
 * SiteAdapter on the main thread. Tapping a tile launches the site's app by package name, or falls
 * back to casting, LocalActivity or loading the URL in MainActivity. Search text triggers
 * background lookups at most once per second, and a confirmed query is opened directly or wrapped
 * into a search URL. EventBus registration, made in onCreate and removed in onDestroy, lets an
 * EventSiteBean reload the list.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mancj.materialsearchbar.MaterialSearchBar;
import com.seltetra.cable.DeviceContainer;
import com.seltetra.cable.MemoDeviceServiceHelper;
import com.seltetra.databases.DefaultSitesManager;
import com.seltetra.databases.ManualSiteManager;
import com.seltetra.databases.SiteBean;
import com.seltetra.dialog.MemoSimpleTextDialog;
import com.seltetra.entity.SearchSiteEntity;
import com.seltetra.entity.Site;
import com.seltetra.http.MyTask;
import com.seltetra.interfaces.AbsMainHandler;
import com.seltetra.interfaces.contract.ISitesContract;
import com.seltetra.mytube.activity.event.EventSiteBean;
import com.seltetra.presenters.SitesPresenter;
import com.seltetra.sdk.MemoTVCastController;
import com.seltetra.util.HostUtil;
import com.seltetra.util.LogUtil;
import com.seltetra.util.SharePreferenceDataManager;
import com.seltetra.util.ToastUtil;
import com.seltetra.util.Utils;
import com.seltetra.view.SpaceItemDecoration;
import com.tubicast.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import layout.StepByStepActivity;

import org.chromium.chrome.browser.ChromeApplication;
import org.cybergarage.upnp.Device;

import com.bumptech.glide.Glide;
import com.mancj.materialsearchbar.adapter.SuggestionsAdapter;

import de.greenrobot.event.EventBus;

public class HomeFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, MaterialSearchBar.OnSearchActionListener,
        ISitesContract.ISitesView {

    MemoTVCastController mController;

    private RecyclerView mContentRv;

    private LinearLayoutManager mLayoutManager;

    private SiteAdapter mSiteAdapter;

    /**
     * Backing list for SiteAdapter; addSite only appends names not already present, and the
     * long-press delete removes entries from it.
     */
    private List<Site> mSiteList = new ArrayList<>();

    private ISitesContract.ISitesPresenter mSitesPresenter;

    /**
     * Adult-lock setting, read again from the SETTING_PRE preferences each time the view is
     * created.
     */
    private boolean mAdult;

    /**
     * Carries completion signals from worker threads back to the main thread, where the adapter
     * may be touched.
     */
    private MainHandler mMainHandler;

    /**
     * Message code sent when the presenter reports that its sites are loaded; it is handled by
     * getSitesCompleteM.
     */
    private static final int ACTION_SITES_COMPLETE = 0x00100001;

    /**
     * Message code sent after refreshData's thread has finished filling mSiteList; the handler
     * then calls notifyDataSetChanged.
     */
    private static final int ACTION_DEFAULT_SITES_COMPLETE = 0x00100002;

    private DefaultSitesManager mSitesManager;

    private View mBtnTestCast;

    private boolean mDefaultSitesNull = false;

    MaterialSearchBar searchBar;

    /**
     * Only hides the soft keyboard; both the Enter key and the load button route here.
     */
    private void reload() {
        Utils.hideKeyboard(getActivity());

    }

    /**
     * Returns true, consuming the event, for any action other than key-down. Key-down events
     * return false so the view still handles them, and Enter additionally hides the keyboard.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        final boolean notHandled = false;
        final boolean handled = true;

        if (event.getAction() != KeyEvent.ACTION_DOWN)
            return handled;

        switch (keyCode) {
            case KeyEvent.KEYCODE_ENTER:
                reload();

        }

        return notHandled;
    }

    @Override
    public void onClick(View v) {
        // Only the load_url_btn id is handled; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.load_url_btn:
                reload();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before onCreateView runs refreshData, because that method's
        // worker thread posts to it; onCreate always runs before onCreateView.
        mMainHandler = new MainHandler(this);

        mSitesManager = DefaultSitesManager.getInstance();

        // Registration lets onEventMainThread receive EventSiteBean on the main thread; onDestroy
        // removes it so the bus no longer calls this fragment afterwards.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // The presenter is created only in onCreateView, so it stays null if the view was never
        // created.
        if (mSitesPresenter != null) {
            mSitesPresenter.onDestroy();
        }
    }

    /**
     * Builds a chooser whose item i is the friendly name of deviceList[i], so the tapped index
     * maps straight to a device. That index goes to MemoDeviceServiceHelper.selectDevice before
     * playback of url starts.
     */
    private void selectDevice(final String url) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setIcon(R.mipmap.ic_launcher);
        builder.setTitle(R.string.select_device_title);
        final List<Device> deviceList = DeviceContainer.getInstance().getDevices();
        String[] devices = new String[deviceList.size()];
        for (int i = 0; i < deviceList.size(); i++) {
            Device device = deviceList.get(i);
            devices[i] = device.getFriendlyName();
        }
        builder.setItems(devices, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The bounds check uses the list captured when the dialog was built, so an index
                // outside that list is ignored.
                if (which < deviceList.size()) {
                    MemoDeviceServiceHelper.getInstance().selectDevice(which);
                    startTestPlay(url);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
    }

    /**
     * Returns early when the fragment is detached, because the strings and dialog need an
     * Activity. Button 0 ("connect") opens StepByStepActivity, and the other button just closes
     * the dialog.
     */
    public void showNoDeviceDialog() {
        Activity activity = getActivity();
        if (null == activity)
            return;
        String content = activity.getString(R.string.label_no_device_tip);
        String btn1 = activity.getString(R.string.connect);
        String btn2 = activity.getString(R.string.later);
        final MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(getActivity(), content);
        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (0 == which) {
                    Intent intent = new Intent(getActivity(), StepByStepActivity.class);
                    startActivity(intent);
                }
            }
        });
        dialog.setButtonText(btn1, btn2);
        dialog.show();
    }

    private void startTestPlay(String url) {
        showControler(url);
    }

    /**
     * Reuses the single TubiRemoteDialogFragment. If it is not yet added, the url and metadata go
     * in as arguments for its first start; if it is already added, playNewUrl switches it to the
     * new url without recreating it.
     */
    private void showControler(String url) {
        FragmentManager fragmentManager = getFragmentManager();

        final TubiRemoteDialogFragment fragment = TubiRemoteDialogFragment.getInstance();

        boolean isShownFrag = fragment.isAdded();
        if (isShownFrag) {
        }

        String name = "simple";
        if (TextUtils.isEmpty(name)) {
            name = getString(R.string.video_playing);
        }
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("rawUrl", "");
        bundle.putString("name", name);
        bundle.putString("picUrl", "");
        bundle.putBoolean("is_new", true);
        if (!isShownFrag) {
            fragment.setArguments(bundle);
        } else {
            fragment.playNewUrl(url, name);
        }

        // Showing only when not visible keeps the same fragment from being added to the manager
        // twice.
        if (!fragment.isVisible()) {
            fragment.show(fragmentManager, "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        mAdult = SharePreferenceDataManager.getBoolean(ChromeApplication.getInstance(),
                "SETTING_PRE",
                SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.key,
                SharePreferenceDataManager.SettingsXml.KEY_SETTING_ADULT_LOCK.defaultValue.booleanValue());

        mSitesPresenter = new SitesPresenter();

        mContentRv = view.findViewById(R.id.content_rv);
        mLayoutManager = new LinearLayoutManager(getContext());
        // Tiles scroll horizontally, and the decoration adds spacing of 32 between them.
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mContentRv.setLayoutManager(mLayoutManager);
        mContentRv.setHasFixedSize(true);
        mContentRv.addItemDecoration(new SpaceItemDecoration(32));

        // 设置适配器
        mSiteAdapter = new SiteAdapter();
        mContentRv.setAdapter(mSiteAdapter);

        initToolbar(view);

        configSearchBar(view);

        // Filling happens asynchronously, so the adapter first binds an empty or stale list and is
        // notified once the worker thread finishes.
        refreshData();
        return view;
    }

    /**
     * A site added from the browser: the list is read again from storage, which adds it.
     */
    public void onEventMainThread(EventSiteBean event) {
        refreshData();
    }

    /**
     * Deduplicates by name with a null-tolerant compare, and the first entry wins. Built-in sites
     * are added before stored ones, so a stored site whose name matches a built-in is dropped;
     * repeated refreshes add nothing already listed.
     */
    private void addSite(Site site) {
        for (Site s : mSiteList) {
            if (TextUtils.equals(s.name, site.name)) {
                return;
            }
        }
        mSiteList.add(site);
    }

    /**
     * The list is filled on a plain background thread and the UI update is deferred to
     * MainHandler. The adapter is notified only after appendManualSiteList returns.
     */
    private void refreshData() {
        new Thread() {
            @Override
            public void run() {
                appendManualSiteList();
                mMainHandler.sendEmptyMessage(ACTION_DEFAULT_SITES_COMPLETE);
            }
        }.start();

    }

    /**
     * Runs on refreshData's worker thread and needs the fragment attached, since each built-in
     * entry decodes its bundled drawable through getActivity().getResources(). Every block has the
     * same shape: a Site with a name, web URL, shared icon URL, false flag and app package, whose
     * bundled bitmap takes priority over the icon URL when binding.
     */
    public void appendManualSiteList() {

        LogUtil.d("lzz-", "add site");
        {
            Site site = new Site("爱奇艺", "https://www.iqiyi.com",
                    "http://site-icons.example/assets/img/favicon.png", false, "com.qiyi.video");
            //加载本地图片作为网站图标
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.iqiyi);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            // 酷狗音乐
            Site site = new Site("酷狗", "https://www.kugou.com", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.kugou.android");
            //加载本地图片作为网站图标
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.kugou);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("酷我", "https://www.kuwo.com", "http://site-icons.example/assets/img/favicon.png", false,
                    "cn.kuwo.kwmusichd");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.kuwo);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("芒果TV", "https://www.mgtv.com", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.hunantv.imgo.activity");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mangguo);
            site.setIconBitmap(bitmap);
            addSite(site);
        }
        {
            Site site = new Site("PPTV", "https://www.pptv.com", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.pplive.androidphone");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.pptv);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("QQ音乐", "https://y.qq.com/", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.tencent.qqmusic");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.qqmusic);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("搜狐视频", "https://tv.sohu.com/", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.sohu.sohuvideo");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.sohu);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("腾讯视频", "https://v.qq.com/", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.tencent.qqlive");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.tencent);
            site.setIconBitmap(bitmap);
            addSite(site);
        }
        {
            Site site = new Site("新浪微博", "https://www.weibo.com", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.sina.weibo");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.weibo);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("迅雷", "http://www.kankan.com/", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.xunlei.downloadprovider");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.xunlei);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        {
            Site site = new Site("优酷", "https://www.youku.com", "http://site-icons.example/assets/img/favicon.png", false,
                    "com.youku.phone");
            Bitmap bitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.youku);
            site.setIconBitmap(bitmap);
            addSite(site);
        }

        // Stored sites use rowUrl as their URL and an empty icon URL. They get a decoded bitmap
        // only when picBuffer is present, so one without it falls back to Glide with the default
        // placeholder.
        List<SiteBean> sites = ManualSiteManager.getInstance().getAllManualSites();

        for (SiteBean item : sites) {
            Site site = new Site(item.name, item.rowUrl, "", false, item.packageName);
            site.domainColor = item.iconColor;
            if (item.picBuffer != null) {
                Bitmap b = BitmapFactory.decodeByteArray(item.picBuffer, 0, item.picBuffer.length);
                site.setIconBitmap(b);
            }
            // This flag is what enables the long-press delete dialog in onBindViewHolder.
            site.fromManual = true;

            addSite(site);
        }

    }

    /**
     * The toolbar is optional in the layout. When present, its own title view shows the text, the
     * built-in title is blanked, and the toolbar becomes the action bar, which requires the host
     * to be an AppCompatActivity.
     */
    private void initToolbar(View root) {
        Toolbar toolbar = root.findViewById(R.id.tb_toolbar);
        if (toolbar != null) {
            TextView titleText = toolbar.findViewById(R.id.tv_title_toolbar);
            titleText.setText("充值中心");
            toolbar.setTitle("");

            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    /**
     * Dispatches each message by its what code to the fragment given at construction, on the main
     * thread.
     */
    public static class MainHandler extends AbsMainHandler<HomeFragment> {

        public MainHandler(HomeFragment fragment) {
            super(fragment);
        }

        @Override
        public void onHandleMessage(Message msg, HomeFragment fragment) {
            switch (msg.what) {
                case ACTION_SITES_COMPLETE:
                    fragment.getSitesCompleteM();
                    break;

                // After notifying the adapter, control runs on into the default branch, which only
                // breaks.
                case ACTION_DEFAULT_SITES_COMPLETE:
                    LogUtil.d("lzz-", "notifyDataSetChanged");
                    fragment.mSiteAdapter.notifyDataSetChanged();

                default:
                    break;
            }

        }

    }

    private void getSitesCompleteM() {
        if (mDefaultSitesNull) {
        }
    }

    /**
     * Presenter callback that may arrive off the main thread, so it only posts
     * ACTION_SITES_COMPLETE.
     */
    @Override
    public void getSitesComplete() {
        mMainHandler.sendEmptyMessage(ACTION_SITES_COMPLETE);
    }

    @Override
    public void getSitesFaild() {

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!mDefaultSitesNull) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    class SiteAdapter extends RecyclerView.Adapter {

        @Override
        public long getItemId(int position) {
            // Ids are positions, so an item's id shifts when an earlier entry is deleted.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item's root layout parameters from XML are not
            // applied.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_site, null);
            return new SiteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final SiteViewHolder siteViewHolder = (SiteViewHolder) holder;

            // Holders are never recycled, so each bind gets a fresh view and listeners never carry
            // over between sites.
            siteViewHolder.setIsRecyclable(false);
            final Site site = mSiteList.get(position);

            // Icon choice has three branches. The "local" entry loads iconUrl with a folder
            // placeholder. Any site with a decoded bitmap shows it directly. Everything else loads
            // iconUrl with the website placeholder; for example, a stored site with no picBuffer
            // has a null bitmap and an empty URL, so only the placeholder shows.
            if (TextUtils.equals(site.url, "local")) {
                Glide.with(ChromeApplication.getInstance()).load(site.iconUrl).centerCrop().placeholder(R.drawable.local_folder).dontAnimate()
                        .into(siteViewHolder.mIconIv);
                LogUtil.d("lzz-", "TextUtils.equals(site.url, \"local\")");
            } else if (site.iconBitmap != null) {
                siteViewHolder.mIconIv.setImageBitmap(site.iconBitmap);
                if (site.domainColor != 0) {
                }
            } else {
                LogUtil.d("lzz-", "else");
                Glide.with(ChromeApplication.getInstance()).load(site.iconUrl).centerCrop().placeholder(R.drawable.website_default).dontAnimate()
                        .into(siteViewHolder.mIconIv);
            }

            siteViewHolder.mNameTv.setText(site.name);

            siteViewHolder.mDomainRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Launch the site's app if it is installed; otherwise fall back
                    if (!TextUtils.isEmpty(site.packageName)) {
                        try {
                            PackageManager packageManager = ChromeApplication.getInstance().getPackageManager();

                            Intent intent = packageManager.getLaunchIntentForPackage(site.packageName);
                            startActivity(intent);
                        } catch (Exception e) {
                            // Names ending in "hls" are cast rather than browsed. One device is
                            // selected and played at once, zero devices shows the connect prompt,
                            // and two or more open the chooser.
                            if (site.name.endsWith("hls")) {
                                final List<Device> devices = DeviceContainer.getInstance()
                                        .getDevices();
                                if (devices.size() == 1) {
                                    DeviceContainer.getInstance().setSelectedDevice(devices.get(0));

                                    startTestPlay(site.url);

                                } else if (devices.size() == 0) {
                                    showNoDeviceDialog();
                                } else {
                                    selectDevice(site.url);
                                }
                            } else {
                                // The "local" URL opens LocalActivity; any other URL is loaded in
                                // the host MainActivity, which the cast requires.
                                if (TextUtils.equals(site.url, "local")) {
                                    Intent it = new Intent(getActivity(), LocalActivity.class);
                                    getActivity().startActivity(it);
                                } else {
                                    ((MainActivity) getActivity()).loadUrlByHomePage(site.url, true);
                                }
                            }
                        }
                    } else {
                        if (site.name.endsWith("hls")) {
                            final List<Device> devices = DeviceContainer.getInstance()
                                    .getDevices();
                            if (devices.size() == 1) {
                                DeviceContainer.getInstance().setSelectedDevice(devices.get(0));

                                startTestPlay(site.url);

                            } else if (devices.size() == 0) {
                                showNoDeviceDialog();
                            } else {
                                selectDevice(site.url);
                            }
                        } else {
                            if (TextUtils.equals(site.url, "local")) {
                                Intent it = new Intent(getActivity(), LocalActivity.class);
                                getActivity().startActivity(it);
                            } else {
                                ((MainActivity) getActivity()).loadUrlByHomePage(site.url, true);
                            }
                        }
                    }
                }
            });

            // Only stored sites can be deleted; built-in tiles have their long-press listener
            // cleared explicitly.
            if (site.fromManual) {
                siteViewHolder.mDomainRl.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        final MemoSimpleTextDialog dialog = new MemoSimpleTextDialog(getActivity(),
                                getString(R.string.label_sure_to_delete));
                        dialog.setButtonText(getString(R.string.yes), getString(R.string.cancel));
                        dialog.setOnClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // Button 0 ("yes") confirms. The site is deleted from storage by
                                // URL, removed from mSiteList by identity, the adapter is
                                // refreshed and a toast confirms.
                                if (which != 1) {
                                    ManualSiteManager.getInstance().delete(site.url);
                                    mSiteList.remove(site);
                                    mSiteAdapter.notifyDataSetChanged();
                                    ToastUtil.showToast(R.string.delete_success, true);
                                }
                            }
                        });
                        dialog.show();
                        return true;
                    }
                });
            } else {
                siteViewHolder.mDomainRl.setOnLongClickListener(null);
            }
        }

        @Override
        public int getItemCount() {
            return mSiteList.size();
        }
    }

    class SiteViewHolder extends RecyclerView.ViewHolder {

        /**
         * Clickable container of a tile; it receives both the tap and the long-press listeners.
         */
        public RelativeLayout mDomainRl;

        public ImageView mIconIv;

        public TextView mNameTv;

        public SiteViewHolder(View itemView) {
            super(itemView);

            mNameTv = itemView.findViewById(R.id.name_tv);
            mIconIv = itemView.findViewById(R.id.icon_iv);
            mDomainRl = itemView.findViewById(R.id.domain_rl);
        }
    }

    /**
     * Time in milliseconds of the last lookup started. Its value of 0 lets the first non-empty
     * text trigger a lookup at once.
     */
    private long lastEditTime = 0;
    /**
     * Null until the first lookup posts its results; it is replaced on the UI thread together with
     * the suggestion strings.
     */
    List<SearchSiteEntity> mSearchResults = null;

    /**
     * Wires the search bar: suggestion taps open a result, deletes are forwarded to the bar
     * itself, typing drives throttled lookups, and this fragment receives search actions.
     */
    private void configSearchBar(View view) {
        searchBar = view.findViewById(R.id.searchBar);
        searchBar.setOnSearchActionListener(this);
        searchBar.setNavButtonEnabled(false);
        searchBar.setCardViewElevation(10);
        searchBar.setSuggstionsClickListener(new SuggestionsAdapter.OnItemViewClickListener() {
            @Override
            public void OnItemClickListener(int position, View v) {
                // Position indexes mSearchResults directly, since the suggestions were built from
                // it in the same order. Only URLs that HostUtil accepts as a website are loaded;
                // others show a toast.
                if (!mSearchResults.isEmpty()) {
                    SearchSiteEntity item = mSearchResults.get(position);
                    if(HostUtil.isWebSite(item.url)) {
                        ((MainActivity) getActivity()).loadUrlByHomePage(item.url, true);
                    } else {
                        Toast.makeText(getActivity(), R.string.valide_url, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void OnItemDeleteListener(int position, View v) {
                searchBar.OnItemDeleteListener(position, v);
            }
        });

        searchBar.addTextChangeListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, final int count) {
                // Reads the bar's full current text rather than the changed span, trimmed, so
                // whitespace-only input counts as empty and hides the suggestions.
                final String query = searchBar.getText().toString().trim();
                if (TextUtils.isEmpty(query)) {
                    searchBar.clearSuggestions();
                    searchBar.hideSuggestionsList();
                } else {
                    final long currentEditTime = System.currentTimeMillis();
                    // Throttle suggestion lookups to one per second
                    if (Math.abs(currentEditTime - lastEditTime) >= 1000) {
                        lastEditTime = currentEditTime;
                        MyTask.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                // Handed to the suggestion click handler on the UI thread with the
                                // suggestions built from it in the same order, so a clicked
                                // position indexes the matching entry.
                                final List<SearchSiteEntity> results =
                                        mSitesPresenter.getSearchSitesResult(query);

                                final List<String> suggestions = new ArrayList<String>();
                                if (!results.isEmpty()) {
                                    for (SearchSiteEntity item : results) {
                                        suggestions.add(item.url);
                                    }

                                }
                                // Results are published through the bar's UI-thread queue, so
                                // mSearchResults and the suggestions change together, before any
                                // tap can read them.
                                searchBar.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mSearchResults = results;
                                        searchBar.setLastSuggestions(suggestions);
                                        if (suggestions.isEmpty()) {
                                            searchBar.hideSuggestionsList();
                                        } else {
                                            searchBar.showSuggestionsList();
                                        }
                                    }
                                });
                            }
                        }, true);

                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void onSearchStateChanged(boolean enabled) {

    }

    @Override
    public void onSearchConfirmed(CharSequence text) {
        // Input trimmed to nothing is ignored.
        String url = text.toString().trim();
        if (!TextUtils.isEmpty(url.trim())) {
            // Text HostUtil accepts as a website is loaded as typed. Anything else is form-encoded
            // into the search URL template; for example, "cat videos" becomes query=cat+videos.
            if(HostUtil.isWebSite(url)) {
                ((MainActivity) getActivity()).loadUrlByHomePage(url, true);
            } else {
                String encodedUrl = URLEncoder.encode(url);
                url = String.format("http://m.v.sogou.com/v?query=%s&typemask=6", encodedUrl);
                ((MainActivity) getActivity()).loadUrlByHomePage(url, true);
            }
        }

    }

    @Override
    public void onButtonClicked(int buttonCode) {
        // Only the speech button reacts, and it just shows a toast; other button codes are
        // ignored.
        switch (buttonCode) {
            case MaterialSearchBar.BUTTON_SPEECH:
                ToastUtil.showToast("onButtonClicked BUTTON_SPEECH", true);
                break;
            default:
                break;
        }
    }

}
