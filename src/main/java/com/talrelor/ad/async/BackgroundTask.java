/*
 * Base for one-shot tasks whose doInBackground runs on a shared executor, while onPreExecute runs
 * on the thread that calls execute and onPostExecute arrives through a static InternalHandler.
 * execute moves status from PENDING to RUNNING, hands the parameters to the worker and submits the
 * future to defaultExecutor, which starts as serialExecutor. postResult posts a TaskPayload under
 * message code 1, and InternalHandler then calls onPostExecute and marks the task FINISHED.
 */
package com.talrelor.ad.async;

import android.os.Build;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {
    private static int[] statusOrdinals;
    private static final ThreadFactory threadFactory = new WorkerThreadFactory();
    private static final BlockingQueue poolQueue = new LinkedBlockingQueue(10);

    /**
     * Keeps 5 core threads and queues up to 10 tasks; extra threads, up to 128, are added only
     * when the queue is full, and idle ones end after 1 second. With 128 threads busy and 10 tasks
     * queued, a new task evicts the oldest queued one.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, poolQueue, threadFactory,
            new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * SDK 11 and above get a SerialExecutor, older versions a single-thread executor.
     */
    public static final Executor serialExecutor = Build.VERSION.SDK_INT >= 11? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
    public static final Executor parallelExecutor = Executors.newFixedThreadPool(2, threadFactory);
    final AtomicBoolean cancelled = new AtomicBoolean();
    private static final InternalHandler handler = new InternalHandler();
    final AtomicBoolean progressCancelled = new AtomicBoolean();
    private final FutureTask future;
    private static volatile Executor defaultExecutor;

    private final WorkerCallable worker;
    volatile Status status;

    final Object postResult(final Object result)
    {
        handler.obtainMessage(1, new TaskPayload(this, result)).sendToTarget();
        return result;
    }

    // 结果尚未投递时才投递
    static void postResultIfNotInvoked(final BackgroundTask task, final Object result)
    {
        if(!task.progressCancelled.get())
            task.postResult(result);
    }

    protected  void onPreExecute()
    {
    }
    protected  void onPostExecute(final Object result)
    {
    }
    protected abstract Object doInBackground();
    protected static void onProgressUpdate()
    {
    }

    public BackgroundTask()
    {
        status = Status.PENDING;
        worker = new TaskCallable(this);
        future = new TaskFuture(this, worker);
    }

    public final BackgroundTask execute(final Object... aobj)
    {
        final Executor executor = defaultExecutor;
        // buildStatusOrdinals maps each status to 1, 2 or 3; RUNNING (2) and FINISHED (3) throw,
        // so a task runs at most once.
        if(status != Status.PENDING)
            switch(buildStatusOrdinals()[status.ordinal()])
            {
                case 2:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");

                case 3:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        // Status becomes RUNNING before onPreExecute, and the parameters are stored on the worker
        // before the future is handed to the executor.
        status = Status.RUNNING;
        onPreExecute();
        worker.params = aobj;
        executor.execute(future);
        return this;
    }

    private static int[] buildStatusOrdinals()
    {
    	int statusOrdinals[] = BackgroundTask.statusOrdinals;
        // Built on first use and cached; each assignment is guarded, so a missing Status constant
        // leaves its slot at 0, which execute treats as no error.
        if(statusOrdinals == null)
        {
            statusOrdinals = new int[Status.values().length];
            try
            {
                statusOrdinals[Status.FINISHED.ordinal()] = 3;
            }
            catch(final NoSuchFieldError _ex) { }
            try
            {
                statusOrdinals[Status.PENDING.ordinal()] = 1;
            }
            catch(final NoSuchFieldError _ex) { }
            try
            {
                statusOrdinals[Status.RUNNING.ordinal()] = 2;
            }
            catch(final NoSuchFieldError _ex) { }
            BackgroundTask.statusOrdinals = statusOrdinals;
        }
        return statusOrdinals;
    }

    static
    {
        defaultExecutor = serialExecutor;
    }
}
