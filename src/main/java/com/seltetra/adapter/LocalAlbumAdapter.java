/*
 * Lists local image galleries. Each row shows a thumbnail from the gallery's filePath, its name,
 * and the size of that name's image list in imageInfos. A tap stores the gallery's image list in
 * WeakDataHolder under the key "2" and opens LocalPictureWallActivity with the gallery name. Every
 * gallery name must be a key in imageInfos.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.entity.LocalImage;
import com.seltetra.entity.LocalImageGallery;
import com.seltetra.mytube.activity.LocalPictureWallActivity;
import com.seltetra.util.WeakDataHolder;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.bumptech.glide.Glide;

public class LocalAlbumAdapter extends RecyclerView.Adapter {

    private LayoutInflater mInflater;

    private Context mContext;
    private Map<String, ArrayList<LocalImage>> imageInfos = null;
    private List<LocalImageGallery> galleryInfos = null;

    public LocalAlbumAdapter(Context context, Map<String, ArrayList<LocalImage>> imageInfos, List<LocalImageGallery> galleryInfos) {
        this.mContext = context;
        this.imageInfos = imageInfos;
        this.galleryInfos = galleryInfos;
        // The inflater is created once from the constructor context and reused for every row.
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = mInflater.inflate(R.layout.item_local_album, parent, false);
        return new LocalAlbumViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        LocalAlbumViewHolder holder = (LocalAlbumViewHolder) viewHolder;
        // Declared final so the click listener below can capture it.
        final LocalImageGallery gallery = galleryInfos.get(position);

        Glide.with(mContext)
                .load(gallery.filePath)
                .asBitmap()
                .centerCrop()
                .dontAnimate()
                .into(holder.mThumnailIv);
        holder.mNameTv.setText(gallery.galleryName);
        // The count is converted to a String because setText with an int would be read as a
        // resource id. A gallery name missing from imageInfos makes get return null and size
        // throw.
        holder.mNumTv.setText(String.valueOf(imageInfos.get(gallery.galleryName).size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The image list is passed through WeakDataHolder rather than the intent. It is
                // read from imageInfos at tap time, so later changes to the map are picked up.
                WeakDataHolder.getInstance().saveData("2", imageInfos.get(gallery.galleryName));
                LocalPictureWallActivity.intentTo(mContext, gallery.galleryName);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null gallery list shows no rows.
        return galleryInfos == null ? 0 : galleryInfos.size();
    }

    static class LocalAlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView mThumnailIv;
        private TextView mNameTv;
        private TextView mNumTv;

        public LocalAlbumViewHolder(final View view) {
            super(view);
            mThumnailIv = view.findViewById(R.id.thumnail_iv);
            mNameTv = view.findViewById(R.id.name_tv);
            mNumTv = view.findViewById(R.id.num_tv);
        }
    }
}
