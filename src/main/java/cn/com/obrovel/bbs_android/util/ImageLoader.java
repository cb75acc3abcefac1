/*
 * Caches decoded thumbnails by file path in a synchronized map that the UI thread and AsyncTask's
 * thread pool share. DisplayImage runs on the UI thread: a cache hit is shown at once, otherwise a
 * pool task decodes the file with BitmapUtil.getLocalBitmapSmall, stores it and posts it back
 * through a main-looper Handler. The map has no size limit, so clearCache is the only thing that
 * frees it.
 */
package cn.com.obrovel.bbs_android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import cn.obrovel.android.constant.utils.BitmapUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Shows gallery thumbnails in ImageSelect's grid. Thumbnails are decoded off the UI thread and
 * kept in memory until clearCache.
 */
public class ImageLoader {

	private Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	private Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	/**
	 * Shows the thumbnail of the file at path. While the grid is flinging (isBusy) only a cached
	 * thumbnail is shown; otherwise a missing one is loaded in the background. The view is tagged
	 * with the path, so a recycled cell only gets the picture it asked for last.
	 */
	public void DisplayImage(final String path, final ImageView imageView, boolean isBusy) {
		imageView.setTag(path);
		Bitmap bitmap = cache.get(path);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (isBusy) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				// The cache is read again on the worker because another task for the same path may
				// have filled it in the meantime, which saves a second decode.
				Bitmap b = cache.get(path);
				if (b == null) {
					try {
						b = BitmapUtil.getLocalBitmapSmall(path);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A file that cannot be decoded is not cached and leaves the view unchanged,
					// so it is tried again on the next call.
					if (b == null) {
						return;
					}
					cache.put(path, b);
				}
				final Bitmap shown = b;
				handler.post(new Runnable() {
					public void run() {
						// The view may have been rebound by the time the bitmap arrives: a cell
						// tagged a.jpg and then b.jpg ignores the late result for a.jpg.
						if (path.equals(imageView.getTag())) {
							imageView.setImageBitmap(shown);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		cache.clear();
	}
}
