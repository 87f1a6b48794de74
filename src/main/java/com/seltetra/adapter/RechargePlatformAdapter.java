/*
 * Lists recharge platforms in a RecyclerView, each row showing a platform's title and an icon
 * loaded by Glide from its URL. Binding casts the generic holder to the adapter's own holder type.
 * Tapping a row opens the charge list screen for that platform's id and title, using the context
 * given at construction.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltetra.entity.RechargeListEntity;
import com.seltetra.mytube.activity.ChargeListActivity;
import com.tubicast.R;

import java.util.List;

import org.chromium.chrome.browser.ChromeApplication;

import com.bumptech.glide.Glide;

public class RechargePlatformAdapter extends RecyclerView.Adapter {
    private List<RechargeListEntity.RechargeEntity> mRechargeEntitys = null;

    public RechargePlatformAdapter(List<RechargeListEntity.RechargeEntity> rechargeEntitys,Context context) {
        mRechargeEntitys = rechargeEntitys;
        this.mContext = context;
    }

    @Override
    public RechargePlatformViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflation uses the parent's context, while the stored context is used only to start the
        // charge list screen.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recharge, parent, false);
        return new RechargePlatformViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RechargePlatformViewHolder tagHolder = (RechargePlatformViewHolder) holder;
        final RechargeListEntity.RechargeEntity rechargeEntity = mRechargeEntitys.get(position);
        tagHolder.mNameTv.setText(rechargeEntity.title);
        // Glide is bound to the application instance, so the request isn't tied to an activity's
        // lifecycle; the launcher icon shows until the image arrives and cross-fade animation is
        // turned off.
        Glide.with(ChromeApplication.getInstance())
                .load(rechargeEntity.icon_url).centerCrop()
                .placeholder(R.mipmap.ic_launcher)
                .dontAnimate()
                .into(tagHolder.mIconIv);
        tagHolder.mDomainRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChargeListActivity.intentTo(mContext, rechargeEntity.id, rechargeEntity.title);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mRechargeEntitys.size();
    }

    /**
     * Looks up the name, icon and clickable row views once when the row is inflated, so binding
     * only sets their content.
     */
    class RechargePlatformViewHolder extends RecyclerView.ViewHolder {
        public TextView mNameTv;
        public ImageView mIconIv;
        public RelativeLayout mDomainRl;

        public RechargePlatformViewHolder(View view) {
            super(view);
            mNameTv = view.findViewById(R.id.name_tv);
            mIconIv = view.findViewById(R.id.icon_iv);
            mDomainRl = view.findViewById(R.id.domain_rl);
        }
    }

    private Context mContext;

}
