/*
 * Performs blocking HTTP calls and returns the whole response body as a UTF-8 string, or null when
 * anything goes wrong, so callers only need to test for null. Both public methods share one
 * routine and differ only in the request method; no request body is ever sent.
 */
package com.prirovio.kamusarab.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHelper {

    public static String getRequest(String url) {
        return request(url, "GET");
    }

    //--the parameters are in the URL
    public static String postRequest(String url) {
        return request(url, "POST");
    }

    //--the response body, or null on any failure
    private static String request(String url, String method) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // A status other than 200 counts as failure, so error bodies are never read.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                connection.disconnect();
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            in.close();
            connection.disconnect();
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Bad URLs, timeouts after 15 seconds and read errors all end up here.
            return null;
        }
    }
}
