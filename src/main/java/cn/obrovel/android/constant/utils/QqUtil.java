package cn.obrovel.android.constant.utils;

public class QqUtil {
    /**
     * Posts the title and the (HTML) content to QQ Zone.
     * @return the answer, or "" on failure
     */
    public static String upload(String title, String content, String accessToken, String openId) {
        return "";
    }
}
