/*
 * Downloads an image by media id on a background thread and shows it in the given ImageView,
 * rounded when isLogo is set. run fetches it from the download endpoint into the project temp and
 * cache image directories, and posts its result code to the internal mediaDownloadHandler. That
 * handler closes the job, then either decodes the cached file into the view or shows a toast for
 * each failure code. startJob, run and closeJob share jobState and the HttpClientPart.
 */
package com.draritra.android.zbm.chsh.job;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHJob;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.db.DAO;
import com.draritra.android.zbm.chsh.fragment.clipimg.ClipHeadFragment;
import com.draritra.android.zbm.chsh.net.HttpClientPart;
import com.draritra.android.zbm.chsh.util.ImageTool;

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class ImageDownLoadJob extends QHJob {
	HttpClientPart httpClientPart = null;
	Activity activity;
	String TOKEN, mediaId, ROLE;
	int mediaType;
	boolean isLogo;
	Handler mHandler;
	/**
	 * Bound to the Looper of the thread that builds the job, so construct the job on the UI
	 * thread; the view changes and toasts below then run there.
	 */
	private Handler mediaDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closing first, before any branch, moves jobState to 2 so the instance cannot start
			// again, and releases the HTTP client whatever the outcome.
			closeJob();
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				// Reads the same cache path that run passed to download.
				String content = DAO.getProjectCacheImageDir()
						+ File.separator + mediaId;
				// Sampling uses the view's layout width and height, so the bitmap is sized for the
				// view rather than the full file.
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						content, imageview.getLayoutParams().width,
						imageview.getLayoutParams().height);
				imageview.setVisibility(View.VISIBLE);
				// isLogo is fixed at construction; when it is true the bitmap goes through
				// ImageTool.toRoundBitmap before display.
				if (isLogo) {
					imageview.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
				} else {
					imageview.setImageBitmap(bitimg);
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				// For this job ERRORMSG is always the empty string that run puts on failure.
				QHToast.show(activity, data.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				// Each network failure code gets its own fixed text; any other code only closes
				// the job.
				QHToast.show(activity,
						"\u6ca1\u6709\u7f51\u7edc\u8fde\u63a5\uff01",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(activity,
						"\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01",
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(activity,
						"\u8bf7\u7a0d\u540e\u91cd\u8bd5\uff01",
						Toast.LENGTH_LONG, 2000);
			}
		}
	};
	private ImageView imageview;

	public ImageDownLoadJob(Activity activity, String mediaId, String ROLE,
			String TOKEN, ImageView imageview, boolean isLogo) {
		this.activity = activity;
		this.imageview = imageview;
		this.mediaId = mediaId;
		this.ROLE = ROLE;
		this.TOKEN = TOKEN;
		this.isLogo = isLogo;
	}

	public String getMediaId() {
		return mediaId;
	}

	public int getMediaType() {
		return mediaType;
	}

	@Override
	public void run() {
		String url = activity.getString(R.string.APP_SERVER_DOWNLOAD_LOC);
		Message msg = new Message();
		Bundle data = new Bundle();

		httpClientPart = new HttpClientPart();
		// 创建文件夹
		DAO.makeProjectDir();
		try {
			// Values are joined as they are, so mediaId and TOKEN must already be valid in a query
			// string.
			String questData = "?ROLE=" + "FACTORY" + "&ID=" + mediaId
					+ "&TOKEN=" + TOKEN;
			// The cache target here is the path the handler later decodes; a result of 1 means
			// success.
			int result = httpClientPart.download(url + questData, DAO
					.getProjectTempDir() + File.separator + mediaId, DAO
					.getProjectCacheImageDir() + File.separator + mediaId,
					true);
			Log.i("imagejob", "url" + url);
			if (result == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
			} else {
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				data.putString("ERRORMSG", "");
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_TIMEOUT;
		} catch (ConnectException e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_COON_EXP;
		} catch (Exception e) {
			e.printStackTrace();
			msg.what = Constants.NET_REQUEST_CODE_UNKOWN_SERVICE;
		}
		msg.setData(data);
		// Sent to the internal handler, which closes the job and updates the view.
		mediaDownloadHandler.sendMessage(msg);
	}

	public void closeJob() {
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// Only a jobState other than 1 or 2 starts a thread; after success or failure the handler
		// sets 2, so one instance runs once.
		if (activity != null) {
			if (jobState == 2)
				Log.e("LoginBI", "LoginBI have overed!");
			else if (jobState == 1)
				Log.e("LoginBI", "LoginBI is running!");
			else {
				jobState = 1;
				Thread t = new Thread(this);
				t.start();
			}
		}
	}
}
