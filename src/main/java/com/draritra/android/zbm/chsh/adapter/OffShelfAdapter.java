/*
 * Turns a list of OnShelfMessage records into RecyclerView rows, each showing a product's title,
 * price, sales, stock, freight, date, id, unit and picture, plus a shelf label and icon that are
 * the same on every row. One footer row at the end shows either a loading state or an end-of-list
 * state. getItemCount and getItemViewType reserve the last position for that footer,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills it in. The row's
 * buttons report to the OffShelfAdapterClick given to setshelfclick, so that callback has to be
 * set before any row is clicked. A picture is read from a cache file named after a key cut from
 * its path; if that file is missing or empty, the path is handed to GetProductImageJob.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetProductImageJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OffShelfAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference as passed in, so rows the caller adds show up once the adapter is
     * notified. An empty list produces no rows at all, not even the footer.
     */
    private List<OnShelfMessage> offshelfmessage;
    private Context context;
    /**
     * Same text placed in tv_shelf of every row.
     */
    private String tv_shelf_name;
    /**
     * Drawable resource id set on img_shelf of every row.
     */
    private int resID;
    private Activity activity;

    /**
     * Read only when the footer is bound: false shows the loading text with the progress bar
     * visible, true shows the end text and hides the bar.
     */
    private boolean noMore = false;
    private OffShelfAdapterClick shelfAdapterClick;

    //有两种项目类型
    private static final int TYPE_ITEM   = 0;
    /**
     * getItemViewType returns this only for the last position, and onCreateViewHolder builds a
     * FootHolder for any type other than TYPE_ITEM.
     */
    private static final int TYPE_FOOTER = 1;

    /**
     * Callbacks for the row's buttons. The id, price, freight and stock strings are the texts the
     * row displays; the edit click passes the item's package in place of the freight.
     */
    public interface OffShelfAdapterClick {
        void onclickshlef(View view, int position, String id, String price, String freight, String stock, int isDiscount);

        void onclickdelet(View view, int position, int isDiscount);

        void onclickedit(View view, int position, String id, String price, String freight, String stock);

        void onclickitem(View view, int position);
    }

    public OffShelfAdapter(Activity activity, Context context, String tv_shelf_name, int resID, List<OnShelfMessage> offShelfMessages) {
        this.context = context;
        this.tv_shelf_name = tv_shelf_name;
        this.offshelfmessage = offShelfMessages;
        this.activity = activity;
        this.resID = resID;
    }

    /**
     * Every row listener calls this field directly, so it must be set before the first click.
     */
    public void setshelfclick(OffShelfAdapterClick shelfAdapterClick) {
        this.shelfAdapterClick = shelfAdapterClick;
    }

    /**
     * Only stores the flag; the footer picks it up at its next bind, so the caller needs to notify
     * the adapter for the footer to change.
     */
    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    @Override
    public int getItemCount() {
        // Adds one slot for the footer when there is data: 5 messages give 6 positions, while 0
        // messages give 0, so the footer never appears on its own.
        return offshelfmessage.size() == 0 ? 0 : offshelfmessage.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 messages the count is 6, so position 5 is the footer and positions 0 to 4 are
        // items.
        return (position + 1 == getItemCount())?TYPE_FOOTER:TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Item rows are recognised by their holder class; any other holder is treated as the
        // FootHolder that onCreateViewHolder builds for the footer type.
        if (holder instanceof OffShelfAdapter.ShelfViewHolder) {
            OffShelfAdapter.ShelfViewHolder viewholder = (OffShelfAdapter.ShelfViewHolder) holder;

            // Captured at bind time, so the shelf and delete callbacks report the discount flag
            // the row was bound with.
            final int isdiscount = offshelfmessage.get(position).getQtnisdiscount();
            SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd ");
            sDateFormat.format(new Date());

            viewholder.img_shelf.setImageResource(resID);
            viewholder.tv_shelf.setText(tv_shelf_name);
            viewholder.tv_title.setText(offshelfmessage.get(position).getCname());

            // Concatenating with an empty string turns each value into display text, whatever its
            // type.
            viewholder.tv_price.setText("" + offshelfmessage.get(position).getPrice());
            viewholder.tv_sales.setText("" + offshelfmessage.get(position).getSales());
            viewholder.tv_stock.setText("" + offshelfmessage.get(position).getStock());
            viewholder.tv_freight.setText("" + offshelfmessage.get(position).getFreight());
            // The time is turned into a string and then parsed back to epoch milliseconds by
            // getTime.
            viewholder.tv_time.setText(getTime(offshelfmessage.get(position).getTime() + ""));
            viewholder.tv_id.setText("" + offshelfmessage.get(position).getId());
            // Codes "1", "2" and "3" are replaced by unit words; any other value, including null,
            // is shown in its string form.
            String Unit = "" + offshelfmessage.get(position).getProductunit();
            if ("1".equals(offshelfmessage.get(position).getProductunit())) {
                Unit = "瓶";
            } else if ("2".equals(offshelfmessage.get(position).getProductunit())) {
                Unit = "盒";
            } else if ("3".equals(offshelfmessage.get(position).getProductunit())) {
                Unit = "袋";
            }
            viewholder.tv_unit.setText(Unit);

            String img_url = offshelfmessage.get(position).getPic();
            img_url = activity.getString(R.string.APP_PRODUCTIMAGE_LOC) + StringUtil.notNullNoTrim(img_url);

            // These read back the text that was just set, so the callback arguments are exactly
            // what the row displays.
            final String getid = viewholder.tv_id.getText().toString();
            final String getprice = viewholder.tv_price.getText().toString();
            final String getfreight = viewholder.tv_freight.getText().toString();
            final String getstock = viewholder.tv_stock.getText().toString();
            // Not shown in any view; only the edit click sends it.
            final String getpackage = offshelfmessage.get(position).getPpackage() + "";

            // position is the final bind-time parameter, so each listener reports the index the
            // row had when it was last bound.
            viewholder.ll_on.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    shelfAdapterClick.onclickshlef(view, position, getid, getprice, getfreight, getstock, isdiscount);
                }
            });
            viewholder.ll_delet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shelfAdapterClick.onclickdelet(view, position, isdiscount);
                }
            });
            viewholder.ll_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shelfAdapterClick.onclickedit(view, position, getid, getprice, getpackage, getstock);
                }
            });
            viewholder.relative_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    shelfAdapterClick.onclickitem(view, position);
                }
            });

            //绑定图片
            String url = StringUtil.notNullNoTrim(offshelfmessage.get(position).getPic());
            String mid = "";
            // The key is the part of the path between "image/" and the last dot, with underscores
            // and slashes removed. For example, "x/image/p_q/r.png" gives "p_q/r" and then "pqr".
            // Paths of 13 characters or fewer leave the key empty.
            if (!"".equals(StringUtil.notNullNoTrim(url)) && url.length() > 13) {
                mid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf(".")).replace("_", "").replace("/", "");
            }

            // An empty key, or the literal text null, leaves nothing to look up, so the bundled
            // placeholder image is shown.
            if (mid.equals("null") || "".equals(mid)) {
                viewholder.img_commodity_pic.setImageResource(R.drawable.img_goods);
            } else {

                File imgPath;
                String imgPathStr;

                // The file name is the key alone, so two paths that reduce to the same key share
                // one cache file.
                imgPathStr = DAO.getProjectCacheImageDir() + File.separator + mid;

                imgPath = new File(imgPathStr);
                // A zero-length file is treated as missing, so it causes a new fetch instead of
                // being decoded.
                if (imgPath.exists() && imgPath.length() != 0) {

                    // The file is decoded with sampling against the ImageView's layout-param width
                    // and height.
                    Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(imgPathStr, viewholder.img_commodity_pic.getLayoutParams().width, viewholder.img_commodity_pic.getLayoutParams().height);
                    viewholder.img_commodity_pic.setImageBitmap(bitimg);

                } else {
                    // The job receives the full path, the key that names the cache file, and the
                    // view it should fill.
                    new GetProductImageJob(context, url, mid, viewholder.img_commodity_pic).startJob();
                }
            }

        }else{
            // The footer's text and progress bar are set from noMore each time it is bound.
            FootHolder footHolder = (FootHolder) holder;
            if (noMore){
                footHolder.getTv_loading().setText("—— 没有更多了 ——");
                footHolder.getPb_loading().setVisibility(View.GONE);
            }else{
                footHolder.getTv_loading().setText("正在加载");
                footHolder.getPb_loading().setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Parses time as epoch milliseconds and formats it as year-month-day in the default time zone.
     * Text that is not a whole number, such as null, makes Long.valueOf throw
     * NumberFormatException.
     */
    public String getTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(Long.valueOf(time));
        return sdf.format(date);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder holder;
        // i is the view type returned by getItemViewType for the position being created.
        if(i == TYPE_ITEM){
            // Inflating against the parent without attaching gives the view the RecyclerView's
            // layout params, and RecyclerView attaches the view itself.
            View view = LayoutInflater.from(context).inflate(R.layout.listitem_on_shelf, viewGroup, false);
            holder = new OffShelfAdapter.ShelfViewHolder(view);
        }else{
            View view = LayoutInflater.from(context).inflate(R.layout.loadingmore, viewGroup, false);
            holder = new FootHolder(view);
        }
        return holder;
    }

    /**
     * Each row view is looked up once when the holder is created, so binding only sets content and
     * listeners.
     */
    class ShelfViewHolder extends RecyclerView.ViewHolder {
        TextView tv_shelf;
        TextView tv_title;
        TextView tv_price;
        TextView tv_sales;
        TextView tv_stock;
        TextView tv_time;
        TextView tv_freight;
        TextView tv_id;
        TextView tv_unit;
        LinearLayout ll_on;
        LinearLayout ll_delet;
        LinearLayout ll_edit;
        ImageView img_commodity_pic;
        ImageView img_shelf;
        RelativeLayout relative_item;

        public ShelfViewHolder(View itemView) {
            super(itemView);
            ll_on = (LinearLayout) itemView.findViewById(R.id.ll_shelf);
            ll_delet = (LinearLayout) itemView.findViewById(R.id.ll_shelf_delet);
            ll_edit = (LinearLayout) itemView.findViewById(R.id.ll_shelf_edit);
            tv_shelf = (TextView) itemView.findViewById(R.id.tv_shelf);
            tv_title = (TextView) itemView.findViewById(R.id.tv_onshelf_title);
            tv_price = (TextView) itemView.findViewById(R.id.tv_price);
            tv_sales = (TextView) itemView.findViewById(R.id.tv_sales);
            tv_stock = (TextView) itemView.findViewById(R.id.tv_stock);
            tv_time = (TextView) itemView.findViewById(R.id.tv_onshelf_time);
            tv_freight = (TextView) itemView.findViewById(R.id.tv_freight);
            tv_id = (TextView) itemView.findViewById(R.id.tv_onshelf_id);
            tv_unit = (TextView) itemView.findViewById(R.id.tv_onshelf_unit);
            img_commodity_pic = (ImageView) itemView.findViewById(R.id.img_commodity);
            relative_item = (RelativeLayout) itemView.findViewById(R.id.lay_item);
            img_shelf = (ImageView) itemView.findViewById(R.id.img_shelf);
            // Marking the holder as not recyclable stops RecyclerView from reusing its views for
            // another position.
            setIsRecyclable(false);
        }
    }
}
