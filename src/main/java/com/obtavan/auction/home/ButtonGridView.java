/*
 * Lays out up to eight configurable home-page buttons in a TableLayout: at most four per row, in a
 * first row and a lazily created second row. setButtons resets the counter, clears the table and
 * rebuilds both rows from the list. Each button's click handler reads the list field at click
 * time. Depending on the button's type, it either opens WebActivity or sends a broadcast. When a
 * row is left short, one placeholder button is appended to it.
 */
package com.obtavan.auction.home;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.obtavan.auction.R;
import com.obtavan.auction.model.ButtonModel;
import com.obtavan.auction.statistics.StatisticsTracker;
import com.obtavan.auction.util.AppUtils;
import com.obtavan.auction.util.ImageLoadHelper;
import com.obtavan.auction.web.WebActivity;

import java.util.ArrayList;

/**
 * 首页按钮的控制
 */
public class ButtonGridView {

    /**
     * Last list given to setButtons. Click listeners call buttons.get(position) on this field when
     * the click happens, so replacing the list changes what earlier listeners read.
     */
    private ArrayList<ButtonModel> buttons;

    private Context                context;

    private TableLayout            buttonTable;

    /**
     * Number of valid buttons placed in the current pass. It decides which row a button goes into
     * and whether a placeholder is needed.
     */
    private int                    buttonCount = 0;

    public ButtonGridView(Context context, TableLayout buttonTable) {
        this.context = context;
        this.buttonTable = buttonTable;
        buttons = new ArrayList<ButtonModel>();
        // Padding is 10dp on the left, top and right, and 8dp on the bottom.
        this.buttonTable.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.auction_10dp),
                context.getResources().getDimensionPixelOffset(R.dimen.auction_10dp),
                context.getResources().getDimensionPixelOffset(R.dimen.auction_10dp),
                context.getResources().getDimensionPixelOffset(R.dimen.auction_8dp));
    }

    public void setButtons(ArrayList<ButtonModel> buttons) {
        // Reset before rendering so the count restarts for each new list.
        buttonCount = 0;
        this.buttons = buttons;
        int count = buttons.size();

        // 按钮最多8个
        if (count >= 8) {
            // Only the first eight entries are examined. An invalid entry among them is not
            // replaced by one from index 8 or later.
            count = 8;
        }

        renderButtons(count);

        // Hides the table when nothing valid was rendered. This class never makes the table
        // visible again; the caller does that.
        if (buttonCount == 0) {
            buttonTable.setVisibility(View.GONE);
        }
    }

    private void renderButtons(int count) {
        if (buttonTable != null) {
            // Clearing first keeps repeated setButtons calls from stacking old rows under new
            // ones.
            buttonTable.removeAllViews();
        }

        buildRows(count);
    }

    private void buildRows(int count) {
        // row takes the first four valid buttons; nextRow exists only once a fifth valid button
        // appears.
        TableRow row = new TableRow(context);
        TableRow nextRow = null;

        for (int i = 0; i < count; i++) {
            // 过滤无效按钮
            if (!TextUtils.isEmpty(buttons.get(i).buttonName) && !TextUtils.isEmpty(buttons.get(i).picUrl)) {
                this.buttonCount++;

                View buttonLayout = LayoutInflater.from(context).inflate(R.layout.auction_button_item, null);
                ImageView imageView = (ImageView) buttonLayout.findViewById(R.id.auction_button_image);
                TextView textView = (TextView) buttonLayout.findViewById(R.id.auction_button_text);

                ImageLoadHelper.getInstance().loadImage(buttons.get(i).picUrl, imageView, R.mipmap.auction_default_button);

                textView.setText(buttons.get(i).buttonName);

                // Placement uses the already incremented count, so valid buttons 1–4 go to row and
                // 5–8 go to nextRow.
                if (this.buttonCount <= 4) {
                    row.addView(buttonLayout);
                } else {
                    if (nextRow == null) {
                        nextRow = new TableRow(context);
                        nextRow.setPadding(0, context.getResources().getDimensionPixelOffset(R.dimen.auction_8dp), 0, 0);
                    }
                    nextRow.addView(buttonLayout);
                }

                // position is the list index, not the visible slot. If entry 0 is invalid, the
                // first visible button reports "2" in tracking.
                final int position = i;
                buttonLayout.setOnClickListener(v -> {
                    StatisticsTracker.trackButtonClick("", "首页可配置按钮", AppUtils.buildGoodsJson("", "" + (position + 1), "", "", buttons.get(position).buttonName));

                    // Type 0 needs a non-empty URL to open the web page. Type 1 broadcasts the
                    // model's own position field. Any other type is only tracked.
                    if (!TextUtils.isEmpty(buttons.get(position).buttonUrl) && buttons.get(position).type == 0) {
                        // 跳转到WebActivity
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("from", 5);
                        intent.putExtra("url", buttons.get(position).buttonUrl);
                        context.startActivity(intent);
                    } else if (buttons.get(position).type == 1) {
                        Intent intent = new Intent("com.obtavan.auction.BACK_PAGE");
                        intent.putExtra("position", buttons.get(position).position);
                        context.sendBroadcast(intent);
                    }
                });
            }
        }

        // Example: 6 valid buttons puts 4 in row and 2 plus one placeholder in nextRow. Exactly 4
        // or 8 adds no placeholder. Zero adds a placeholder to row, but setButtons then hides the
        // table.
        if (this.buttonCount < 4) {
            addEmptyButton(row);
        } else if (this.buttonCount > 4 && this.buttonCount < 8) {
            addEmptyButton(nextRow);
        }

        buttonTable.addView(row);

        // The second row is attached only when it actually received buttons.
        if (nextRow != null && this.buttonCount > 4 && this.buttonCount <= 8) {
            buttonTable.addView(nextRow);
        }
    }

    /**
     * Inflates the normal item layout without setting an image or text. Its click reports
     * buttons.size() and shows a short toast.
     */
    private void addEmptyButton(TableRow row) {
        if (row != null) {
            View buttonLayout = LayoutInflater.from(context).inflate(R.layout.auction_button_item, null);
            row.addView(buttonLayout);
            buttonLayout.setOnClickListener(v -> {
                StatisticsTracker.trackButtonClick("", "首页可配置按钮", AppUtils.buildGoodsJson("", "" + buttons.size(), "", "", ""));
                Toast.makeText(context, "", Toast.LENGTH_SHORT).show();
            });
        }
    }
}
