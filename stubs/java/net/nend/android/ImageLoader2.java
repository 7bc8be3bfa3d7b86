// Stand-in for net.nend.android.ImageLoader2 of the nend ad SDK (not served by any registry),
// around the project's own NativeAdBinder and NativeAdViews. Written from their calls only; it is
// not the SDK's code.
package net.nend.android;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;

/**
 * Loads the bytes of a URL off the main thread and answers on the main thread, unless the load
 * was cancelled.
 */
final class ImageLoader2 {
    private static final ImageLoader2 INSTANCE = new ImageLoader2();

    private final Executor executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "ImageLoader2");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * What to load and how to turn the bytes into the answer.
     */
    interface ImageRequest<T> {
        T makeResponse(byte[] bytes);

        String getRequestUrl();
    }

    interface ImageLoadListener<T> {
        /**
         * @param response the answer, or null on failure
         * @param e the failure, or null
         */
        void onLoaded(T response, Exception e);
    }

    /**
     * Reads the request's URL with HttpURLConnection and makes the answer from the bytes.
     */
    static class ImageRequestTask<T> implements Callable<T> {
        private final ImageRequest<T> request;

        ImageRequestTask(ImageRequest<T> request) {
            this.request = request;
        }

        @Override
        public T call() throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(request.getRequestUrl()).openConnection();
            try {
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " " + request.getRequestUrl());
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                InputStream in = connection.getInputStream();
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    in.close();
                }
                return request.makeResponse(out.toByteArray());
            } finally {
                connection.disconnect();
            }
        }
    }

    private ImageLoader2() {
    }

    static ImageLoader2 getInstance() {
        return INSTANCE;
    }

    <T> Future<T> load(ImageRequestTask<T> task, final ImageLoadListener<T> listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        FutureTask<T> future = new FutureTask<T>(task) {
            // set by cancel() even when the load has already finished, so that an answer still
            // waiting for the main thread is dropped too
            private volatile boolean cancelled;

            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                cancelled = true;
                return super.cancel(mayInterruptIfRunning);
            }

            @Override
            protected void done() {
                if (isCancelled()) {
                    return;
                }
                T response = null;
                Exception error = null;
                try {
                    response = get();
                } catch (ExecutionException e) {
                    error = e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                } catch (InterruptedException e) {
                    error = e;
                }
                final T answer = response;
                final Exception failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled) {
                            listener.onLoaded(answer, failure);
                        }
                    }
                });
            }
        };
        executor.execute(future);
        return future;
    }
}
