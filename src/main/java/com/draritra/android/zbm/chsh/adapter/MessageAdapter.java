/*
 * Shows information messages as rows plus a trailing footer that reads loading or "没有更多了",
 * depending on setNoMore. Binding writes the title, content, formatted time, status,
 * user-information id and message id into the row's text views. A status of "0" shows the unread
 * marker. On a tap, the click handler reads those values back from the views into the adapter's
 * fields and passes them to the InfoClick listener from setinfoclick, which must be set before any
 * tap.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.InfoMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<InfoMessage> infomessage;
    private boolean noMore = false;
    private InfoClick infoClick;
    /**
     * These fields are written only in the row click handler and overwritten on every tap, so they
     * hold the values of the last row tapped.
     */
    private String title;//信息标题
    private String content;//信息内容
    private String time;//消息时间
    private String id;//消息ID
    private String status;//消息状态
    private String userinformationid;
    private String tv_shelf_name;

    public void setinfoclick(InfoClick infoClick) {
        this.infoClick = infoClick;
    }

    public MessageAdapter(Context context, List<InfoMessage> infomessage) {
        this.context = context;
        this.infomessage = infomessage;

    }

    @Override
    public int getItemCount() {
        // Example: 5 messages give 6 rows, with position 5 as the footer. An empty list gives 0
        // rows and no footer.
        return infomessage.size() == 0 ? 0 : infomessage.size() + 1;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    private static final int TYPE_ITEM = 0;  //普通类型
    private static final int TYPE_FOOTER = 1;  //FootView类型

    @Override
    public int getItemViewType(int position) {
        // The footer is the last position only; with 5 messages, position 5 gives 6 == 6.
        return (position + 1) == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof InfoViewHolder) {
            final InfoViewHolder infoViewHolder = (InfoViewHolder) holder;
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
            sDateFormat.format(new Date());

            infoViewHolder.tv_title.setText(infomessage.get(position).getQTSINFORMATIONTITLE());
            // Concatenating with "" shows a null content as the text "null".
            infoViewHolder.tv_content.setText("" + infomessage.get(position).getQTSINFORMATIONCONTENT());
            // A null time becomes the text "null", and GetTime then throws NumberFormatException
            // on it.
            infoViewHolder.tv_time.setText(GetTime("" + infomessage.get(position).getQTDINFORMATIONTIME()));//String类型转为long类型
            infoViewHolder.tv_status.setText("" + infomessage.get(position).getQTNSTATUS());
            infoViewHolder.tv_userinformationid.setText("" + infomessage.get(position).getQTSUSERINFORMATIONID());
            infoViewHolder.tv_id.setText("" + infomessage.get(position).getQTSINFORMATIONID());

            // The status is read back from the text just set, so only the exact text "0" shows the
            // unread marker.
            if (infoViewHolder.tv_status.getText().toString().equals("0")) {
                infoViewHolder.image_noread.setVisibility(View.VISIBLE);
            } else {
                infoViewHolder.image_noread.setVisibility(View.GONE);
            }

            infoViewHolder.relay_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Values come from the row's text views, so the time passed on is the
                    // formatted "HH:mm" text, not the raw timestamp.
                    id = infoViewHolder.tv_id.getText().toString();
                    title = infoViewHolder.tv_title.getText().toString();
                    content = infoViewHolder.tv_content.getText().toString();
                    time = infoViewHolder.tv_time.getText().toString();


                    status = infoViewHolder.tv_status.getText().toString();
                    userinformationid = infoViewHolder.tv_userinformationid.getText().toString();
                    // A tap before setinfoclick is called throws NullPointerException here.
                    infoClick.onclickitem(view, position, title, content, time, id, status, userinformationid);
                }
            });
        } else {
            // Non-item holders are built only for TYPE_FOOTER in onCreateViewHolder, so this cast
            // holds.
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
        if (viewType == TYPE_ITEM) {
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_infoitem, parent, false);
            holder = new InfoViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.loadingmore, parent, false);
            holder = new FootHolder(view);
        }
        return holder;
    }

    class InfoViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_info;
        RelativeLayout relay_info;
        TextView tv_title;
        TextView tv_status;
        TextView tv_content;
        TextView tv_time;
        TextView tv_id;
        TextView tv_userinformationid;
        ImageView image_noread;

        public InfoViewHolder(View itemView) {
            super(itemView);
            // Rows are not recycled, so each position keeps its own holder and click listener.
            this.setIsRecyclable(false);
            ll_info = (LinearLayout) itemView.findViewById(R.id.ll_info);
            relay_info = (RelativeLayout) itemView.findViewById(R.id.relay_info);
            tv_title = (TextView) itemView.findViewById(R.id.tv_info_title);
            tv_content = (TextView) itemView.findViewById(R.id.tv_info_content);
            tv_time = (TextView) itemView.findViewById(R.id.tv_info_time);
            tv_id = (TextView) itemView.findViewById(R.id.tv_info_id);
            tv_status = (TextView) itemView.findViewById(R.id.tv_info_status);
            tv_userinformationid = (TextView) itemView.findViewById(R.id.tv_info_userinformationid);
            image_noread = (ImageView) itemView.findViewById(R.id.image_noread);
        }
    }

    /**
     * Keeps only the hour and minute in the device time zone and drops the date. Example:
     * "3600000" is 01:00 UTC. Unlike DiscountAdapter.getTime, an empty string is not caught and
     * makes Long.valueOf throw NumberFormatException.
     */
    public String GetTime(String time) {
        String format = "HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format);//参数可指定,实现将时间戳转为指定格式
        String timeStamp = sdf.format(new java.sql.Date(Long.valueOf(time)));
        return timeStamp;

    }

    /**
     * Receives the tapped row's values as text, in the order title, content, time, id, status,
     * user-information id.
     */
    public interface InfoClick {
        public void onclickitem(View view, int position, String title, String content, String time, String id, String status, String userinformationid);
    }
}
