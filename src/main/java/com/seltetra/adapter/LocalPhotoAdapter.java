/*
 * Binds a list of LocalImage entries to image cells, loading each one with Glide and forwarding
 * taps to the owning LocalPhotoFragment through onItemClick. The view type passed to
 * onCreateViewHolder decides between the header and image layouts.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.seltetra.entity.LocalImage;
import com.seltetra.mytube.activity.LocalPhotoFragment;
import com.seltetra.utils.TestXlog;
import com.tubicast.R;

import java.io.File;
import java.util.List;

import com.bumptech.glide.Glide;

public class LocalPhotoAdapter extends RecyclerView.Adapter {
	private LayoutInflater mInflater;
	private Context mContext;
	public static final int ITEM_HEADER = 1;
	public static final int ITEM_IMAGE = 2;
	private String key;
	private List<LocalImage> imageInfos = null;
	private LocalPhotoFragment mPhotoFragment;
	
	private Handler mHandler = new Handler(Looper.getMainLooper());

    public LocalPhotoAdapter(Context context, String key,
                             List<LocalImage> images,
                             LocalPhotoFragment fragment) {
        this.mContext = context;
        this.key = key;
        this.imageInfos = images;
        this.mPhotoFragment =  fragment;
        this.mInflater = LayoutInflater.from(mContext);
    }
    
    @Override
    public long getItemId(int i) {
        // The item id is the position itself, so ids follow the row rather than the image in it.
        return i;
    }

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder viewHolder = null;
		// Only ITEM_HEADER gets the header layout; every other view type gets the image layout.
		if (LocalPhotoAdapter.ITEM_HEADER == viewType) {
			View view = mInflater.inflate(R.layout.item_local_image_header, parent,false);
			viewHolder = new LocalImageHeaderViewHolder(view);
		} else {
			View view = mInflater.inflate(R.layout.item_local_image, parent, false);
			viewHolder = new LocalImageViewHolder(view);
		}
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
		getItemViewType(position);
		TestXlog.i("onBindViewHolder", "position is " + position);
		LocalImageViewHolder holder = (LocalImageViewHolder) viewHolder;
		final LocalImage li = imageInfos.get(position);
		// The stored thumbnail file is used when it exists on disk; otherwise the full image at
		// filePath is loaded.
		File f = new File(li.thumnailPath);
		if(f.exists()){
			// thumbnail(0.5f) first shows a half-size load of the same file while the full request
			// finishes. DiskCacheStrategy.NONE keeps Glide from writing the result to its disk
			// cache.
			Glide.with(mContext).load(li.thumnailPath)
					.centerCrop()
					.dontAnimate()
					.thumbnail(0.5f)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(holder.mThumnailIv);
		}else{			
			// The full file gets a 0.2 preview, a fifth of the target size, which is shown until
			// the full decode arrives; it too is kept out of the disk cache.
			Glide.with(mContext).load(li.filePath)
					.centerCrop()
					.dontAnimate()
					.thumbnail(0.2f)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(holder.mThumnailIv);
		}
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// li is captured per binding, so a recycled row reports the image it was last
				// bound to.
				mPhotoFragment.onItemClick(li);
			}
		});
	}
	
	
	@Override
	public int getItemCount() {
		return imageInfos.size();
	}

	static class LocalImageViewHolder extends RecyclerView.ViewHolder {
		private ImageView mThumnailIv;
		public LocalImageViewHolder(View view) {
			super(view);
			mThumnailIv = view.findViewById(R.id.local_iv);
		}
	}

	static class LocalImageHeaderViewHolder extends RecyclerView.ViewHolder {
		private TextView mHeaderTv;
		public LocalImageHeaderViewHolder(View view) {
			super(view);
			mHeaderTv = view.findViewById(R.id.header_tv);
		}
	}
}
