/*
 * Runs callbacks on one shared background thread and delivers their results on the main thread.
 * The executor has a single thread, so requests run one at a time in the order send was called,
 * and their onPostExecute calls reach the main thread in that same order.
 */
package com.dorvinex.common.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs a callback's work off the main thread and hands its result back on the main thread.
 */
public class RequestSender {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public interface RequestCallback {
        /** Runs on a background thread with the arguments given to send. */
        Object doInBackground(Object... args);

        /** Runs on the main thread with doInBackground's result. */
        void onPostExecute(Object result);
    }

    public static void send(final RequestCallback callback, final Object... args) {
        // Bound to the main looper rather than the caller's thread, so send may be called from any
        // thread and onPostExecute still runs on the main thread.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // If doInBackground throws, nothing is posted, so onPostExecute is not called for
                // this request.
                final Object result = callback.doInBackground(args);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPostExecute(result);
                    }
                });
            }
        });
    }
}
