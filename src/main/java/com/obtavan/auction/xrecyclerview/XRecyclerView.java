/*
 * Extends RecyclerView with pull-to-refresh, extra header views and load-more when scrolling stops
 * at the end. setAdapter wraps the caller's adapter in WrapAdapter. The wrapper puts a TextView
 * refresh header at position 0 and the added headers after it, shifting the caller's positions by
 * the header count. Any change in the caller's adapter is forwarded as a full refresh of the
 * wrapper. onTouchEvent grows the refresh header while the list is at its top and calls onRefresh
 * on a release past the threshold. The header stays open until refreshComplete, and
 * onScrollStateChanged calls onLoadMore when the list comes to rest at its last row.
 */
package com.obtavan.auction.xrecyclerview;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 支持下拉刷新和添加头部的RecyclerView
 * 位置0是下拉刷新头，之后是addHeaderView添加的头部，再之后才是adapter的条目
 */
public class XRecyclerView extends RecyclerView {

    /**
     * These view types lie above the wrapped adapter's; header i (counting from zero) gets
     * TYPE_HEADER + i, so a wrapped type in that range would be taken for a header.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_HEADER = 10001;
    // 手指移动距离与刷新头高度的比例
    private static final float DRAG_RATE = 2f;

    private TextView refreshHeader;
    private ArrayList<View> headerViews = new ArrayList<>();
    private WrapAdapter wrapAdapter;
    private LoadingListener loadingListener;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing = false;
    /**
     * -1 means no touch position is recorded yet; it is reset on each release or cancel.
     */
    private float lastY = -1;
    // 超过这个高度松手就刷新
    private int refreshHeight;
    /**
     * Starts as EXPANDED, so refresh also works when no AppBarLayout is found and the listener is
     * never attached.
     */
    private AppBarStateChangeListener.State appbarState = AppBarStateChangeListener.State.EXPANDED;

