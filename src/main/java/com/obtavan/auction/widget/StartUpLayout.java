/*
 * Full-screen splash overlay that shows a background image with a skip label counting down from
 * three seconds, then hides itself and calls a finish listener. One Handler runs the flow:
 * MSG_START_COUNTDOWN shows the count and schedules MSG_TICK each second, the last tick sends
 * MSG_FINISH, and a tap on the skip label sends MSG_FINISH at once. The shared finished flag makes
 * hiding and the callback happen at most once. setOnStartUpFinishListener must be called before
 * MSG_FINISH is handled, because the listener is invoked without a null check.
 */
package com.obtavan.auction.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obtavan.auction.R;
import com.obtavan.auction.statistics.StatisticsTracker;

public class StartUpLayout extends FrameLayout {
    private static final int MSG_START_COUNTDOWN = 1;
    private static final int MSG_TICK = 2;
    private static final int MSG_FINISH = 3;

    public interface OnFinishListener {
        public void onFinish();
    }

    private Context context;
    private TextView skipView;
    private OnFinishListener finishListener;
    /**
     * Once true, pending ticks stop updating the label and MSG_FINISH does nothing.
     */
    private boolean finished = false;
    /**
     * Seconds left; it is never reset, so a second showSplash continues from the current value.
     */
    private int countdown = 3;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_START_COUNTDOWN:
                    skipView.setText(context.getString(R.string.auction_startup_skip_second, "" + countdown));
                    sendEmptyMessageDelayed(MSG_TICK, 1000);
                    break;

                case MSG_TICK:
                    if (!finished) {
                        // Trace: the label shows 3 at start, then 2 and 1 on the next ticks, and
                        // at 0 the plain skip text appears and finishing follows about three
                        // seconds after showSplash.
                        countdown--;
                        if (countdown > 0) {
                            skipView.setText(context.getString(R.string.auction_startup_skip_second, "" + countdown));
                            sendEmptyMessageDelayed(MSG_TICK, 1000);
                        } else {
                            skipView.setText(R.string.auction_startup_skip);
                            sendEmptyMessage(MSG_FINISH);
                        }
                    }
                    break;

                case MSG_FINISH:
                    if (!finished) {
                        // Set before hiding and calling back, so a skip tap and the final tick
                        // arriving together still finish only once.
                        finished = true;
                        setVisibility(View.GONE);
                        finishListener.onFinish();
                    }
                    break;
            }
        }
    };

    public StartUpLayout(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public StartUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public StartUpLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, so it is added with explicit match-parent params to fill this
        // layout.
        View view = LayoutInflater.from(context).inflate(R.layout.auction_layout_start_up, null);
        addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        skipView = (TextView) view.findViewById(R.id.auction_startup_skip);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.sendEmptyMessage(MSG_FINISH);
            }
        });
        setClickable(true);    // 避免继续响应点击
    }

    // 显示开屏页，bitmap为空时使用默认背景，并开始倒计时
    public void showSplash(@Nullable Bitmap bitmap) {
        StatisticsTracker.trackPageEnter("100001", "开屏页到达");
        // A null bitmap falls back to the bundled background; otherwise the given bitmap is
        // wrapped as the background drawable.
        if (bitmap == null) {
            setBackgroundResource(R.mipmap.auction_startup_bg);
        } else {
            setBackgroundDrawable(new BitmapDrawable(bitmap));
        }
        skipView.setVisibility(View.VISIBLE);
        // Counting starts only here, so the layout stays static until showSplash is called.
        handler.sendEmptyMessage(MSG_START_COUNTDOWN);
    }

    public void setOnStartUpFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
    }

    // 停止倒计时，之后不再隐藏开屏页也不再回调结束监听
    public void finish() {
        finished = true;
        // Because the flag is already true, this queued message is ignored when handled.
        handler.sendEmptyMessage(MSG_FINISH);
    }
}
