package cn.obrovel.android.constant.utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.obrovel.android.constant.entity.UploadBean;

public class WeiboUtil {
    private static final String API = "http://api.weibo.com/2/statuses/";

    public static String OAUTH_TOKEN;

    /**
     * Posts the status with the pictures to Sina Weibo (statuses/upload, multipart; statuses/update
     * when there is no picture).
     * @return the answer, or "" on failure
     */
    public static String upload(List<UploadBean> files, String status, String token) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("status", status);
        return HttpUtil.upload(API + (files.isEmpty() ? "update.json" : "upload.json"), files, params);
    }
}
