/*
 * Builds a fixed list of shortcut tiles and shows them in a four-column grid with small spacing.
 * The list starts empty on each view creation, the four local entries are added first and the app
 * tiles after them, and addSite drops any entry whose name is already present. SiteAdapter binds
 * each Site to a tile and gives it a click handler. Depending on the site's package name and url,
 * the handler opens LocalResActivity with a fragment class name, launches the installed app, opens
 * LocalActivity, calls launchAppDetail for a store page, or asks the host MainActivity to load the
 * url.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.entity.Site;
import com.seltetra.util.LogUtil;
import com.seltetra.util.ManifestUtil;
import com.seltetra.util.Utils;
import com.seltetra.view.GridSpaceItemDecoration;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

/**
 * A four-column grid of shortcuts. The four local-content entries come first, followed by app
 * tiles. A tapped tile opens a local screen, launches an installed app, or falls back to a market
 * page or a URL.
 */
public class LocalCategoryFragment extends Fragment {
    private Context mContext = null;
    private RecyclerView mContentRv;
    private GridLayoutManager mLayoutManager;
    private Handler mMainHandler;
    /**
     * Backs the adapter. It is filled only by appendManualSiteList through addSite, and positions
     * in the grid match indexes in this list.
     */
    private List<Site> mSiteList = new ArrayList<Site>();

