/*
 * Shows a centered "you won" dialog for an auction item, filled either from a WinModel (mode 0x01)
 * or from a PushBean (mode 0x02), as picked by the constructor used. initViews sizes the window
 * and finds the views, initData fills them from whichever source is set, and bindListeners wires
 * the clicks and the show/dismiss callbacks; the later two use the views found by initViews, so
 * that step must come first. The action and rule links each open WebActivity with a URL from the
 * same source and then dismiss the dialog; an empty URL only shows a toast. Dismissal clears both
 * data references, resets the static isShowing flag and notifies an optional listener.
 */
package com.obtavan.auction.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.common.log.AppLogger;
import com.obtavan.auction.R;
import com.obtavan.auction.model.WinModel;
import com.obtavan.auction.push.PushBean;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.util.ImageLoadHelper;
import com.obtavan.auction.web.WebActivity;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;

public class WinDialog extends BaseDialog implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {
    private Context context;
    /**
     * Source selector checked by initData and both link handlers: 0x01 reads winModel, 0x02 reads
     * pushBean, and any other value makes those branches do nothing.
     */
    private int from = 0x01;

    private LinearLayout closeButton;
    private TextView titleView, nameView, priceView, winContentView, actionView, ruleView;
    private ImageView goodsImage;

    /**
     * Only one of these two is set, matching the constructor; onDismiss nulls both.
     */
    private WinModel winModel;
    private PushBean pushBean;
    public OnWinDismissListener dismissListener;

    /**
     * Static, so it is shared by every instance: onShow sets it true, while onDismiss and each
     * constructor set it false, so building a new dialog resets it even if another one is on
     * screen.
     */
    public static boolean isShowing = false;

    public interface OnWinDismissListener {
        void onWinDismissed();
    }

    public WinDialog(Context context, WinModel winModel) {
        super(context, R.layout.auction_win_dialog);
        AppLogger.e("CustomApplication", "WinDialog from = 1 context = " + context);
        this.from = 0x01;
        this.isShowing = false;
        this.context = context;
        this.winModel = winModel;
    }

    /**
     * Unlike the WinModel path, this path downloads the goods picture with its own BitmapLoadTask
     * instead of ImageLoadHelper.
     */
    public WinDialog(Context context, PushBean pushBean) {
        super(context, R.layout.auction_win_dialog);
        AppLogger.e("CustomApplication", "WinDialog from = 2 context = " + context);
        this.from = 0x02;
        this.isShowing = false;
        this.context = context;
        this.pushBean = pushBean;
    }

    @Override
    public void initViews() {
        // contentView comes from the base dialog; its layout width is replaced by a dimension
        // resource so the dialog keeps a fixed width.
        ViewGroup.LayoutParams params = contentView.getLayoutParams();

        //设置窗口宽度
        Resources res = context.getResources();
        params.width = res.getDimensionPixelOffset(R.dimen.auction_win_dialog_width);
        contentView.setLayoutParams(params);
        //设置窗口居中显示
        getWindow().setGravity(Gravity.CENTER);
        //设置窗口动画
        getWindow().setWindowAnimations(R.style.auction_win_animation);

        closeButton = (LinearLayout) findViewById(R.id.auction_win_close);
        titleView = (TextView) findViewById(R.id.auction_win_title);
        goodsImage = (ImageView) findViewById(R.id.auction_win_img);
        nameView = (TextView) findViewById(R.id.auction_win_name);
        priceView = (TextView) findViewById(R.id.auction_win_price);
        winContentView = (TextView) findViewById(R.id.auction_win_content);
        actionView = (TextView) findViewById(R.id.auction_win_action);
        ruleView = (TextView) findViewById(R.id.auction_win_rule);
    }

