// Stand-in for the Tencent Weibo SDK's tweet API: posts a tweet (with a picture file, or a
// picture URL) to the Tencent Weibo open API over plain http and returns the answer's body.
package com.tencent.weibo.api;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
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
		return send("add", form(oAuth, format, content, clientip), null, null);
	}

	public String addPic(OAuthV2 oAuth, String format, String content, String clientip, String picpath) throws Exception {
		String form = form(oAuth, format, content, clientip);
		File pic = new File(picpath);
		if (pic.isFile()) {
			return send("add_pic", form, pic, "multipart");
		}
		return send("add_pic_url", form + "&pic_url=" + URLEncoder.encode(picpath, "UTF-8"), null, null);
	}

	private String form(OAuthV2 oAuth, String format, String content, String clientip) throws Exception {
		return "oauth_version=" + version + "&access_token=" + URLEncoder.encode(oAuth.getAccessToken(), "UTF-8")
				+ "&openid=" + URLEncoder.encode(oAuth.getOpenid(), "UTF-8") + "&format=" + format
				+ "&clientip=" + clientip + "&content=" + URLEncoder.encode(content, "UTF-8");
	}

	private String send(String path, String form, File pic, String multipart) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(API + path).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		String boundary = "----tapi" + System.currentTimeMillis();
		conn.setRequestProperty("Content-Type", multipart == null ? "application/x-www-form-urlencoded"
				: "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		if (multipart == null) {
			out.write(form.getBytes("UTF-8"));
		} else {
			for (String pair : form.split("&")) {
				String[] nv = pair.split("=", 2);
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + nv[0] + "\"\r\n\r\n"
						+ java.net.URLDecoder.decode(nv[1], "UTF-8") + "\r\n").getBytes("UTF-8"));
			}
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"pic\"; filename=\"" + pic.getName()
					+ "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
			out.write(read(new FileInputStream(pic)));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		}
		out.close();
		return new String(read(conn.getInputStream()), "UTF-8");
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;) {
			buffer.write(b, 0, n);
		}
		in.close();
		return buffer.toByteArray();
	}
}
