/*
 * Queues tracking intents as LogSubmitTask objects for a TaskWorker on behalf of a Service.
 * enqueue adds a task and calls updateService, which starts a new worker when tasks wait and none
 * is running. If the queue is empty and no worker runs, updateService stops the service instead.
 * The worker reaches the queue only through QueueCallback: pollTask peeks at the head, and
 * returnTask removes it.
 */
package com.obtavan.auction.statistics;

import android.app.Service;
import android.content.Intent;

import com.obtavan.auction.statistics.worker.Task;
import com.obtavan.auction.statistics.worker.TaskWorker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatisticsManager {
    private Service service = null;
    private List<LogSubmitTask> taskQueue = null;
    private QueueCallback callback = null;
    private TaskWorker runner = null;

    private static StatisticsManager instance;

    public StatisticsManager() {
        taskQueue = Collections.synchronizedList(new ArrayList<LogSubmitTask>());
        callback = new QueueCallback();
    }

    /**
     * Created lazily on first call, with no synchronization.
     */
    public static StatisticsManager getInstance() {
        if (instance == null) {
            instance = new StatisticsManager();
        }
        return instance;
    }

    /**
     * Keeps the service passed most recently, and that is the one stopped later; a null intent
     * adds nothing but still updates the service state.
     */
    public void enqueue(Service service, Intent intent) {
        this.service = service;
        if (intent != null) {
            LogSubmitTask jobTask = new LogSubmitTask(intent);
            taskQueue.add(jobTask);
        }
        updateService();
    }

    private void updateService() {
        if (taskQueue.size() > 0) {
            if (runner == null || !runner.isRunning()) {
                runner = new TaskWorker(callback);
                runner.start();
            }
        } else {
            if (runner == null || !runner.isRunning()) {
                if (service != null) {
                    service.stopSelf();
                    service = null;
                }
            }
        }
    }

    private class QueueCallback implements TaskWorker.TaskQueue {

        @Override
        public void onWorkerFinished(TaskWorker worker) {
            if (service != null) {
                service.stopSelf();
                service = null;
            }
        }

        @Override
        public Task pollTask() {
            if (taskQueue.size() > 0) {
                return taskQueue.get(0);
            }
            return null;
        }

        /**
         * Removes the head whatever task is passed, so until returnTask is called, pollTask keeps
         * returning the same head.
         */
        @Override
        public void returnTask(Task task) {
            if (taskQueue.size() > 0) {
                taskQueue.remove(0);
            }
        }
    }
}
