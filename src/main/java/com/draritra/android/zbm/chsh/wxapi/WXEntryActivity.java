/*
 * Receives WeChat SDK callbacks for this app and relays the outcome of a sign-in as an app-local
 * broadcast. Both onCreate and onNewIntent hand the launching intent to the app-wide WeChat API
 * object, which dispatches to onReq or onResp. onResp packs a RESULT flag, an error message and,
 * on success, the auth code into one intent, broadcasts it, then closes the activity.
 */
package com.draritra.android.zbm.chsh.wxapi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.draritra.android.zbm.chsh.base.QHApp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	WXEntryActivity thiswx = null;
	
	ProgressDialog progress = null;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before handleIntent so that onResp can finish the activity through this reference.
        thiswx = this;
    	QHApp.getQhApp().getWxApi().handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replacing the stored intent makes later getIntent calls see this newest launch.
		setIntent(intent);
	    QHApp.getQhApp().getWxApi().handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		// get message from WeChat
		case 3:
			Toast.makeText(this, "goToGetMsg()", Toast.LENGTH_LONG).show();
			break;
		// show message from WeChat
		case 4:
			Toast.makeText(this, "goToShowMsg((ShowMessageFromWX.Req) req)", Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		Intent intent = new Intent("WX_BIND_BC_CHSH_ACTION");
		// Restricting the broadcast to this package keeps the auth code inside the app.
		intent.setPackage(getPackageName());
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			// A successful response is assumed to be a SendAuth response; any other type would
			// throw here.
			SendAuth.Resp srsp = (SendAuth.Resp)resp;
			intent.putExtra("RESULT", "1");
			intent.putExtra("ERRORMSG","");
			intent.putExtra("CODE", srsp.code);
			break;
			
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			// Every non-OK code sends RESULT "0" with a message and no CODE extra.
			intent.putExtra("RESULT", "0");
			intent.putExtra("ERRORMSG","用户取消");
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			intent.putExtra("RESULT", "0");
			intent.putExtra("ERRORMSG","认证失败");
			break;
		default:
			intent.putExtra("RESULT", "0");
			intent.putExtra("ERRORMSG","出错了");
			break;
		}
		sendBroadcast(intent);
		// Finishing only after the broadcast means the result is sent before this screen closes.
		thiswx.finish();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progress.dismiss();
				Toast.makeText(thiswx, "滞留单单投递已成功！", Toast.LENGTH_SHORT).show();
			}
		}
	};

}
