/*
 * A process-wide singleton that runs get, post and upload requests through HttpUtil on a cached
 * thread pool. Each public method wraps its HttpUtil call in a Callable and passes it to run. run
 * executes the call on a pool thread, turns any failure into "", and posts the body with the
 * caller's key to the UI thread. Requests run in parallel, so their callbacks can arrive in any
 * order and callers tell them apart by key.
 */
package cn.obrovel.android.constant.async;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.entity.UploadBean;
import cn.obrovel.android.constant.utils.HttpUtil;

/**
 * Runs HTTP requests off the UI thread (with HttpUtil's login session) and hands each answer to
 * its callback on the UI thread, with the key the request was given; "" when it failed.
 */
public class JsonDataAsyncTask {
    private static JsonDataAsyncTask instance;
    /**
     * A cached pool starts a new thread whenever all its threads are busy and drops threads that
     * stay idle for 60 seconds, so the number of parallel requests has no limit.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();

    /**
     * synchronized so that concurrent first calls still share one instance and one pool.
     */
    public static synchronized JsonDataAsyncTask getInstance() {
        if (instance == null) {
            instance = new JsonDataAsyncTask();
        }
        return instance;
    }

    /** GET of url with params (may be null) added to its query. */
    public void get(JsonDataAsyncTaskCallback callback, final String url, final Map<String, String> params, String key) {
        run(callback, key, new Callable<String>() {
            @Override
            public String call() {
                return HttpUtil.get(url, params, null);
            }
        });
    }

    /** POST of params, form-urlencoded in UTF-8. */
    public void post(JsonDataAsyncTaskCallback callback, final String url, final Map<String, String> params, String key) {
        run(callback, key, new Callable<String>() {
            @Override
            public String call() {
                return HttpUtil.post(url, params);
            }
        });
    }

    /** multipart/form-data POST of params (may be null) and files. */
    public void upload(JsonDataAsyncTaskCallback callback, final String url, final List<UploadBean> files,
            final Map<String, String> params, String key) {
        run(callback, key, new Callable<String>() {
            @Override
            public String call() {
                return HttpUtil.upload(url, files, params);
            }
        });
    }

    private void run(final JsonDataAsyncTaskCallback callback, final String key, final Callable<String> request) {
        // A Handler is made on the main looper for each request, so the callback runs on the UI
        // thread even when run is called from another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String content;
                try {
                    // Throwable is caught, not only Exception, so errors thrown by the request
                    // also come back as "" instead of ending the pool thread's task with an
                    // exception.
                    content = request.call();
                } catch (Throwable e) {
                    content = "";
                }
                final String result = content;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback gets the body first and the key second, the reverse of
                        // ImageAsyncTaskCallback's order.
                        callback.jsonDataAsyncTaskFinish(result, key);
                    }
                });
            }
        });
    }
}
