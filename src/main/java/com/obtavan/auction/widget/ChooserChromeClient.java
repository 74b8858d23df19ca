/*
 * Holds the web page's file-input callback from the moment the chooser is requested until a result
 * arrives. onShowFileChooser stores the callback and requests permissions. The hosting WebActivity
 * later calls onActivityResult, which delivers at most one URI and then clears the stored
 * callback, so each chooser is answered once.
 */
package com.obtavan.auction.widget;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obtavan.auction.web.WebActivity;

/**
 * 接管网页的文件选择：先申请相册(1025)或相机(1026)权限，
 * WebActivity在权限结果中打开相册或拍照界面，选好的文件再通过onActivityResult交回网页
 */
public class ChooserChromeClient extends WebChromeClient {

    private Context context;
    private ValueCallback<Uri[]> filePathCallback;

    public ChooserChromeClient(Context context) {
        this.context = context;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        // 只有WebActivity处理权限和选择结果
        if (!(context instanceof WebActivity)) {
            // Returning false tells the WebView that the chooser was not handled, and the callback
            // is not kept.
            return false;
        }
        if (this.filePathCallback != null) {
            // An earlier chooser that never got a result is answered with null first, so the
            // page's previous file input is not left waiting.
            this.filePathCallback.onReceiveValue(null);
        }
        this.filePathCallback = filePathCallback;
        if (fileChooserParams.isCaptureEnabled()) {
            // 拍照
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1026);
        } else {
            // 相册
            ActivityCompat.requestPermissions((Activity) context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1025);
        }
        return true;
    }

    /**
     * 把选择的文件交给网页，没有选择时交回空值
     */
    public void onActivityResult(int resultCode, int requestCode, Intent data) {
        if (filePathCallback == null) {
            return;
        }
        // A cancelled pick or missing data yields null, which the page treats as no file;
        // requestCode is not used.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        filePathCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
        // Clearing the callback makes a second result for the same chooser a no-op.
        filePathCallback = null;
    }
}
