/*
 * Checks whether a newer app build exists and offers to download it. systemUpdate starts a
 * GetParamJob for the FACTORY_APP_VERSION parameter, and the reply arrives in versionHandler. The
 * handler closes the job, reads QTNPARAMSETVALUE as an integer and compares it with the
 * versionCode installed for Constants.QH_PACKAGE. The context must be an Activity, because both
 * the job and the update dialog cast it to one.
 */
package com.draritra.android.zbm.chsh;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.draritra.android.zbm.chsh.job.GetParamJob;
import com.draritra.android.zbm.chsh.util.StringUtil;

import java.util.Map;

/**
 * 版本更新: compares the server's FACTORY_APP_VERSION with the installed versionCode and offers the
 * download of a newer apk.
 */
public class UpdateManager {
	private Context context;
	private GetParamJob getParamJob;

	public UpdateManager(Context context) {
		this.context = context;
	}

	public void systemUpdate(boolean silent) {
		// Each call creates a new job and overwrites this field, so the handler closes only the
		// most recent job.
		getParamJob = new GetParamJob((Activity) context, versionHandler, "FACTORY_APP_VERSION");
		getParamJob.startJob();
	}

	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			getParamJob.closeJob();
			if (msg.what == Constants.NET_REQUEST_CODE_OK) {
				Map data = StringUtil.jsonToMapService(msg.getData().getString("DATA"));
				int newest = StringUtil.parseInt(data.get("QTNPARAMSETVALUE"), 0);
				int versionCode = 0;
				try {
					// If the package is not found, versionCode stays 0 and any server value above
					// 0 brings up the dialog.
					versionCode = context.getPackageManager().getPackageInfo(Constants.QH_PACKAGE, 0).versionCode;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// The comparison is strictly greater: server 12 against installed 11 shows the
				// dialog, while 12 against 12 does not.
				if (newest > versionCode) {
					showUpdateDialog();
				}
			}
		}
	};

	private void showUpdateDialog() {
		// The reply can arrive after the user has left the screen, so no dialog is shown on a
		// finishing Activity.
		if (((Activity) context).isFinishing()) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("版本更新").setMessage("发现新版本，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = context.getString(R.string.APP_PRODUCTIMAGE_LOC) + "/pig/app/chsh.apk";
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				}).setNegativeButton("取消", null).show();
	}
}
