/*
 * Shows local images as centre-cropped thumbnails loaded by Glide from each LocalImage's filePath.
 * Tapping any image stores the whole list in WeakDataHolder under the key "3" and opens
 * LocalPictureCastActivity at the tapped index. The receiver thus gets both the list and the
 * starting point.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.seltetra.entity.LocalImage;
import com.seltetra.mytube.activity.LocalPictureCastActivity;
import com.seltetra.util.WeakDataHolder;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.Glide;

public class LocalImageWallAdapter extends RecyclerView.Adapter {


    private Context mContext;


    private List<LocalImage> mImageList;

    public LocalImageWallAdapter(Context mContext, List<LocalImage> mImageList) {
        this.mContext = mContext;

        // The list is kept by reference, so the list stored on tap is this same object.
        this.mImageList = mImageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflating with parent's context and false lets the RecyclerView attach the row itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local_image_wall, parent, false);

        return new ItemHolder(itemView);
    }


    static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView imgIv;

        public ItemHolder(final View view) {
            super(view);
            imgIv = view.findViewById(R.id.local_iv);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final LocalImage image = mImageList.get(position);
        ItemHolder itemHolder = (ItemHolder) holder;
        Glide.with(mContext)
                .load(image.filePath)
                .asBitmap()
                .centerCrop()
                .into(itemHolder.imgIv);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast to a raw ArrayList needs mImageList to be an ArrayList at runtime; any
                // other List type would throw ClassCastException.
                WeakDataHolder.getInstance().saveData("3", (ArrayList) mImageList);
                // position is the index captured at bind time. It matches the stored list only
                // while that list is unchanged since the last notify.
                LocalPictureCastActivity.intentTo(mContext, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return mImageList != null ? mImageList.size() : 0;
    }
}
