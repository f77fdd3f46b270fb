/*
 * Sends a UTF-8 form POST built from a JSON object's keys and values, and returns the response
 * body as a string. A non-200 status or any exception returns null instead. A lazily created
 * singleton owns a cached thread pool. On a background thread, postRequest runs the request on
 * that same thread. On the main thread, it hands the request to the pool and blocks until the
 * result arrives, so the network I/O itself never runs on the main thread.
 */
package com.velritec.fgsdk.http;

import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * 平台接口的HTTP请求：参数以表单（UTF-8）POST，返回应答内容，请求失败时返回null。
 * 主线程上的调用方会等待：请求在工作线程上进行。
 */
public class HttpConnectionUtil {

    private static final String TAG = "HttpConnectionUtil";
    private static final int TIMEOUT_MS = 15000;
    private static HttpConnectionUtil http;
    /**
     * A cached pool creates a thread when none is idle and reuses threads that are, so concurrent
     * main-thread callers do not queue behind one worker.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();

    /**
     * Synchronized so that two threads calling this for the first time at once still create only
     * one instance.
     */
    public static synchronized HttpConnectionUtil getHttp() {
        if (http == null) {
            http = new HttpConnectionUtil();
        }
        return http;
    }

    public String postRequest(final String url, final JSONObject params) {
        // Compares the current thread's looper with the main looper. A thread with no looper also
        // differs, so it runs the request directly.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return post(url, params);
        }
        // get() waits for the worker, so the result is still returned synchronously. An interrupt
        // or a failure inside the task is logged and gives null.
        try {
            return worker.submit(new Callable<String>() {
                @Override
                public String call() {
                    return post(url, params);
                }
            }).get();
        } catch (Exception e) {
            Log.e(TAG, "postRequest " + url + " : " + e);
            return null;
        }
    }

    /**
     * Joins the URL-encoded pairs with '&'. For example, {a:"x y", b:1} becomes a=x+y&b=1, with
     * the pairs in the object's key iteration order.
     */
    private String post(String url, JSONObject params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder form = new StringBuilder();
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(params.opt(key)), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream os = conn.getOutputStream();
            os.write(form.toString().getBytes("UTF-8"));
            os.close();
            // Any status other than 200 counts as failure, including other 2xx codes, and the body
            // is not read.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(TAG, "postRequest " + url + " : HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads the body in 1024-byte chunks until end of stream, then decodes all bytes as
            // UTF-8 at once, so a multibyte character split across chunks still decodes correctly.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            is.close();
            return baos.toString("UTF-8");
        } catch (Exception e) {
            Log.e(TAG, "postRequest " + url + " : " + e);
            return null;
        } finally {
            // Runs on every path, including the early null return and exceptions, so the
            // connection is released either way.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
