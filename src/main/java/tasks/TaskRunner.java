package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** Runs jobs on a small pool of background threads and posts jobs to the main thread. */
public final class TaskRunner {

    /**
     * Several threads, so one job that blocks (setup waits for the device) does not hold up the
     * others. Jobs start in the order they were queued.
     */
    private static final int THREADS = 4;

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    private static final ThreadFactory THREAD_FACTORY = runnable -> {
        Thread thread = new Thread(runnable, "TaskRunner-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    };

    private static final ThreadPoolExecutor EXECUTOR = createExecutor();

    private static Handler mainHandler;

    private TaskRunner() {
    }

    private static ThreadPoolExecutor createExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(THREADS, THREADS, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<>(), THREAD_FACTORY);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** Runs the job on a background thread. */
    public static void execute(Runnable job) {
        EXECUTOR.execute(job);
    }

    public static void runAsync(Runnable job) {
        execute(job);
    }

    public static void runInBackground(Runnable job) {
        execute(job);
    }

    public static void runOnWorker(Runnable job) {
        execute(job);
    }

    /** Always queues the job on the main thread, even when called from it. */
    public static void post(Runnable job) {
        mainHandler().post(job);
    }

    /** Runs the job at once when called on the main thread, otherwise posts it there. */
    public static void runOnMainThread(Runnable job) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            job.run();
        } else {
            post(job);
        }
    }

    public static void runOnUiThread(Runnable job) {
        runOnMainThread(job);
    }

    /**
     * Drops the background jobs that have not started yet and the main-thread jobs still waiting.
     * Jobs already running, the caller included, go on to the end.
     */
    public static void reset() {
        EXECUTOR.getQueue().clear();
        mainHandler().removeCallbacksAndMessages(null);
    }

    /** Sleeps without throwing; an interrupt ends the sleep and stays set on the thread. */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // Made again when the main looper changes (a new Robolectric test environment).
    private static synchronized Handler mainHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (mainHandler == null || mainHandler.getLooper() != mainLooper) {
            mainHandler = new Handler(mainLooper);
        }
        return mainHandler;
    }
}
