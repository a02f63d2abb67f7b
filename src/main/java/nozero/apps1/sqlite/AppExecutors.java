/*
 * Creates three shared executors once: a single disk thread, so database tasks run one at a time
 * in the order they were submitted, a pool of three threads for network tasks, and one that posts
 * runnables to the main looper.
 */
package nozero.apps1.sqlite;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Executors for database work (one disk thread), network work and the main thread. */
public class AppExecutors {
    private static AppExecutors instance;

    private final Executor diskIO;
    private final Executor networkIO;
    private final Executor mainThread;

    private AppExecutors() {
        diskIO = Executors.newSingleThreadExecutor();
        networkIO = Executors.newFixedThreadPool(3);
        Handler handler = new Handler(Looper.getMainLooper());
        // handler::post adapts the Handler to Executor, and its boolean result is dropped.
        mainThread = handler::post;
    }

    public static synchronized AppExecutors getInstance() {
        if (instance == null) instance = new AppExecutors();
        return instance;
    }

    public Executor diskIO() { return diskIO; }

    public Executor networkIO() { return networkIO; }

    public Executor mainThread() { return mainThread; }
}
