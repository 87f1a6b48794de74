/*
 * Lists charge options as rows showing the title, then the new price, then 元. A tap on a row's
 * action text is reported to the clickRechageItem callback with the row position. The caller owns
 * both the list and the callback and maps that position back to its entry.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltetra.entity.ChargeListEntity;
import com.tubicast.R;

import java.util.List;

public class ChargeListAdapter extends RecyclerView.Adapter<ChargeListAdapter.ChargeVH> {
    private Context mContext;
    private List<ChargeListEntity.ChargeEntity> mChargeList;
    /**
     * Called from every row's action view, so it must be non-null before rows can be tapped.
     */
    private clickRechageItem mClickRechageItem;

    public interface clickRechageItem {
        void clickRechageItem(int position);
    }


    public ChargeListAdapter(Context context, List<ChargeListEntity.ChargeEntity> mChargeList, clickRechageItem clickRechageItem) {
        this.mContext = context;
        this.mChargeList = mChargeList;
        this.mClickRechageItem = clickRechageItem;
    }

    @Override
    public ChargeVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_charge, parent, false);
        return new ChargeVH(itemView);
    }

    @Override
    public void onBindViewHolder(ChargeVH holder, final int position) {
        // Title and price_new are joined with no space. For example, a title "VIP" and a price of
        // 30 show "VIP30元".
        holder.tvChargeItem.setText(mChargeList.get(position).title + mChargeList.get(position).price_new + "元");
        // Only tvChargeAct gets a listener, so taps elsewhere on the row do nothing. Each bind
        // replaces the listener on a recycled holder.
        holder.tvChargeAct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time. It matches the caller's list only while
                // that list is unchanged since the last notify.
                mClickRechageItem.clickRechageItem(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return mChargeList.size();
    }

    public static class ChargeVH extends RecyclerView.ViewHolder {
        TextView tvChargeItem;
        TextView tvChargeAct;

        public ChargeVH(View itemView) {
            super(itemView);
            tvChargeItem = itemView.findViewById(R.id.tv_charge_item);
            tvChargeAct = itemView.findViewById(R.id.tv_charge_act);
        }
    }

}
