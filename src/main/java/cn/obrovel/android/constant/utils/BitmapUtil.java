/*
 * Decodes bitmaps from files, streams and URLs, fitting each to a width limit in two steps. A
 * bounds-only decode reads the size, sampled picks a power-of-two reduction, and limitWidth then
 * scales the result exactly. Network loads keep the raw downloaded bytes in a shared 8 MB LruCache
 * keyed by URL, so a cached image is decoded again but not downloaded again. The cache and every
 * method are static, so all callers share the cache.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.util.LruCache;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Decodes bitmaps. Network images are cached in memory by URL (their downloaded bytes); the
 * local decoders always return a new bitmap that the caller owns.
 */
public class BitmapUtil {
    /**
     * The thumbnail width, in pixels, that getLocalBitmapSmall uses.
     */
    private static final int SMALL_WIDTH = 60;
    /**
     * Capacity is counted in bytes because sizeOf returns each entry's array length: 8 * 1024 *
     * 1024 = 8388608 bytes, room for eight 1 MB images. LruCache is thread-safe, so pool threads
     * can share it.
     */
    private static final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(8 * 1024 * 1024) {
        @Override
        protected int sizeOf(String url, byte[] data) {
            return data.length;
        }
    };

    /** Empties the image cache. */
    public static void cleanCache(Context context) {
        // Only the downloaded bytes are dropped; bitmaps already returned to callers are left
        // alone.
        cache.evictAll();
    }

    /** Removes the url's image from the cache. */
    public static void cleanCache(String url) {
        if (url != null) {
            cache.remove(url);
        }
    }

    /**
     * @return the width x height part of src whose top left corner is at (x, y)
     */
    public static Bitmap cutBitmap(Bitmap src, int width, int height, int x, int y) {
        // A zero or negative size is raised to 1 because createBitmap rejects sizes below 1; a
        // region that reaches past the edge of src still throws.
        return Bitmap.createBitmap(src, x, y, Math.max(width, 1), Math.max(height, 1));
    }

    /**
     * Loads the url's image through the cache, scaled down to at most limitWidth wide (no limit
     * when limitWidth <= 0). On the UI thread the download runs on a worker thread and is waited for.
     * @return the bitmap, or null on failure
     */
    public static Bitmap getBitMapLimitWidth(final String url, final int limitWidth) {
        // Off the UI thread, the load runs directly on the caller's thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return load(url, limitWidth);
        }
        // On the UI thread the load moves to a new thread, because Android refuses network calls
        // on the main thread with NetworkOnMainThreadException; task.get still blocks the UI
        // thread until the load ends.
        FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                return load(url, limitWidth);
            }
        });
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            // An interruption of the wait, or a failure inside the task, gives null.
            return null;
        }
    }

    /** @return the file's image, or null */
    public static Bitmap getLocalBitmap(File file) {
        try {
            // decodeFile itself returns null for a file it cannot decode; the catch covers errors
            // such as running out of memory.
            return BitmapFactory.decodeFile(file.getPath());
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * @return the file's image scaled down, aspect kept, to at most limitWidth wide, or null
     */
    public static Bitmap getLocalBitmapLimitWidth(File file, int limitWidth) {
        try {
            BitmapFactory.Options bounds = bounds();
            // This first decode only fills bounds.outWidth and outHeight and returns no bitmap, so
            // the file is read twice.
            BitmapFactory.decodeFile(file.getPath(), bounds);
            // For a file 1000 pixels wide and a limit of 300, sampled picks 2 (1000 / 4 = 250 <
            // 300), so the decode is about 500 wide, and limitWidth then scales it to exactly 300.
            return limitWidth(BitmapFactory.decodeFile(file.getPath(), sampled(bounds, limitWidth)), limitWidth);
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Like getLocalBitmapLimitWidth(File, int) for an image given twice: boundsIs is read for its
     * size, dataIs for the pixels.
     */
    public static Bitmap getLocalBitmapLimitWidth(InputStream boundsIs, InputStream dataIs, int limitWidth) {
        try {
            BitmapFactory.Options bounds = bounds();
            // Two streams are needed because the bounds pass consumes boundsIs; neither stream is
            // closed here.
            BitmapFactory.decodeStream(boundsIs, null, bounds);
            return limitWidth(BitmapFactory.decodeStream(dataIs, null, sampled(bounds, limitWidth)), limitWidth);
        } catch (Throwable e) {
            return null;
        }
    }

    /** @return a thumbnail of the image at path, at most SMALL_WIDTH wide, or null */
    public static Bitmap getLocalBitmapSmall(String path) {
        return getLocalBitmapLimitWidth(new File(path), SMALL_WIDTH);
    }

    private static Bitmap load(String url, int limitWidth) {
        try {
            // Only the raw bytes are cached, so a cached image is decoded again at this call's
            // limit and one URL serves any width.
            byte[] data = cache.get(url);
            boolean cached = data != null;
            if (!cached) {
                // The body comes back as bytes; a null body makes data.length throw, and the catch
                // turns that into null.
                data = HttpUtil.request(url, null, null);
            }
            BitmapFactory.Options bounds = bounds();
            BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
            Bitmap bitmap = limitWidth(BitmapFactory.decodeByteArray(data, 0, data.length, sampled(bounds, limitWidth)), limitWidth);
            // Bytes that do not decode are never cached, so a broken download is fetched again on
            // the next call.
            if (bitmap != null && !cached) {
                cache.put(url, data);
            }
            return bitmap;
        } catch (Throwable e) {
            return null;
        }
    }

    private static BitmapFactory.Options bounds() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, a decode fills only outWidth and outHeight and returns
        // null.
        options.inJustDecodeBounds = true;
        return options;
    }

    /** @return options that decode at the largest power-of-2 reduction still at least limitWidth wide */
    private static BitmapFactory.Options sampled(BitmapFactory.Options bounds, int limitWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Doubling stops before the sampled width would drop below limitWidth, so the decode stays
        // at least as wide as asked. For a width of 4000 and a limit of 600, 2000 and 1000 qualify
        // but 500 does not, which gives 4. Any width below 2 * limitWidth leaves 1.
        while (limitWidth > 0 && bounds.outWidth / (options.inSampleSize * 2) >= limitWidth) {
            options.inSampleSize *= 2;
        }
        return options;
    }

    private static Bitmap limitWidth(Bitmap bitmap, int limitWidth) {
        // A null decode, no limit, or an image that is already narrow enough is returned as it is.
        if (bitmap == null || limitWidth <= 0 || bitmap.getWidth() <= limitWidth) {
            return bitmap;
        }
        // The height keeps the aspect ratio, is rounded and is at least 1: 500 x 375 at a limit of
        // 300 gives 225.
        int height = Math.max(1, Math.round(bitmap.getHeight() * (float) limitWidth / bitmap.getWidth()));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, limitWidth, height, true);
        // createScaledBitmap can return its input unchanged, so the source is recycled only when a
        // new bitmap was made, and the caller always gets a usable bitmap.
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}
