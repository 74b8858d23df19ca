/*
 * Lands the results that the WeChat SDK delivers back to the app. Each intent, at creation or when
 * the activity is reused, is passed to the shared IWXAPI, which calls onReq or onResp on this
 * activity. A login result becomes a broadcast carrying a code extra, and a share result becomes a
 * broadcast carrying the raw errCode. Each callback, and each intent the SDK does not handle, ends
 * with finish so the activity does not stay on screen.
 */
package com.obtavan.auction.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.obtavan.auction.CustomApplication;
import com.obtavan.auction.activity.ShareActivity;
import com.obtavan.auction.jsbridge.WxLogin;

/**
 * 接收微信登录和分享的结果，转成广播交给WxLogin或ShareActivity后关闭
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleWxIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result now being handled.
		setIntent(intent);
		handleWxIntent(intent);
	}

	private void handleWxIntent(Intent intent) {
		try {
			// 不是微信的结果时直接关闭
			if (!CustomApplication.mWXApi.handleIntent(intent, this)) {
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
		finish();
	}

	// 发送到微信请求的响应结果
	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// 微信登录：成功时传code，否则传cancel或error
			Intent intent = new Intent(WxLogin.ACTION_WX_LOGIN);
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// Only a successful auth response carries a real code; the cast to SendAuth.Resp
				// relies on the type check above.
				intent.putExtra("code", ((SendAuth.Resp) resp).code);
			} else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
				intent.putExtra("code", "cancel");
			} else {
				intent.putExtra("code", "error");
			}
			sendBroadcast(intent);
		} else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			// 微信分享
			Intent intent = new Intent(ShareActivity.ACTION_WEIXIN_SHARE);
			// Share receivers get the raw code, for example 0 for success or -2 for a cancel, and
			// map it themselves.
			intent.putExtra("errCode", resp.errCode);
			sendBroadcast(intent);
		}
		finish();
	}
}
