/*
 * Receives WeChat Pay results through the WeChat Open SDK and redirects the user to a result web
 * page. onCreate and onNewIntent pass the incoming intent to IWXAPI.handleIntent, which calls back
 * onResp or onReq on this activity. For a pay response, onResp opens WebActivity with the success
 * URL or the cancel URL from AppConfig, shows a toast and finishes. onReq is left empty.
 */
package com.obtavan.auction.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obtavan.auction.R;
import com.obtavan.auction.config.AppConfig;
import com.obtavan.auction.web.WebActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

		private IWXAPI wxApi;
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_web);
			Log.e("txhlog","onCreate");
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
			try {
				// Exceptions while parsing the launch intent are only printed, so the activity
				// still opens even if the intent can't be handled.
				wxApi.handleIntent(getIntent(), this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onNewIntent(Intent intent) {
			super.onNewIntent(intent);

			// Stores the new intent so that later getIntent() calls see the latest payment
			// callback rather than the first launch intent.
			setIntent(intent);
			wxApi.handleIntent(intent, this);
		}

		// 发送到微信请求的响应结果
		@Override
		public void onResp(BaseResp resp) {
			Log.e("txhlog","onPayFinish, errCode = " + resp.errCode);

			// Only pay responses lead anywhere; any other response type leaves this activity open
			// with no redirect.
			if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
				Intent intent=new Intent(this, WebActivity.class);
				if(resp.errCode == BaseResp.ErrCode.ERR_OK){
					//支付成功
					intent.putExtra("from",4);
					intent.putExtra("url", AppConfig.successUrl);
					Toast.makeText(this, "****支付成功****", Toast.LENGTH_LONG).show();
				}else if(resp.errCode==BaseResp.ErrCode.ERR_USER_CANCEL){
					intent.putExtra("from",4);
					intent.putExtra("url", AppConfig.cancelUrl);
					Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
				}
				else{
					//支付失败
					intent.putExtra("from",4);
					intent.putExtra("url", AppConfig.cancelUrl);
					Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
				}
				startActivity(intent);
				// Finishing removes this callback screen from the back stack, so going back from
				// the result page skips it.
				finish();
			}
		}

		@Override
		public void onReq(BaseReq req) {
		}
	}
