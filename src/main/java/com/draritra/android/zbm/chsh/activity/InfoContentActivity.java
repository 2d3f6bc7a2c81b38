/*
 * Shows one message's title, time and content from the intent extras. If the status extra is "0",
 * it also starts SetMessageStatusJob for the message's userinformationid. statusHandler then
 * closes the job and toasts any network or server error. A successful reply changes nothing on
 * screen.
 */
package com.draritra.android.zbm.chsh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.draritra.android.zbm.chsh.Constants;
import com.draritra.android.zbm.chsh.R;
import com.draritra.android.zbm.chsh.base.QHActivity;
import com.draritra.android.zbm.chsh.base.QHToast;
import com.draritra.android.zbm.chsh.job.SetMessageStatusJob;

/**
 * 消息详情. The extras come from InfoListFragment; time is the list's "HH:mm" text.
 */
public class InfoContentActivity extends QHActivity {
	/**
	 * This field is non-null only while the status request is in flight, and the handler clears it
	 * when the reply comes in.
	 */
	private SetMessageStatusJob setMessageStatusJob;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_content);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_info_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_info_time)).setText(intent.getStringExtra("time"));
		((TextView) findViewById(R.id.tv_info_content)).setText(intent.getStringExtra("content"));
		findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 未读消息设为已读
		if ("0".equals(intent.getStringExtra("status"))) {
			// Only unread messages send a request. Comparing with "0".equals also copes with a
			// missing status extra, which simply sends nothing.
			setMessageStatusJob = new SetMessageStatusJob(this, intent.getStringExtra("userinformationid"), statusHandler);
			setMessageStatusJob.startJob();
		}
	}

	private Handler statusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The job is closed and dropped before the result is examined, so every outcome,
			// success or error, ends the request.
			if (setMessageStatusJob != null) {
				setMessageStatusJob.closeJob();
				setMessageStatusJob = null;
			}
			// NET_REQUEST_CODE_OK and any unlisted code fall through without a toast. There is no
			// retry, so after a failure the message stays unread on the server.
			if (msg.what == Constants.NET_REQUEST_CODE_ERROR) {
				QHToast.show(InfoContentActivity.this, msg.getData().getString("ERRORMSG"), 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_COON_EXP) {
				QHToast.show(InfoContentActivity.this, "没有网络连接！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_TIMEOUT) {
				QHToast.show(InfoContentActivity.this, "网络超时，请稍后重试！", 1, 2000);
			} else if (msg.what == Constants.NET_REQUEST_CODE_UNKOWN_SERVICE) {
				QHToast.show(InfoContentActivity.this, "请稍后重试！", 1, 2000);
			}
		}
	};
}
