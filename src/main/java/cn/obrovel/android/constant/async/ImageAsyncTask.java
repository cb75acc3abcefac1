/*
 * A process-wide singleton that runs image loads on a fixed pool of four threads with an unbounded
 * queue, so extra requests wait instead of being refused. Each execute call hands its url to
 * BitmapUtil.getBitMapLimitWidth on a pool thread. It then posts the bitmap, or null, with the
 * caller's key back through a main-looper Handler, and the key tells the caller which of several
 * requests has finished.
 */
package cn.obrovel.android.constant.async;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;

/**
 * Loads images off the UI thread through BitmapUtil's URL cache and hands each to its callback
 * on the UI thread, with the key it was given; null when it could not be loaded.
 */
public class ImageAsyncTask {
    private static ImageAsyncTask instance;
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 60, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private ImageAsyncTask() {
        // Even the four core threads stop after 60 idle seconds, so a loader that is not in use
        // keeps no threads alive.
        executor.allowCoreThreadTimeOut(true);
    }

    /**
     * synchronized so that two threads asking at the same time still share one instance and one
     * pool.
     */
    public static synchronized ImageAsyncTask getInstance() {
        if (instance == null) {
            instance = new ImageAsyncTask();
        }
        return instance;
    }

    public void execute(ImageAsyncTaskCallback callback, String url, String key) {
        // A limit of 0 loads the image at full width.
        execute(callback, url, 0, key);
    }

    /** Loads the image scaled down, aspect kept, to at most limitWidth wide. */
    public void execute(final ImageAsyncTaskCallback callback, final String url, final int limitWidth, final String key) {
        // The Handler is bound to the main looper, so the callback runs on the UI thread whichever
        // thread called execute.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // On a pool thread, getBitMapLimitWidth loads directly instead of starting a
                // thread of its own.
                final Bitmap bitmap = BitmapUtil.getBitMapLimitWidth(url, limitWidth);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.imageAsyncTaskFinish(key, bitmap);
                    }
                });
            }
        });
    }
}
