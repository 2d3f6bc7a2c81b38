/*
 * Downloads an image by media id from the download endpoint on a background thread and sends the
 * outcome code to the caller's Handler. run builds a query with role FACTORY, the media id and the
 * token, then downloads into the project temp and cache image directories under a file named after
 * the media id. A download result of 1 becomes NET_REQUEST_CODE_OK with an empty Bundle, and any
 * other result becomes NET_REQUEST_CODE_ERROR with an empty ERRORMSG. Timeouts, connect failures
 * and other exceptions each map to their own code. startJob and closeJob share jobState and the
 * HttpClientPart with run.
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

public class HeadImageDownLoadJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Activity activity;
	boolean isLogo;
	Handler mHandler;
	String ROLE;
	String TOKEN, mediaId;
	int mediaType;
	private Handler mediaDownlmoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				String content = DAO.getProjectCacheImageDir()
						+ File.separator + mediaId;
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						content, imageview.getLayoutParams().width,
						imageview.getLayoutParams().height);
				imageview.setVisibility(View.VISIBLE);
				if (isLogo) {
					imageview.setImageBitmap(ImageTool.toRoundBitmap(bitimg));
				} else {
					imageview.setImageBitmap(bitimg);
				}
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(activity, data.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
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

	public HeadImageDownLoadJob(Activity activity, String mediaId,
			String ROLE, String TOKEN, Handler mHandler) {
		this.activity = activity;
		this.mHandler = mHandler;
		this.mediaId = mediaId;
		this.ROLE = ROLE;
		this.TOKEN = TOKEN;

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
			// Values are joined as they are, with no encoding, so mediaId and TOKEN must already
			// be valid in a query string.
			String questData = "?ROLE=" + "FACTORY" + "&ID=" + mediaId
					+ "&TOKEN=" + TOKEN;
			// The last argument is true here, while GetProductImageJob passes false; readers of
			// the image then look for it at cache dir plus mediaId.
			int result = httpClientPart.download(url + questData, DAO
					.getProjectTempDir() + File.separator + mediaId, DAO
					.getProjectCacheImageDir() + File.separator + mediaId,
					true);
			// Only the base URL is logged, so the token in the query does not reach the log.
			Log.i("imagejob", "url" + url);
			if (result == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
			} else {
				// Any result other than 1 counts as failure, and ERRORMSG is always empty on this
				// path.
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				data.putString("ERRORMSG", "");
			}
		} catch (SocketTimeoutException e) {
			// On the exception paths the Bundle has no ERRORMSG, so receivers should switch on
			// what alone.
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
		// mHandler comes only from the constructor and must be non-null.
		mHandler.sendMessage(msg);
	}

	public void closeJob() {
		// Moving to state 2 blocks any later startJob; the client exists only after run has
		// started.
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// Starts a thread only when jobState is neither 1 nor 2 and sets it to 1 first, so a
		// repeated call only logs.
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
