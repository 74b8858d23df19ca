/*
 * Lets an activity draw under the status bar. setTranslucentStatus lets content extend behind the
 * bar on KitKat and later. addStatusBarPlaceholder then moves the layout root down by the bar
 * height and fills the gap with a red view. getStatusBarHeight reads the system dimension, and
 * hasNavigationBar compares the real display size with the usable size.
 */
package com.obtavan.auction.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.obtavan.auction.R;

/**
 * 沉浸式状态栏
 */
public class StatusBarUtil {

    public static void setTranslucentStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * 屏幕实际尺寸大于可用尺寸时有虚拟导航栏
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // Example: a real size of 1080x1920 and a usable size of 1080x1794 differ in y, so a bar
        // is reported; a difference on either axis counts.
        return realSize.x != size.x || realSize.y != size.y;
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Zero when the platform has no status_bar_height dimension.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 在内容上方放一个状态栏高度的占位，内容下移
     */
    public static void addStatusBarPlaceholder(Activity activity) {
        int height = getStatusBarHeight(activity);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // The first child of android.R.id.content is the activity's layout root; its layout params
        // have to be margin params for the cast below.
        View root = content.getChildAt(0);
        ((ViewGroup.MarginLayoutParams) root.getLayoutParams()).topMargin = height;
        View placeholder = new View(activity);
        placeholder.setBackgroundColor(ContextCompat.getColor(activity, R.color.auction_common_red));
        // The placeholder is added after the root, so it is drawn on top at the FrameLayout's top
        // edge, exactly over the margin gap.
        content.addView(placeholder, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height));
    }
}
