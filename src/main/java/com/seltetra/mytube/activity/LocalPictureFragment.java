/*
 * Groups the device's pictures into albums for a list. onCreateView builds the RecyclerView and
 * adapter over two shared collections, then runs queryImages in the background; queryImages joins
 * MediaStore's picture rows with the map from queryThumbnails. The rows are grouped by bucket into
 * a local map, which is copied into the fields on the UI thread only after isAdded, and then the
 * adapter is told to redraw. LocalVideoFragment also uses queryThumbnails, with the video URIs.
 */
package com.seltetra.mytube.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seltetra.adapter.LocalAlbumAdapter;
import com.seltetra.entity.LocalImage;
import com.seltetra.entity.LocalImageGallery;
import com.seltetra.http.MyTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The phone's pictures as albums (MediaStore buckets), each with its newest picture as cover and
 * its count; a tap opens the album (LocalAlbumAdapter).
 */
public class LocalPictureFragment extends Fragment {
    /**
     * Maps each bucket name to its pictures, newest first. LinkedHashMap keeps the albums in the
     * order their newest picture was met, so the album with the latest picture comes first.
     */
    private final Map<String, ArrayList<LocalImage>> mAlbums = new LinkedHashMap<>();
    /**
     * Holds one entry per album, in the same order as the keys of mAlbums, and is filled only
     * together with mAlbums.
     */
    private final List<LocalImageGallery> mGalleries = new ArrayList<>();
    private LocalAlbumAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView view = new RecyclerView(getActivity());
        view.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets these two collections while they are still empty; they are filled later
        // in place, so notifyDataSetChanged is enough to show them.
        mAdapter = new LocalAlbumAdapter(getActivity(), mAlbums, mGalleries);
        view.setAdapter(mAdapter);
        // The activity is captured here on the main thread, because getActivity returns null once
        // the fragment is detached.
        final Activity activity = getActivity();
        final ContentResolver resolver = activity.getContentResolver();
        MyTask.runInBackground(new Runnable() {
            @Override
            public void run() {
                // The albums are built in a local map so the fields are never touched from the
                // background thread.
                final Map<String, ArrayList<LocalImage>> albums = new LinkedHashMap<>();
                for (String[] row : queryImages(resolver)) {
                    if (!albums.containsKey(row[1])) {
                        albums.put(row[1], new ArrayList<LocalImage>());
                    }
                    // Each row is {file, bucket, thumbnail, name}: the bucket picks the album and
                    // the other three make the LocalImage. For example, rows A (Camera), B
                    // (Screenshots) and C (Camera) give Camera=[A, C] and Screenshots=[B].
                    albums.get(row[1]).add(new LocalImage(row[0], row[2], row[3]));
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The query can outlast the fragment; if the fragment was removed in the
                        // meantime, the result is dropped.
                        if (isAdded()) {
                            mAlbums.putAll(albums);
                            for (Map.Entry<String, ArrayList<LocalImage>> album : albums.entrySet()) {
                                // get(0) is the album's newest picture, since rows arrive by
                                // DATE_MODIFIED descending. It never fails, because a list is only
                                // created just before a row is added to it.
                                mGalleries.add(new LocalImageGallery(album.getKey(), album.getValue().get(0).filePath));
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }, false);
        return view;
    }

    /**
     * The pictures, newest first, each as {file, bucket, thumbnail file or "", file name}.
     */
    static List<String[]> queryImages(ContentResolver resolver) {
        List<String[]> images = new ArrayList<>();
        // The thumbnails are loaded in one pass first, so each picture row needs only a map lookup
        // by its _ID.
        Map<Long, String> thumbnails = queryThumbnails(resolver, MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                MediaStore.Images.Thumbnails.IMAGE_ID);
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DISPLAY_NAME},
                null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // ContentResolver.query can return null; in that case the result is an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String thumbnail = thumbnails.get(cursor.getLong(0));
                // A missing thumbnail becomes an empty string, never null.
                images.add(new String[]{cursor.getString(1), cursor.getString(2), thumbnail == null ? "" : thumbnail,
                        cursor.getString(3)});
            }
            cursor.close();
        }
        return images;
    }

    /**
     * The thumbnail files MediaStore keeps, by the id of the picture or video they show.
     */
    static Map<Long, String> queryThumbnails(ContentResolver resolver, Uri uri, String idColumn) {
        Map<Long, String> thumbnails = new HashMap<>();
        // Only two columns are read: the given id column at index 0 and the file path at index 1.
        Cursor cursor = resolver.query(uri, new String[]{idColumn, MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // If two rows name the same id, the later row replaces the earlier one.
                thumbnails.put(cursor.getLong(0), cursor.getString(1));
            }
            cursor.close();
        }
        return thumbnails;
    }
}
