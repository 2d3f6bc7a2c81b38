/*
 * Binds products with their name, sales count, price and a picture. An image id is cut out of the
 * picture URL. If a non-empty file with that id exists in the cache directory from DAO, it is
 * decoded at the image view's layout size. Otherwise a GetProductImageJob is started with the URL,
 * id and target view. A row with no usable id gets no image call.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.job.GetProductImageJob;
import com.draritra.android.zbm.chsh.refresh.OnShelfMessage;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.io.File;
import java.util.List;

public class FirmsCommodityAdapter extends RecyclerView.Adapter<FirmsCommodityAdapter.FCDTViewHolder> {
    private List<OnShelfMessage> messages;
    private Context context;
    public FirmsCommodityAdapter(Context context, List<OnShelfMessage> messages){
        this.context = context;
        this.messages = messages;
    }
    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(FCDTViewHolder holder, int position) {
        holder.tv_name.setText(messages.get(position).getCname().toString());
        holder.tv_sales.setText(StringUtil.notNullNoTrim(messages.get(position).getSales()));

        StringUtil.notNullNoTrim(messages.get(position).getDiscountprice());

        StringUtil.notNullNoTrim(messages.get(position).getDiscount());
        // Set directly, without the null-to-empty step used for the sales count.
        holder.tv_price.setText(messages.get(position).getPrice());
        String url = StringUtil.notNullNoTrim(messages.get(position).getPic());
        String imageid = "";
        if (!"".equals(StringUtil.notNullNoTrim(url))) {
            // Only URLs longer than 13 characters are parsed. Shorter ones leave imageid empty, so
            // no image is loaded.
            if (url.length() > 13) {
                // Takes the part between "image/" and the last dot. Example:
                // ".../image/ab_c/d.jpg" gives "ab_c/d", and the two replaces turn that into
                // "abcd". Without "image/", indexOf returns -1 and the cut starts at index 5.
                imageid = url.substring(url.indexOf("image/") + 6, url.lastIndexOf("."));
                imageid = imageid.replace("_", "");
                imageid = imageid.replace("/", "");
            }
        }
        // The literal text "null" is treated like an empty id and skipped.
        if (!imageid.equals("null") && !"".equals(imageid)) {
            String headcontent = DAO.getProjectCacheImageDir() + File.separator + imageid;//查看缓存图片是否存在
            File headimagePath = new File(headcontent);
            // A zero-length cache file counts as missing, so the image is fetched from the network
            // again.
            if (headimagePath.exists() && headimagePath.length() != 0) {
                // Decodes at the view's layout-param width and height rather than at the file's
                // full size.
                Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(headcontent, holder.img_goods.getLayoutParams().width, holder.img_goods.getLayoutParams().height);
                holder.img_goods.setImageBitmap(bitimg);
            } else {
                //从网络加载图片
                GetProductImageJob getproductimagejob = new GetProductImageJob(context, url, imageid, holder.img_goods);
                getproductimagejob.startJob();
            }
        }
    }
    @Override
    public FCDTViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.listitem_firms_commodity,parent,false);
        return new FCDTViewHolder(view);
    }
    class FCDTViewHolder extends RecyclerView.ViewHolder{
        TextView tv_price;
        TextView tv_name;
        TextView tv_sales;
        TextView tv_oprice;
        TextView tv_yuanjia;
        ImageView img_goods;
        LinearLayout ll_yuanjia;
        public FCDTViewHolder(View itemView) {
            super(itemView);
            // Rows are not recycled, so an image loaded later still targets the holder of its own
            // position.
            this.setIsRecyclable(false);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_price = (TextView) itemView.findViewById(R.id.tv_discount_price);
            tv_sales = (TextView) itemView.findViewById(R.id.tv_sales);
            tv_oprice = (TextView) itemView.findViewById(R.id.tv_oprice);
            tv_yuanjia = (TextView) itemView.findViewById(R.id.tv_yuanjia);
            img_goods = (ImageView) itemView.findViewById(R.id.img_goods);
            ll_yuanjia = (LinearLayout) itemView.findViewById(R.id.ll_yuanjia);
        }
    }
}
