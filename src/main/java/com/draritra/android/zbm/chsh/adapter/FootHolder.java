/*
 * Holds the footer row's loading text and progress bar. DiscountAdapter and MessageAdapter fetch
 * both through the getters to switch between the loading state and the no-more state.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;

public class FootHolder extends RecyclerView.ViewHolder {
    private TextView tv_loading;
    private ProgressBar pb_loading;

    /**
     * Both views are looked up once, in the loadingmore layout that the adapters inflate for their
     * footer.
     */
    public FootHolder(View itemView) {
        super(itemView);
        tv_loading = (TextView) itemView.findViewById(R.id.tv_loading);
        pb_loading = (ProgressBar) itemView.findViewById(R.id.pb_loading);
    }

    public TextView getTv_loading() {
        return tv_loading;
    }

    public void setTv_loading(TextView tv_loading) {
        this.tv_loading = tv_loading;
    }

    public ProgressBar getPb_loading() {
        return pb_loading;
    }

    public void setPb_loading(ProgressBar pb_loading) {
        this.pb_loading = pb_loading;
    }
}
