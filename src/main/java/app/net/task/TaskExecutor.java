/*
 * Queues submitted tasks and runs them one after another on its own fixed thread pool, shared
 * through the static INSTANCE. Each queued wrapper calls scheduleNext after its task ends, so a
 * new task starts only once the previous one has finished or thrown. A null activeTask marks the
 * executor as idle, and execute uses that to start the chain. Both methods lock the same object.
 */
package app.net.task;

import androidx.annotation.NonNull;

import app.logging.Logger;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

public class TaskExecutor implements Executor {

    public static final int CORE_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Thread count for the pool: with 4 cores it is 4 * 2 + 1 = 9.
     */
    public static final int MAX_POOL_SIZE = (CORE_COUNT * 2) + 1;
    public final Queue<Runnable> taskQueue = new LinkedList<>();
    public final Executor executor = Executors.newFixedThreadPool(MAX_POOL_SIZE);
    /**
     * Created eagerly when the class loads; getInstance returns this same object.
     */
    public static TaskExecutor INSTANCE = new TaskExecutor();
    public Runnable activeTask;

    public static synchronized TaskExecutor getInstance() {
        return INSTANCE;
    }

    public final synchronized void scheduleNext() {
        try {
            // Polls the next wrapped task; with an empty queue, activeTask becomes null and the
            // executor is idle.
            if ((activeTask = taskQueue.poll()) != null) {
                executor.execute(activeTask);
            }
        } catch (final RejectedExecutionException e) {
            Logger.errorWithException("add in queue back and try again", e);
            // A rejected task is put back at the tail of the queue.
            if (activeTask != null) {
                taskQueue.add(activeTask);
            }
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
                            // Runs even when the task throws, so the queue keeps advancing.
                            scheduleNext();
                        }
                    }
                });
                // Starts the chain only when idle; otherwise the running wrapper picks this task
                // up later.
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
