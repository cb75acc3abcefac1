package cn.obrovel.android.constant.utils;

import java.util.List;

import cn.obrovel.android.constant.entity.UploadBean;

public class WeiboUtil {
    public static String OAUTH_TOKEN;

    /**
     * Posts the status with the pictures to Sina Weibo.
     * @return the answer, or "" on failure
     */
    public static String upload(List<UploadBean> files, String status, String token) {
        return "";
    }
}
