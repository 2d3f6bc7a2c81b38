/*
 * Lists the products of one order, with one row for each map in maplist. Each row shows the map's
 * name, common name, spec, price, count and pack values, and sets a picture from the cache
 * directory or starts a download for it. Holders are marked non-recyclable, so each row keeps the
 * picture or pending job it started with.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetProductImageJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OrderDetailsAdapter extends RecyclerView.Adapter<OrderDetailsAdapter.OrderDetailsViewHolder>{
	private Context context;
	/**
	 * Each map holds one product, keyed by the same field names that OrderAllAdapter reads.
	 */
	private List<Map> maplist;
	
	public OrderDetailsAdapter(Context context,List<Map> maplist){
		this.context = context;
		this.maplist = maplist;
	}
	
	@Override
	public int getItemCount() {
		return  maplist.size();
	}
	
	@Override
	public void onBindViewHolder(OrderDetailsViewHolder holder, int position) {
		// Appending "" turns a missing key into the text "null" instead of a null reference.
		String name = maplist.get(position).get("QTSPRODUCTNAME") + "";
		String cname = maplist.get(position).get("QTSPRODUCTCNAME") + "";
		String spec = maplist.get(position).get("QTSPRODUCTSPEC") + "";
		String price = maplist.get(position).get("QTNOPRICE") + "";
		String count = maplist.get(position).get("QTNPRODUCTCOUNT") + "";
		// The unit label shows the pack value here. No code-to-unit mapping is applied as it is in
		// OrderAllAdapter.
		String unit = maplist.get(position).get("QTSPRODUCTPACK") + "";
		holder.tv_name.setText(StringUtil.notNullNoTrim(name));
		holder.tv_cname.setText(StringUtil.notNullNoTrim(cname));
		holder.tv_spec.setText(StringUtil.notNullNoTrim(spec));
		holder.tv_price.setText(StringUtil.notNullNoTrim(price));
		holder.tv_count.setText(StringUtil.notNullNoTrim(count));
		holder.tv_unit.setText(StringUtil.notNullNoTrim(unit));
		
		 String headurl = StringUtil.notNullNoTrim(maplist.get(position).get("QTSPRODUCTIMAGE")); 
	       String headimageid = "";
	       if(!"".equals(StringUtil.notNullNoTrim(headurl))){
	    	   if(headurl.length()>13){
	    		   // The id is the text between "image/" and the last dot, with "_" and "/"
	    		   // removed, so "/up/image/ab_c/d.jpg" gives "abcd".
	    		   headimageid = headurl.substring(headurl.indexOf("image/") + 6,headurl.lastIndexOf(".")).replace("_","").replace("/","");
	    	   }
	       }
	       // When there is no usable id the image view is left as inflated, so the layout's own
	       // image stays.
	       if(!headimageid.equals("null") && !"".equals(headimageid)){
	    	   String headcontent = DAO.getProjectCacheImageDir() + File.separator + headimageid;
	    	   File headimagePath = new File(headcontent);
	    	   // A cache file of length 0 is treated as missing and fetched again.
	    	   if (headimagePath.exists() && headimagePath.length() != 0){
	    		   /** 存在取出放到ImageView中 **/
	    		   Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_commodity.getLayoutParams().width, holder.img_commodity.getLayoutParams().height);
	                holder.img_commodity.setImageBitmap(bitimg);
	    	   }else{
	    		   /** 不存在就要下载  **/
	    		   GetProductImageJob getproductimagejob = new GetProductImageJob(context, headurl, headimageid, holder.img_commodity);
	                // The job receives the image view and fills it once the download finishes.
	                getproductimagejob.startJob();
	    	   }
	       }
	}
	
	@Override
	public OrderDetailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.listitem_order_commodity, parent, false);
		return new OrderDetailsViewHolder(view);
	}
	
	class OrderDetailsViewHolder extends RecyclerView.ViewHolder{
		private TextView tv_name;
		private TextView tv_cname;
		private TextView tv_spec;
		private TextView tv_price;
		private TextView tv_count;
		private TextView tv_unit;
		private ImageView img_commodity;
		
		public OrderDetailsViewHolder(View view) {
			super(view);
			// Rows are not reused, so no row keeps another product's picture or pending download.
			setIsRecyclable(false);
			this.tv_name = (TextView) view.findViewById(R.id.tv_commodity_name);
			this.tv_cname = (TextView) view.findViewById(R.id.tv_commodity_commenname);
			this.tv_spec = (TextView) view.findViewById(R.id.tv_commodity_spec);
			this.tv_price = (TextView) view.findViewById(R.id.tv_commodity_price);
			this.tv_count = (TextView) view.findViewById(R.id.tv_commodity_count);
			this.tv_unit = (TextView) view.findViewById(R.id.tv_order_commodity_unit);
			this.img_commodity = (ImageView) view.findViewById(R.id.img_commodity);
		}
	}

}
