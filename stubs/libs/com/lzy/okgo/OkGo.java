/*
 * Stand-in for OkGo (com.lzy.okgo.OkGo), the HTTP client the app uses for its update server; the real
 * library is not available here. Only GET requests: OkGo.<T>get(url).params(k, v).execute(callback).
 * The HTTP runs on java.net.HttpURLConnection in a small pool of background threads and every
 * callback is delivered on the main thread.
 */
package com.lzy.okgo;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.request.GetRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkGo {
    private static final ExecutorService EXECUTOR;

    static {
        ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), r -> {
            Thread t = new Thread(r, "okgo-standin");
            t.setDaemon(true);
            return t;
        });
        pool.allowCoreThreadTimeOut(true);
        EXECUTOR = pool;
    }

    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }

    /** Background threads that run the requests. */
    public static ExecutorService executor() { return EXECUTOR; }

    /** Runs r on the main thread (posted, also when already there, so callbacks never nest). */
    public static void runOnMain(Runnable r) { new Handler(Looper.getMainLooper()).post(r); }
}
