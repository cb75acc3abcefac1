// Stand-in for the Tencent Weibo SDK's OAuth 2 holder: the values a sign-in hands back.
package com.tencent.weibo.oauthv2;

public class OAuthV2 {

	private String accessToken = "";
	private String expiresIn = "";
	private String openid = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public void setExpiresIn(String expiresIn) {
		this.expiresIn = expiresIn;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
