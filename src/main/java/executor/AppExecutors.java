/*
 * Gives callers one executor for work off the UI thread and one that brings results back to it.
 */
package executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The app's two executors: one background thread, shared by every instance so that queued
 * writes keep their order, and the main thread.
 */
public class AppExecutors {
    /**
     * Static, so every AppExecutors shares the one thread and tasks run in submission order.
     * Daemon, so a queued task never keeps the process alive.
     */
    private static final Executor BACKGROUND = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "app-background");
        thread.setDaemon(true);
        return thread;
    });

    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            // Posting to the main looper always runs the command later on the UI thread, never
            // inline, even when execute is called from that thread.
            handler.post(command);
        }
    };

    public Executor background() {
        return BACKGROUND;
    }

    public Executor mainThread() {
        return mainThread;
    }
}
