/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk), an outside sign-in service that cannot be had
 * here. sendReq hands an auth request to the WeChat app by intent; WeChat answers by starting the
 * app's wxapi.WXEntryActivity with the extras EXTRA_ERR_CODE and EXTRA_CODE, which handleIntent
 * turns into a SendAuth.Resp.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

public final class WXAPIFactory {
	public static final String WECHAT_PACKAGE = "com.tencent.mm";
	public static final String EXTRA_APP_ID = "wx_app_id";
	public static final String EXTRA_SCOPE = "wx_scope";
	public static final String EXTRA_STATE = "wx_state";
	public static final String EXTRA_ERR_CODE = "wx_err_code";
	public static final String EXTRA_CODE = "wx_code";

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof SendAuth.Req)) {
					return false;
				}
				SendAuth.Req auth = (SendAuth.Req) req;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setPackage(WECHAT_PACKAGE);
				intent.putExtra(EXTRA_APP_ID, appId);
				intent.putExtra(EXTRA_SCOPE, auth.scope);
				intent.putExtra(EXTRA_STATE, auth.state);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					context.startActivity(intent);
				} catch (RuntimeException e) {
					return false;
				}
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				SendAuth.Resp resp = new SendAuth.Resp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				resp.code = intent.getStringExtra(EXTRA_CODE);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
