/*
 * Pages through local images in a ViewPager, giving each page a full-size zoomable PhotoView that
 * loads its file through Glide after a short delay on the main thread. The page view itself is the
 * key object returned from instantiateItem, which is why isViewFromObject compares by identity and
 * destroyItem removes that same view. The tap listener and the pager's scroll flag are read each
 * time a page is created.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seltetra.entity.LocalImage;
import com.seltetra.utils.TestXlog;
import com.seltetra.view.ShowImagesViewPager;
import com.tubicast.R;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

import com.bumptech.glide.Glide;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ShowImagesAdapter extends PagerAdapter {

    private List<LocalImage> mImages;
    private Handler handler = new Handler(Looper.getMainLooper());

    private List<String> titles;

    ShowImagesViewPager mShowImagesViewPager;

    public ShowImagesAdapter(ShowImagesViewPager mShowImagesViewPager, List<LocalImage> images, List<String> titles) {
        this.mShowImagesViewPager = mShowImagesViewPager;
        this.mImages = images;
        this.titles = titles;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return mImages.size();
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        ((ViewPager) view).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup view, final int position) {
        TestXlog.i("black_screen", "instantiateItem index is " + position);
        final Context context = view.getContext();
        final PhotoView photoView = new PhotoView(context);
        photoView.setLayoutParams(
                new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setOnPhotoTapListener(listener);

        // load later when the pager can't scroll and this isn't the first page
        int delay = 50;
        if (!mShowImagesViewPager.canScroll && position != 0) {
            delay = 350;
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Images skip Glide's disk cache and a half-size thumbnail is shown first; a
                // failed load shows the webview_loadfaild drawable.
                Glide.with(context.getApplicationContext())
                        .load(mImages.get(position).filePath)
                        .fitCenter()
                        .error(R.drawable.webview_loadfaild)
                        .priority(Priority.HIGH)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.5f)
                        .into(photoView);
                photoView.setTag(position);

            }
        },delay);
        ((ViewPager) view).addView(photoView);
        return photoView;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Returns an empty title when no titles were given; otherwise titles must have an entry
        // for each position asked for.
        return titles == null ? "" : titles.get(position);
    }

    /**
     * Must be assigned before pages are created, because each new PhotoView receives the value
     * this field holds at that moment.
     */
    public PhotoViewAttacher.OnPhotoTapListener listener;
}
