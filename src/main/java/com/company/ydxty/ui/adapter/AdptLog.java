/*
 * Lists one row per date string from DateUtil.getThirty(). For each row it queries the kpi table
 * for that date and spreads the results over seven value columns by segment code. The date array
 * is fixed at construction, so the row count and the dates never change afterwards. Each getView
 * call runs its own query, so rebinding a row reads the current table contents. Row views are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.company.ydxty.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.company.ydxty.R;
import com.company.ydxty.db.KPIManager;
import com.company.ydxty.model.KPI;
import com.company.ydxty.util.DateUtil;
import com.company.ydxty.util.LogUtil;

import java.util.List;

public class AdptLog extends BaseAdapter
{

    private Context context;
    /**
     * Date strings that both label each row and serve as its query parameter; the array index
     * equals the list position.
     */
    private String[] strs;

    public  AdptLog(Context context){
        this.context = context;
        strs = DateUtil.getThirty();
    }


    @Override
    public int getCount()
    {
        return strs.length;
    }

    @Override
    public Object getItem(int i)
    {
        return strs[i];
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
        // A new row is inflated and its eight TextViews are looked up once. The holder is stored
        // as the tag so that a recycled row skips the lookups.
        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.adpt_item_log, null);
            holder = new ViewHolder();
            holder.tvDate = (TextView)  view.findViewById(R.id.tv_date);
            holder.tvSleep = (TextView)  view.findViewById(R.id.tv_sleep);
            holder.tvZacq = (TextView)  view.findViewById(R.id.tv_zacq);
            holder.tvZach = (TextView)  view.findViewById(R.id.tv_zach);
            holder.tvWucq = (TextView)  view.findViewById(R.id.tv_wucq);
            holder.tvWuch = (TextView)  view.findViewById(R.id.tv_wuch);
            holder.tvWacq = (TextView)  view.findViewById(R.id.tv_wacq);
            holder.tvWach = (TextView)  view.findViewById(R.id.tv_wach);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        StringBuffer sql =new StringBuffer();
        sql.append("select * from kpi where date = ? order by  time  asc");
        // Rows come back in ascending time order. This matters below: when two records share a
        // segment, the later one is written last and stays shown.
        List<KPI> list = KPIManager.getInstance(context).getKPIs(sql, new String[]{strs[position]});
        LogUtil.logd(getClass(), "size = " + list.size());
        // Every value column is reset to "-" first, because a recycled row still holds the
        // previous date's text and a segment with no record must not show it.
        holder.tvZacq.setText("-");
        holder.tvZach.setText("-");
        holder.tvWucq.setText("-");
        holder.tvWuch.setText("-");
        holder.tvWacq.setText("-");
        holder.tvWach.setText("-");
        holder.tvSleep.setText("-");
        // Segment "0".."6" selects the column the measured value is shown in
        for(KPI kpi : list){
            // Example: two segment "0" records with values 5.1 and then 6.3 leave tvZacq showing
            // 6.3, in the color resource of the second record. Segments outside "0" to "6", and
            // null, match no branch and are skipped.
            if(TextUtils.equals("0", kpi.getSegment())){
                holder.tvZacq.setText(kpi.getDataIndex());
                holder.tvZacq.setTextColor(context.getResources().getColor(kpi.getColor()));
            }else if(TextUtils.equals("1", kpi.getSegment())){
                holder.tvZach.setText(kpi.getDataIndex());
                holder.tvZach.setTextColor(context.getResources().getColor(kpi.getColor()));
            }else if(TextUtils.equals("2", kpi.getSegment())){
                holder.tvWucq.setText(kpi.getDataIndex());
                holder.tvWucq.setTextColor(context.getResources().getColor(kpi.getColor()));
            }else if(TextUtils.equals("3", kpi.getSegment())){
                holder.tvWuch.setText(kpi.getDataIndex());
                holder.tvWuch.setTextColor(context.getResources().getColor(kpi.getColor()));
            }else if(TextUtils.equals("4", kpi.getSegment())){
                holder.tvWacq.setText(kpi.getDataIndex());
                holder.tvWacq.setTextColor(context.getResources().getColor(kpi.getColor()));
            }else if(TextUtils.equals("5", kpi.getSegment())){
                holder.tvWach.setText(kpi.getDataIndex());
                holder.tvWach.setTextColor(context.getResources().getColor(kpi.getColor()));
            }else if(TextUtils.equals("6", kpi.getSegment())){
                holder.tvSleep.setText(kpi.getDataIndex());
                holder.tvSleep.setTextColor(context.getResources().getColor(kpi.getColor()));
            }
        }
        // The raw date string is reformatted for display only; the query above uses it unchanged.
        holder.tvDate.setText(DateUtil.toMMddDate(strs[position]));
        return view;
    }


    /**
     * Caches one row's TextViews; there is one instance per inflated row view.
     */
    private class ViewHolder{
        TextView tvDate;
        TextView tvZacq;
        TextView tvZach;
        TextView tvWucq;
        TextView tvWuch;
        TextView tvWacq;
        TextView tvWach;
        TextView tvSleep;
    }
}
