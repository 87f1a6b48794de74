/*
 * Shows a list of order entries in a RecyclerView, one row per order with its title, creation time
 * and a completed or not-completed status label. Rows are inflated once per view holder, and each
 * bind fills the holder from the order at that position and attaches a click handler. Tapping a
 * row reads the order's id, title, status, account and amount, formats the amount to at most two
 * decimals and opens the order receipt screen. That call passes 1 as its final argument when the
 * title contains the card-code marker and 0 otherwise.
 */
package com.seltetra.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seltetra.entity.OrderListEntity;
import com.seltetra.mytube.activity.OrderDetailActivity;
import com.seltetra.util.LogUtil;
import com.tubicast.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class OrderListAdapter extends RecyclerView.Adapter<OrderListAdapter.OrderVH> {

    private List<OrderListEntity.OrderEntity> mOrderList = new ArrayList<>();
    private Context mContext;

    /**
     * The given list is kept by reference rather than copied, replacing the empty default list, so
     * its size is what getItemCount reports.
     */
    public OrderListAdapter(Context context, List<OrderListEntity.OrderEntity> orderList) {
        mContext = context;
        mOrderList = orderList;
    }

    @Override
    public OrderVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_order_list, parent, false);
        return new OrderVH(view);
    }

    @Override
    public void onBindViewHolder(OrderVH holder, final int position) {

        holder.tvOrderTitle.setText(mOrderList.get(position).site_recharge_title);
        holder.tvOrderTime.setText(mOrderList.get(position).create_time);
        // Only status 6 counts as completed; every other value, including 0, shows the
        // not-completed label.
        if(mOrderList.get(position).order_status==6){
            holder.tvOrderStatus.setText("已完成");
        }else {
            holder.tvOrderStatus.setText("未完成");
        }

        holder.rlOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position captured at bind time picks the order whose details are sent to the
                // receipt screen.
                String orderId = mOrderList.get(position).orderId;
                String site_recharge_title=mOrderList.get(position).site_recharge_title;
                int order_status = mOrderList.get(position).order_status;
                //账户
                String recharge_account=mOrderList.get(position).recharge_account;
                //价格
                String amount = doubleHandle(mOrderList.get(position).amount);
                LogUtil.d("订单列表中的价格"+amount);
                // card-code orders open the receipt with type 1, others with type 0
                if(mOrderList.get(position).site_recharge_title.indexOf("卡密")!=-1){
                    OrderDetailActivity.intentToReceipt(mContext, site_recharge_title, amount, order_status, orderId, recharge_account, 1);
                }else {
                    OrderDetailActivity.intentToReceipt(mContext, site_recharge_title, amount, order_status, orderId, recharge_account, 0);
                }

            }
        });

    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    public static class OrderVH extends RecyclerView.ViewHolder {

        TextView tvOrderTitle;
        TextView tvOrderTime;
        TextView tvOrderStatus;
        RelativeLayout rlOrder;

        public OrderVH(View itemView) {
            super(itemView);
            rlOrder = itemView.findViewById(R.id.rl_separate_order);
            tvOrderTitle = itemView.findViewById(R.id.tv_order_title);
            tvOrderTime = itemView.findViewById(R.id.tv_order_time);
            tvOrderStatus = itemView.findViewById(R.id.tv_order_status);
        }
    }

    /**
     * Formats with the default locale's number format, dropping trailing zeros and keeping at most
     * two fraction digits; in an English locale 10.0 becomes "10" and 1234.5 becomes "1,234.5".
     */
    private String doubleHandle(double trDouble) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);//保留小数
        return format.format(trDouble);
    }

}
