/*
 * Shows the phone's pictures in a three-column grid. refresh reads rows from
 * LocalPictureFragment.queryImages on a pooled worker thread. Then, on the main thread, it swaps
 * them into mImages, notifies the adapter and hides the host's loading dialog. onItemClick opens
 * ShowImagesDialog over that same list.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.adapter.LocalPhotoAdapter;
import com.seltetra.entity.LocalImage;
import com.seltetra.http.MyTask;
import com.seltetra.view.ShowImagesDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * All the phone's pictures in a grid, newest first; a tap opens them in the viewer at that one.
 */
public class LocalPhotoFragment extends Fragment {
    private final List<LocalImage> mImages = new ArrayList<>();
    private LocalPhotoAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(getActivity());
        view.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        mAdapter = new LocalPhotoAdapter(getActivity(), "", mImages, this);
        view.setAdapter(mAdapter);
        refresh();
        return view;
    }

    /**
     * Reads the pictures again off the main thread, shows them and hides LocalResActivity's loading
     * dialog.
     */
    public void refresh() {
        final Activity activity = getActivity();
        // Resolved on the calling thread, so refresh must run while the fragment is attached.
        final ContentResolver resolver = activity.getContentResolver();
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                final List<LocalImage> images = new ArrayList<>();
                for (String[] row : LocalPictureFragment.queryImages(resolver)) {
                    // Column 1 of each row is not used; columns 0, 2 and 3 become filePath,
                    // thumnailPath and fileName, in that constructor order.
                    images.add(new LocalImage(row[0], row[2], row[3]));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped if the fragment was detached meanwhile, which leaves the loading
                        // dialog shown.
                        if (isAdded()) {
                            mImages.clear();
                            mImages.addAll(images);
                            mAdapter.notifyDataSetChanged();
                            ((LocalResActivity) activity).hideLoading();
                        }
                    }
                });
            }
        }, false);
    }

    public void onItemClick(LocalImage image) {
        // indexOf compares by equals, which LocalImage does not override, so image must be the
        // very object held in mImages; any other object gives -1.
        new ShowImagesDialog(getActivity(), mImages, mImages.indexOf(image)).show();
    }
}
