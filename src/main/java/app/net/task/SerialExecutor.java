/*
 * Runs submitted tasks one at a time, in submission order, on AsyncTask's shared thread pool.
 * execute wraps each task so that, when the task finishes or throws, the wrapper calls
 * scheduleNext to start the next queued one. A null activeTask means nothing is in flight.
 */
package app.net.task;

import android.os.AsyncTask;

import androidx.annotation.NonNull;

import app.logging.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

/**
 * SerialExecutor.
 * A class for adding multiple task one by one
 */

public class SerialExecutor implements Executor {
    /**
     * Tasks waiting to run; LinkedList is not thread-safe, so it is only touched while holding
     * this object's lock.
     */
    public final Queue<Runnable> taskQueue = new LinkedList<>();
    public final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
    public Runnable activeTask;

    public final synchronized void scheduleNext() {
        try {
            // Takes the next wrapped task; an empty queue leaves activeTask null.
            if ((activeTask = taskQueue.poll()) != null) {
                executor.execute(activeTask);
            }
        } catch (final RejectedExecutionException e) {
            Logger.errorWithException("add in queue back and try again", e);
            // The rejected task goes back on the queue, and resetting activeTask lets the next
            // execute call start it again.
            if (activeTask != null) {
                taskQueue.add(activeTask);
            }
            // nothing is in flight, so the next execute call starts the queue again
            activeTask = null;
        } catch (final Throwable e) {
            Logger.errorWithException("Exception to run this task", e);
        }
    }

    @Override
    public void execute(@NonNull final Runnable runnable) {
        synchronized (this) {
            try {
                taskQueue.add(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            runnable.run();
                        } catch (final Throwable e) {
                            Logger.errorWithException("Could not run this task", e);
                        } finally {
                            // Runs even when the task throws, so one failing task does not stall
                            // the tasks queued behind it.
                            scheduleNext();
                        }
                    }
                });
                // Starts the chain only when idle; otherwise the running task's wrapper schedules
                // this one later.
                if (activeTask == null) {
                    scheduleNext();
                }
            } catch (final IllegalStateException e) {
                Logger.errorWithException("could not add in queue", e);
            } catch (final Throwable e) {
                Logger.errorWithException("Exception to add in queue", e);
            }
        }
    }
}
