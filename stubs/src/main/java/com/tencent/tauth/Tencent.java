// Stand-in for the QQ SDK (com.tencent.tauth.Tencent). It plays the QQ app's part on this device
// without a network: a sign-in is granted with an openid and access token made here, a share is
// answered OK; answers reach the listener on the main thread after the call returns, as they do
// when QQ comes back to the app.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String EXPIRES_IN = "7776000";

	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresAt;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return accessToken != null && openId != null && System.currentTimeMillis() < expiresAt;
	}

	public void setAccessToken(String token, String expiresIn) {
		accessToken = token;
		expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public void logout(Context context) {
		accessToken = null;
		openId = null;
		expiresAt = 0;
	}

	/** Grants the sign-in: onComplete gets {openid, access_token, expires_in}. */
	public int login(Activity activity, String scope, IUiListener listener) {
		JSONObject rsp = new JSONObject();
		try {
			rsp.put("ret", 0);
			rsp.put("openid", UUID.nameUUIDFromBytes((appId + "qq-user").getBytes()).toString().replace("-", "").toUpperCase());
			rsp.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
			rsp.put("expires_in", EXPIRES_IN);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(listener, rsp);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answerOk(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answerOk(listener);
	}

	/** QQ's answers go straight to the listener here (see login), so no activity result holds one. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private static void answerOk(IUiListener listener) {
		try {
			answer(listener, new JSONObject().put("ret", 0));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void answer(final IUiListener listener, final JSONObject rsp) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(rsp);
			}
		});
	}
}
