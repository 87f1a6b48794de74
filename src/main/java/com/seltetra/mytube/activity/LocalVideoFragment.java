/*
 * Lists the device's videos. onCreateView sets up the RecyclerView with an adapter over mVideos
 * and calls refresh. refresh reads MediaStore's video thumbnails and videos on a background
 * thread, then swaps the new list into mVideos on the UI thread. The thumbnail lookup is shared
 * with LocalPictureFragment.queryThumbnails.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.adapter.LocalVideoAdapter;
import com.seltetra.entity.LocalEntityVideo;
import com.seltetra.http.MyTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The phone's videos, as MediaStore lists them, newest first; a tap casts one (LocalVideoAdapter).
 */
public class LocalVideoFragment extends Fragment {
    /**
     * This is the list the adapter was given; refresh replaces its contents, never the list
     * itself.
     */
    private final List<LocalEntityVideo> mVideos = new ArrayList<>();
    private LocalVideoAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(getActivity());
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new LocalVideoAdapter((AppCompatActivity) getActivity(), mVideos);
        view.setAdapter(mAdapter);
        // The first load starts as soon as the view exists.
        refresh();
        return view;
    }

    /**
     * Reads the videos again off the main thread, shows them and hides LocalResActivity's loading
     * dialog. A video without a MediaStore thumbnail gets one made from its frames.
     */
    public void refresh() {
        // refresh needs the fragment to be attached; otherwise getActivity is null and the next
        // line throws.
        final Activity activity = getActivity();
        final ContentResolver resolver = activity.getContentResolver();
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<LocalEntityVideo> videos = new ArrayList<>();
                // The map is keyed by VIDEO_ID, so each video row is matched through its _ID.
                Map<Long, String> thumbnails = LocalPictureFragment.queryThumbnails(resolver,
                        MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, MediaStore.Video.Thumbnails.VIDEO_ID);
                Cursor cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA},
                        null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(2);
                        String thumbnail = thumbnails.get(cursor.getLong(0));
                        // The last argument is a frame decoded from the file, made only when
                        // MediaStore has no thumbnail, and null otherwise. Decoding reads the
                        // video file, so this loop can take a while when there are many videos.
                        videos.add(new LocalEntityVideo(cursor.getString(1), path, thumbnail, thumbnail != null ? null
                                : ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND)));
                    }
                    cursor.close();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Results that arrive after the fragment was removed are dropped, and the
                        // loading dialog is then left alone.
                        if (isAdded()) {
                            // The list is cleared first, so a second refresh replaces the list
                            // instead of appending to it.
                            mVideos.clear();
                            mVideos.addAll(videos);
                            // The hosting activity must be a LocalResActivity, or the cast that
                            // follows throws.
                            mAdapter.notifyDataSetChanged();
                            ((LocalResActivity) activity).hideLoading();
                        }
                    }
                });
            }
        }, false);
    }
}