    private SiteAdapter mSiteAdapter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
        mMainHandler = new Handler();
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_local_category, container, false);
        // Clearing first keeps a recreated view from stacking a second copy of the tiles.
        // addSite's name check would also block duplicates, but it cannot remove stale entries.
        mSiteList.clear();
        appendManualSiteList();
        initView(view);

        return view;
    }

    private void initView(View view) {
        TextView title = view.findViewById(R.id.tv_title_toolbar);
        title.setText(R.string.more);

        mContentRv = view.findViewById(R.id.content_rv);
        // The gap between tiles is 3dp converted to pixels for this device's density.
        GridSpaceItemDecoration itemDecoration = new GridSpaceItemDecoration(Utils.dip2px(mContext, 3.0F));
        mContentRv.addItemDecoration(itemDecoration);
        // Four columns, so the fourteen manual entries fill three rows of four and a fourth row of
        // two.
        mLayoutManager = new GridLayoutManager(getActivity(), 4);
        mContentRv.setLayoutManager(mLayoutManager);
        mContentRv.setHasFixedSize(true);

        mSiteAdapter = new SiteAdapter();
        mContentRv.setAdapter(mSiteAdapter);
    }

    class SiteAdapter extends RecyclerView.Adapter {

        public SiteAdapter() {

        }

        @Override
        public long getItemId(int position) {
            // The item id is the position, so an id only stays valid while the list order does not
            // change.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_category, null);
            return new SiteViewHolder(convertView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final SiteViewHolder viewHolder = (SiteViewHolder) holder;
            // Each bound holder is kept out of recycling, so a holder is never reused for another
            // site with this click listener still attached.
            viewHolder.setIsRecyclable(false);


            final Site site = mSiteList.get(position);
            viewHolder.mNameTv.setText(site.name);
            viewHolder.mIconIv.setImageBitmap(site.iconBitmap);

            viewHolder.mRootRl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dispatch order matters. The local markers are checked first, then any
                    // non-empty package name, and finally the URL-based fallback.
                    if (TextUtils.equals(site.packageName, "local_content_video")) {
                        // The three local markers all start LocalResActivity with a Bundle stored
                        // under "local_category". The bundle's "class_name" holds the fragment
                        // class to show, here LocalVideoFragment, and below LocalMusicFragment or
                        // LocalPhotoFragment.
                        String fragmentName = LocalVideoFragment.class.getName();
                        Intent intent = new Intent(mContext, LocalResActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_name", fragmentName);
                        intent.putExtra("local_category", bundle);
                        mContext.startActivity(intent);
                    } else if (TextUtils.equals(site.packageName, "local_content_audio")) {
                        String fragmentName = LocalMusicFragment.class.getName();
                        Intent intent = new Intent(mContext, LocalResActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_name", fragmentName);
                        intent.putExtra("local_category", bundle);
                        mContext.startActivity(intent);
                    } else if (TextUtils.equals(site.packageName, "local_content_image")) {
                        String fragmentName = LocalPhotoFragment.class.getName();
                        Intent intent = new Intent(mContext, LocalResActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("class_name", fragmentName);
                        intent.putExtra("local_category", bundle);
                        mContext.startActivity(intent);
                    } else if (!TextUtils.isEmpty(site.packageName)) {
                        // Any exception from getting or starting the launch intent lands in the
                        // catch, which then uses the same url-based fallback as the branch with no
                        // package name.
                        try {
                            Intent intent1 = ChromeApplication.getInstance().getPackageManager().getLaunchIntentForPackage(site.packageName);
                            startActivity(intent1);
                        } catch (Exception exception) {
                            if (TextUtils.equals(site.url, "local")) {
                                // A url of "local" opens LocalActivity instead of a store page or
                                // web address.
                                Intent intent = new Intent(getActivity(), LocalActivity.class);
                                getActivity().startActivity(intent);
                            } else if (ManifestUtil.isHuaweiChannel(mContext)) {
                                launchAppDetail(site.packageName, "com.huawei.appmarket");
                            } else {
                                ((MainActivity) getActivity()).loadUrlByHomePage(site.url, false);
                            }
                        }
                    } else {
                        // The album tile reaches this branch because it has an empty package name;
                        // its "local" url then opens LocalActivity.
                        if (TextUtils.equals(site.url, "local")) {
                            Intent intent = new Intent(getActivity(), LocalActivity.class);
                            getActivity().startActivity(intent);
                        } else if (ManifestUtil.isHuaweiChannel(mContext)) {
                            launchAppDetail(site.packageName, "com.huawei.appmarket");
                        } else {
                            ((MainActivity) getActivity()).loadUrlByHomePage(site.url, false);
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mSiteList.size();
        }
    }

    /**
     * Does nothing when pkg is empty. Otherwise it builds a market details URI for pkg and, when
     * marketPkg is non-empty, limits the VIEW intent to that store app. Any failure to start it,
     * such as no app handling the intent, is printed and swallowed, so the tap has no visible
     * effect.
     */
    public void launchAppDetail(String pkg, String marketPkg) {
        try {
            if (!TextUtils.isEmpty(pkg)) {
                Uri uri = Uri.parse("market://details?id=" + pkg);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }
                // Starts the store in a task of its own rather than in this activity's back stack.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class SiteViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup mRootRl;
        public TextView mNameTv;
        public ImageView mIconIv;

        public SiteViewHolder(View itemRoot) {
            super(itemRoot);
            // These ids must exist in item_local_category, or the fields stay null and binding
            // throws.
            mRootRl = itemRoot.findViewById(R.id.root_ll);
            mNameTv = itemRoot.findViewById(R.id.name_tv);
            mIconIv = itemRoot.findViewById(R.id.icon_iv);
        }
    }

    /**
     * Needs the fragment attached, because it reads strings and drawables through getString and
     * getActivity. Each tile's icon comes from a bundled drawable decoded into a bitmap, and the
     * remote icon address passed to Site is not used for display here.
     */
    public void appendManualSiteList() {
        LogUtil.d("site-", "add site");
        Site site = null;

        // The three local tiles carry marker package names that the click handler checks before
        // any real package name.
        site = new Site(getString(R.string.home_item_local_content_video), "", "", false, "local_content_video");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_various_video));
        addSite(site);

        site = new Site(getString(R.string.home_item_local_content_audio), "", "", false, "local_content_audio");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_various_audio));
        addSite(site);

        site = new Site(getString(R.string.home_item_local_content_image), "", "", false, "local_content_image");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_various_image));
        addSite(site);

        site = new Site(getString(R.string.home_item_local_content_album), "local", "", false, "");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.home_various_album));
        addSite(site);

        // App tiles carry a real package name for launching and a url for the fallback when
        // launching fails.
        site = new Site("爱奇艺", "http://app.iqiyi.com/mobile/player/index.html", "http://appsite.example/assets/img/favicon.png", false, "com.qiyi.video");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.iqiyi));
        addSite(site);

        site = new Site("酷狗", "http://download.kugou.com/android.html", "http://appsite.example/assets/img/favicon.png", false, "com.kugou.android");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.kugou));
        addSite(site);

        site = new Site("芒果TV", "https://www.mgtv.com/app/", "http://appsite.example/assets/img/favicon.png", false, "com.hunantv.imgo.activity");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.mangguo));
        addSite(site);

        site = new Site("PPTV", "http://app.pptv.com/pg_appcenter_beta", "http://appsite.example/assets/img/favicon.png", false, "com.pplive.androidphone");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.pptv));
        addSite(site);

        site = new Site("搜狐视频", "http://tv.sohu.com/upload/app/download-sohu-video.html", "http://appsite.example/assets/img/favicon.png", false, "com.sohu.sohuvideo");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.sohu));
        addSite(site);

        site = new Site("腾讯视频", "http://v.qq.com/download.html#phone", "http://appsite.example/assets/img/favicon.png", false, "com.tencent.qqlive");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.tencent));
        addSite(site);

        site = new Site("迅雷", "http://www.kankan.com/app/android.html", "http://appsite.example/assets/img/favicon.png", false, "com.xunlei.downloadprovider");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.xunlei));
        addSite(site);

        site = new Site("优酷", "https://mobile.youku.com/index/wireless?spm=a2hpd.20022520.m_221104.5~5~5~A", "http://appsite.example/assets/img/favicon.png", false, "com.youku.phone");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.youku));
        addSite(site);

        site = new Site("南瓜电影", "http://www.guoing.com/wap/o/download.html", "http://appsite.example/assets/img/favicon.png", false, "cn.vcinema.cinema");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.nangua));
        addSite(site);

        site = new Site("云图高清手机电视", "http://www.yuntutv.net/m/android.html", "http://appsite.example/assets/img/favicon.png", false, "org.fungo.fungolive");
        site.setIconBitmap(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.yuntu));
        addSite(site);
    }

    /**
     * Compares names one by one against the whole list and ignores the new site on the first
     * match. For example, a second site named like an existing tile is never added, even if its
     * package differs.
     */
    private void addSite(Site site) {
        for (Site temp : mSiteList
                ) {
            if (TextUtils.equals(temp.name, site.name)) {
                return;
            }
        }
        mSiteList.add(site);
    }
}
