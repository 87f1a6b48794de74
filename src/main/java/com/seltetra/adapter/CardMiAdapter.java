/*
 * Shows card entries in a RecyclerView, one row per CardMiEntity, with number, password and expiry
 * text. The list passed to the constructor is kept by reference and not copied. Changes to it
 * appear only after the caller notifies the adapter.
 */
package com.seltetra.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seltetra.entity.CardMiEntityList;
import com.tubicast.R;

import java.util.ArrayList;
import java.util.List;

public class CardMiAdapter extends RecyclerView.Adapter<CardMiAdapter.CardVH> {
    private Context mContext;
    private List<CardMiEntityList.CardMiEntity> mList = new ArrayList<>();

    public CardMiAdapter(Context context, List<CardMiEntityList.CardMiEntity> mList) {
        this.mContext = context;
        // This assignment replaces the empty default list with the caller's list.
        this.mList = mList;
    }


    @Override
    public CardVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_card_mi, parent, false);
        return new CardVH(itemView);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CardVH holder, final int position) {
        // Each label is a string resource followed directly by the field value with no separator.
        // For example, a label "No:" and a card_no of 123 show "No:123".
        holder.tvCardNo.setText(mContext.getResources().getString(R.string.card_num) + mList.get(position).card_no);
        holder.tvCardMi.setText(mContext.getResources().getString(R.string.card_mi) + mList.get(position).card_pwd);
        holder.tvExpired.setText(mContext.getResources().getString(R.string.card_expired) + mList.get(position).expiretime);
    }

    @Override
    public int getItemCount() {
        // The row count follows the caller's list size at the time of the call.
        return mList.size();
    }


    public static class CardVH extends RecyclerView.ViewHolder {
        TextView tvCardMi;
        TextView tvCardNo;
        TextView tvExpired;

        public CardVH(View itemView) {
            super(itemView);

            // tvCardMi is bound to tv_tv_cardMi_no and tvCardNo to tv_cardMi_title, so the layout
            // must define all three ids.
            tvCardMi = itemView.findViewById(R.id.tv_tv_cardMi_no);
            tvCardNo = itemView.findViewById(R.id.tv_cardMi_title);
            tvExpired = itemView.findViewById(R.id.tv_expired);
        }

    }
}
