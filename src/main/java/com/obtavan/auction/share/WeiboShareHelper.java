/*
 * Shares a text-and-image message to Weibo through the Weibo SDK. The constructor installs the SDK
 * with the configured app key, redirect URL and scopes and registers a share handler, which
 * requires the context to be an Activity. share sends the content body followed by a fixed
 * promotional line containing the action URL, always with the launcher icon as the image. The
 * result comes back only when the host activity passes its intent to onActivityResult, which
 * dispatches to the three callbacks; each shows a toast, tracks its own statistics event and
 * finishes a ShareActivity.
 */
package com.obtavan.auction.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.ShareActivity;
import com.obtavan.auction.config.AuthConfig;
import com.obtavan.auction.statistics.StatisticsTracker;

public class WeiboShareHelper implements WbShareCallback {
	private Context context;
	private ShareContent content;
	private WbShareHandler shareHandler;
	private AuthInfo authInfo = null;

	public WeiboShareHelper(Context ctx, ShareContent shareContent) {
		context = ctx;
		content = shareContent;
		authInfo = new AuthInfo(context, AuthConfig.weiboAppKey, AuthConfig.weiboRedirectUrl,
				AuthConfig.weiboScopes);
		WbSdk.install(context, authInfo);
		shareHandler = new WbShareHandler((Activity) context);
		shareHandler.registerApp();
	}

	public void share() {
		final WeiboMultiMessage message = new WeiboMultiMessage();
		message.textObject = createTextObject();
		message.imageObject = createImageObject();
		shareHandler.shareMessage(message, false);
	}

	/**
	 * The action URL is embedded in the text, since the message carries no separate link object.
	 */
	private TextObject createTextObject() {
		final TextObject textObject = new TextObject();
		StringBuilder buf = new StringBuilder();
		buf.append(content.getContent());
		buf.append("@示例官博（想要赚的更多？下载示例App：");
		buf.append(content.getActionUrl());
		buf.append("）");
		textObject.text = buf.toString();
		return textObject;
	}

	/**
	 * Ignores the content's image URL; the launcher icon is decoded fresh on every share.
	 */
	private ImageObject createImageObject() {
		final ImageObject imageObject = new ImageObject();
		final Bitmap bitmap = BitmapFactory.decodeResource(
				context.getResources(), R.mipmap.ic_launcher);
		imageObject.setImageObject(bitmap);
		return imageObject;
	}

	// WbShareCallback
	@Override
	public void onWbShareSuccess() {
		Toast.makeText(context, R.string.auction_share_success,
				Toast.LENGTH_SHORT).show();
		StatisticsTracker.trackButtonClick("100135", "新浪微博分享成功", "");
		
		if (context instanceof ShareActivity) {
			((Activity) context).finish();
		}
	}

	@Override
	public void onWbShareCancel() {
		Toast.makeText(context, R.string.auction_share_cancel,
				Toast.LENGTH_SHORT).show();
		StatisticsTracker.trackButtonClick("100136", "新浪微博分享取消", "");
		
		if (context instanceof ShareActivity) {
			((Activity) context).finish();
		}
	}

	@Override
	public void onWbShareFail() {
		Toast.makeText(context, R.string.auction_share_fail,
				Toast.LENGTH_SHORT).show();
		StatisticsTracker.trackButtonClick("100137", "新浪微博分享失败", "");
		
		if (context instanceof ShareActivity) {
			((Activity) context).finish();
		}
	}

	/**
	 * Must receive the intent delivered back to the host activity; doResultIntent then calls one
	 * of the WbShareCallback methods on this helper.
	 */
	public void onActivityResult(Intent intent) {
		if (shareHandler != null) {
			shareHandler.doResultIntent(intent, this);
		}
	}

	/**
	 * Only the context is dropped; the share handler stays registered.
	 */
	public void release() {
		if (context != null) {
			context = null;
		}
	}
}
