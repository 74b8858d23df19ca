/*
 * Shows yesterday's earnings to two decimals, with buttons that open a detail page or a share page
 * in WebActivity and a close control. Both links come from the EarnModel passed in. Each click
 * records a tracking event before acting, and an empty link shows a toast and leaves the dialog
 * open.
 */
package com.obtavan.auction.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obtavan.auction.R;
import com.obtavan.auction.model.EarnModel;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.web.WebActivity;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class EarnDialog extends BaseDialog {

    private Button leftButton;
    private Button rightButton;
    private LinearLayout closeLayout;
    private TextView moneyText;

    private Context context;
    private EarnModel earnModel;

    public EarnDialog(Context context, EarnModel model) {
        super(context, R.layout.auction_earn_dialog);
        this.context = context;
        this.earnModel = model;
    }

    @Override
    public void initViews() {
        // These params are non-null only because BaseDialog calls setContentView before initViews.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        layoutParams.width = context.getResources().getDimensionPixelOffset(R.dimen.auction_earn_dialog_width);
        contentView.setLayoutParams(layoutParams);
        getWindow().setGravity(Gravity.CENTER);
        // Centered, with its own enter and exit window animation.
        getWindow().setWindowAnimations(R.style.auction_earn_animation);

        leftButton = (Button) findViewById(R.id.auction_earn_left);
        rightButton = (Button) findViewById(R.id.auction_earn_right);
        closeLayout = (LinearLayout) findViewById(R.id.auction_earn_close);
        moneyText = (TextView) findViewById(R.id.auction_earn_money);
    }

    @Override
    public void initData() {
        // 昨日收益保留两位小数
        DecimalFormat format = new DecimalFormat("0.00");
        // The pattern always prints two decimals with DecimalFormat's default half-even rounding,
        // e.g. 12.5 gives "12.50" and 0.125 gives "0.12".
        moneyText.setText(format.format(new BigDecimal(earnModel.yesterdayEarn)));
    }

    @Override
    public void bindListeners() {
        leftButton.setOnClickListener(view -> {
            StatisticsTracker.trackButtonClick("100081", "昨日收益点击查看详情", "");
            // Covers both null and empty links; the dialog stays open so the user can still use
            // the other controls.
            if (TextUtils.isEmpty(earnModel.relationUrl)) {
                Toast.makeText(context, "地址错误", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", earnModel.relationUrl);
            // Both buttons pass the same from value, so WebActivity cannot tell them apart by this
            // extra.
            intent.putExtra("from", 7);
            context.startActivity(intent);
            // Dismissed only after a successful start; a failing startActivity throws before this
            // line.
            dismiss();
        });

        rightButton.setOnClickListener(view -> {
            StatisticsTracker.trackButtonClick("100082", "昨日收益点击继续分享赚更多", "");
            if (TextUtils.isEmpty(earnModel.shareUrl)) {
                Toast.makeText(context, "地址错误", Toast.LENGTH_SHORT).show();
                return;
            }
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", earnModel.shareUrl);
            intent.putExtra("from", 7);
            context.startActivity(intent);
            dismiss();
        });

        // Close only tracks and dismisses, with no navigation.
        closeLayout.setOnClickListener(view -> {
            StatisticsTracker.trackButtonClick("100080", "昨日收益点击关闭", "");
            dismiss();
        });
    }
}
