/*
 * Lists express companies, one text row per map, using the values under "EXPRESSNAME" and
 * "EXPRESSID". Tapping a row's text sends that company's id and name to the listener registered
 * with setExpressClick, which must be set before the first tap.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;

import java.util.List;
import java.util.Map;

/**
 * 快递公司展示的适配器
 */

public class ExpressAdapter extends RecyclerView.Adapter<ExpressAdapter.ExpressViewHolder> {
    private Context context;
    private List<Map> expressmap;
    private ExpressClickListener expressClickListener;

    public ExpressAdapter(Context context, List<Map> expressmap) {
        this.context = context;
        this.expressmap = expressmap;
    }

    public void setExpressClick(ExpressClickListener clickListener) {
        this.expressClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return expressmap.size();
    }

    @Override
    public void onBindViewHolder(ExpressViewHolder holder, final int position) {
        // toString is called on the map value, so a row without "EXPRESSNAME" throws
        // NullPointerException.
        holder.tv_express.setText(expressmap.get(position).get("EXPRESSNAME").toString());

        holder.tv_express.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The map is read again at tap time using the position captured at bind time. If
                // the list changes in between, the tap reports whatever entry now sits at that
                // index.
                expressClickListener.expressclick(
                        expressmap.get(position).get("EXPRESSID").toString(),
                        expressmap.get(position).get("EXPRESSNAME").toString()
                );
            }
        });
    }

    @Override
    public ExpressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_express, parent, false);
        return new ExpressViewHolder(view);
    }

    public interface ExpressClickListener {
        public void expressclick(String expressid, String expressName);
    }

    class ExpressViewHolder extends RecyclerView.ViewHolder {
        TextView tv_express;

        public ExpressViewHolder(View itemView) {
            super(itemView);
            // Rows are not recycled, so each bind works on a fresh holder.
            this.setIsRecyclable(false);
            tv_express = (TextView) itemView.findViewById(R.id.tv_express);
        }
    }
}
