/*
 * Downloads one product image by media id on a background thread and reports the outcome as a
 * Message whose what is a Constants request code. The caller passes either its own Handler, which
 * then receives every result, or an ImageView, in which case the built-in productHandler decodes
 * the cached file into that view. startJob, run and closeJob share jobState and the
 * HttpClientPart, and startJob launches a given instance at most once.
 */
package com.draritra.android.zbm.chsh.job;

import android.content.Context;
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

import java.io.File;
import java.net.ConnectException;
import java.net.SocketTimeoutException;

public class GetProductImageJob extends QHJob {

	HttpClientPart httpClientPart = null;
	Context context;
	String mediaId;
	Handler mHandler;
	/**
	 * Built along with the job object, so it is bound to the Looper of the constructing thread;
	 * create the job on the UI thread so the view updates here run there. Only OK and ERROR are
	 * handled, so timeout, connect and unknown-service codes give no feedback.
	 */
	private Handler productHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {

				// Same path that run passed to download as its cache target.
				String content = DAO.getProjectCacheImageDir()
						+ File.separator + data.getString("mediaId");
				Bitmap bitimg = ClipHeadFragment.decodeSampledBitmapFromFile(
						content, imageview.getLayoutParams().width,
						imageview.getLayoutParams().height);
				imageview.setImageBitmap(bitimg);
				imageview.setVisibility(View.VISIBLE);
			} else if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(context, data.getString("ERRORMSG"),
						Toast.LENGTH_LONG, 2000);
			}
		}
	};
	private String url;
	private ImageView imageview;

	/**
	 * With this constructor imageview stays null, which is fine because run sends to mHandler
	 * whenever it is set.
	 */
	public GetProductImageJob(Context context, String url, String mediaId,
			Handler mHandler) {
		this.context = context;
		this.mediaId = mediaId;
		this.mHandler = mHandler;
		this.url = url;
	}

	public GetProductImageJob(Context context, String url, String mediaId,
			ImageView imageview) {
		this.context = context;
		this.mediaId = mediaId;
		this.url = url;
		this.imageview = imageview;
	}

	public String getMediaId() {
		return mediaId;
	}

	@Override
	public void run() {
		String location = context.getString(R.string.APP_PRODUCTIMAGE_LOC);
		// url is overwritten in place, so a second run on one instance would add the base location
		// twice; the jobState guard in startJob keeps run to one call per instance.
		url = location + url;
		Message msg = new Message();
		Bundle data = new Bundle();

		httpClientPart = new HttpClientPart();
		try {

			int result = httpClientPart.download(url, DAO.getProjectTempDir()
					+ File.separator + mediaId, DAO.getProjectCacheImageDir()
					+ File.separator + mediaId, false);
			// download reports success as 1; any other value becomes a generic error with an empty
			// ERRORMSG.
			if (result == 1) {
				msg.what = Constants.NET_REQUEST_CODE_OK;
				data.putString("mediaId", mediaId);
			} else {
				msg.what = Constants.NET_REQUEST_CODE_ERROR;
				data.putString("ERRORMSG", "");
			}

		} catch (SocketTimeoutException e) {
			// The subclasses are caught before Exception so each gets its own code; in these cases
			// the Bundle stays empty, so receivers must not expect mediaId or ERRORMSG.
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
		if (mHandler != null) {
			mHandler.sendMessage(msg);
		} else {
			productHandler.sendMessage(msg);
		}
	}

	public void closeJob() {
		// State 2 makes any later startJob only log; the client is null until run has begun, hence
		// the check.
		jobState = 2;
		if (httpClientPart != null)
			httpClientPart.close();
	}

	public void startJob() {
		// A null context makes this do nothing. jobState is not reset after run ends, so a
		// finished instance cannot be started again.
		if (context != null) {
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
