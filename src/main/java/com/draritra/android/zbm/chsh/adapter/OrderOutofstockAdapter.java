/*
 * Lists products with a checkbox on each row, showing their name, common name and spec. When a box
 * is toggled, the row's position, product id and new checked state go to the listener set through
 * setOrderOutofstockClick. The adapter does not store which rows are checked, so the listener has
 * to track the selection. Rows are not recycled, so each checkbox stays tied to one product.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;

import java.util.List;

public class OrderOutofstockAdapter extends RecyclerView.Adapter<OrderOutofstockAdapter.OrderOutofstockViewHolder>{
	
	private Context context;
	private List<OnShelfMessage> messages;
	private OrderOutofstockListener orderOutofstockListener;
	
	public interface OrderOutofstockListener{
		/**
		 * Called on every toggle. isCheck is true when checked and false when cleared.
		 */
		void markCheck(int position,String productid,boolean isCheck);
	}
	
	public void setOrderOutofstockClick(OrderOutofstockListener mOrderOutofstockListener){
		this.orderOutofstockListener = mOrderOutofstockListener;
	}
	
	public OrderOutofstockAdapter(Context context, List<OnShelfMessage> messages) {
        this.context = context;
        this.messages = messages;
    }
	
	@Override
	public int getItemCount() {
		return messages.size();
	}
	
	@Override
	public void onBindViewHolder(OrderOutofstockViewHolder holder, final int position) {
		holder.tv_name.setText(messages.get(position).getName());
		holder.tv_cname.setText(messages.get(position).getCname());
		holder.tv_spec.setText(messages.get(position).getSpec());
		// The checked state is never set here, so each box starts as the layout defines it and
		// then keeps what the user chose.
		holder.cb_mark.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
				// Both branches pass isChecked through unchanged, along with the product id read
				// from the list at the moment of the toggle.
				if(isChecked){
					orderOutofstockListener.markCheck(position, messages.get(position).getId(), true);
				}else{
					orderOutofstockListener.markCheck(position, messages.get(position).getId(), false);
				}
			}
		});
	}
	
	@Override
	public OrderOutofstockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_order_outofstock, parent, false);
        return new OrderOutofstockViewHolder(view);
	}

	class OrderOutofstockViewHolder extends RecyclerView.ViewHolder{

		private CheckBox cb_mark;
		private TextView tv_name;
		private TextView tv_cname;
		private TextView tv_spec;
		
		public OrderOutofstockViewHolder(View itemView) {
			super(itemView);
			// Turning off recycling keeps a checked box from appearing on a different product's
			// row.
			setIsRecyclable(false);
			this.cb_mark = (CheckBox) itemView.findViewById(R.id.cb_order_outofstock);
			this.tv_name = (TextView) itemView.findViewById(R.id.tv_commodity_name);
			this.tv_cname = (TextView) itemView.findViewById(R.id.tv_commodity_commenname);
			this.tv_spec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
		}
	}
}
