/*
 * Shares a ShareContent to QQ friends or to Qzone through the Tencent SDK. shareByType records the
 * target and builds a Bundle of title, summary, link and image. When no image URL is set it falls
 * back to the launcher icon written to a local file, then posts the request to the main thread.
 * Results arrive only after the host activity forwards onActivityResult; the listener then shows a
 * toast, tracks a statistics event chosen by shareType and finishes a ShareActivity. release frees
 * the SDK and drops the context, after which the share methods return early.
 */
package com.obtavan.auction.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.obtavan.auction.R;
import com.obtavan.auction.activity.ShareActivity;
import com.obtavan.auction.config.AuthConfig;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class QqShareHelper {
	/**
	 * Static, so each new helper replaces the listener used by every instance; as an inner class
	 * it reads the context and shareType of the helper that created it.
	 */
	private static QqShareListener listener;
	private Tencent tencent;
	private Context context;
	private ShareContent content;
	private Bitmap bitmap;
	private String iconPath = Environment.getExternalStorageDirectory()
			.toString() + "/QMAuction/cache/image/share_icon.png";
	/**
	 * Selects the statistics event codes in the listener; calling shareToFriend or shareToQzone
	 * directly leaves it at its previous value, initially 0.
	 */
	private int shareType = 0;	// 0:QQ好友, 1:QQ空间

	public QqShareHelper(Context context, ShareContent content) {
		this.context = context;
		this.content = content;
		listener = new QqShareListener();
		if (tencent == null) {
			tencent = Tencent.createInstance(AuthConfig.qqAppId, this.context);
		}
	}

	/**
	 * shareByType:根据类型share
	 *
	 * @param type 0:QQ好友, 1:QQ空间;
	 */
	public void shareByType(int type) {
		shareType = type;

		// Any value other than 0 goes to Qzone.
		if (type == 0) {
			shareToFriend();
		} else {
			shareToQzone();
		}
	}

	public void shareToFriend() {
		if (context == null) {
			return;
		}

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", content.getTitle());
		params.putString("summary", content.getContent());
		params.putString("targetUrl", content.getActionUrl());
		if (!TextUtils.isEmpty(content.getImageUrl())) {
			params.putString("imageUrl", content.getImageUrl());
		} else {
			// A failed save yields an empty path, which is still passed as the image.
			final String path = saveShareIcon();
			params.putString("imageUrl", path);
		}
		params.putString("appName",
				context.getResources().getString(R.string.app_name));
		// The context must be an Activity for this cast; a finishing activity gets no share
		// request.
		if (!((Activity) context).isFinishing()) {
			doShareToQQ(params);
		}
	}

	private void doShareToQQ(final Bundle params) {
		AppUtils.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQQ((Activity) context, params, listener);
				}
			}
		});
	}

	/**
	 * Deletes any previous file at iconPath so each call writes a fresh copy of the launcher icon
	 * at JPEG quality 90, returning its path, or an empty string on an IOException.
	 */
	private String saveShareIcon() {
		bitmap = BitmapFactory.decodeResource(context.getResources(),
				R.mipmap.ic_launcher);
		
		File iconFile = new File(iconPath);
		if (iconFile.exists()) {
			iconFile.delete();
		}

		try {
			iconFile.createNewFile();
			FileOutputStream fos = new FileOutputStream(iconFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			
			fos.flush();
			fos.close();
			
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}

			return iconFile.getPath();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return "";
	}

	public void shareToQzone() {
		if (context == null) {
			return;
		}

		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", content.getTitle());
		params.putString("summary", content.getContent());
		params.putString("targetUrl", content.getActionUrl());

		// Qzone takes a list of images, so the single URL or saved path is wrapped in an ArrayList
		// under the same key.
		final ArrayList<String> imageUrls = new ArrayList<String>();
		if (!TextUtils.isEmpty(content.getImageUrl())) {
			imageUrls.add(content.getImageUrl());
			params.putStringArrayList("imageUrl", imageUrls);
		} else {
			final String path = saveShareIcon();
			imageUrls.add(path);
			params.putStringArrayList("imageUrl", imageUrls);
		}
		params.putInt("cflag", 1);

		if (!((Activity) context).isFinishing()) {
			doShareToQzone(params);
		}
	}

	/**
	 * Posts through the SDK's main handler rather than AppUtils, with the same run-time null check
	 * on tencent.
	 */
	private void doShareToQzone(final Bundle params) {
		// 在主线程执行分享
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				if (tencent != null) {
					tencent.shareToQzone((Activity) context, params, listener);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Must be called from the host activity's onActivityResult; it routes the SDK result to
		// the shared static listener.
		Tencent.onActivityResultData(requestCode, resultCode, data, listener);
	}

	public void release() {
		if (tencent != null) {
			tencent.releaseResource();
		}

		if (context != null) {
			context = null;
		}
	}

	/**
	 * IUiListener
	 */
	public class QqShareListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			Toast.makeText(context,
					context.getString(R.string.auction_share_success),
					Toast.LENGTH_SHORT).show();
			// Friend and Qzone outcomes use separate event codes, picked by the shareType last set
			// on the creating helper.
			if (shareType == 0) {
				StatisticsTracker.trackButtonClick("100123", "QQ好友分享成功", "");
			} else {
				StatisticsTracker.trackButtonClick("100131", "QQ空间分享成功", "");
			}
			
			// Success, error and cancel all close a hosting ShareActivity.
			if (context instanceof ShareActivity) {
				((Activity) context).finish();
			}
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(context,
					context.getString(R.string.auction_share_fail),
					Toast.LENGTH_SHORT).show();
			if (shareType == 0) {
				StatisticsTracker.trackButtonClick("100125", "QQ好友分享失败", "");
			} else {
				StatisticsTracker.trackButtonClick("100133", "QQ空间分享失败", "");
			}
			
			if (context instanceof ShareActivity) {
				((Activity) context).finish();
			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(context,
					context.getString(R.string.auction_share_cancel),
					Toast.LENGTH_SHORT).show();
			if (shareType == 0) {
				StatisticsTracker.trackButtonClick("100124", "QQ好友分享取消", "");
			} else {
				StatisticsTracker.trackButtonClick("100132", "QQ空间分享取消", "");
			}
			
			if (context instanceof ShareActivity) {
				((Activity) context).finish();
			}
		}
	}
}
