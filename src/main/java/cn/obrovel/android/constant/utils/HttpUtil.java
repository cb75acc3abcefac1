/*
 * Wraps HttpURLConnection for GET, form POST and multipart POST. Each builds a query or body and
 * goes through request, which sends it and returns the raw bytes, and the public methods turn any
 * failure into an empty string. The static session map is the shared state: request sends it as a
 * Cookie header to forum hosts and updates it from their Set-Cookie answers, setCookie copies it
 * into the WebView's CookieManager, and cleanCookie empties both. Every access to the map is
 * synchronized because requests may run on several threads at once.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;
import android.util.Log;
import android.webkit.CookieManager;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import cn.obrovel.android.constant.entity.UploadBean;

/**
 * Plain-http requests. The forum's hosts are one forum: they share one login session (cookies),
 * which every request to any of them sends and updates.
 */
public class HttpUtil {
    /**
     * Sent as User-Agent on every request; it is public so a WebView can present the same agent.
     */
    public static final String userAgent = "Mozilla/5.0 (Linux; Android) bbs_android";

    private static final String TAG = "HttpUtil";
    /**
     * Matched exactly against the url's lower-cased host, so another subdomain of these hosts does
     * not count as the forum's.
     */
    private static final List<String> FORUM_HOSTS = Arrays.asList("bbs.forum.example", "bbs.board.example", "bbs.example");
    /**
     * Maps cookie name to value. LinkedHashMap keeps the order in which names first arrived, which
     * is the order of the Cookie header, and setting a name again replaces its value in place.
     */
    private static final Map<String, String> session = new LinkedHashMap<String, String>();

    /**
     * GET request.
     * @param url the url, which may already hold a query
     * @param params added to the query; may be null
     * @param charset of the params and the answer; null for UTF-8
     * @return the response body, or "" on failure
     */
    public static String get(String url, Map<String, String> params, String charset) {
        try {
            String cs = charset != null ? charset : "UTF-8";
            String query = encode(params, cs);
            if (query.length() > 0) {
                // Example: a url ending in list?fid=2 with {page: 3} becomes list?fid=2&page=3,
                // and a url without '?' gets ?page=3. Null or empty params leave the url
                // unchanged.
                url += (url.indexOf('?') < 0 ? "?" : "&") + query;
            }
            // The answer is decoded with the same charset as the query, whatever charset the
            // server declares.
            return new String(request(url, null, null), cs);
        } catch (Exception e) {
            Log.e(TAG, url + " " + e);
            return "";
        }
    }

    /**
     * POST of the params, form-urlencoded in UTF-8.
     * @return the response body, or "" on failure
     */
    public static String post(String url, Map<String, String> params) {
        try {
            // encode gives "" for null params, so the POST then carries an empty body of length 0.
            byte[] body = encode(params, "UTF-8").getBytes("UTF-8");
            return new String(request(url, "application/x-www-form-urlencoded; charset=UTF-8", body), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " " + e);
            return "";
        }
    }

