// Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): makes the IWXAPI handle.
// The handle plays WeChat's part on this device without a network: a sign-in request is granted
// with an auth code made here, a share request is answered OK, and each answer comes back the way
// WeChat gives it, by starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent call
// rebuilds it and hands it to onResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.util.UUID;

public class WXAPIFactory {
	private static final String EXTRA_TYPE = "wxapi_resp_type";
	private static final String EXTRA_ERRCODE = "wxapi_resp_errcode";
	private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
	private static final String EXTRA_CODE = "wxapi_auth_code";
	private static final String EXTRA_STATE = "wxapi_auth_state";

	public static IWXAPI createWXAPI(final Context context, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Intent intent = new Intent();
				intent.setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_TYPE, req.getType());
				intent.putExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_OK);
				intent.putExtra(EXTRA_TRANSACTION, req.transaction);
				if (req instanceof SendAuth.Req) {
					intent.putExtra(EXTRA_CODE, "wx" + UUID.randomUUID().toString().replace("-", ""));
					intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
				} else if (!(req instanceof SendMessageToWX.Req)) {
					return false;
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra(EXTRA_TYPE, 0) == new SendAuth.Resp().getType()) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(EXTRA_CODE);
					auth.state = intent.getStringExtra(EXTRA_STATE);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, BaseResp.ErrCode.ERR_COMM);
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
