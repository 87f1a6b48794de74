/*
 * Lists the phone's songs in a RecyclerView. onCreateView hands the adapter the fragment's own
 * mSongs list and starts refresh, which queries MediaStore on a pooled worker thread. Then, on the
 * main thread, it replaces the list's contents, notifies the adapter and hides the host's loading
 * dialog. mSongs is changed only on the main thread, so the adapter never sees it half-filled.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.adapter.LocalMusicAdapter;
import com.seltetra.entity.MusicInfo;
import com.seltetra.http.MyTask;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's songs, as MediaStore lists them, by title; a tap casts one (LocalMusicAdapter).
 */
public class LocalMusicFragment extends Fragment {
    private final List<MusicInfo> mSongs = new ArrayList<>();
    private LocalMusicAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(getActivity());
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The host must be an AppCompatActivity here, and a LocalResActivity in refresh, or the
        // casts fail.
        mAdapter = new LocalMusicAdapter((AppCompatActivity) getActivity(), mSongs);
        view.setAdapter(mAdapter);
        refresh();
        return view;
    }

    /**
     * Reads the songs again off the main thread, shows them and hides LocalResActivity's loading
     * dialog.
     */
    public void refresh() {
        // Taken once, at call time: refresh needs the fragment attached, or activity is null and
        // the next line throws.
        final Activity activity = getActivity();
        final ContentResolver resolver = activity.getContentResolver();
        // false picks the shared pool, so two refreshes can overlap, and the one that finishes
        // last sets the list.
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<MusicInfo> songs = new ArrayList<>();
                Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION},
                        null, null, MediaStore.Audio.Media.TITLE);
                // A null cursor leaves the list empty, yet the update below still runs and hides
                // the loading dialog.
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // Indices 0, 1 and 2 follow the projection order: title, file path,
                        // duration.
                        songs.add(new MusicInfo(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
                    }
                    cursor.close();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If the fragment was detached during the query, nothing is updated and
                        // the loading dialog stays up.
                        if (isAdded()) {
                            mSongs.clear();
                            mSongs.addAll(songs);
                            mAdapter.notifyDataSetChanged();
                            ((LocalResActivity) activity).hideLoading();
                        }
                    }
                });
            }
        }, false);
    }
}
