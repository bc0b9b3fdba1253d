/*
 * Sends a JSON object as the request body to a URL and parses the reply body as a JSON object,
 * whatever the status code. Failures reach the caller as exceptions.
 */
package com.app.ehkko.support;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class JSONParser {

    public JSONObject makeHttpRequest(String url, String method, JSONObject params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method);
        // Gives up after 15 s waiting to connect and after 30 s waiting for data.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/json");
        try {
            OutputStream out = conn.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();
            // Codes of 400 and above read the error stream, so the server's JSON error reply is
            // returned instead of an IOException from getInputStream.
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            return new JSONObject(body.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }
}
