/*
 * Shows a list of products to put on the shelf: one row per OnShelfMessage, plus a last footer row
 * that says whether more are loading or the list has ended. onBindViewHolder fills each row and
 * turns the stored unit code into a unit word. It then either loads the product image from the
 * cache directory or queues an ImageDownloadBody, and run() drains that queue once the owner
 * starts it on a worker thread. Taps go to the AddItemClick listener: the release button sends the
 * typed inputs, and the details area sends the product's descriptive fields.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.refresh.EditInputMoneyFilter;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.ui.ImageDownloadBody;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 上架推品
 * 
 */
public class AddItemAdapter extends
                RecyclerView.Adapter<RecyclerView.ViewHolder>
                                implements Runnable {
        /**
         * Held by reference. getItemCount and every bind read it directly, so changes the owner
         * makes show only after the adapter is notified.
         */
        private List<OnShelfMessage> searchMessage;
        /**
         * Used to inflate rows and to build ImageDownloadBody entries, and its finishing or
         * configuration change stops run().
         */
        private Activity activity;

        /**
         * Only stores the flag. The footer text and progress bar change the next time the footer
         * is bound.
         */
        public void setNoMore(boolean noMore) {
                this.noMore = noMore;
        }

        public List<ImageDownloadBody> getImageDownloadBodysList() {
                return imageDownloadBodysList;
        }

        /**
         * The list passed in replaces the synchronized list the field starts with, and run() and
         * onBindViewHolder then share it across threads.
         */
        public void setImageDownloadBodysList(
                        List<ImageDownloadBody> imageDownloadBodysList) {
                this.imageDownloadBodysList = imageDownloadBodysList;
        }

        /**
         * 是否没有更多了
         */
        private boolean noMore = false;
        /**
         * Queue of pending image downloads. onBindViewHolder appends to it on the UI thread, and
         * run() takes entries off the head one at a time on its own thread.
         */
        private List<ImageDownloadBody> imageDownloadBodysList = Collections.synchronizedList(new ArrayList<ImageDownloadBody>());

        /**
         * Nothing is started here. Queued images are downloaded only if the caller runs this
         * adapter's run() on a thread.
         */
        public AddItemAdapter(Activity activity, List<OnShelfMessage> searchMessage) {
                this.activity = activity;
                this.searchMessage = searchMessage;
        }

        /**
         * 图片下载线程：依次下载队列中的图片
         */
        public void run() {
                // The loop ends once the activity finishes or is turned. When the queue is empty it
                // polls every 1000 ms. Otherwise it waits 100 ms before each download.
                while (!activity.isFinishing() && !activity.isChangingConfigurations()) {
                        // The head entry is downloaded before it is removed, so entries that
                        // onBindViewHolder appends meanwhile go to the tail and leave it in place.
                        if (imageDownloadBodysList.size() > 0) {
                                ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_TIMING);
                                imageDownloadBodysList.get(0).downloadImage();
                                imageDownloadBodysList.remove(0);
                        } else {
                                ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_SLEEP_TIMING);
                        }
                }
        }

        /**
         * An empty list shows no footer either. Otherwise one extra slot holds the footer: 5
         * products give 6 items, and position 5 is the footer.
         */
        @Override
        public int getItemCount() {
                return searchMessage.size() == 0 ? 0 : searchMessage.size() + 1;
        }

        /**
         * 商品项
         */
        private static final int TYPE_ITEM = 0;
        /**
         * 底部加载项
         */
        private static final int TYPE_FOOTER = 1;

        @Override
        public int getItemViewType(int position) {
                // Only the last position is the footer. With 6 items, position 5 gives 5 + 1 == 6
                // and so TYPE_FOOTER, while positions 0 to 4 give TYPE_ITEM.
                return (position + 1) == getItemCount() ? TYPE_FOOTER : TYPE_ITEM;
        }

        /** 获取点击事件 */
        public interface AddItemClick {
                /**
                 * Called from the details area. cname and spec arrive with the label prefixes the
                 * row displays, and productunit is the unit word shown in the row, not the stored
                 * code.
                 */
                void itemClick(View view, int position, String name, String cname,
                                String spec, String id, String productunit,
                                boolean state, String contentpic, String element,
                                String use, String factory, String productno,
                                String packagespec);

                /**
                 * Called from the release button with the price, freight, stock and package text
                 * as typed, possibly empty, plus the id shown in the row.
                 */
                void releaseClick(View view, int position, String price,
                                String freight, String stock, String id, String ppackage);

        }

        private AddItemClick addItemClick;

        /**
         * Must be set before any row is tapped, because both click listeners call addItemClick
         * without checking it.
         */
        public void setAdditemOnclick(AddItemClick itemClick) {
                this.addItemClick = itemClick;
        }

        /**
         * 商品信息
         */
        private String name;
        /**
         * Like name, these fields are shared by every row. The click listeners overwrite them on
         * each tap, and productunit is rewritten on each bind.
         */
        private String cname;
        private String spec;
        private String productunit;
        private String id;
        private String price;
        private String freight;
        private String stock;
        private String ppackage;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
                if (holder instanceof DataStatViewHolder) {
                        final DataStatViewHolder dataHolder = (DataStatViewHolder) holder;
                        // unit, name, cname, spec and id are turned with toString(), so each must
                        // be non-null for the row to bind.
                        final String packagespec = searchMessage.get(position).getUnit().toString(); // 包装规格
                        dataHolder.tv_name.setText(searchMessage.get(position).getName()
                                        .toString());
                        dataHolder.tv_cname.setText("通用名："
                                        + searchMessage.get(position).getCname().toString());
                        dataHolder.tv_spec.setText("规格："
                                        + searchMessage.get(position).getSpec().toString());
                        dataHolder.tv_id.setText(searchMessage.get(position).getId()
                                        .toString());
                        // Maps the stored unit code to a unit word: 1 gives 瓶, 2 gives 盒, 3 gives
                        // 袋. Any other code leaves productunit as an earlier bind set it, or null
                        // if none has.
                        if ("1".equals(searchMessage.get(position).getProductunit())) {
                                productunit = "瓶";
                        } else if ("2".equals(searchMessage.get(position).getProductunit())) {
                                productunit = "盒";
                        } else if ("3".equals(searchMessage.get(position).getProductunit())) {
                                productunit = "袋";
                        }
                        dataHolder.tv_unit.setText("元/" + productunit);
                        dataHolder.tv_stockunit.setText(productunit);
                        dataHolder.tv_factory.setText("厂家名称："
                                        + searchMessage.get(position).getProductfactory());
                        dataHolder.tv_packgespec.setText("包装规格：" + packagespec);

                        // Only price and stock are cleared on bind. Freight and package keep
                        // whatever text they hold.
                        dataHolder.et_price.setText("");
                        dataHolder.et_stock.setText("");

                        final boolean state = searchMessage.get(position).isState();
                        // A product whose state is true shows btn_alrelease in place of
                        // btn_release, so only rows with state false can send releaseClick.
                        if (state) {
                                dataHolder.btn_release.setVisibility(View.GONE);
                                dataHolder.btn_alrelease.setVisibility(View.VISIBLE);
                        } else {
                                dataHolder.btn_release.setVisibility(View.VISIBLE);
                                dataHolder.btn_alrelease.setVisibility(View.GONE);
                        }

                        // position is the one captured at bind time. The inputs are read only when
                        // the button is tapped.
                        dataHolder.btn_release.setOnClickListener(new View.OnClickListener() {
                                private String ppackage;

                                @Override
                                public void onClick(View v) {
                                        Log.i("appdev", "position==" + position);
                                        price = dataHolder.et_price.getText().toString();
                                        freight = dataHolder.et_freight.getText().toString();
                                        stock = dataHolder.et_stock.getText().toString();
                                        id = dataHolder.tv_id.getText().toString();
                                        // This ppackage is the listener's own field, not the
                                        // adapter's, so the adapter's ppackage is not changed by a
                                        // tap.
                                        ppackage = dataHolder.et_package.getText().toString();
                                        addItemClick.releaseClick(v, position, price,
                                                        freight, stock, id, ppackage);
                                }
                        });
                        dataHolder.relay_details.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                        // name and id are read back raw. cname and spec are read
                                        // from their TextViews and so include the 通用名： and 规格：
                                        // prefixes set above.
                                        name = dataHolder.tv_name.getText().toString();
                                        cname = dataHolder.tv_cname.getText().toString();
                                        spec = dataHolder.tv_spec.getText().toString();
                                        id = dataHolder.tv_id.getText().toString();

                                        // These values are taken from the message through
                                        // StringUtil.notNullNoTrim, not from the row's views.
                                        String contentpic = StringUtil
                                                        .notNullNoTrim(searchMessage.get(position)
                                                                        .getContentpic());
                                        String element = StringUtil
                                                        .notNullNoTrim(searchMessage.get(position)
                                                                        .getProductelement());
                                        String use = StringUtil
                                                        .notNullNoTrim(searchMessage.get(position)
                                                                        .getProductuse());
                                        String factory = StringUtil
                                                        .notNullNoTrim(searchMessage.get(position)
                                                                        .getProductfactory());
                                        String productno = StringUtil
                                                        .notNullNoTrim(searchMessage.get(position)
                                                                        .getProductno());
                                        StringUtil.notNullNoTrim(searchMessage.get(position)
                                                        .getPpackage());
                                        addItemClick.itemClick(v, position, name, cname, spec,
                                                        id, dataHolder.tv_stockunit.getText().toString(), state, contentpic, element,
                                                        use, factory, productno, packagespec);
                                }
                        });
                        // The cache key is cut from the URL: the part after image/ up to the last
                        // dot, with underscores and slashes removed. For example,
                        // x/image/ab_c/d12.png gives ab_c/d12 and then abcd12. URLs of 13
                        // characters or fewer give no key.
                        String url = StringUtil.notNullNoTrim(searchMessage.get(position)
                                        .getPic());
                        String imageid = "";
                        if (!("".equals(StringUtil.notNullNoTrim(url))) && url.length() > 13) {
                                imageid = url
                                                .substring(url.indexOf("image/") + 6,
                                                                url.lastIndexOf(".")).replace("_", "")
                                                .replace("/", "");
                        }
                        // An empty key, or the text null, means nothing is loaded or queued, and
                        // the ImageView keeps what the layout gives it.
                        if (imageid.equals("null") || "".equals(imageid))
                                ;
                        else {
                                String headcontent = DAO.getProjectCacheImageDir()
                                                + File.separator + imageid;
                                File headimagePath = new File(headcontent);
                                // A cached file that exists but has length 0 counts as missing and
                                // is queued again. A usable one is decoded to fit the ImageView's
                                // layout width and height.
                                if (headimagePath.exists() && headimagePath.length() != 0) {
                                        Bitmap bitimg = ClipHeadFragment
                                                        .decodeSampledBitmapFromFile(
                                                                        headcontent,
                                                                        dataHolder.img_commodity
                                                                                        .getLayoutParams().width,
                                                                        dataHolder.img_commodity
                                                                                        .getLayoutParams().height);
                                        dataHolder.img_commodity.setImageBitmap(bitimg);
                                } else {
                                        // The download is queued with the row's ImageView, and
                                        // run() performs it later on its own thread.
                                        ImageDownloadBody imageDownloadBody = new ImageDownloadBody(
                                                        activity, url, imageid,
                                                        dataHolder.img_commodity);
                                        imageDownloadBodysList.add(imageDownloadBody);
                                }
                        }
                } else {
                        // Any holder that is not a DataStatViewHolder is the footer, since
                        // onCreateViewHolder creates only these two kinds.
                        FootHolder footHolder = (FootHolder) holder;
                        if (noMore) {
                                footHolder.getTv_loading().setText("—— 没有更多了 ——");
                                footHolder.getPb_loading().setVisibility(View.GONE);
                        } else {
                                footHolder.getTv_loading().setText("正在加载");
                                footHolder.getPb_loading().setVisibility(View.VISIBLE);
                        }
                }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View itemView = null;
                RecyclerView.ViewHolder holder = null;
                // Any view type other than TYPE_ITEM gets the loading footer layout.
                if (viewType == TYPE_ITEM) {
                        itemView = LayoutInflater.from(activity).inflate(
                                        R.layout.listitem_additem, parent, false);
                        holder = new DataStatViewHolder(itemView);
                } else {
                        itemView = LayoutInflater.from(activity).inflate(
                                        R.layout.loadingmore, parent, false);
                        holder = new FootHolder(itemView);
                }
                return holder;
        }

        /**
         * 商品项
         */
        class DataStatViewHolder extends RecyclerView.ViewHolder {
                /**
                 * Views of one product row, looked up once in the constructor. The holder is not
                 * recyclable, so each row's listeners and typed inputs stay with that row.
                 */
                Button btn_release;
                RelativeLayout relay_details;
                TextView tv_cname;
                TextView tv_name;
                TextView tv_spec;
                TextView tv_stockunit;
                TextView tv_factory;
                TextView tv_packgespec;
                TextView tv_id;
                EditText et_price;
                ImageView img_commodity;
                EditText et_freight;
                EditText et_stock;
                TextView tv_unit;
                Button btn_alrelease;
                EditText et_package;

                public DataStatViewHolder(View itemView) {
                        super(itemView);
                        // 禁止视图复用
                        setIsRecyclable(false);
                        // Only et_price gets the EditInputMoneyFilter and the phone input type.
                        // Freight, stock and package keep what the layout sets.
                        InputFilter[] filter = { new EditInputMoneyFilter() };
                        btn_release = (Button) itemView
                                        .findViewById(R.id.btn_additem_release);
                        relay_details = (RelativeLayout) itemView
                                        .findViewById(R.id.relay_additem_product_details);
                        tv_cname = (TextView) itemView
                                        .findViewById(R.id.tv_commodity_commenname);
                        tv_name = (TextView) itemView
                                        .findViewById(R.id.tv_commodity_name);
                        tv_spec = (TextView) itemView.findViewById(R.id.tv_commodity_spec);
                        tv_stockunit = (TextView) itemView
                                        .findViewById(R.id.tv_stock_unit);
                        tv_factory = (TextView) itemView
                                        .findViewById(R.id.tv_commodity_factory);
                        tv_packgespec = (TextView) itemView
                                        .findViewById(R.id.tv_commodity_packgespec);
                        et_price = (EditText) itemView.findViewById(R.id.et_additem_price);
                        img_commodity = (ImageView) itemView
                                        .findViewById(R.id.img_commodity);
                        et_price.setFilters(filter);
                        et_price.setInputType(InputType.TYPE_CLASS_PHONE);
                        et_freight = (EditText) itemView
                                        .findViewById(R.id.et_additem_freight);
                        et_stock = (EditText) itemView.findViewById(R.id.et_additem_stock);
                        tv_id = (TextView) itemView.findViewById(R.id.tv_commodity_id);
                        tv_unit = (TextView) itemView
                                        .findViewById(R.id.tv_additem_commidity_unit);
                        btn_alrelease = (Button) itemView
                                        .findViewById(R.id.btn_additem_alrelease);
                        et_package = (EditText) itemView.findViewById(R.id.et_package);
                }
        }

}
