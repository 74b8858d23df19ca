/*
 * Fills a ViewFlipper with one single-line TextView per winner notice and starts it cycling
 * through them. The context given at construction creates the views, and each showNotices call
 * rebuilds the whole set.
 */
package com.obtavan.auction.home;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obtavan.auction.model.NoticeModel;

import java.util.ArrayList;

public class NoticeFlipper {

    private Context context;
    private ViewFlipper flipper;

    public NoticeFlipper(Context context, ViewFlipper flipper) {
        this.context = context;
        this.flipper = flipper;
    }


    public void showNotices(ArrayList<NoticeModel> notice) {

        // Clearing first makes repeated calls replace the earlier notices rather than append to
        // them.
        flipper.removeAllViews();

        for (NoticeModel noticeModel : notice) {
            TextView textView = new TextView(context);
            textView.setTextSize(14);
            textView.setSingleLine();
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            // For nickName "A", bidPrice "12" and goodsName "B", the name and "￥12" are wrapped in
            // red font tags, and the goods name follows as plain text.
            String msg = "恭喜<font color='#FE4141'>" + noticeModel.nickName + "</font>"
                    + "以<font color='#FE4141'>￥"+ noticeModel.bidPrice+"</font>拍得" + noticeModel.goodsName;
            textView.setText(Html.fromHtml(msg));
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            flipper.addView(textView, layoutParams);
        }
        flipper.startFlipping();
    }
}
