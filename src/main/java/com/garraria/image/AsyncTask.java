/*
 * Runs doInBackground on a caller-chosen executor through one FutureTask and delivers the outcome
 * on the main thread. executeOnExecutor stores the params and submits the future, and it may be
 * called only once per task. When the future finishes, done() reads its result and posts a
 * runnable to the main looper. That runnable calls onCancelled or onPostExecute, depending on the
 * flag that cancel sets before it cancels the future.
 */
package com.garraria.image;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Background task whose result comes back on the main thread, like android.os.AsyncTask, with
 * its own two-thread executor for work nobody waits to see.
 */
public abstract class AsyncTask<Params, Progress, Result> {

    /**
     * A shared fixed pool: at most two tasks run at once, and the rest wait in its queue.
     */
    public static final Executor DUAL_THREAD_EXECUTOR = Executors.newFixedThreadPool(2);

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean started = new AtomicBoolean();
    private Params[] params;

    /**
     * The callable reads params on the executor thread, so executeOnExecutor must store them
     * before it submits the future.
     */
    private final FutureTask<Result> future = new FutureTask<Result>(new Callable<Result>() {
        @Override
        public Result call() {
            return doInBackground(params);
        }
    }) {
        @Override
        protected void done() {
            Result result = null;
            try {
                // The future is already done here, so get() does not block; a cancelled future
                // throws and leaves result null.
                result = get();
            } catch (InterruptedException | CancellationException ignore) {
            } catch (ExecutionException e) {
                // Thrown on the executor thread; since nothing is posted, neither callback runs.
                throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
            }
            final Result finalResult = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The flag is read when the runnable runs. A cancel after doInBackground
                    // returned but before this point still gives onCancelled, with the real
                    // result.
                    if (isCancelled())
                        onCancelled(finalResult);
                    else
                        onPostExecute(finalResult);
                }
            });
        }
    };

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set first, so the runnable that done() posts sees it.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        // Atomic, so a second call throws even when it races on another thread.
        if (!started.compareAndSet(false, true))
            throw new IllegalStateException("Cannot execute task: a task can be executed only once");
        this.params = params;
        executor.execute(future);
        return this;
    }
}
