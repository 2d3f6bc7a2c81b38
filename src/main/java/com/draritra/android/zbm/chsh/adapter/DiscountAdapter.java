/*
 * Shows discount campaigns as list rows followed by one footer row that reads either "正在加载" with a
 * spinner or "没有更多了" once setNoMore(true) has been called. For each row, the status code "0", "1"
 * or "2" picks the status label, its background and the text of the edit button. The code also
 * decides whether that button calls onedititem or onlookitem. The delete button passes only the
 * campaign id to ondelitem. The listener from setdiscountclick must be set before any tap, and the
 * start and end times go through getTime.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.DisCount;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 展示活动列表
 */

public class DiscountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The list is held by reference, so the caller changes it and then notifies the adapter.
     */
    private List<DisCount> discountlist;
    private Context context;
    private DiscountAdapterClick discountAdapterClick;
    /**
     * Read only when the footer row is bound, so a change shows only after that row is bound
     * again.
     */
    private boolean noMore = false;

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public DiscountAdapter(Context context, List<DisCount> discountlist) {
        this.context = context;
        this.discountlist = discountlist;
    }

    @Override
    public int getItemCount() {
        // Example: 3 campaigns give 4 rows, with position 3 as the footer. An empty list gives 0
        // rows, so no footer or loading text appears.
        return discountlist.size() == 0 ? 0 : discountlist.size() + 1;
    }

    private static final int TYPE_ITEM = 0;  //普通类型
    private static final int TYPE_FOOTER = 1;  //底部 Footer

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the footer. With 3 campaigns, position 3 gives 3 + 1 == 4 and
        // is the footer; positions 0 to 2 are items.
        return (position + 1) == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    public void setdiscountclick(DiscountAdapterClick discountAdapterClick) {
        this.discountAdapterClick = discountAdapterClick;
    }

    /**
     * Callbacks fired from row buttons. Edit and view receive the whole record, while delete
     * receives only its id.
     */
    public interface DiscountAdapterClick {
        //修改
        void onedititem(DisCount discount);

        //查看
        void onlookitem(DisCount discount);

        //删除
        void ondelitem(String discountid);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof DicountViewHolder) {
            final DicountViewHolder dicountViewHolder = (DicountViewHolder) holder;
            // Safe to index here because the footer, the only extra position, never reaches this
            // branch.
            final DisCount discount = discountlist.get(position);
            // Default edit action. Statuses "1" and "2" replace this listener with onlookitem, so
            // only status "0" or any other code still edits.
            dicountViewHolder.layout_discount_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    discountAdapterClick.onedititem(discount);
                }
            });
            //活动名称
            dicountViewHolder.tv_productname.setText(StringUtil.notNullNoTrim(discount.getQTSDISCOUNTTITLE()));
            //活动状态
            String status = "";
            if ("0".equals(StringUtil.notNullNoTrim(discount.getQTNDISCOUNTSTATUS()))) {
                status = "未开始";
                dicountViewHolder.tv_edit.setText("修改");
                dicountViewHolder.layout_discount_edit.setVisibility(View.VISIBLE);
                dicountViewHolder.tv_discount_status.setBackgroundResource(R.drawable.bg_gray_circle_big);
            }
            if ("1".equals(StringUtil.notNullNoTrim(discount.getQTNDISCOUNTSTATUS()))) {
                status = "进行中";
                dicountViewHolder.tv_edit.setText("查看");
                dicountViewHolder.layout_discount_edit.setVisibility(View.VISIBLE);
                dicountViewHolder.tv_discount_status.setBackgroundResource(R.drawable.bg_gray_circle_big);
                dicountViewHolder.layout_discount_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        discountAdapterClick.onlookitem(discount);
                    }
                });
                // Set after the gray background above, so a running campaign ends up green.
                dicountViewHolder.tv_discount_status.setBackgroundResource(R.drawable.bg_green_circle_big);
            }
            if ("2".equals(StringUtil.notNullNoTrim(discount.getQTNDISCOUNTSTATUS()))) {
                status = "已结束";
                dicountViewHolder.tv_edit.setText("查看");
                dicountViewHolder.layout_discount_edit.setVisibility(View.VISIBLE);
                dicountViewHolder.tv_discount_status.setBackgroundResource(R.drawable.bg_gray_circle_big);
                dicountViewHolder.layout_discount_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        discountAdapterClick.onlookitem(discount);
                    }
                });
            }
            dicountViewHolder.tv_discount_status.setText(status);
            //活动时间起
            dicountViewHolder.tv_discount_starttime.setText(getTime(StringUtil.notNullNoTrim(discount.getQTDDISCOUNTBEGIN())));
            //活动时间止
            dicountViewHolder.tv_discount_endtime.setText(getTime(StringUtil.notNullNoTrim(discount.getQTDDISCOUNTEND())));
            //删除
            dicountViewHolder.layout_discount_delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read when the button is tapped, from the record captured at bind
                    // time.
                    discountAdapterClick.ondelitem(discount.getQTSDISCOUNTID());
                }
            });
        } else {
            // Every non-item holder comes from the TYPE_FOOTER branch of onCreateViewHolder, so
            // this cast holds.
            FootHolder footHolder = (FootHolder) holder;
            if (noMore) {
                footHolder.getTv_loading().setText("—— 没有更多了 ——");
                footHolder.getPb_loading().setVisibility(View.GONE);
            } else {
                footHolder.getTv_loading().setText("正在加载");
                footHolder.getPb_loading().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // viewType comes from getItemViewType, so only the last position inflates the loadingmore
        // layout.
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_discount, parent, false);
            holder = new DicountViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(view);
        }
        return holder;
    }

    /**
     * Caches the row's views once, so binding does not search the layout again.
     */
    class DicountViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_productname;//活动名称
        private TextView tv_discount_status;//活动状态
        private TextView tv_discount_starttime;//活动时间起
        private TextView tv_discount_endtime;//活动时间止
        private LinearLayout layout_discount_edit;//修改
        private LinearLayout layout_discount_delet;//删除
        private TextView tv_edit;

        public DicountViewHolder(View view) {
            super(view);
            tv_productname = (TextView) view.findViewById(R.id.tv_productname);
            tv_discount_status = (TextView) view.findViewById(R.id.tv_discount_status);
            tv_discount_starttime = (TextView) view.findViewById(R.id.tv_discount_starttime);
            tv_discount_endtime = (TextView) view.findViewById(R.id.tv_discount_endtime);
            tv_edit = (TextView) view.findViewById(R.id.tv_edit);
            layout_discount_edit = (LinearLayout) view.findViewById(R.id.layout_discount_edit);
            layout_discount_delet = (LinearLayout) view.findViewById(R.id.layout_discount_delet);
        }
    }

    /**
     * The time must be epoch milliseconds as digits; a missing time shows as empty text.
     * "86400000" is 1970-01-02 00:00 UTC and is shown in the device time zone.
     */
    public String getTime(String time) {
        // notNullNoTrim turns a missing time into "" before this call, so that case returns early.
        // A non-numeric string makes Long.valueOf throw NumberFormatException.
        if ("".equals(time)) {
            return "";
        }
        // A new formatter is built on each call, so no formatter state is shared between rows.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String result = sdf.format(new Date(Long.valueOf(time)));
        return result;
    }
}
