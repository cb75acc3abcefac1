/*
 * Receives one JsonDataAsyncTask answer on the UI thread, with the body before the key, so a
 * failure shows up as an empty body.
 */
package cn.obrovel.android.constant.callback;

public interface JsonDataAsyncTaskCallback {
    /**
     * Called on the UI thread when the request has finished.
     * @param content the response body, or "" when the request failed
     * @param key the key given to the request
     */
    public void jsonDataAsyncTaskFinish(String content, String key);
}
