/*
 * Lists factories with name, address and id. Tapping a row sends the view, position, name and id
 * to the FactoryOnclick listener set through setitemoclick. The name and id are read back from the
 * row's own text views rather than from the list.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.FactoryMessage;

import java.util.List;

public class FactoryListAdapter extends RecyclerView.Adapter<FactoryListAdapter.FactoryViewHolder> {
    private Context context;
    private List<FactoryMessage> factorymessage;
    private FactoryOnclick factoryOnclick;

    public FactoryListAdapter(Context context, List<FactoryMessage> factorymessage) {
        this.context = context;
        this.factorymessage = factorymessage;
    }

    public void setitemoclick(FactoryOnclick onclick) {
        factoryOnclick = onclick;
    }

    @Override
    public int getItemCount() {
        return factorymessage.size();
    }

    @Override
    public void onBindViewHolder(final FactoryViewHolder holder, final int position) {
        // Each getter result has toString called on it, so a null name, address or id throws
        // NullPointerException.
        holder.tv_fname.setText(factorymessage.get(position).getFname().toString());
        holder.tv_faddr.setText(factorymessage.get(position).getFaddr().toString());
        // The id is written into a text view so the click handler can read it back from the row.
        holder.tv_id.setText(factorymessage.get(position).getFid().toString());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads back what was displayed, so the reported name and id match the row even if
                // the list has changed since binding.
                String FNAME = holder.tv_fname.getText().toString();// 企业名称
                String FID = holder.tv_id.getText().toString();  //企业ID

                // A tap before setitemoclick is called throws NullPointerException here.
                factoryOnclick.itemclick(view, position, FNAME, FID);
            }
        });
    }

    @Override
    public FactoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_factory_list, parent, false);
        return new FactoryViewHolder(itemView);
    }

    public interface FactoryOnclick {
        public void itemclick(View view, int position, String name, String id);
    }

    class FactoryViewHolder extends RecyclerView.ViewHolder {
        TextView tv_fname;
        TextView tv_faddr;
        TextView tv_id;

        public FactoryViewHolder(View itemView) {
            super(itemView);
            // Rows are not recycled, so each position keeps its own holder.
            this.setIsRecyclable(false);
            tv_fname = (TextView) itemView.findViewById(R.id.tv_factoryname);
            tv_faddr = (TextView) itemView.findViewById(R.id.tv_factoryaddr);
            tv_id = (TextView) itemView.findViewById(R.id.tv_id);
        }
    }
}
