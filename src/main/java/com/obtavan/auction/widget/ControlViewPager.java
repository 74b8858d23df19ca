/*
 * A ViewPager whose page changes come only from code, such as setCurrentItem, because it neither
 * intercepts nor consumes touches.
 */
package com.obtavan.auction.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 主页内容ViewPager：不能滑动切换，只由底部导航栏切换页面
 */
public class ControlViewPager extends ViewPager {

    public ControlViewPager(Context context) {
        super(context);
    }

    public ControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 不拦截，触摸事件交给页面自己处理
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false hands each touch back to the parent instead of dragging pages.
        return false;
    }
}
