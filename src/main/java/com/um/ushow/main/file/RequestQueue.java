/*
 * Tracks in-flight HttpTask objects in one static list so that requests can be cancelled by id.
 * submitRequest registers a task and runs it on AsyncTask's thread pool. Tasks remove themselves
 * when they finish or are cancelled.
 */
package com.um.ushow.main.file;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 管理正在执行的Task以及发送请求的线程池
 * 
 */
public final class RequestQueue{
 
    private static final List<HttpTask> pendingTasks = new ArrayList<HttpTask>(0);

    /**
     * 用于取消特定请求，如果对应的请求已经在运行中，将取消Runnable，如果对应的线程已经不存在，什么都不做
     *
     * @param taskId
     */
    public static boolean cancelById(int taskId ,boolean mayInterruptIfRunning) {
        HttpTask runningTask = null;
        // Linear search by id; returns false when the task has already finished and left the list,
        // or when the id is unknown.
        for (HttpTask task : pendingTasks) {
            if (task.taskId == taskId) {
                runningTask = task;
                break;
            }
        }
        if (runningTask != null) {
            removeTask(runningTask);
            // The task is removed before cancel, so its own removal in onCancelled finds nothing
            // left to do.
            return runningTask.cancel(mayInterruptIfRunning);
        }
        return false;
    }

    protected static void removeById(int taskId) {
        Iterator<HttpTask> it = pendingTasks.iterator();
        while (it.hasNext()) {
            if (it.next().taskId == taskId) {
                it.remove();
                break;
            }
        }
    }

    protected static void removeTask(HttpTask task) {
        // Locks on the list itself, the same monitor that submitRequest uses.
        synchronized (pendingTasks) {
            if (pendingTasks.contains(task))
                pendingTasks.remove(task);
        }
    }
    

    /**
     * @param packet 请求
     * @param callback
     * @param tag
     */
    public static int submitRequest(Packet packet, ResponseCallback callback, int tag) {
        final HttpTask dTask = new HttpTask(callback, tag);
        synchronized (pendingTasks) {
            // The task is added before execution so that a task finishing at once still finds
            // itself to remove.
            pendingTasks.add(dTask);
        }
            dTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, packet);
        return dTask.getTaskId();
    }

    @Override
    protected final void finalize() throws Throwable {
    	if(pendingTasks.size()>0)
    		pendingTasks.clear();
        super.finalize();
    }
}
