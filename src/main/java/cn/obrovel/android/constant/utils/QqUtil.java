/*
 * Builds the form fields for a QQ blog post and sends them with HttpUtil.post, which encodes them
 * as UTF-8 form data and returns "" on any failure.
 */
package cn.obrovel.android.constant.utils;

import java.util.HashMap;
import java.util.Map;

public class QqUtil {
    private static final String API = "http://graph.qq.com/blog/add_one_blog";
    /** The app's id at QQ (oauth_consumer_key). */
    public static final String APP_ID = "bbs_android";

    /**
     * Posts the title and the (HTML) content to QQ Zone as a blog entry.
     * @return the answer, or "" on failure
     */
    public static String upload(String title, String content, String accessToken, String openId) {
        // It is a HashMap, so the order of the fields in the body is not fixed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", accessToken);
        params.put("oauth_consumer_key", APP_ID);
        params.put("openid", openId);
        params.put("format", "json");
        params.put("title", title);
        params.put("content", content);
        return HttpUtil.post(API, params);
    }
}
