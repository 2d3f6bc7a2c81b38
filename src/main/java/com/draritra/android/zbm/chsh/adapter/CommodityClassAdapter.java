/*
 * Lists commodity classes, one row per CommodityClassMessage showing its name and id, and reports
 * taps through CClassOnclick. onBindViewHolder fills the two TextViews. When a listener is set, it
 * also attaches a click handler that reads the id and name back from those views. Set the listener
 * before rows are bound, since a row bound without one gets no click handler.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.CommodityClassMessage;

import java.util.List;

public class CommodityClassAdapter extends
                RecyclerView.Adapter<CommodityClassAdapter.FactoryViewHolder> {
        /**
         * Held by reference and read on every count and bind.
         */
        private List<CommodityClassMessage> cclassmessage;

        private Context context;

        public CommodityClassAdapter(Context context,
                        List<CommodityClassMessage> cclassmessage) {
                this.context = context;
                this.cclassmessage = cclassmessage;

        }

        public interface CClassOnclick {
                void itemOnclick(View view, int position, String cclassid,
                                String cclassname);
        }

        private CClassOnclick cclassOnclick;

        public void setCClassOnclick(CClassOnclick cclassOnclick) {
                this.cclassOnclick = cclassOnclick;

        }

        @Override
        public int getItemCount() {
                return cclassmessage.size();
        }

        @Override
        public void onBindViewHolder(final FactoryViewHolder holder, final int position) {
                // getClassname and getClassid are turned with toString(), so both must be
                // non-null.
                holder.tv_cclassname.setText(cclassmessage.get(position)
                                .getClassname().toString());
                holder.tv_cclassid
                                .setText(cclassmessage.get(position).getClassid().toString());
                // Checked only at bind time, so a listener set later does not reach rows until
                // they are bound again.
                if (cclassOnclick != null) {
                        // 添加加点击事件
                        holder.itemView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                        // The id and name are taken from the row's TextViews, so
                                        // the listener receives exactly the text shown.
                                        String cclassid = holder.tv_cclassid.getText().toString();
                                        String cclassname = holder.tv_cclassname.getText()
                                                        .toString();
                                        cclassOnclick.itemOnclick(view, position, cclassid,
                                                        cclassname);
                                }
                        });
                }

        }

        @Override
        public FactoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = LayoutInflater.from(context).inflate(
                                R.layout.listitem_factory_list, parent, false);
                return new FactoryViewHolder(itemView);
        }

        /**
         * 项
         */

        class FactoryViewHolder extends RecyclerView.ViewHolder {
                TextView tv_cclassname;
                TextView tv_cclassid;

                /**
                 * Reuses the factory list layout's name and id views. The holder is not
                 * recyclable, so each class row keeps its own view.
                 */
                public FactoryViewHolder(View itemView) {
                        super(itemView);
                        setIsRecyclable(false);
                        tv_cclassname = (TextView) itemView
                                        .findViewById(R.id.tv_factoryname);
                        tv_cclassid = (TextView) itemView.findViewById(R.id.tv_id);

                }
        }
}
