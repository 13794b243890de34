/*
 * Sends a form-encoded POST with a 15-second connect and read timeout and returns the response
 * body as a string. A non-2xx status or an IOException is not thrown. Instead it is turned into
 * JSON error text with errorCode -1, so callers parse a string rather than catch an exception.
 */
package com.ixviza.doku;

import android.content.Context;

import com.dradenor.sdk.utils.LogUtil;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ApiConnection {

    private static final int TIMEOUT = 15000;

    public static String httpsConnection(Context context, String url, List<NameValuePair> pairs) {
        HttpURLConnection conn = null;
        try {
            // The body is encoded to bytes first because fixed-length streaming needs the byte
            // count, which for non-ASCII text differs from the string's length.
            byte[] body = encode(pairs).getBytes("UTF-8");
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 302 or 404
            // gives 3 or 4 and becomes an error.
            if (code / 100 != 2) {
                LogUtil.e("httpsConnection " + url + ": HTTP " + code);
                return error("HTTP " + code);
            }
            return read(conn.getInputStream());
        } catch (IOException e) {
            LogUtil.e("httpsConnection " + url + ": " + e);
            return error(e.toString());
        } finally {
            // Runs on success and on both failure paths, releasing the connection once the body
            // has been read or the error built.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        if (pairs != null) {
            for (NameValuePair pair : pairs) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
                // A null value is sent as an empty one, for example name=, and URLEncoder turns a
                // space into +.
                sb.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
            }
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            // The bytes are decoded once at the end, so a multi-byte character split across two
            // 4096-byte reads is not broken.
            return buf.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static String error(String msg) {
        try {
            return new JSONObject().put("errorCode", -1).put("msg", msg).toString();
        } catch (JSONException e) {
            return "{\"errorCode\":-1,\"msg\":\"network error\"}";
        }
    }
}
