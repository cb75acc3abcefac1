package cn.obrovel.android.constant.utils;

import android.content.Context;

import cn.obrovel.android.constant.callback.CheckVersionFinishCallback;

public class CheckVersion {
    /**
     * Checks versionUrl for a newer version of the package.
     */
    public static void checkLoad(Context context, String packageName, String versionUrl, CheckVersionFinishCallback callback) {
    }
}
