// Stand-in for the Tencent Weibo SDK's tweet API: posts a tweet (with a picture given by its URL)
// to the Tencent Weibo open API over plain http and returns the answer's body.
package com.tencent.weibo.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.tencent.weibo.oauthv2.OAuthV2;

public class TAPI {

	private static final String API = "http://open.t.qq.com/api/t/";
	private String version;

	public TAPI(String version) {
		this.version = version;
	}

	public String add(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		return send("add", form(oAuth, format, content, clientip));
	}

	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath) throws Exception {
		return send("add_pic_url", form(oAuth, format, content, clientip) + "&pic_url=" + URLEncoder.encode(picpath, "UTF-8"));
	}

	private String form(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		return "oauth_version=" + version + "&access_token=" + URLEncoder.encode(oAuth.getAccessToken(), "UTF-8")
				+ "&openid=" + URLEncoder.encode(oAuth.getOpenid(), "UTF-8") + "&format=" + format
				+ "&clientip=" + clientip + "&content=" + URLEncoder.encode(content, "UTF-8");
	}

	private String send(String path, String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream answer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			answer.write(b, 0, n);
		}
		in.close();
		return new String(answer.toByteArray(), "UTF-8");
	}
}
