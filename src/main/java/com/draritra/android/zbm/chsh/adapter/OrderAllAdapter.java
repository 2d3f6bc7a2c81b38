/*
 * Shows a list of orders with one extra footer row at the end that reads either "loading" or "no
 * more". Each order row fills in the farm fields and shows or hides its action controls according
 * to the numeric status. It also inflates one child view per product map in the order's ctlist.
 * Product pictures come from the cache directory when a non-empty file exists there, and otherwise
 * a GetProductImageJob is started for them. The mark, deliver and confirm controls pass the order
 * id to the MarkOutofstockListener given to setMarkListener, and setNoMore decides what the footer
 * shows.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetProductImageJob;
import com.draritra.android.zbm.chsh.refresh.OrderMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

public class OrderAllAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private Context context;
	private List<OrderMessage> orderMessages;
	/**
	 * View types returned by getItemViewType. Only the last adapter position gets TYPE_FOOTER.
	 */
	private final static int TYPE_ITEM = 0;// normal
	private final static int TYPE_FOOTER = 1;// foot of list
	private MarkOutofstockListener markOutofstockListener;
	/**
	 * Read only when the footer is bound, so a change shows once that row is bound again.
	 */
	private boolean noMore = false;
	private int state;
	private Activity activity;

    /**
     * The list is stored by reference, so later changes by the caller show up on the next bind.
     */
    public OrderAllAdapter(Activity activity, Context context,List<OrderMessage> orderMessages) {
        this.context = context;
        this.orderMessages = orderMessages;
        this.activity = activity;
    }

    @Override
    public int getItemCount() {
		// one extra row for the footer when there is data
		return orderMessages.size() == 0 ? 0 : orderMessages.size() + 1;
	}
	
	public void setNoMore(boolean noMore){
		this.noMore = noMore;
	}
	
	@Override
	public int getItemViewType(int position) {
		// With 3 orders, getItemCount is 4: positions 0 to 2 are TYPE_ITEM and position 3 is the
		// footer. An empty list has a count of 0, so there is no footer at all.
		return position + 1 == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
	}
	
	public void setMarkListener(MarkOutofstockListener markOutofstockListener) {
		this.markOutofstockListener = markOutofstockListener;
	}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The holder class is chosen in onCreateViewHolder from the view type, so this test splits
		// order rows from the footer.
		if (holder instanceof OrderAllViewHoder) {
			final OrderAllViewHoder vh = (OrderAllViewHoder) holder;
			vh.tv_farmname.setText(orderMessages.get(position).getFarmname());
			vh.tv_farmphone.setText(orderMessages.get(position).getFarmphone());
			vh.tv_state.setText(orderMessages.get(position).getState());
			vh.tv_ctcount.setText(orderMessages.get(position).getCtlist().size() + "");
			vh.tv_total.setText(orderMessages.get(position).getTotal());
			// Drops the first ten characters of the order id, so a 16-character id shows only its
			// last 6.
			vh.tv_order_id.setText( "订单编号：" +  orderMessages.get(position).getOrderid().substring(10));
			vh.tv_farmaddress.setText(orderMessages.get(position).getFarmaddress());
			int status = orderMessages.get(position).getStatus();
			// Each status branch below overwrites this number, except status 10 and any unlisted
			// value, where the raw number stays visible.
			vh.tv_state.setText(status + "");
			// A reused row may come from status 1, 4, 5 or 6, which hid the out-of-stock container.
			vh.relay_outofstock.setVisibility(RelativeLayout.VISIBLE);
			// Statuses 0 and 10 set the same controls: the confirm area and the mark control are
			// shown and both deliver buttons are hidden. Status 0 also blanks the state text.
			if(status==0){
				vh.relay_confirm.setVisibility(RelativeLayout.VISIBLE);
				vh.btn_deliver.setVisibility(Button.GONE);
				vh.btn_delivergray.setVisibility(Button.GONE);
				vh.btn_mark.setVisibility(Button.VISIBLE);
				vh.tv_state.setText("");
			}else if (status == 1) { //等待用户确认
                vh.relay_confirm.setVisibility(RelativeLayout.GONE);
                vh.relay_outofstock.setVisibility(RelativeLayout.GONE);
                vh.tv_state.setText("等待用户确认");
            } else if (status == 2) {// 未付款
				vh.relay_confirm.setVisibility(RelativeLayout.GONE);
				vh.btn_deliver.setVisibility(Button.GONE);
				vh.btn_mark.setVisibility(Button.GONE);
				vh.btn_delivergray.setVisibility(Button.VISIBLE);
				vh.tv_state.setText("未付款");
			}  else if (status == 3) {//已付款
				vh.relay_confirm.setVisibility(RelativeLayout.GONE);
				vh.btn_deliver.setVisibility(Button.VISIBLE);
				vh.btn_mark.setVisibility(Button.GONE);
				vh.btn_delivergray.setVisibility(Button.GONE);
				vh.tv_state.setText("已付款");
			} else if (status == 4) { //买家未收货
                vh.relay_confirm.setVisibility(RelativeLayout.GONE);
                vh.relay_outofstock.setVisibility(RelativeLayout.GONE);
                vh.tv_state.setText("买家未收货");
            } else if (status == 5||status == 6) { //交易完成
                vh.relay_confirm.setVisibility(RelativeLayout.GONE);
                vh.relay_outofstock.setVisibility(RelativeLayout.GONE);
                vh.tv_state.setText("交易已完成");
            }else if (status == 10) {
                vh.relay_confirm.setVisibility(RelativeLayout.VISIBLE);
                vh.btn_deliver.setVisibility(Button.GONE);
				vh.btn_delivergray.setVisibility(Button.GONE);
				vh.btn_mark.setVisibility(Button.VISIBLE);
            }
			
			
			 //添加订单内商品
            vh.ll_addview.removeAllViews();

            //数据拿到ctlist   变为Map接收
            List<Map> orderList = orderMessages.get(position).getCtlist();
            for (int i = 0; i < orderList.size(); i++) {
                // Concatenating with "" turns a missing key into the text "null" instead of a null
                // reference.
                String name = "" + orderList.get(i).get("QTSPRODUCTNAME");
                String cname = "" + orderList.get(i).get("QTSPRODUCTCNAME");
                String productunit = "" + orderList.get(i).get("QTSPRODUCTUNIT");
                // Unit codes "1", "2" and "3" map to unit labels. Any other value is shown as
                // received.
                if("1".equals(productunit)){
                	productunit = "瓶";
                }else if("2".equals(productunit)){
                	productunit = "盒";
                }else if("3".equals(productunit)){
                	productunit = "袋";
                }
                String price = "" + orderList.get(i).get("QTNOPRICE");
                String count = "" + orderList.get(i).get("QTNPRODUCTCOUNT");
                String pack = "" + orderList.get(i).get("QTSPRODUCTPACK");
                String productname = "" + orderList.get(i).get("QTSPRODUCTNAME");

                // Inflated with no parent, so its layout params come from addView at the end of
                // the loop.
                View view = View.inflate(context, R.layout.listitem_order_commodity, null);
                TextView tv_name = (TextView) view.findViewById(R.id.tv_commodity_name);
                TextView tv_cname = (TextView) view.findViewById(R.id.tv_commodity_commenname);
                TextView tv_spec = (TextView) view.findViewById(R.id.tv_commodity_spec);
                TextView tv_price = (TextView) view.findViewById(R.id.tv_commodity_price);
                TextView tv_count = (TextView) view.findViewById(R.id.tv_commodity_count);
                TextView tv_unit = (TextView) view.findViewById(R.id.tv_order_commodity_unit);
                ImageView img_commodity = (ImageView) view.findViewById(R.id.img_commodity);

                tv_name.setText(StringUtil.notNullNoTrim(name));
                tv_cname.setText(StringUtil.notNullNoTrim(cname));
                tv_spec.setText(StringUtil.notNullNoTrim(pack));
                tv_price.setText(StringUtil.notNullNoTrim(price));
                tv_count.setText(StringUtil.notNullNoTrim(count));
                tv_unit.setText(StringUtil.notNullNoTrim(productunit));

                String url = StringUtil.notNullNoTrim(orderList.get(i).get("QTSPRODUCTIMAGE"));
                String imageid = "";
                if (!"".equals(StringUtil.notNullNoTrim(url))) {
                	// For "/up/image/ab_c/d.jpg", the text between "image/" and the last dot is
                	// "ab_c/d", and removing "_" and "/" gives the id "abcd". URLs of 13
                	// characters or fewer give no id.
                	if(url.length()>13){
                		imageid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_", "").replace("/","");
                	}
                }
                // An empty id, or the literal id "null", shows the img_goods placeholder.
                if(imageid.equals("null")||"".equals(imageid)){
                	img_commodity.setImageResource(R.drawable.img_goods);
                }else{
                	String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
                	// The cache file is named by the image id. A file that exists but is empty
                	// counts as missing and is downloaded again.
                	File headimagePath = new File(headcontent);
            		 /** 判断图片是否已经存在 **/
                	if (headimagePath.exists() && headimagePath.length() != 0){
                		 /** 存在取出放到ImageView中 **/
                        Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent,img_commodity.getLayoutParams().width, img_commodity.getLayoutParams().height);
                        // The bitmap is decoded at the sizes taken from the image view's layout
                        // params.
                        img_commodity.setImageBitmap(bitimg);
                	}else{
                		 // The job is given the image view so it can fill it once the picture is
                		 // fetched.
                		 new GetProductImageJob(context,url, imageid,img_commodity).startJob();   //调用获取商品图片接口
                	}
                }
                vh.ll_addview.addView(view);
            }
            

			// The listeners are set again on every bind. Each one captures this bind's position
			// and reads the order id from the list only when clicked.
			vh.btn_mark.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					markOutofstockListener.markClick(orderMessages.get(position).getOrderid());
				}
			});
			vh.btn_deliver.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					markOutofstockListener.deliverClick(orderMessages.get(position).getOrderid());
				}
			});
			vh.btn_confirm.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Confirm also passes the position, so the listener can tell which row to
					// update.
					markOutofstockListener.confirminstock(orderMessages.get(position).getOrderid(),position);
				}
			});
		}else{
			// Any holder that is not an order row is treated as the footer.
			FootHolder footHolder = (FootHolder) holder;
			// "No more" text hides the progress bar, and the loading text shows it.
			if(noMore){
				footHolder.getTv_loading().setText("—— 没有更多了 ——");
				footHolder.getPb_loading().setVisibility(View.GONE);
			}else{
				footHolder.getTv_loading().setText("正在加载");
				footHolder.getPb_loading().setVisibility(View.VISIBLE);
			}

		}
	}

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    	RecyclerView.ViewHolder holder = null;
        // TYPE_ITEM gets the order layout, and any other view type gets the loading footer layout.
        if (viewType == TYPE_ITEM) {
        	View itemView = LayoutInflater.from(context).inflate(R.layout.listitem_order_management, parent, false);
        	holder = new OrderAllViewHoder(itemView);
        }else{
        	View itemView = LayoutInflater.from(context).inflate(R.layout.loadingmore,parent, false);
        	holder = new FootHolder(itemView);
        } 
        return holder;
    }
	
	/**
	 * Looks up each child view once so onBindViewHolder can set it directly on reuse.
	 */
	class OrderAllViewHoder extends RecyclerView.ViewHolder{
		private ImageView img_head;
		private TextView tv_farmname;
		private TextView tv_farmphone;
		private TextView tv_state;
		private TextView tv_ctcount;
		private TextView tv_total;
		private TextView tv_order_id;
		private TextView tv_farmaddress;
		private LinearLayout ll_addview;
		private RelativeLayout ll_farm;
		private LinearLayout ll_vet;
		private RelativeLayout relay_outofstock;
		private RelativeLayout relay_confirm;
		private RadioButton rb_pay;
		/**
		 * The mark control is a RelativeLayout, not a Button. The status branches toggle its
		 * visibility in the same way as the buttons.
		 */
		private RelativeLayout btn_mark;
		private Button btn_confirm;
		private Button btn_deliver;
		private Button btn_delivergray;
		
		public OrderAllViewHoder(View itemView) {
			super(itemView);
			this.img_head = (ImageView) itemView.findViewById(R.id.img_head);
			this.tv_farmname = (TextView) itemView.findViewById(R.id.tv_order_farmname);
			this.tv_farmphone = (TextView) itemView.findViewById(R.id.tv_order_farmphone);
			this.tv_farmaddress = (TextView) itemView.findViewById(R.id.tv_order_farmaddress);
			this.tv_state = (TextView) itemView.findViewById(R.id.tv_order_state);
			this.tv_order_id = (TextView) itemView.findViewById(R.id.tv_order_id);
			this.tv_ctcount = (TextView) itemView.findViewById(R.id.tv_order_allcount);
			this.tv_total = (TextView) itemView.findViewById(R.id.tv_order_totals);
			this.ll_addview = (LinearLayout)itemView.findViewById(R.id.ll_order_addview);
			this.ll_farm = (RelativeLayout) itemView.findViewById(R.id.ll_order_farm);
			this.ll_vet = (LinearLayout) itemView.findViewById(R.id.ll_order_vet);
			this.relay_outofstock = (RelativeLayout) itemView.findViewById(R.id.relay_order_outofstock);
			this.relay_confirm = (RelativeLayout) itemView.findViewById(R.id.relay_order_confirm);
			this.rb_pay = (RadioButton) itemView.findViewById(R.id.rb_order_replacepay);
			this.btn_mark = (RelativeLayout) itemView.findViewById(R.id.btn_order_outofstock);
			this.btn_confirm = (Button) itemView.findViewById(R.id.btn_order_confirm);
			this.btn_deliver = (Button) itemView.findViewById(R.id.btn_order_deliver);
			this.btn_delivergray = (Button) itemView.findViewById(R.id.btn_order_deliver_gray);
		}
	}
	
	/**
	 * Row actions. Each callback receives the full order id, and confirminstock also receives the
	 * adapter position.
	 */
	public interface MarkOutofstockListener{
		void markClick(String orderid);
		void deliverClick(String orderid);
		void confirminstock(String orderid,int position);
	}
	
}
