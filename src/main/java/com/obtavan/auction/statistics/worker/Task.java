/*
 * Base for a unit of background work. execute moves the state from idle to running to done around
 * the subclass's doWork, and because a RuntimeException is caught, such a failure still ends in
 * done.
 */
package com.obtavan.auction.statistics.worker;

public abstract class Task {
    public static final int STATE_IDLE = 0;
    public static final int STATE_RUNNING = 1;
    public static final int STATE_DONE = 2;

    private volatile boolean mRunning = true;
    private volatile int mState = STATE_IDLE;

    public int getState() {
        return mState;
    }
    
    public void execute() {
        mState = STATE_RUNNING;
        try {
            doWork();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mState = STATE_DONE;
    }

    public void cancel() {
        mRunning = false;
    }

    public boolean isActive() {
        // A task counts as active until it is canceled or has finished. cancel does not interrupt
        // a doWork that is already running.
        return mRunning && mState != STATE_DONE;
    }

    protected abstract void doWork();
}