    private final AppBarStateChangeListener appBarListener = new AppBarStateChangeListener() {
        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            appbarState = state;
        }
    };

    /**
     * Every change in the caller's adapter becomes a full notifyDataSetChanged on the wrapper. The
     * wrapper's positions are offset by the headers, so ranged notifications with the caller's
     * positions would point at the wrong rows.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            wrapAdapter.notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public XRecyclerView(Context context) {
        this(context, null);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 50 dp in pixels, for example 150 px at density 3.0.
        refreshHeight = (int) (50 * getResources().getDisplayMetrics().density);
        refreshHeader = new TextView(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setText("下拉刷新");
        // Height 0 keeps the header invisible until a pull gives it a height.
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (wrapAdapter != null) {
            // The wrapper's count and types read headerViews live, so it must redraw; headers
            // added before setAdapter are picked up without this.
            wrapAdapter.notifyDataSetChanged();
        }
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    /**
     * 刷新完成，收起刷新头
     */
    public void refreshComplete() {
        refreshing = false;
        setHeaderHeight(0);
        refreshHeader.setText("下拉刷新");
    }

    @Override
    public void setAdapter(Adapter adapter) {
        wrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(wrapAdapter);
        // Observes the caller's adapter so its notifications reach the wrapper through
        // dataObserver.
        adapter.registerAdapterDataObserver(dataObserver);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // 在CoordinatorLayout中时，AppBarLayout完全展开才允许下拉刷新
        ViewParent parent = getParent();
        // Walks up the ancestors to the nearest CoordinatorLayout; only its first AppBarLayout
        // child gets the listener.
        while (parent != null && !(parent instanceof CoordinatorLayout)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            CoordinatorLayout coordinatorLayout = (CoordinatorLayout) parent;
            for (int i = 0; i < coordinatorLayout.getChildCount(); i++) {
                if (coordinatorLayout.getChildAt(i) instanceof AppBarLayout) {
                    ((AppBarLayout) coordinatorLayout.getChildAt(i)).addOnOffsetChangedListener(appBarListener);
                    break;
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // 按下事件可能被子View消费，第一次收到事件时记下位置
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down since the last event.
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int current = getHeaderHeight();
                if (isOnTop() && !refreshing && appbarState == AppBarStateChangeListener.State.EXPANDED
                        && (deltaY > 0 || current > 0)) {
                    // Half the finger movement goes to the header: with the header at 40 px and a
                    // 30 px move, the height becomes 40 + 30 / 2 = 55. The result is clamped at 0
                    // when the finger pushes back up. The current > 0 case above lets an upward
                    // move shrink an open header.
                    int height = Math.max(0, (int) (current + deltaY / DRAG_RATE));
                    setHeaderHeight(height);
                    refreshHeader.setText(height > refreshHeight ? "松开刷新" : "下拉刷新");
                    // Returning false skips super.onTouchEvent, so the list does not scroll while
                    // the header is being pulled.
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                // The refreshing check keeps a release during a running refresh from collapsing
                // the header.
                if (isOnTop() && !refreshing && getHeaderHeight() > 0) {
                    // Past the threshold with a listener, the header is held at refreshHeight
                    // until refreshComplete; otherwise it collapses. At density 3, a header pulled
                    // to 160 px refreshes and one at 140 px closes.
                    if (getHeaderHeight() > refreshHeight && loadingListener != null) {
                        refreshing = true;
                        setHeaderHeight(refreshHeight);
                        refreshHeader.setText("正在刷新");
                        loadingListener.onRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // 停止滚动时已显示到最后一条，加载更多
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && loadingListener != null && !refreshing
                && getLayoutManager() instanceof LinearLayoutManager
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() >= getLayoutManager().getItemCount() - 1) {
            // The layout manager counts wrapper rows, headers included: with two added headers and
            // 10 items there are 13 rows, so this fires once the last visible position reaches 12.
            // GridLayoutManager qualifies as a LinearLayoutManager, and this fires again on every
            // idle stop at the end.
            loadingListener.onLoadMore();
        }
    }

    // 刷新头在界面上说明列表在顶部
    private boolean isOnTop() {
        // The refresh header always occupies position 0, so it has a parent only while that first
        // row is attached to the list.
        return refreshHeader.getParent() != null;
    }

    private int getHeaderHeight() {
        return refreshHeader.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = refreshHeader.getLayoutParams();
        lp.height = height;
        // Setting the params again requests a new layout, which is what makes the new height
        // appear.
        refreshHeader.setLayoutParams(lp);
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 在adapter的条目前加上刷新头和头部，头部在GridLayoutManager中占满一行
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private Adapter adapter;

        WrapAdapter(Adapter adapter) {
            this.adapter = adapter;
        }

        private int getHeadersCount() {
            // The +1 is the refresh header, which is always present, so getItemCount is at least 1
            // even for an empty adapter.
            return headerViews.size() + 1;
        }

        @Override
        public int getItemCount() {
            return getHeadersCount() + adapter.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            if (position < getHeadersCount()) {
                // Position 1 maps to TYPE_HEADER and position 2 to TYPE_HEADER + 1, matching each
                // header's index in headerViews.
                return TYPE_HEADER + position - 1;
            }
            // Example: with two added headers, wrapper position 5 is the caller's item 2 (5 − 3).
            return adapter.getItemViewType(position - getHeadersCount());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER) {
                return new SimpleViewHolder(refreshHeader);
            }
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                // The header view itself becomes the holder's item view, and each header index has
                // its own type, so a header holder is only reused for the same header.
                return new SimpleViewHolder(headerViews.get(viewType - TYPE_HEADER));
            }
            return adapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Headers need no binding; only the caller's items are bound, with the header offset
            // removed.
            if (position >= getHeadersCount()) {
                adapter.onBindViewHolder(holder, position - getHeadersCount());
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager gridManager = (GridLayoutManager) recyclerView.getLayoutManager();
                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Headers, the refresh header included, span the full row and every caller
                        // item takes one span; this replaces any span lookup already set on the
                        // manager.
                        return position < getHeadersCount() ? gridManager.getSpanCount() : 1;
                    }
                });
            }
            // Forwarded so the wrapped adapter receives the same attach event.
            adapter.onAttachedToRecyclerView(recyclerView);
        }
    }

    private static class SimpleViewHolder extends ViewHolder {
        SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }
}
