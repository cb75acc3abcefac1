/*
 * Runs an update check in three asynchronous steps. checkLoad fetches a JSON description through
 * JsonDataAsyncTask and compares its versionCode with the installed one. offer shows a dialog.
 * download fetches the package with HttpUtil.request in an AsyncTask and writes it to a file. The
 * caller's CheckVersionFinishCallback links the steps: finish() closes each path that ends here,
 * after notUpdate() when nothing is newer, after any exception in the check, after the negative
 * button, or after a download ends.
 */
package cn.obrovel.android.constant.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import org.json.JSONObject;

import cn.com.obrovel.bbs_android.util.Constant;
import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.CheckVersionFinishCallback;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

public class CheckVersion {
    /**
     * Checks versionUrl (versionCode, versionName, url, message) for a newer version of the
     * package. A newer one is offered in a dialog and its package saved under
     * Constant.APP_DOWNLOAD_DIR; otherwise callback.notUpdate(). callback.finish() ends the check.
     */
    public static void checkLoad(final Context context, final String packageName, String versionUrl,
            final CheckVersionFinishCallback callback) {
        JsonDataAsyncTask.getInstance().get(new JsonDataAsyncTaskCallback() {
            @Override
            public void jsonDataAsyncTaskFinish(String content, String key) {
                try {
                    // A content that is not a JSON object, an empty string for example, throws
                    // here and lands in the catch, which logs it and still reaches finish().
                    JSONObject json = new JSONObject(content);
                    // getPackageInfo throws NameNotFoundException when packageName isn't
                    // installed, which also ends in the catch.
                    int installed = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
                    // The comparison is strict: a remote versionCode of 12 against an installed 12
                    // is no update, 13 is. A missing versionCode throws, so the check ends without
                    // notUpdate().
                    if (json.getInt("versionCode") > installed) {
                        offer(context, json, callback);
                        // The return skips finish() here, because the dialog's buttons or the
                        // download they start call it later.
                        return;
                    }
                    callback.notUpdate();
                } catch (Exception e) {
                    Log.e("CheckVersion", "" + e);
                }
                // Reached after notUpdate() or after any exception above.
                callback.finish();
            }
        }, versionUrl, null, UUID.randomUUID().toString());
    }

    private static void offer(final Context context, final JSONObject json, final CheckVersionFinishCallback callback) {
        // optString gives "" for a missing versionName or message, so the dialog still shows, with
        // empty text.
        new AlertDialog.Builder(context).setTitle("发现新版本 " + json.optString("versionName"))
                .setMessage(json.optString("message"))
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A missing url gives "", which makes HttpUtil.request throw inside
                        // download, so the failure toast shows.
                        download(context, json.optString("url"), callback);
                    }
                }).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.finish();
                    }
                }).show();
    }

    private static void download(final Context context, final String url, final CheckVersionFinishCallback callback) {
        // doInBackground runs off the UI thread for the network and file work. onPostExecute runs
        // on the UI thread, where the Toast and finish() are called.
        new AsyncTask<Void, Void, File>() {
            @Override
            protected File doInBackground(Void... params) {
                try {
                    byte[] data = HttpUtil.request(url, null, null);
                    // The file takes the url's last path segment: a url ending in
                    // /files/app-2.0.apk saves as app-2.0.apk in the download directory.
                    File file = new File(Constant.APP_DOWNLOAD_DIR, url.substring(url.lastIndexOf('/') + 1));
                    // mkdirs creates the download directory when it is missing. The stream then
                    // overwrites any file of the same name.
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    out.write(data);
                    out.close();
                    return file;
                } catch (Exception e) {
                    Log.e("CheckVersion", url + " " + e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(File file) {
                // A null file means doInBackground caught an exception, so the toast reports
                // failure instead of the path.
                Toast.makeText(context, file != null ? "已下载到 " + file.getPath() : "下载失败", Toast.LENGTH_SHORT).show();
                callback.finish();
            }
        }.execute();
    }
}
