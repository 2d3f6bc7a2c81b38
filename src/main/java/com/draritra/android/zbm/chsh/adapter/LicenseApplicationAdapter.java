/*
 * Shows a list of applications as one text row per map, using the value under "QTSDTBNAME". The
 * adapter has no click handling.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;

import java.util.List;
import java.util.Map;

public class LicenseApplicationAdapter extends RecyclerView.Adapter<LicenseApplicationAdapter.LicenseApplicationViewHolder>{
    private List<Map> applicationList;
    private Context context;

    public LicenseApplicationAdapter(Context context, List<Map> applicationList) {
        this.applicationList = applicationList;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return applicationList.size();
    }

    @Override
    public void onBindViewHolder(LicenseApplicationViewHolder holder, int position) {
        // Concatenating with "" turns a missing value into the text "null" and any other object
        // into its toString.
        holder.tv_dtbname.setText("" + applicationList.get(position).get("QTSDTBNAME"));
    }

    @Override
    public LicenseApplicationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_empower_management, null);
        return new LicenseApplicationViewHolder(view);
    }

    class LicenseApplicationViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout relay_dtb;
        TextView tv_dtbname;

        public LicenseApplicationViewHolder(View itemView) {
            super(itemView);
            // Rows are not recycled, so each position gets its own holder.
            this.setIsRecyclable(false);

            tv_dtbname = (TextView) itemView.findViewById(R.id.tv_empower_list);
            relay_dtb = (RelativeLayout) itemView.findViewById(R.id.relay_empower_list);
        }
    }
}
