/*
 * A dialog that shows the update text and offers three choices: close, update in the background,
 * or update now. Updating now installs an APK that is already downloaded; otherwise it switches to
 * the progress layout and starts a download with progress reporting. A receiver registered in
 * onCreate and unregistered in dismiss turns the progress and finish broadcasts into progress-bar
 * updates. The back key is consumed, so the dialog can only be left through its buttons.
 */
package com.obtavan.auction.selfUpdate;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.obtavan.auction.R;

public class SelfUpdateDialog extends Dialog implements DialogInterface.OnKeyListener, View.OnClickListener
{
    /**
     * Used for registering the receiver, for toasts, and as the Activity to finish when a policy 1
     * update is closed.
     */
    private Context context = null;
    private SelfUpdateInfo info = null;

    private TextView contentText = null; //升级内容
    private Button closeButton = null; //关闭按钮
    private TextView nowButton = null; //立即更新按钮
    private Button bgButton = null; //后台更新按钮
    private TextView rateText = null; //下载进度文本
    private ProgressBar rateBar = null; //下载进度条
    private RelativeLayout contentLayout = null;
    private RelativeLayout downloadLayout = null;

    //改变下载进度的广播
    private BroadcastReceiver progressReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            final String action = intent.getAction();
            AppLogger.e("Action=" + action);

            // The progress extra is a percentage from 0 to 100 and defaults to 0 when absent.
            if ("android.intent.action.auction_progress".equals(action))
            {
                int rate = intent.getIntExtra("auction_data", 0);
                rateText.setText(rate + "%");
                rateBar.setProgress(rate);
            }
            else if("android.intent.action.auction_finish".equals(action))
            {
                // The bar is forced to 100% even when the download failed. onDownloadFinished then
                // switches back to the content layout.
                boolean success = intent.getBooleanExtra("auction_data", false);
                rateText.setText("100%");
                rateBar.setProgress(100);
                onDownloadFinished(success);
            }
        }
    };

    public SelfUpdateDialog(Context ctx, SelfUpdateInfo info)
    {
        super(ctx, R.style.auction_self_update_dialog);
        context = ctx;
        this.info = info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setCanceledOnTouchOutside(false);
        setOnKeyListener(this);
        setContentView(R.layout.auction_self_update_dialog);

        // 更新内容
        contentLayout = (RelativeLayout)findViewById(R.id.auction_update_layout);
        // 下载进度
        downloadLayout = (RelativeLayout)findViewById(R.id.auction_download_layout);
        // Any index other than 0 shows the content layout, so the dialog opens on the update text.
        showLayout(1);

        //关闭按钮
        closeButton = (Button)findViewById(R.id.auction_self_update_close);
        closeButton.setOnClickListener(this);
        //立即更新按钮
        nowButton = (TextView)findViewById(R.id.auction_self_update_now);
        nowButton.setOnClickListener(this);
        //更新内容
        contentText = (TextView)findViewById(R.id.auction_self_update_content);
        contentText.setText(info.getContent());
        //后台更新按钮
        bgButton = (Button)findViewById(R.id.auction_self_update_bg);
        bgButton.setText(R.string.auction_self_update_bg);
        bgButton.setOnClickListener(this);

        //下载进度文本
        rateText = (TextView)findViewById(R.id.auction_self_update_rate_text);
        //下载进度条
        rateBar = (ProgressBar)findViewById(R.id.auction_self_update_rate_bar);

        IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.auction_progress");
        filter.addAction("android.intent.action.auction_finish");
        // Registered on the constructor's context and paired with the unregister in dismiss.
        context.registerReceiver(progressReceiver, filter);
    }

    @Override
    public void dismiss()
    {
        // Setting the receiver to null after unregistering keeps a second dismiss from
        // unregistering it twice.
        if (progressReceiver != null)
        {
            context.unregisterReceiver(progressReceiver);
            progressReceiver = null;
        }

        super.dismiss();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.auction_self_update_close:
                onCloseClicked();
                break;
            case R.id.auction_self_update_now:
                onUpdateNowClicked();
                break;
            case R.id.auction_self_update_bg:
                onBackgroundClicked();
                break;
        }
    }

    // 后台更新按钮被点击
    private void onBackgroundClicked()
    {
        // Only closes the dialog; this button starts no download.
        if (this.isShowing())
        {
            dismiss();
        }
    }

    // 关闭按钮被点击
    private void onCloseClicked()
    {
        // Under policy 1 the host Activity is finished as well, so closing leaves the screen.
        // Policies 2 and 4 just dismiss, and other values do nothing.
        int policy = info.getPolicy();

        switch (policy)
        {
            case 4:
                if (this.isShowing())
                {
                    dismiss();
                }
                break;
            case 1:
                if ((context != null) && (context instanceof Activity))
                {
                    dismiss();
                    Activity activity = (Activity)context;
                    activity.finish();
                }
                break;
            case 2:
                if (this.isShowing())
                {
                    dismiss();
                }
                break;
        }
    }

    // 立即更新按钮被点击
    private void onUpdateNowClicked()
    {
        // An APK already on disk skips the download, and installation is requested with installNow
        // true.
        if (SelfUpdateHelper.isApkDownloaded(info))
        {
            SelfUpdateHelper.startInstall(info, true);
        }
        else
        {
            int policy = info.getPolicy();

            // All three known policies switch to the progress layout. With any other value the
            // content layout stays visible, but the download still starts.
            switch (policy)
            {
                case 4:
                    showLayout(0);
                    break;
                case 1:
                    showLayout(0);
                    break;
                case 2:
                    showLayout(0);
                    break;
            }

            // Requests a download with showProgress true.
            SelfUpdateHelper.startDownload(info, true);
        }
    }

    //下载完成回调
    private void onDownloadFinished(boolean success)
    {
        // Returns to the content layout so the buttons can be used again, for example to retry
        // after a failure.
        showLayout(1);

        if (success)
        {
            SelfUpdateHelper.startInstall(info, true);
        }
        else
        {
            Toast.makeText(context, "连接失败，请稍后重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Index 0 shows download progress; any other value shows the update text.
     */
    private void showLayout(int index)
    {
        if (index == 0)
        {
            contentLayout.setVisibility(View.GONE);
            downloadLayout.setVisibility(View.VISIBLE);
        }
        else
        {
            contentLayout.setVisibility(View.VISIBLE);
            downloadLayout.setVisibility(View.GONE);
        }
    }

    // 取消按键处理
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Only the back key is consumed, on both its down and up events. All other keys keep their
        // default handling.
        boolean result = false;

        switch(keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                result = true;
                break;
        }

        return result;
    }
}
