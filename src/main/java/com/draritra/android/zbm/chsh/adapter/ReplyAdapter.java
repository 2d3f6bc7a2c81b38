/*
 * Shows a list of reply strings, one per row. A tap on a row passes the row view, its position and
 * its displayed text to the RecyclerClickListener. Rows are not recycled.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;

import java.util.ArrayList;

public class ReplyAdapter extends  RecyclerView.Adapter<ReplyAdapter.MyViewHolder>  {
	private ArrayList<String>  mdata;
	private Context mContext;
	private static int itemcounts = 0;

	private RecyclerClickListener mRecyclerClickListner;
	public ReplyAdapter(Context context, ArrayList<String> data) {
		this.mdata = data;
		this.mContext = context;
	}
	
	/**
	 * Only rows bound after this call get a click handler, so set the listener before the list is
	 * shown.
	 */
	public void setRecyclerClickListener(RecyclerClickListener mRecyclerClickListner){
		this.mRecyclerClickListner = mRecyclerClickListner;
	}

	public interface RecyclerClickListener {
		void onItemClick(View view, int position,String reply);
	}

	@Override
	public int getItemCount() {
		return mdata.size();
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		holder.tv.setText(mdata.get(position));
		// Returning false leaves every touch event unconsumed, so the click listener below still
		// fires.
		holder.itemView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		
		if (mRecyclerClickListner != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Passes the text currently shown in the row, which matches mdata at the time
					// it was bound.
					mRecyclerClickListner.onItemClick(holder.itemView, position,(String) holder.tv.getText());
				}
			});
		}

	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.listitem_reply, parent, false);
		return new MyViewHolder(view);
	}
	
	class MyViewHolder extends RecyclerView.ViewHolder {
		TextView tv_chat;
		TextView tv;
		public MyViewHolder(View itemView) {
			super(itemView);
			// Each row is bound only once and keeps its click handler for the position it was
			// given.
			setIsRecyclable(false);
			tv_chat = (TextView) itemView.findViewById(R.id.tv_message_client);
			tv = (TextView) itemView.findViewById(R.id.tv_no_reply_que);
		}
	}
}
