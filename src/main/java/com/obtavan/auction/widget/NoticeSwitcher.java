/*
 * Rotates a list of HTML text lines through this TextSwitcher, showing one line every three
 * seconds, and reports taps by list position. A Handler created with the view drives the rotation.
 * Each MSG_ROTATE shows the next line and queues another MSG_ROTATE after 3000 ms, and MSG_STOP
 * removes any queued rotation. Callers call initAnimations so makeView can supply the two
 * TextViews, then setTextList and startRotation. The running index is shared by the handler and
 * the tap listener, so a tap maps to the line currently shown.
 */
package com.obtavan.auction.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.obtavan.auction.R;

import java.util.ArrayList;

public class NoticeSwitcher extends TextSwitcher implements ViewSwitcher.ViewFactory {
    public interface ItemClickListener {
        void onItemClick(int index);
    }

    private static final int MSG_ROTATE = 0;
    private static final int MSG_STOP = 1;

    private Context context;
    private ArrayList<String> textList;
    /**
     * -1 means no line has been shown since the last setTextList; the handler increments before
     * reading, so the first line shown is item 0.
     */
    private int index = -1;
    private NoticeSwitcher.ItemClickListener itemClickListener;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_ROTATE:
                    // With an empty list nothing is shown, but the message is still rescheduled
                    // below, so lines set later appear on the next tick without calling
                    // startRotation again.
                    if (textList.size() > 0) {
                        index++;
                        // index keeps growing and is wrapped only when read, e.g. with 3 lines,
                        // index 4 shows item 4 % 3 = 1.
                        setText(Html.fromHtml(textList.get(index % textList.size())));
                    }
                    handler.sendEmptyMessageDelayed(MSG_ROTATE, 3000);
                    break;

                case MSG_STOP:
                    handler.removeMessages(MSG_ROTATE);
                    break;
            }
        }
    };

    public NoticeSwitcher(Context context) {
        super(context);
        init(context);
    }

    public NoticeSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        textList = new ArrayList<>();
    }

    public void initAnimations() {
        setFactory(this);
        setInAnimation(context, R.anim.auction_notice_in_animation);
        setOutAnimation(context, R.anim.auction_notice_out_animation);
    }

    public void setTextList(ArrayList<String> list) {
        this.textList.clear();
        this.textList.addAll(list);
        // Resetting makes the next tick show the first new line, and taps are ignored until then.
        index = -1;
    }

    public void startRotation() {
        handler.sendEmptyMessage(MSG_ROTATE);
    }

    public void stopRotation() {
        handler.sendEmptyMessage(MSG_STOP);
    }

    /**
     * Clears the switcher's child views and queues a stop, which removes pending rotations when it
     * is handled.
     */
    public void release() {
        if (handler != null) {
            removeAllViews();
            handler.sendEmptyMessage(MSG_STOP);
        }
    }

    @Override
    public View makeView() {
        TextView textView = new TextView(this.context);
        textView.setMaxLines(1);
        textView.setSingleLine();
        textView.setTextSize(14);
        textView.setClickable(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // index != -1 ignores taps before any line is shown, and the same modulo as the
                // handler yields the position of the visible line.
                if (itemClickListener != null && textList.size() >0
                        && index != -1) {
                    itemClickListener.onItemClick(index % textList.size());
                }
            }
        });
        return textView;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

}
