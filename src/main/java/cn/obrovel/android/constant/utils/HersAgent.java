/*
 * Sends app lifecycle events to a remote record service as HTTP GET requests. Each on* method
 * reads the device id through getUid and stores it in static fields along with the type (and, for
 * initial and run, the source). It then starts an AsyncTask whose background step builds a
 * parameter map, adds an md5 of uid plus HersAgent_CODE, and requests that event's endpoint. The
 * static fields are shared by every call, so the background step sends whatever values were last
 * written when it runs.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Reports app lifecycle events (initial, run, stop, back, front) to the record server.
 */
public class HersAgent {
    public HersAgent(Context context) {

    }

    /**
     * Appended to the uid before hashing, so the md5 parameter is md5(uid + this value); for uid
     * "123" the hashed input is "123" followed by this constant.
     */
    public static final String HersAgent_CODE = "RECORD_APP_SALT_PLACEHOLDER";
    public static String key = UUID.randomUUID().toString();
    /**
     * Written on the calling thread by every on* method and read later on the worker thread, so a
     * request carries the values current when its background step runs.
     */
    public static String uid;
    public static String app_type;
    /**
     * Set only by onInitial and onRun; the other events neither change it nor send it.
     */
    public static String source;
    public static String TAG = "HersAgent";

    private static TelephonyManager telephonyManager = null;

    /**
     * Returns the device id (IMEI) used as the user id.
     * @param context the Context.
     * @return the device id, or "" when no telephony service is available
     */
    public static String getUid(Context context) {
        String uid = "";
        // The null check keeps uid as "" when no TelephonyManager is returned.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            uid = telephonyManager.getDeviceId();
        }
        Log.e(TAG + "--imei", "" + uid);
        return uid;

    }

    /**
     * Reports the initial event; type and ssource are sent as the type and source parameters, with
     * app fixed to "android".
     */
    public static void onInitial(Context context, String type, String ssource) {
        uid = getUid(context);
        app_type = type;
        source = ssource;
        // doInBackground runs off the calling thread; the Drawable result type is never used,
        // since the method always returns null.
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app", "android");
                map.put("type", app_type);
                map.put("source", source);
                map.put("uid", uid);
                // Derived from the same uid sent in the uid parameter, so each request carries the
                // id together with its hash.
                String md5 = EncryptUtil.md5(uid + HersAgent_CODE);
                map.put("md5", md5);
                Log.e("-------md5------", md5);
                String url = "http://push.agent.example/record/initial";
                // The response body is only logged; nothing is returned to the caller.
                String content = HttpUtil.get(url, map, null);
                Log.e("----onInitial---content", content);
                return null;
            }
        }.execute();
    }

    /**
     * Builds the same request as onInitial, sent to the run endpoint.
     */
    public static void onRun(Context context, String type, String ssource) {
        uid = getUid(context);
        app_type = type;
        source = ssource;
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app", "android");
                map.put("type", app_type);
                map.put("source", source);
                map.put("uid", uid);
                String md5 = EncryptUtil.md5(uid + HersAgent_CODE);
                map.put("md5", md5);
                Log.e("-------md5------", md5);
                String url = "http://push.agent.example/record/run";
                String content = HttpUtil.get(url, map, null);
                Log.e("---onRun----content", content);
                return null;
            }
        }.execute();
    }

    /**
     * Stop event; unlike initial and run, it sends no source parameter.
     */
    public static void onStop(Context context, String type) {
        uid = getUid(context);
        app_type = type;
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app", "android");
                map.put("type", app_type);
                map.put("uid", uid);
                String md5 = EncryptUtil.md5(uid + HersAgent_CODE);
                map.put("md5", md5);
                Log.e("-------md5------", md5);
                String url = "http://push.agent.example/record/stop";
                String content = HttpUtil.get(url, map, null);
                Log.e("---onStop----content", content);
                return null;
            }
        }.execute();
    }

    /**
     * Back event, built the same way as onStop but sent to the back endpoint.
     */
    public static void onBack(Context context, String type) {
        uid = getUid(context);
        app_type = type;
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app", "android");
                map.put("type", app_type);
                map.put("uid", uid);
                String md5 = EncryptUtil.md5(uid + HersAgent_CODE);
                map.put("md5", md5);
                Log.e("-------md5------", md5);
                String url = "http://push.agent.example/record/back";
                String content = HttpUtil.get(url, map, null);
                Log.e("---onBack----content", content);
                return null;
            }
        }.execute();
    }

    /**
     * Front event; the only one whose request is wrapped in a try block.
     */
    public static void onFront(Context context, String type) {
        uid = getUid(context);
        app_type = type;
        new AsyncTask<Void, Void, Drawable>() {

            @Override
            protected Drawable doInBackground(Void... params) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("app", "android");
                map.put("type", app_type);
                map.put("uid", uid);
                String md5 = EncryptUtil.md5(uid + HersAgent_CODE);
                map.put("md5", md5);
                Log.e("-------md5------", md5);
                // Exceptions from the request or from logging its response are caught and logged,
                // so the task finishes without throwing.
                try {
                    String url = "http://push.agent.example/record/front";
                    String content = HttpUtil.get(url, map, null);
                    Log.e("---onFront----content", content);
                } catch (Exception e) {
                    Log.e("---Exception--", e.toString());
                }

                return null;
            }
        }.execute();
    }
}
