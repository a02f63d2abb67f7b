// Stand-in for the Qiscus chat SDK (com.qiscus.sdk.chat.core): thread helpers and a long comparison.
package com.qiscus.sdk.chat.core.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class QiscusAndroidUtil {
    private static final ExecutorService background = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "qiscus-background");
        t.setDaemon(true);
        return t;
    });
    private static Handler handler;

    private QiscusAndroidUtil() {
    }

    private static synchronized Handler handler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }

    public static void runOnUIThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else handler().post(runnable);
    }

    public static void runOnUIThread(Runnable runnable, long delay) {
        handler().postDelayed(runnable, delay);
    }

    public static void runOnBackgroundThread(Runnable runnable) {
        background.execute(runnable);
    }

    public static int compare(long x, long y) {
        return Long.compare(x, y);
    }
}
