/*
 * Feeds a RecyclerView with revenue rows followed by one footer row that shows either loading or
 * no more. Avatars are resolved at bind time in this order: the bitmap already stored on the
 * message, the default image, the cache file, and finally a download. Downloads are queued in
 * imageDownloadHeadList and drained by run(), which the caller has to start on a separate thread
 * because it sleeps in a loop. The message list belongs to the caller, who updates it and notifies
 * the adapter.
 */
package com.draritra.android.zbm.chsh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.refresh.RevenueMessage;
import com.draritra.android.zbm.chsh.ui.ImageDownloadHead;
import com.draritra.android.zbm.chsh.util.ImageTool;
import com.draritra.android.zbm.chsh.util.StringUtil;
import com.draritra.android.zbm.chsh.util.ThreadTool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收益列表：收益行后面跟一个加载更多的底部行。
 * 作为 Runnable 运行时逐个下载排队的头像
 */
public class RevenueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Runnable {

	private static final int TYPE_ITEM = 0;  //普通Item View
	private static final int TYPE_FOOTER = 1;  //底部FootView

	/**
	 * The activity decides how long the download loop keeps running and is also handed to each
	 * ImageDownloadHead.
	 */
	private Activity activity;
	private Context context;
	/**
	 * The token is passed unchanged to every queued avatar download.
	 */
	private String token;
	private List<RevenueMessage> revenueMessages;
	/**
	 * This flag only affects the footer text. After calling setNoMore, the caller must notify the
	 * adapter so that the footer is bound again.
	 */
	private boolean noMore = false;

	// 等待下载的头像，绑定时加入，run() 中取出
	private List<ImageDownloadHead> imageDownloadHeadList = Collections.synchronizedList(new ArrayList<ImageDownloadHead>());

	/**
	 * 保留调用方的列表，调用方修改后通知即可刷新
	 */
	public RevenueAdapter(Activity activity, Context context, String token, List<RevenueMessage> revenueMessages) {
		this.activity = activity;
		this.context = context;
		this.token = token;
		this.revenueMessages = revenueMessages;
	}

	@Override
	public void run() {
		//头像下载线程
		while (!activity.isFinishing() && !activity.isChangingConfigurations()) {
			// Each entry waits DOWNLOAD_IMAGE_TIMING before it is downloaded. Binds only append to
			// the list and this loop is the only place that removes, so index 0 is still the
			// downloaded entry when it is removed.
			if (imageDownloadHeadList.size() > 0) {
				ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_TIMING);
				imageDownloadHeadList.get(0).downloadImage();
				imageDownloadHeadList.remove(0);
			} else {
				// With nothing queued, the loop idles for DOWNLOAD_IMAGE_SLEEP_TIMING and checks
				// again. It ends once the activity finishes or is recreated for a configuration
				// change.
				ThreadTool.sleepy(Constants.DOWNLOAD_IMAGE_SLEEP_TIMING);
			}
		}
	}

	public void setNoMore(boolean noMore) {
		this.noMore = noMore;
	}

	@Override
	public int getItemCount() {
		//有数据时多出一项作为底部加载更多
		return revenueMessages.size() == 0 ? 0 : revenueMessages.size() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the last position is the footer, so every position before it indexes
		// revenueMessages directly.
		return (position + 1 == getItemCount()) ? TYPE_FOOTER : TYPE_ITEM;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == TYPE_ITEM) {
			View view = LayoutInflater.from(context).inflate(R.layout.listitem_revenue, viewGroup, false);
			holder = new RevenueViewHolder(view);
		} else {
			View view = LayoutInflater.from(context).inflate(R.layout.loadingmore, viewGroup, false);
			holder = new FootHolder(view);
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (viewHolder instanceof RevenueViewHolder) {
			RevenueViewHolder holder = (RevenueViewHolder) viewHolder;
			RevenueMessage message = revenueMessages.get(position);
			holder.tv_time.setText(StringUtil.getTime(message.getTime()));
			holder.tv_name.setText(message.getName());
			holder.tv_money.setText(StringUtil.get2Money(message.getMoney()));

			// 头像：已处理好的直接显示；没有头像用默认图；有缓存读缓存；否则先显示默认图，排队下载
			if (message.getHeadimg() != null) {
				// A bitmap stored on the message is reused on every later bind, which skips
				// decoding and the cache lookup.
				holder.img_head.setImageBitmap(message.getHeadimg());
				return;
			}
			String headid = StringUtil.notNullNoTrim(message.getHead());
			// Both the text "null" and the empty string mean there is no avatar.
			if ("null".equals(headid) || "".equals(headid)) {
				// The rounded default image is stored on the message, so later binds take the
				// first branch.
				message.setHeadimg(ImageTool.toRoundBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.head)));
				holder.img_head.setImageBitmap(message.getHeadimg());
				return;
			}
			String headcontent = DAO.getProjectCacheImageDir() + File.separator + headid;
			File headimagePath = new File(headcontent);
			// A zero-length cache file counts as not cached and leads to another download.
			if (headimagePath.exists() && headimagePath.length() != 0) {
				message.setHeadimg(ImageTool.toRoundBitmap(ImageTool.compressImage(headcontent, 1)));
				holder.img_head.setImageBitmap(message.getHeadimg());
			} else {
				// The placeholder is shown while the download is queued for this row's ImageView.
				// getHeadimg stays null, so a rebind before the file arrives checks the cache
				// again and can queue a second entry.
				holder.img_head.setImageResource(R.drawable.head);
				imageDownloadHeadList.add(new ImageDownloadHead(activity, headid, token, holder.img_head));
			}
		} else {
			FootHolder footHolder = (FootHolder) viewHolder;
			// The footer reads the current noMore value each time it is bound.
			if (noMore) {
				footHolder.getTv_loading().setText("—— 没有更多了 ——");
				footHolder.getPb_loading().setVisibility(View.GONE);
			} else {
				footHolder.getTv_loading().setText("正在加载");
				footHolder.getPb_loading().setVisibility(View.VISIBLE);
			}
		}
	}

	class RevenueViewHolder extends RecyclerView.ViewHolder {
		ImageView img_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_money;

		public RevenueViewHolder(View itemView) {
			super(itemView);
			// 不复用，下载完成的头像不会显示到别的行上
			setIsRecyclable(false);
			img_head = (ImageView) itemView.findViewById(R.id.img_revenue_head);
			tv_name = (TextView) itemView.findViewById(R.id.tv_revenue_name);
			tv_time = (TextView) itemView.findViewById(R.id.tv_revenue_time);
			tv_money = (TextView) itemView.findViewById(R.id.tv_revenue_row_money);
		}
	}
}
