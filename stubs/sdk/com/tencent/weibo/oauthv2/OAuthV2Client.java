// Stand-in for the Tencent Weibo SDK's OAuth 2 client: reads a sign-in answer
// ("access_token=..&expires_in=..&openid=..") into an OAuthV2.
package com.tencent.weibo.oauthv2;

public class OAuthV2Client {

	public static boolean parseAccessTokenAndOpenId(String responseData, OAuthV2 oAuth) {
		if (responseData == null) {
			return false;
		}
		for (String pair : responseData.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) {
				continue;
			}
			String name = pair.substring(0, i);
			String value = pair.substring(i + 1);
			if (name.equals("access_token")) {
				oAuth.setAccessToken(value);
			} else if (name.equals("expires_in")) {
				oAuth.setExpiresIn(value);
			} else if (name.equals("openid")) {
				oAuth.setOpenid(value);
			}
		}
		return oAuth.getAccessToken().length() > 0 && oAuth.getExpiresIn().length() > 0;
	}
}
