/*
 * A thread that keeps pulling tasks from a TaskQueue, runs each one that is still active and hands
 * it back through returnTask. takeNextTask skips inactive tasks and returns them to the queue.
 * stopIfIdle then marks the worker stopped whenever it holds no active task, so an empty queue
 * ends the loop. On exit the worker reports itself through onWorkerFinished.
 */
package com.obtavan.auction.statistics.worker;

public class TaskWorker extends Thread {
    private volatile Task mCurrentTask;
    private volatile boolean mStopRequested = false;
    private boolean mStarted = false;

    public interface TaskQueue {
        Task pollTask();
        void returnTask(Task task);
        void onWorkerFinished(TaskWorker worker);
    }

    private TaskQueue mTaskQueue;

    public TaskWorker(TaskQueue queue) {
        mTaskQueue = queue;
    }

    public Task getCurrentTask() {
        return mCurrentTask;
    }

    public void requestStop() {
        mStopRequested = true;
        Task task = mCurrentTask;
        if(task !=null){
            task.cancel();
        }
        if(mTaskQueue!=null){
            mTaskQueue.onWorkerFinished(this);
        }
    }

    public boolean isRunning() {
        // Before run has begun, the worker reports itself as running, so a freshly built worker is
        // not mistaken for a dead one.
        if (!mStarted) {
            return true;
        }
        return !mStopRequested && isAlive();
    }

    public synchronized void stopIfIdle() {
        if(mCurrentTask ==null||!mCurrentTask.isActive()){
            mStopRequested = true;
        }
    }

    private void takeNextTask() {
        Task task;
        while (true) {
            //获取任务,如果任务已经完成则回收
            task = mTaskQueue.pollTask();
            if (task == null) {
                mCurrentTask = null;
                return;
            }
            if (task.isActive()) {
                break;
            }
            // If the task is not active (e.g. canceled), just return it as we
            // won't need to execute it
            mTaskQueue.returnTask(task);
        }
        mCurrentTask = task;
    }

    private boolean processNextTask() {
        //获取任务
        takeNextTask();
        stopIfIdle();
        return isRunning();
    }

    @Override
    public void run() {
        mStarted = true;
        while (processNextTask()) {
            if (mCurrentTask.isActive()) {
                mCurrentTask.execute();
            }
            //任务完成,回收任务
            mTaskQueue.returnTask(mCurrentTask);
        }
        mStopRequested = true;
        if(this.mTaskQueue!=null){
            mTaskQueue.onWorkerFinished(this);
        }
    }

    @Override
    public synchronized void start() {
        // Once a stop has been requested the thread is never started, so a worker stopped before
        // start simply stays unstarted.
        if (mStopRequested) {
            return;
        }
        super.start();
    }
}
