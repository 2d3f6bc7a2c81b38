/*
 * RecyclerView adapter for the product list used when building discounts. onBindViewHolder fills
 * each row from an OnShelfMessage, formats prices to two decimals, maps discount-type and unit
 * codes to labels, and either shows a cached product image or queues an ImageDownloadBody. run(),
 * on its own thread, polls that queue and downloads one image per pass. Checked items are kept in
 * oncheckmessage so a row's checkbox can be restored when it is bound again, and each check or
 * delete is reported to the ShelfAdapterClick given through setshelfclick.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.ui.ImageDownloadBody;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.util.ThreadTool;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Rows switch between selection mode, with checkboxes, and discount-list mode, with a delete icon,
 * using isdiscountvisible. run() drains the image download queue until the activity finishes or
 * is turned, so it must run on its own thread.
 */
public class AddDiscountAdapter extends RecyclerView.Adapter<AddDiscountAdapter.ShelfViewHolder> implements Runnable {

    /**
     * Used to inflate rows, passed to each download, and checked by run() as the signal to stop.
     */
    private Activity activity;
    private List<OnShelfMessage> onshelfmessage;//上下架商品信息
    /**
     * Lookups use List.contains and remove, so OnShelfMessage equality decides whether a row shows
     * as checked; this class never clears it.
     */
    private List<OnShelfMessage> oncheckmessage = new ArrayList<>();//被挑选过的商品信息
    /**
     * Null until setshelfclick is called; the row listeners call it without a null check.
     */
    private ShelfAdapterClick shelfAdapterClick;
    private boolean isdiscountvisible=false;//是否是优惠列表
    /**
     * Filled by onBindViewHolder and consumed by run() in insertion order, on two threads.
     */
    private List<ImageDownloadBody> imageDownloadBodysList=Collections.synchronizedList(new ArrayList<ImageDownloadBody>());//图片下载

    /**
     * The caller's list is kept by reference, not copied, so items the caller adds or removes
     * appear once the adapter is notified.
     */
    public AddDiscountAdapter(Activity activity, List<OnShelfMessage> onshelfmessage, boolean isdiscountvisible) {
        this.activity = activity;
        this.onshelfmessage = onshelfmessage;
        this.isdiscountvisible=isdiscountvisible;
    }

    /**
     * Returns the live queue, the same list run() drains.
     */
    public List<ImageDownloadBody> getImageDownloadBodysList() {
        return imageDownloadBodysList;
    }

    public void setImageDownloadBodysList(List<ImageDownloadBody> imageDownloadBodysList) {
        this.imageDownloadBodysList = imageDownloadBodysList;
    }

