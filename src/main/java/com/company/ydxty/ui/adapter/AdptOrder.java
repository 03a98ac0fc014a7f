/*
 * Binds a growing list of orders to list rows that show product, count, amount, time and shipping
 * text, plus pay and order status labels. Callers fill the list with add or addList. Neither
 * method notifies the list, so notifyDataSetChanged must follow before a change shows. getList
 * hands out the backing list itself, so edits made through it change the adapter's data as well.
 * Rows whose order still awaits payment show pay and close buttons, and their clicks pass the
 * row's Order to listeners registered through the two setters.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.model.Order;
import com.company.ydxty.util.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class AdptOrder extends BaseAdapter
{

    private Context context;
    private List<Order> orders;
    /**
     * Both listeners are optional; while one is null, clicks on its button do nothing.
     */
    private OnOrderCloseListener onOrderCloseListener;
    private OnPayListener onPayListener;

    public  AdptOrder(Context context){
        this.context = context;
        orders = new ArrayList<>();
    }

    public List<Order> getList(){
        return orders;
    }

    /**
     * A null list is ignored. New items go after the existing ones, so current positions stay the
     * same.
     */
    public void addList(List<Order> list){
        if(list != null) {
            orders.addAll(list);
        }
    }

    public void add(Order order){
        if(order != null) {
            orders.add(order);
        }
    }

    @Override
    public int getCount()
    {
        return orders.size();
    }

    @Override
    public Object getItem(int i)
    {
        return orders.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        return i;
    }

    @Override
    public View  getView(final int position, View view, ViewGroup viewGroup)
    {
        ViewHolder holder;
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.adpt_item_order, null);
            holder = new ViewHolder();
            holder.tvProduct = (TextView)  view.findViewById(R.id.tv_product);
            holder.tvNum = (TextView)  view.findViewById(R.id.tv_num);
            holder.tvTime = (TextView)  view.findViewById(R.id.tv_time);
            holder.tvPrice = (TextView)  view.findViewById(R.id.tv_price);
            holder.tvPayStatus = (TextView)  view.findViewById(R.id.tv_paystatus);
            holder.tvOrderStatus = (TextView)  view.findViewById(R.id.tv_orderstatus);
            holder.tvWuliuInfo = (TextView)  view.findViewById(R.id.tv_wuliuInfo);
            holder.btnClose = (TextView)  view.findViewById(R.id.btn_close);
            holder.btnPay = (TextView)  view.findViewById(R.id.btn_pay);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Final so that the click listeners created below capture this row's order.
        final Order order= orders.get(position);
        // Values are concatenated directly, so a null field shows as the text "null".
        holder.tvProduct.setText("产品："+order.getProductName());
        holder.tvNum.setText("数量："+order.getCount());
        holder.tvPrice.setText("金额：" + order.getTotalAmout());
        holder.tvTime.setText("时间："+DateUtil.format(order.getCreateTime()));
        holder.tvWuliuInfo.setText("快递信息："+order.getWuliuInfo());

        // Pay status codes "0" to "4" each map to one label. Any other value, null included, clears
        // the label, which a recycled row may still hold.
        if(TextUtils.equals("0", order.getPayStatus())){
            holder.tvPayStatus.setText(Html.fromHtml("<font color=#333333>支付状态：</font>"+"<font color=red>未支付</font>"));
        }else if(TextUtils.equals("1", order.getPayStatus())){
            holder.tvPayStatus.setText(Html.fromHtml("<font color=#333333>支付状态：</font>"+"<font color=red>支付成功</font>"));
        }else if(TextUtils.equals("2", order.getPayStatus())){
            holder.tvPayStatus.setText(Html.fromHtml("<font color=#333333>支付状态：</font>"+"<font color=red>支付失败</font>"));
        }else if(TextUtils.equals("3", order.getPayStatus())){
            holder.tvPayStatus.setText(Html.fromHtml("<font color=#333333>支付状态：</font>"+"<font color=red>退款成功</font>"));
        }else if(TextUtils.equals("4", order.getPayStatus())){
            holder.tvPayStatus.setText(Html.fromHtml("<font color=#333333>支付状态：</font>"+"<font color=red>订单已关闭</font>"));
        }else{
            holder.tvPayStatus.setText("");
        }


        // Order status has its own "0" to "4" labels and clears the label for any other value. The
        // same field also decides the buttons below.
        if(TextUtils.equals("0", order.getOrderStatus())){
            holder.tvOrderStatus.setText(Html.fromHtml("<font color=#333333>订单状态：</font>"+"<font color=red>等待支付</font>"));
        }else if(TextUtils.equals("1", order.getOrderStatus())){
            holder.tvOrderStatus.setText(Html.fromHtml("<font color=#333333>订单状态：</font>"+"<font color=red>等待发货</font>"));
        }else if(TextUtils.equals("2", order.getOrderStatus())){
            holder.tvOrderStatus.setText(Html.fromHtml("<font color=#333333>订单状态：</font>"+"<font color=red>成功快递</font>"));
        }else if(TextUtils.equals("3", order.getOrderStatus())){
            holder.tvOrderStatus.setText(Html.fromHtml("<font color=#333333>订单状态：</font>"+"<font color=red>已撤单</font>"));
        }else if(TextUtils.equals("4", order.getOrderStatus())){
            holder.tvOrderStatus.setText(Html.fromHtml("<font color=#333333>订单状态：</font>"+"<font color=red>订单已关闭</font>"));
        }else{
            holder.tvOrderStatus.setText("");
        }

        // Pay and close buttons only for orders that are still awaiting payment
        if(!TextUtils.isEmpty(order.getOrderStatus()) && !TextUtils.equals("0", order.getOrderStatus())){
            // Reached only for a non-empty status other than "0": "2", for example, hides both
            // buttons, while "0", null or "" takes the else branch and shows them. Both branches
            // set visibility, because a recycled row may carry the other state.
            holder.btnPay.setVisibility(View.GONE);
            holder.btnClose.setVisibility(View.GONE);
        }else{
            holder.btnPay.setVisibility(View.VISIBLE);
            holder.btnClose.setVisibility(View.VISIBLE);
        }
        // A fresh listener is set on each bind and replaces the one left by the row's previous
        // order, so a click always reports the order now shown.
        holder.btnClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checked at click time, so a listener set after the rows are bound still receives
                // clicks.
                if(onOrderCloseListener != null){
                    onOrderCloseListener.onOrderClose(order);
                }
            }
        });
        holder.btnPay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(onPayListener != null){
                    onPayListener.onPay(order);
                }
            }
        });
        return view;
    }


    /**
     * Holds one row's views; the two buttons are plain TextViews in this layout.
     */
    private class ViewHolder{
        TextView tvProduct;
        TextView tvNum;
        TextView tvTime;
        TextView tvPrice;
        TextView tvPayStatus;
        TextView tvOrderStatus;
        TextView tvWuliuInfo;
        TextView btnClose;
        TextView btnPay;
    }

    public void setOnOrderCloseListener(OnOrderCloseListener onOrderCloseListener){
        this.onOrderCloseListener = onOrderCloseListener;
    }

    public void setOnPayListener(OnPayListener onPayListener){
        this.onPayListener = onPayListener;
    }

    /**
     * Receives the order bound to the tapped row; the adapter itself neither removes nor changes
     * it.
     */
    public interface OnOrderCloseListener{
        public void onOrderClose(Order order);
    }

    /**
     * Receives the tapped row's order; only rows whose order status is "0" or empty show the pay
     * button.
     */
    public interface OnPayListener{
        public void onPay(Order order);
    }

}
