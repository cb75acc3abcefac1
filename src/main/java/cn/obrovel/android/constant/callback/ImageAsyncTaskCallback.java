/*
 * Receives the result of one ImageAsyncTask load on the UI thread; the key comes before the
 * bitmap, the reverse of JsonDataAsyncTaskCallback.
 */
package cn.obrovel.android.constant.callback;

import android.graphics.Bitmap;

public interface ImageAsyncTaskCallback {
    /**
     * Called on the UI thread when the image has loaded.
     * @param key the key given to ImageAsyncTask.execute
     * @param bitmap the image, or null when it could not be loaded
     */
    public void imageAsyncTaskFinish(String key, Bitmap bitmap);
}