    /**
     * multipart/form-data POST: each param as a UTF-8 text part, then each file as a file part.
     * @param files may be null or empty
     * @param params may be null
     * @return the response body, or "" on failure
     */
    public static String upload(String url, List<UploadBean> files, Map<String, String> params) {
        try {
            // A new boundary of "----" plus 32 hex digits for each upload.
            String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
            // The whole body, files included, is built in memory first, because request needs its
            // length before sending.
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // A null value becomes an empty text part rather than being dropped.
                    String value = param.getValue() != null ? param.getValue() : "";
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey()
                            + "\"\r\n\r\n" + value + "\r\n").getBytes("UTF-8"));
                }
            }
            if (files != null) {
                for (UploadBean file : files) {
                    body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getFieldName()
                            + "\"; filename=\"" + file.getFileName() + "\"\r\nContent-Type: " + file.getContentType()
                            + "\r\n\r\n").getBytes("UTF-8"));
                    // copy closes the FileInputStream. A missing file throws
                    // FileNotFoundException, so the upload returns "".
                    copy(new FileInputStream(file.getFilePath()), body);
                    body.write("\r\n".getBytes("UTF-8"));
                }
            }
            // The closing delimiter ends in two dashes; without it the last part has no end.
            body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            return new String(request(url, "multipart/form-data; boundary=" + boundary, body.toByteArray()), "UTF-8");
        } catch (Exception e) {
            Log.e(TAG, url + " " + e);
            return "";
        }
    }

    /**
     * Copies the login session into the WebView's cookies for the url, when it is a forum url.
     */
    public static void setCookie(Context context, String url) {
        // A url that isn't a forum url never gets the session, so the login cookies stay with the
        // forum's hosts.
        if (!isForum(url)) {
            return;
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            synchronized (session) {
                for (Map.Entry<String, String> cookie : session.entrySet()) {
                    // Each cookie is set for the url's host with path=/, so every page of that
                    // host in the WebView sends it.
                    cookieManager.setCookie(url, cookie.getKey() + "=" + cookie.getValue() + "; path=/");
                }
            }
            // flush makes the cookies just set persistent.
            cookieManager.flush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Ends the login session: clears its cookies and the WebView's.
     * @return true when the session is cleared
     */
    public static boolean cleanCookie(String url) {
        synchronized (session) {
            // The map is cleared first, so the next forum request sends no Cookie header even if
            // the WebView part below fails.
            session.clear();
        }
        try {
            CookieManager cookieManager = CookieManager.getInstance();
            // The null callback means the result of the removal is not waited for.
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        return true;
    }

    /**
     * Sends one request (a GET when body is null, else a POST of body) with the session's cookies
     * when the host is the forum's, and keeps the cookies the forum sets.
     * @return the response body; an HTTP error status throws IOException
     */
    static byte[] request(String url, String contentType, byte[] body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Allows 15 s to connect and 30 s between reads; either timeout throws
        // SocketTimeoutException to the caller.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("User-Agent", userAgent);
        boolean forum = isForum(url);
        if (forum) {
            String cookie = cookieHeader();
            // No Cookie header is sent while the session is empty, such as before login or after
            // cleanCookie.
            if (cookie.length() > 0) {
                conn.setRequestProperty("Cookie", cookie);
            }
        }
        if (body != null) {
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", contentType);
            // Fixed-length mode sends a Content-Length of body.length and streams the body instead
            // of buffering it in the connection.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
        }
        // Reads the answer's status and headers; a failed connection throws here.
        conn.getResponseCode();
        if (forum) {
            // Cookies are kept before the body is read, so a Set-Cookie on an error answer is
            // taken before getInputStream throws.
            keepCookies(conn);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        copy(conn.getInputStream(), data);
        return data.toByteArray();
    }

    private static boolean isForum(String url) {
        try {
            // A malformed url throws into the catch and counts as not the forum's. An empty host
            // simply misses the list.
            return FORUM_HOSTS.contains(new URL(url).getHost().toLowerCase(Locale.US));
        } catch (Exception e) {
            return false;
        }
    }

    private static String cookieHeader() {
        StringBuilder cookie = new StringBuilder();
        synchronized (session) {
            for (Map.Entry<String, String> c : session.entrySet()) {
                if (cookie.length() > 0) {
                    cookie.append("; ");
                }
                // Example: a session of {sid: a1, uid: 7} gives "sid=a1; uid=7".
                cookie.append(c.getKey()).append('=').append(c.getValue());
            }
        }
        return cookie.toString();
    }

    private static void keepCookies(HttpURLConnection conn) {
        // getHeaderFields keys the status line with null, and equalsIgnoreCase gives false for it.
        // So the status line is skipped like any other header, and Set-Cookie matches in any
        // letter case.
        for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
            if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
                continue;
            }
            for (String value : header.getValue()) {
                try {
                    // One Set-Cookie value may parse to several cookies. Only the name and value
                    // are kept; domain, path and other attributes are dropped.
                    for (HttpCookie cookie : HttpCookie.parse(value)) {
                        synchronized (session) {
                            // An expired cookie, such as one with Max-Age=0, is the server
                            // deleting it, so its name leaves the session.
                            if (cookie.hasExpired()) {
                                session.remove(cookie.getName());
                            } else {
                                session.put(cookie.getName(), cookie.getValue());
                            }
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // A malformed value is logged and skipped; the other values still update the
                    // session.
                    Log.e(TAG, e.toString());
                }
            }
        }
    }

    private static String encode(Map<String, String> params, String charset) throws IOException {
        StringBuilder query = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                String value = param.getValue() != null ? param.getValue() : "";
                // Keys and values are both URL-encoded in the given charset: {q: "a b", p: null}
                // gives "q=a+b&p=", in the map's iteration order.
                query.append(URLEncoder.encode(param.getKey(), charset)).append('=').append(URLEncoder.encode(value, charset));
            }
        }
        return query.toString();
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            // Only the input is closed. The output belongs to the caller, which reads it
            // afterwards.
            in.close();
        }
    }
}
