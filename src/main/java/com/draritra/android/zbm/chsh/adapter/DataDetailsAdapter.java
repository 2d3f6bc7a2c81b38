/*
 * Shows rows of detail statistics, one DataStatMessage each, with its time on the left and one or
 * two more values after it. Rows alternate white and gray by position. With witch equal to 1, the
 * center column is shown with the right value and the right column gets the money value. With any
 * other witch, only the right column is filled, with the right value.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.DataStatMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.List;

/**
 * 数据统计详情
 *
 */
public class DataDetailsAdapter
                extends
                        RecyclerView.Adapter<DataDetailsAdapter.DataStatViewHolder> {
        private Context context;
        private List<DataStatMessage> dataStatMessages;
        /**
         * Fixed at construction. 1 selects the three-column form, and every other value selects
         * the two-column form.
         */
        private int witch;

        public DataDetailsAdapter(Context context,
                        List<DataStatMessage> dataStatMessages, int witch) {
                this.context = context;
                this.dataStatMessages = dataStatMessages;
                this.witch = witch;
        }

        @Override
        public int getItemCount() {
                return dataStatMessages.size();
        }

        @Override
        public void onBindViewHolder(DataStatViewHolder holder, final int position) {
                // Even positions are white and odd ones gray, so 0 and 2 are white and 1 and 3 are
                // gray.
                if ((position % 2) == 0) {
                        holder.itemView
                                        .setBackgroundResource(R.drawable.COLOR_WHITE);
                } else {
                        holder.itemView.setBackgroundResource(R.drawable.COLOR_GRAY);
                }
                holder.tv_left.setText(dataStatMessages.get(position).getTime());
                if (witch == 1) {
                        holder.tv_center.setVisibility(View.VISIBLE);
                        holder.tv_center.setText(dataStatMessages.get(position).getRight());
                        // The money value is passed through StringUtil.isNullToZero before it is
                        // displayed.
                        holder.tv_right.setText(StringUtil.isNullToZero(dataStatMessages.get(
                                        position).getMoney()));
                } else {
                        // tv_center is not touched in this branch, so it keeps the visibility the
                        // layout gives it.
                        holder.tv_right.setText(dataStatMessages.get(position).getRight());
                }
        }

        @Override
        public DataStatViewHolder onCreateViewHolder(ViewGroup parent,
                        int viewType) {
                View itemView = LayoutInflater.from(context).inflate(
                                R.layout.listitem_datadetails, parent, false);
                return new DataStatViewHolder(itemView);
        }

        /**
         * 项
         */
        class DataStatViewHolder extends RecyclerView.ViewHolder {
                /**
                 * tv_center is made visible only by onBindViewHolder when witch is 1.
                 */
                private TextView tv_left;
                private TextView tv_center;
                private TextView tv_right;
                private ImageView img_head;

                public DataStatViewHolder(View itemView) {
                        super(itemView);
                        // 禁止视图复用
                        setIsRecyclable(false);
                        tv_left = (TextView) itemView.findViewById(R.id.tv_data_left);
                        tv_center = (TextView) itemView
                                        .findViewById(R.id.tv_data_center);
                        tv_right = (TextView) itemView.findViewById(R.id.tv_data_rigtht);
                }
        }

}
