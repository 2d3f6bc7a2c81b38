/*
 * Shows shelf product entries in a RecyclerView, with one extra footer row that reports whether
 * more data is loading. Each bind formats price, discount, sales, date and unit text, then works
 * in one of two modes chosen at construction. In discount mode a delete icon reports the row
 * through ShelfAdapterClick. Otherwise a checkbox adds or removes the row in oncheckmessage and
 * reports the new state. Images are decoded from the cache directory, or queued as
 * ImageDownloadBody objects that run() drains one by one on whatever thread runs this adapter.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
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

public class OnShelfSelectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Runnable {

    /**
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_ITEM = 0;  //普通Item View
    private static final int TYPE_FOOTER = 1;  //底部FootView

    private List<OnShelfMessage> onshelfmessage;
    private Activity activity;
    private ShelfAdapterClick shelfAdapterClick;

    /**
     * Set once by the constructor; picks discount-management mode or batch-selection mode for
     * every item row.
     */
    private boolean isdiscountvisible = false;
    /**
     * Rows whose checkbox is checked; checked again in each bind to restore the checkbox state.
     */
    private List<OnShelfMessage> oncheckmessage = new ArrayList<>();

    /**
     * Download queue shared by binding, which appends, and the run() loop, which takes from the
     * front, hence the synchronized wrapper.
     */
    private List<ImageDownloadBody> imageDownloadBodysList = Collections.synchronizedList(new ArrayList<ImageDownloadBody>());
    public List<ImageDownloadBody> getImageDownloadBodysList() {
        return imageDownloadBodysList;
    }
    /**
     * Replaces the queue; run() reads the field on every pass, so the new list is used from its
     * next pass.
     */
    public void setImageDownloadBodysList(List<ImageDownloadBody> imageDownloadBodysList) {
        this.imageDownloadBodysList = imageDownloadBodysList;
    }

    /**
     * Keeps the caller's list reference, so rows appended to it show after the adapter is
     * notified.
     */
    public OnShelfSelectAdapter(Activity activity, List<OnShelfMessage> onShelfMessages, boolean isdiscountvisible) {
        this.activity = activity;
        this.onshelfmessage = onShelfMessages;
        this.isdiscountvisible = isdiscountvisible;
    }

    /**
     * Polls the queue until the activity is finishing or changing configuration. With work pending
     * it waits DOWNLOAD_IMAGE_TIMING, calls downloadImage on the oldest body, then removes it, so
     * bodies are handled in the order they were queued; when idle it waits
     * DOWNLOAD_IMAGE_SLEEP_TIMING.
     */
    @Override
    public void run() {
        //图片更新图片Bitmap线程
        while (!activity.isFinishing() && !activity.isChangingConfigurations()) {
            if (imageDownloadBodysList.size() > 0) {
                ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_TIMING);
                imageDownloadBodysList.get(0).downloadImage();
                imageDownloadBodysList.remove(0);
            } else {
                ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_SLEEP_TIMING);
            }
        }
    }

    //设置监听事件
    public void setshelfclick(ShelfAdapterClick shelfAdapterClick) {
        this.shelfAdapterClick = shelfAdapterClick;
    }

    /**
     * Read only when the footer is bound; decides between the loading text with a visible progress
     * bar and the end-of-list text.
     */
    private boolean noMore = false;  //变量，是否有更多数据

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    /**
     * With 5 messages the count is 6, and index 5 is the footer; an empty list gives 0, so no
     * footer is shown either.
     */
    public int getItemCount() {
        //有数据时多出一项作为底部加载更多
        return onshelfmessage.size() == 0 ? 0 : onshelfmessage.size() + 1;
    }

    class ShelfViewHolder extends RecyclerView.ViewHolder {
        TextView tv_shelf;   //上下架按钮
        TextView tv_title;   //商品名称
        TextView tv_price;   //售价price
        TextView tv_sales;    //销量
        TextView tv_stock;   //库存
        TextView tv_time;   //时间
        TextView tv_id;      //商品编号
        TextView tv_discount;   //折扣
        TextView tv_cname;      //商家简称
        TextView tv_guige;      //商品规格
        TextView tv_discountprice;  //折扣价格
        ImageView img_commodity_pic;    //商品图片
        TextView tv_package;    //包装单位

        ImageView imgdel;
        CheckBox checkBox1;
        LinearLayout layout_deiscount, layout_price, layout_stock, layout_cname;
        RelativeLayout relay_sales, relay_guige;

        public ShelfViewHolder(View itemView) {
            super(itemView);
            // Holders are never recycled, so every bind works on freshly inflated views and the
            // position captured by its listeners stays tied to those views.
            setIsRecyclable(false);
            tv_shelf = (TextView) itemView.findViewById(R.id.tv_shelf);
            tv_title = (TextView) itemView.findViewById(R.id.tv_onshelf_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_sales = (TextView) itemView.findViewById(R.id.tv_sales);
            tv_stock = (TextView) itemView.findViewById(R.id.tv_stock);
            tv_time = (TextView) itemView.findViewById(R.id.tv_onshelf_time);
            tv_id = (TextView) itemView.findViewById(R.id.tv_onshelf_id);
            tv_discount = (TextView) itemView.findViewById(R.id.tv_discount);   //折扣
            tv_cname = (TextView) itemView.findViewById(R.id.tv_cname);      //商家简称
            tv_guige = (TextView) itemView.findViewById(R.id.tv_guige);      //商品规格
            tv_discountprice = (TextView) itemView.findViewById(R.id.tv_discountprice);  //折扣价格
            img_commodity_pic = (ImageView) itemView.findViewById(R.id.img_commodity);   //商品图片

            tv_package = (TextView) itemView.findViewById(R.id.tv_package);    //包装单位

            imgdel = (ImageView) itemView.findViewById(R.id.img_del);   //标记-
            checkBox1 = (CheckBox) itemView.findViewById(R.id.checkBox1);   //复选框

            layout_deiscount = (LinearLayout) itemView.findViewById(R.id.layout_discount);  //折扣
            layout_price = (LinearLayout) itemView.findViewById(R.id.layout_price);     //售价
            layout_stock = (LinearLayout) itemView.findViewById(R.id.layout_stock);     //库存
            layout_cname = (LinearLayout) itemView.findViewById(R.id.layout_cname);     //商家简称
            relay_sales = (RelativeLayout) itemView.findViewById(R.id.relay_sales);     //销量
            relay_guige = (RelativeLayout) itemView.findViewById(R.id.relay_guige);     //规格

            setIsRecyclable(false);

        }
    }


    //自定义加类型Type
    public int getItemViewType(int position) {
        // Only the last index is the footer: with a count of 6, position 5 gives 5 + 1 == 6.
        if (position + 1 == getItemCount()) {
            return TYPE_FOOTER;
        } else {
            return TYPE_ITEM;
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof ShelfViewHolder) {

            final ShelfViewHolder shelfHolder = (ShelfViewHolder) viewHolder;

            String price = "";
            String discountprice;
            // A non-empty price is rounded to two decimals, so "12.5" shows as "12.50"; an empty
            // one shows "0.00". Text that is not a number makes parseDouble throw.
            if (!"".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getPrice()))) {
                price = String.format("%.2f", Double.parseDouble(onshelfmessage.get(position).getPrice()));
            } else {
                price = "0.00";
            }
            // With no discount price, the already formatted sale price is shown in its place.
            if ("".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getDiscountprice()))) {
                discountprice = price;
            } else {
                discountprice = String.format("%.2f", Double.parseDouble(onshelfmessage.get(position).getDiscountprice()));
            }

            // The checked state is restored before this bind attaches its listener, so on a fresh
            // holder restoring it does not call onadditem.
            shelfHolder.checkBox1.setChecked(oncheckmessage.contains(onshelfmessage.get(position)));
            shelfHolder.tv_title.setText(onshelfmessage.get(position).getName());
            shelfHolder.tv_price.setText("" + price);

            // Sales show "0" when the value is empty or the literal text "null".
            if (!"".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getSales())) && !"null".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getSales()))) {
                shelfHolder.tv_sales.setText("" + onshelfmessage.get(position).getSales());
            } else {
                shelfHolder.tv_sales.setText("0");
            }

            shelfHolder.tv_stock.setText("" + onshelfmessage.get(position).getStock());
            shelfHolder.tv_time.setText(getTime("" + onshelfmessage.get(position).getTime()));
            shelfHolder.tv_id.setText("" + onshelfmessage.get(position).getId());
            shelfHolder.tv_cname.setText(onshelfmessage.get(position).getCname());
            shelfHolder.tv_guige.setText("" + onshelfmessage.get(position).getSpec());

            // An empty discount is displayed as "10.0".
            if ("".equals(StringUtil.notNullNoTrim(onshelfmessage.get(position).getDiscount()))) {
                shelfHolder.tv_discount.setText("10.0");
            } else {
                shelfHolder.tv_discount.setText(onshelfmessage.get(position).getDiscount() + "");
            }

            // Unit codes 1, 2 and 3 are replaced by their unit characters; any other value is
            // shown unchanged after the "/".
            String productunit = onshelfmessage.get(position).getProductunit() + "";
            if ("1".equals(productunit)) {
                productunit = "瓶";
            } else if ("2".equals(productunit)) {
                productunit = "盒";
            } else if ("3".equals(productunit)) {
                productunit = "袋";
            }


            shelfHolder.tv_package.setText("/" + productunit);

            shelfHolder.tv_discountprice.setText("" + discountprice);

            //折扣商品管理
            if (isdiscountvisible) {
                // Discount mode hides the checkbox, price, stock and sales, and shows spec,
                // merchant name and discount instead.
                shelfHolder.checkBox1.setVisibility(View.GONE);

                shelfHolder.layout_price.setVisibility(View.GONE);
                shelfHolder.layout_stock.setVisibility(View.GONE);
                shelfHolder.relay_sales.setVisibility(View.GONE);
                shelfHolder.relay_guige.setVisibility(View.VISIBLE);
                shelfHolder.layout_cname.setVisibility(View.VISIBLE);   //显示商家简称

                // The delete icon is made visible only for entries whose state is true; otherwise
                // it keeps its layout visibility.
                if (onshelfmessage.get(position).isState()) {
                    shelfHolder.imgdel.setVisibility(View.VISIBLE);
                }
                shelfHolder.layout_deiscount.setVisibility(View.VISIBLE);
                //删除折扣商品
                shelfHolder.imgdel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the position captured when this row was bound.
                        shelfAdapterClick.ondelitem(onshelfmessage.get(position));

                    }
                });
            } else {
                shelfHolder.checkBox1.setVisibility(View.VISIBLE);

                //批量上下架商品事件
                shelfHolder.checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        if (b) {
                            // The selection set is updated before the callback, so the listener
                            // sees the current selection.
                            oncheckmessage.add(onshelfmessage.get(position));
                        } else {
                            oncheckmessage.remove(onshelfmessage.get(position));
                        }
                        shelfAdapterClick.onadditem(onshelfmessage.get(position), b);
                    }
                });
            }

            //从缓存目录中获取图片，并显示
            String url = StringUtil.notNullNoTrim(onshelfmessage.get(position).getPic());
            String imageid = "";
            if (!"".equals(StringUtil.notNullNoTrim(url)) && url.length() > 13) {
                imageid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_","").replace("/","");
            }
            // Nothing is loaded for an empty id or the text "null", so the ImageView keeps its
            // layout image.
            if (imageid.equals("null") || "".equals(imageid)) {
            } else {
                String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;
                File headimagePath = new File(headcontent);
                // A missing or zero-byte cache file queues a download bound to this row's
                // ImageView. A cached file is decoded at the ImageView's layout width and height.
                if (!headimagePath.exists() || headimagePath.length() == 0) {
                    ImageDownloadBody imageDownloadBody = new ImageDownloadBody(activity, url, imageid, shelfHolder.img_commodity_pic);
                    imageDownloadBodysList.add(imageDownloadBody);
                } else {
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, shelfHolder.img_commodity_pic.getLayoutParams().width, shelfHolder.img_commodity_pic.getLayoutParams().height);
                    shelfHolder.img_commodity_pic.setImageBitmap(bitimg);
                }
            }
        } else {
            // Any holder that is not a ShelfViewHolder is treated as the footer.
            FootHolder footHolder = (FootHolder) viewHolder;
            if (noMore) {
                footHolder.getTv_loading().setText("—— 没有更多了 ——");
                footHolder.getPb_loading().setVisibility(View.GONE);
            } else {
                footHolder.getTv_loading().setText("正在加载");
                footHolder.getPb_loading().setVisibility(View.VISIBLE);
            }
        }
    }

    //按钮点击事件回调
    public interface ShelfAdapterClick {

        /**
         * Called from the delete icon in discount mode with the row's entry.
         */
        void ondelitem(OnShelfMessage messages);

        /**
         * Called after each checkbox change in selection mode, with the entry and its new checked
         * state.
         */
        void onadditem(OnShelfMessage messages, boolean ischeck);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        //判断加载布局，选择不同的ViewHolder
        RecyclerView.ViewHolder holder = null;
        // Item rows and the footer use separate layouts and holder classes.
        if (viewType == TYPE_ITEM) {
            //显示在架商品的item布局
            View view = LayoutInflater.from(activity).inflate(R.layout.listitem_onshelf_select, viewGroup, false);
            holder = new ShelfViewHolder(view);
        } else {
            //加载更多
            View view = LayoutInflater.from(activity).inflate(R.layout.loadingmore, viewGroup, false);
            holder = new FootHolder(view);
        }
        return holder;
    }

    /**
     * Parses the string as epoch milliseconds and formats it as "yy-MM-dd" in the default time
     * zone. A value that is not a whole number, including "null", makes Long.valueOf throw.
     */
    public String getTime(String time) {
        java.text.SimpleDateFormat sdf = new java.text.SimpleDateFormat("yy-MM-dd");
        String s = sdf.format(new java.sql.Date(Long.valueOf(time)));
        return s;
    }

}
