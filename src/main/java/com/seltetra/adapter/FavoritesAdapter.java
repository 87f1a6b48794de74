/*
 * Shows saved videos with a thumbnail, title, last-time text and a playing marker. In edit mode, a
 * tap toggles a VideoBean's selected flag instead of opening the video. Selection is stored on the
 * beans themselves, so the list from getData can be scanned for selected items. setEditMode only
 * stores the flag, and check areas change only when rows are rebound. Click handling is attached
 * in onBindViewHolder only if a listener was set before binding.
 */
package com.seltetra.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltetra.databases.VideoBean;
import com.tubicast.R;

import java.text.SimpleDateFormat;
import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

import com.bumptech.glide.Glide;

public class FavoritesAdapter extends RecyclerView.Adapter<FavoritesAdapter.ViewHolder> implements View.OnClickListener {


    private List<VideoBean> mData;

    private SimpleDateFormat mTimeFormat;

    /**
     * The row click handler reads this flag at tap time, so switching it changes what a tap does
     * at once, even before rows are rebound.
     */
    public boolean mEditMode;
    public int longClickPosition = 0;

    public FavoritesAdapter(List<VideoBean> data) {
        // The pattern gives weekday, month, day and 24-hour time, with names in the default
        // locale.
        mTimeFormat = new SimpleDateFormat("EEE MMM d HH:mm");
        mData = data;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_video;
        TextView tv_duration;
        TextView tv_title;
        TextView tv_log;
        ImageView iv_playing;
        ImageView iv_check;
        View layout_check;

        public ViewHolder(View itemView) {

            super(itemView);

            iv_video = itemView.findViewById(R.id.iv_video_pic);
            tv_duration = itemView.findViewById(R.id.tv_video_duration);
            tv_title = itemView.findViewById(R.id.tv_video_title);
            tv_log = itemView.findViewById(R.id.tv_video_log);
            iv_playing = itemView.findViewById(R.id.iv_video_pic_s);
            iv_check = itemView.findViewById(R.id.image_item_check);
            layout_check = itemView.findViewById(R.id.layout_item_check);

        }

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rv, parent, false);
        return new ViewHolder(view);
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * When this is null at bind time, no row or check-area listeners are attached and the check
     * area's visibility is left as it was.
     */
    private OnItemClickListener mOnItemClickLitener;

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_item_check) {
            // The tag is the position at bind time. The row listener, by contrast, asks the holder
            // for its current layout position.
            int position = (int) v.getTag();
            VideoBean bean = mData.get(position);
            bean.selected = !bean.selected;
            // The search starts from the tapped check area, so the check image must sit inside
            // layout_item_check.
            View check = v.findViewById(R.id.image_item_check);
            check.setSelected(bean.selected);
        }
    }

    public void setOnItemClickLitener(OnItemClickListener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * The adapter is not notified here, so the caller must refresh rows for check areas to show or
     * hide.
     */
    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
    }

    public List<VideoBean> getData() {
        return mData;
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        VideoBean vd = mData.get(position);

        holder.tv_title.setText(vd.name);
        // lastTime is passed straight to SimpleDateFormat.format, which accepts a Date or a
        // Number.
        String strLastTime = mTimeFormat.format(vd.lastTime);
        holder.tv_log.setText(strLastTime);
        // Glide is tied to the application instance, so loads follow the app's lifecycle rather
        // than a screen's.
        Glide.with(ChromeApplication.getInstance())
                .load(vd.picUrl)
                .asBitmap()
                .dontAnimate()
                .into(holder.iv_video);
        // Both branches set visibility because recycled holders keep the previous row's state.
        if (vd.playing) {
            holder.iv_playing.setVisibility(View.VISIBLE);
        } else {
            holder.iv_playing.setVisibility(View.GONE);
        }


        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // The position is read at tap time, so the right bean is toggled even if rows
                    // have shifted since binding.
                    int pos = holder.getLayoutPosition();
                    if (mEditMode) {
                        VideoBean vd = mData.get(pos);
                        vd.selected = !vd.selected;
                        View check = view.findViewById(R.id.image_item_check);
                        check.setSelected(vd.selected);
                    } else {
                        mOnItemClickLitener.onItemClick(holder.itemView, pos);
                    }
                }
            });

            // The check image is synced from the bean on each bind, so selection survives
            // recycling.
            if (mEditMode) {
                holder.layout_check.setVisibility(View.VISIBLE);
                holder.iv_check.setSelected(vd.selected);
            } else {
                holder.layout_check.setVisibility(View.GONE);
            }

            // The position tag plus one shared listener, this adapter, lets onClick find the bean
            // without a new listener per bind.
            holder.layout_check.setTag(position);
            holder.layout_check.setOnClickListener(this);

        }
    }


}