    @Override
    public void initData() {
        // Draws the rule link underlined so that it looks clickable.
        ruleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ruleView.getPaint().setAntiAlias(true);//抗锯齿

        if (from == 0x01) {
            // TextUtils.isEmpty treats null like "", so a missing title falls back to the default
            // string resource.
            if (TextUtils.isEmpty(winModel.title)) {
                titleView.setText(context.getResources().getString(R.string.auction_win_title_text));
            } else {
                titleView.setText(winModel.title);
            }

            if (TextUtils.isEmpty(winModel.content)) {
                winContentView.setText(context.getResources().getString(R.string.auction_win_content_text));
            } else {
                winContentView.setText(winModel.content);
            }

            nameView.setText(winModel.goodsName);
            // Goes through BigDecimal and then the pattern "0.00", so a price always shows two
            // decimals, e.g. a dealPrice of 12.5 becomes "12.50" and is shown as "￥12.50".
            String price = new DecimalFormat("0.00").format(new BigDecimal(winModel.dealPrice));
            priceView.setText("￥" + price);
            // The default goods drawable stays in place until the image loads or if the load
            // fails.
            ImageLoadHelper.getInstance().loadImage(winModel.picUrl, goodsImage, R.mipmap.auction_default_goods);
        } else if (from == 0x02) {
            // From API 11, plain execute() runs tasks one at a time, so the thread pool is used to
            // keep this download from waiting behind other AsyncTasks.
            if (Build.VERSION.SDK_INT >= 11) {
                new BitmapLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{pushBean.picUrl});
            } else {
                new BitmapLoadTask().execute(new String[]{pushBean.picUrl});
            }

            if (TextUtils.isEmpty(pushBean.title)) {
                titleView.setText(context.getResources().getString(R.string.auction_win_title_text));
            } else {
                titleView.setText(pushBean.title);
            }

            if (TextUtils.isEmpty(pushBean.content)) {
                winContentView.setText(context.getResources().getString(R.string.auction_win_content_text));
            } else {
                winContentView.setText(pushBean.content);
            }

            nameView.setText(pushBean.goodsName);
            String price = new DecimalFormat("0.00").format(new BigDecimal(pushBean.dealPrice));
            priceView.setText("￥" + price);
        }
    }

    @Override
    public void bindListeners() {
        // The show and dismiss callbacks keep isShowing in step with the window and drive the
        // dismiss notification.
        setOnShowListener(this);
        setOnDismissListener(this);

        actionView.setOnClickListener(actionClickListener);
        ruleView.setOnClickListener(ruleClickListener);
        closeButton.setOnClickListener(closeClickListener);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        isShowing = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Drops both data objects so the dialog no longer holds them after it closes.
        winModel = null;
        pushBean = null;
        isShowing = false;

        if (dismissListener != null) {
            dismissListener.onWinDismissed();
        }
    }

    /**
     * The callback runs on every dismissal, including the ones that follow a link opening a page,
     * not only the close button.
     */
    public void setOnCloseListener(OnWinDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Records the click event first, then closes; the dismiss listener fires from
            // onDismiss.
            StatisticsTracker.trackButtonClick("100104", "中奖提示框点击关闭", "");
            dismiss();
        }
    };

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsTracker.trackButtonClick("100105", "中奖提示框点击去付款", "");
            Intent intent;
            // With an empty actionUrl the dialog stays open with a toast; otherwise WebActivity
            // opens with the URL and a "from" code of 8, and the dialog is dismissed.
            if (from == 0x01) {
                if (TextUtils.isEmpty(winModel.actionUrl)) {
                    Toast.makeText(context, "地址错误", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", winModel.actionUrl);
                    intent.putExtra("from", 8);
                    context.startActivity(intent);
                    dismiss();
                }
            } else if (from == 0x02) {
                if (TextUtils.isEmpty(pushBean.actionUrl)) {
                    Toast.makeText(context, "地址错误", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", pushBean.actionUrl);
                    intent.putExtra("from", 8);
                    context.startActivity(intent);
                    dismiss();
                }
            }
        }
    };

    private View.OnClickListener ruleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            StatisticsTracker.trackButtonClick("100106", "中奖提示框点击返币规则", "");
            Intent intent;
            // Same flow as the action link but uses ruleUrl; the different tracking code "100106"
            // tells the two clicks apart.
            if (from == 0x01) {
                if (TextUtils.isEmpty(winModel.ruleUrl)) {
                    Toast.makeText(context, "地址错误", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", winModel.ruleUrl);
                    intent.putExtra("from", 8);
                    context.startActivity(intent);
                    dismiss();
                }
            } else if (from == 0x02) {
                if (TextUtils.isEmpty(pushBean.ruleUrl)) {
                    Toast.makeText(context, "地址错误", Toast.LENGTH_SHORT).show();
                } else {
                    intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", pushBean.ruleUrl);
                    intent.putExtra("from", 8);
                    context.startActivity(intent);
                    dismiss();
                }
            }
        }
    };

    /**
     * Raw AsyncTask: it downloads and decodes the first URL in the background, then hands the
     * Bitmap, or null on any exception, to the main thread.
     */
    private class BitmapLoadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return loadBitmap((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showBitmap((Bitmap) result);
        }

        protected Bitmap loadBitmap(String... params) {
            try {
                // Any failure in opening, reading or decoding goes to the catch and yields null.
                InputStream in = new URL(params[0]).openStream();
                Bitmap bmp = BitmapFactory.decodeStream(in);
                in.close();
                return bmp;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        protected void showBitmap(final Bitmap bitmap) {
            // A null bitmap means the download or decode failed; the image view then keeps
            // whatever it already shows.
            if (bitmap == null)
                return;

            goodsImage.post(new Runnable() {
                @Override
                public void run() {
                    goodsImage.setImageBitmap(bitmap);
                }
            });
        }
    }
}