    @Override
    public void run() {
        // Each pass with work waits the short delay, downloads the head entry, then removes it, so
        // an entry stays in the list while it downloads; an empty queue waits the longer delay.
        // The loop ends once the activity is finishing or being recreated for a configuration
        // change.
        while(!activity.isFinishing() && !activity.isChangingConfigurations()){
            if(imageDownloadBodysList.size()>0){
                ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_TIMING);
                // downloadImage runs on this thread and blocks the loop until it returns; an
                // uncaught exception here ends the thread and stops all later downloads.
                imageDownloadBodysList.get(0).downloadImage();
                imageDownloadBodysList.remove(0);
            }else{
                ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_SLEEP_TIMING);
            }
        }
    }

    /**
     * Caches one row's views; the holder marks itself non-recyclable, so RecyclerView does not
     * reuse it for another position, and the image view handed to a queued download belongs only
     * to this row.
     */
    class ShelfViewHolder extends RecyclerView.ViewHolder {
        TextView tv_shelf;  //上架,下架
        TextView tv_title; //商品标题
        TextView tv_price;
        TextView tv_oldprice;//旧价格
        TextView tv_sales; //销量
        TextView tv_stock; //库存
        TextView tv_time;   //有效期
        TextView tv_id;     //编号
        TextView tv_discount; //折扣
        TextView tv_cname;      //厂家
        TextView tv_guige; //规格
        TextView tv_discountprice; //优惠特价
        TextView tv_package;    //包装
        TextView tv_usetype;
        TextView tv_unit;
        ImageView img_commodity_pic;    //商品图片
        ImageView imgdel;
        LinearLayout layout_price;
        LinearLayout layout_stock;
        LinearLayout layout_deiscount;
        LinearLayout layout_cname;
        RelativeLayout relay_sales;
        RelativeLayout relay_guige;
        CheckBox checkBox1;

        public ShelfViewHolder(View itemView) {
            super(itemView);
            setIsRecyclable(false);
            tv_shelf = (TextView) itemView.findViewById(R.id.tv_shelf);
            tv_title = (TextView) itemView.findViewById(R.id.tv_onshelf_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_sales = (TextView) itemView.findViewById(R.id.tv_sales);
            tv_stock = (TextView) itemView.findViewById(R.id.tv_stock);
            tv_time=(TextView)itemView.findViewById(R.id.tv_onshelf_time);
            tv_id=(TextView)itemView.findViewById(R.id.tv_onshelf_id);
            tv_discount=(TextView)itemView.findViewById(R.id.tv_discount);
            tv_cname=(TextView)itemView.findViewById(R.id.tv_cname);
            tv_guige=(TextView)itemView.findViewById(R.id.tv_guige);
            tv_discountprice=(TextView)itemView.findViewById(R.id.tv_discountprice);
            img_commodity_pic=(ImageView)itemView.findViewById(R.id.img_commodity);
            tv_package=(TextView)itemView.findViewById(R.id.tv_package);
            tv_usetype=(TextView)itemView.findViewById(R.id.tv_usetype);
            tv_unit=(TextView)itemView.findViewById(R.id.tv_unit);
            tv_oldprice=(TextView)itemView.findViewById(R.id.tv_oldprice);
            imgdel=(ImageView)itemView.findViewById(R.id.img_del);
            checkBox1=(CheckBox)itemView.findViewById(R.id.checkBox1);
            layout_deiscount=(LinearLayout)itemView.findViewById(R.id.layout_discount);
            layout_price=(LinearLayout)itemView.findViewById(R.id.layout_price);
            layout_stock=(LinearLayout)itemView.findViewById(R.id.layout_stock);
            layout_cname=(LinearLayout)itemView.findViewById(R.id.layout_cname);
            relay_sales=(RelativeLayout)itemView.findViewById(R.id.relay_sales);
            relay_guige=(RelativeLayout)itemView.findViewById(R.id.relay_guige);
            setIsRecyclable(false);
        }
    }

    public void setshelfclick(ShelfAdapterClick shelfAdapterClick) {
        this.shelfAdapterClick = shelfAdapterClick;
    }

    @Override
    public int getItemCount() {
        return onshelfmessage.size();
    }

    @Override
    public void onBindViewHolder(final ShelfViewHolder holder, final int position) {
        Log.i("AddDiscountAdapter","discounttype="+onshelfmessage.get(position).getDiscounttype());
        // Type 1 keeps the layout defaults; 2 and 3 hide the discount field and put a rounding
        // label in the unit field; any other value hides discount and unit and relabels the
        // use-type field. Views changed here are never reset to visible in this method.
        switch (onshelfmessage.get(position).getDiscounttype()){
            case 1:
                break;
            case 2:
                holder.tv_discount.setVisibility(View.GONE);
                holder.tv_unit.setText("抹去分");
                break;
            case 3:
                holder.tv_discount.setVisibility(View.GONE);
                holder.tv_unit.setText("抹去角和分");
                break;
            default:
                holder.tv_usetype.setText("使用积分");
                holder.tv_discount.setVisibility(View.GONE);
                holder.tv_unit.setVisibility(View.GONE);
                break;
        }
        // The discount price falls back to the original price. Example: price "12.5" with no
        // discount price shows 12.50 for both, while a discount price "9" shows 9.00. Non-numeric
        // text makes parseDouble throw NumberFormatException, and String.format follows the
        // default locale's decimal separator.
        String oldp = "0.00";
        if (!"".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getPrice())))
            oldp = String.format("%.2f", Double.parseDouble(onshelfmessage.get(position).getPrice()));
        String newp = oldp;
        if (!"".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getDiscountprice())))
            newp = String.format("%.2f", Double.parseDouble(onshelfmessage.get(position).getDiscountprice()));

        // On a holder's first bind no checkbox listener is attached yet, so setting the state here
        // reports nothing.
        if (oncheckmessage.contains(onshelfmessage.get(position))) {
            holder.checkBox1.setChecked(true);
        } else {
            holder.checkBox1.setChecked(false);
        }

        holder.tv_title.setText(onshelfmessage.get(position).getName());
        holder.tv_price.setText("" + oldp);
        holder.tv_oldprice.setText(oldp + "");
        // Sales shows 0 when the value is empty or the literal text "null".
        if (!"".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getSales())) && !"null".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getSales()))) {
            holder.tv_sales.setText("" + onshelfmessage.get(position).getSales());
        } else {
            holder.tv_sales.setText("0");
        }
        holder.tv_stock.setText("" + onshelfmessage.get(position).getStock());
        // The time must be a decimal millisecond count; other text makes Long.valueOf throw
        // NumberFormatException.
        holder.tv_time.setText(getTime("" + onshelfmessage.get(position).getTime()));
        holder.tv_id.setText("" + onshelfmessage.get(position).getId());
        holder.tv_cname.setText(onshelfmessage.get(position).getCname());
        holder.tv_guige.setText("" + onshelfmessage.get(position).getSpec());
        // A blank discount is displayed as 10.0.
        if("".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getDiscount())))
            holder.tv_discount.setText("10.0");
        else
            holder.tv_discount.setText(onshelfmessage.get(position).getDiscount()+"");
        String productunit = onshelfmessage.get(position).getProductunit() + "";
        // 包装单位编码转换为文字，未知编码原样显示
        String unit = productunit;
        // Example: code 2 displays "/盒", while an unmapped code 7 displays "/7".
        if ("1".equals(productunit)) {
            unit = "瓶";
        } else if ("2".equals(productunit)) {
            unit = "盒";
        } else if ("3".equals(productunit)) {
            unit = "袋";
        }
        holder.tv_package.setText("/" + unit);
        holder.tv_discountprice.setText("" + newp);
        // Discount-list mode hides the checkbox, price, stock and sales fields and shows spec,
        // maker and discount. The delete icon is made visible only for items whose state flag is
        // true; this branch never hides it, so otherwise the layout's own setting applies.
        if(isdiscountvisible){
            holder.checkBox1.setVisibility(View.GONE);
            holder.layout_price.setVisibility(View.GONE);
            holder.layout_stock.setVisibility(View.GONE);
            holder.relay_sales.setVisibility(View.GONE);
            holder.relay_guige.setVisibility(View.VISIBLE);
            holder.layout_cname.setVisibility(View.VISIBLE);
            if(onshelfmessage.get(position).isState()){
                holder.imgdel.setVisibility(View.VISIBLE);
            }
            holder.layout_deiscount.setVisibility(View.VISIBLE);
            // Reports the bound item to ondelitem; this adapter does not remove it from either
            // list itself.
            holder.imgdel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shelfAdapterClick.ondelitem(onshelfmessage.get(position));
                }
            });
        }else {
            holder.checkBox1.setVisibility(View.VISIBLE);
            // Updates oncheckmessage to match the checkbox before reporting the change, so the
            // listener sees the selection already updated.
            holder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        oncheckmessage.add(onshelfmessage.get(position));
                    } else {
                        oncheckmessage.remove(onshelfmessage.get(position));
                    }
                    shelfAdapterClick.onadditem(onshelfmessage.get(position), b);
                }
            });
        }
        // The image id is the text after "image/" up to the last dot, with underscores and slashes
        // removed; it names the cached file. Example: ".../image/p_12/ab.jpg" gives "p12ab". If
        // "image/" is absent, indexOf returns -1 and the cut starts at index 5.
        String url=StringUtil.notNullNoTrim(onshelfmessage.get(position).getPic());
        String imageid="";
        if(!"".equals(StringUtil.notNullNoTrim(url))&&url.length()>13)
            imageid=url.substring(url.indexOf("image/")+6, url.lastIndexOf(".")).replace("_", "").replace("/","");
        if(!imageid.equals("null") && !"".equals(imageid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
            File headimagePath = new File(headcontent);
            // A cached, non-empty file is decoded, downsampled to the image view's layout width
            // and height; otherwise a download is queued for run(), carrying the image view it
            // will fill.
            if (headimagePath.exists() && headimagePath.length()!=0) {
                Bitmap bitimg=ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_commodity_pic.getLayoutParams().width, holder.img_commodity_pic.getLayoutParams().height);
                holder.img_commodity_pic.setImageBitmap(bitimg);
            } else {
                ImageDownloadBody imageDownloadBody=new ImageDownloadBody(activity,url,imageid,holder.img_commodity_pic);
                imageDownloadBodysList.add(imageDownloadBody);
            }
        }
    }

    @Override
    public ShelfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params while leaving attachment to RecyclerView.
        View view = LayoutInflater.from(activity).inflate(R.layout.listitem_onshelf_select,parent,false);
        ShelfViewHolder holder = new ShelfViewHolder(view);
        return holder;
    }

    public interface ShelfAdapterClick {
        void onadditem(OnShelfMessage onshelf, boolean ischeck);  //加入优惠列表
        void ondelitem(OnShelfMessage onshelf);  //删除优惠商品
    }

    /**
     * Formats a millisecond timestamp as two-digit year, month and day in the default time zone; a
     * new formatter per call means no formatter is shared between calls.
     */
    public String getTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd");
        return sdf.format(new java.sql.Date(Long.valueOf(time)));
    }

}
