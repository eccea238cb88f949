/*
 * Stand-in for the maker's unpublished shared library (com.calvatro.swift.comm):
 * written from this project's callers, see README "Stand-ins".
 */
package com.calvatro.swift.comm.util.http;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class HttpUtil {

    private static final int DEFAULT_TIMEOUT = 5000;

    /**
     * POST body as JSON, returns the answer's text
     */
    public static String send(String url, Object body) throws IOException {
        return post(url, body, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT, null);
    }

    /**
     * POST body as JSON and parse the JSON answer into T
     */
    public static <T> T sendAndReturn(String url, Object body, int connectTimeout, int readTimeout,
                                      Map<String, String> headers, TypeReference<T> type) throws IOException {
        return JSON.parseObject(post(url, body, connectTimeout, readTimeout, headers), type);
    }

    private static String post(String url, Object body, int connectTimeout, int readTimeout,
                               Map<String, String> headers) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(connectTimeout);
            conn.setReadTimeout(readTimeout);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            if (headers != null) {
                headers.forEach(conn::setRequestProperty);
            }
            try (OutputStream out = conn.getOutputStream()) {
                out.write(JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
