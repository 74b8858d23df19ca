/*
 * Turns AppBarLayout offset callbacks into three states, expanded, collapsed or in between, and
 * reports a state only when it differs from the last one seen.
 */
package com.obtavan.auction.xrecyclerview;

import android.support.design.widget.AppBarLayout;

public abstract class AppBarStateChangeListener implements AppBarLayout.OnOffsetChangedListener {

    public enum State {
        EXPANDED,
        COLLAPSED,
        IDLE
    }

    /**
     * Starts as IDLE, so a first offset partway through reports nothing, while a first offset of 0
     * reports EXPANDED.
     */
    private State currentState = State.IDLE;

    @Override
    public final void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // With a total scroll range of 300: an offset of 0 gives EXPANDED, -150 gives IDLE and
        // -300 or below gives COLLAPSED; repeated offsets within the same state produce no further
        // callbacks.
        if (verticalOffset == 0) {
            if (currentState != State.EXPANDED) {
                onStateChanged(appBarLayout, State.EXPANDED);
            }
            currentState = State.EXPANDED;
        } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
            if (currentState != State.COLLAPSED) {
                onStateChanged(appBarLayout, State.COLLAPSED);
            }
            currentState = State.COLLAPSED;
        } else {
            if (currentState != State.IDLE) {
                onStateChanged(appBarLayout, State.IDLE);
            }
            currentState = State.IDLE;
        }
    }
    /**
     * Implemented by subclasses; it is called once for each transition, before currentState is
     * updated.
     */
    public abstract void onStateChanged(AppBarLayout appBarLayout, State state);
}
