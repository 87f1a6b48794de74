/*
 * Shows one album's pictures in a three-column grid. intentTo passes the album name as the extra
 * gallery_name, and onCreate puts it in the toolbar. The pictures come from WeakDataHolder rather
 * than the intent, so whoever opens this screen must have stored the list there first.
 */
package com.seltetra.mytube.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.seltetra.adapter.LocalImageWallAdapter;
import com.seltetra.entity.LocalImage;
import com.seltetra.util.WeakDataHolder;
import com.tubicast.R;

import java.util.List;

/**
 * One album's pictures in a grid, from the list stored in WeakDataHolder under "2"; a tap opens
 * LocalPictureCastActivity at that picture.
 */
public class LocalPictureWallActivity extends AppCompatActivity {

    /**
     * Only the title travels in the intent; the picture list does not.
     */
    public static void intentTo(Context context, String galleryName) {
        Intent intent = new Intent(context, LocalPictureWallActivity.class);
        intent.putExtra("gallery_name", galleryName);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_picture_wall);
        ((TextView) findViewById(R.id.tv_title_toolbar)).setText(getIntent().getStringExtra("gallery_name"));
        RecyclerView wall = findViewById(R.id.content_rv);
        wall.setLayoutManager(new GridLayoutManager(this, 3));
        // The unchecked cast assumes the stored object is a List of LocalImage; the adapter gets
        // whatever getData returns.
        wall.setAdapter(new LocalImageWallAdapter(this, (List<LocalImage>) WeakDataHolder.getInstance().getData("2")));
    }
}
