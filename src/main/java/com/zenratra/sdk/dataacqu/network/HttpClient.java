/*
 * Sends HTTP requests over HttpURLConnection and returns status, body and error text in an
 * HttpResponse. head and post block the calling thread, while get runs the same request on a
 * shared eight-thread pool and reports through a callback. Bodies can be gzip-compressed and then
 * Base64-encoded before sending.
 */
package com.zenratra.sdk.dataacqu.network;

import com.zenratra.utils.Log2;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

/**
 * 轻量 HttpURLConnection 封装
 */
public class HttpClient {
    private static final ExecutorService executor = Executors.newFixedThreadPool(8);

    public static class HttpResponse {
        /**
         * Left at 0 when the request throws before a response is fully read; errorMessage then
         * holds the exception message.
         */
        public int statusCode;
        public String body;
        public String errorMessage;
    }

    public interface ResponseCallback {
        void onSuccess(HttpResponse response);

        void onError(HttpResponse response);
    }

    public static HttpResponse head(String url) {
        return request("HEAD", url, null, null, false);
    }

    public static HttpResponse post(String urlStr, Map<String, String> headers, String body, boolean gzip) {
        return request("POST", urlStr, headers, body, gzip);
    }

    /**
     * The callback runs on a pool thread, not the caller's.
     */
    public static void get(String urlStr, Map<String, String> headers, String body, boolean gzip, final ResponseCallback cb) {
        requestAsync("GET", urlStr, headers, body, gzip, cb);
    }

    public static String gzipBase64(String str) throws IOException {
        // String bytes use the platform default charset; the Base64 text is returned so the caller
        // can send it as UTF-8 characters.
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream(str.getBytes().length);
        GZIPOutputStream gzipStream = new GZIPOutputStream(byteStream);
        gzipStream.write(str.getBytes());
        // Closing the gzip stream writes the trailer, so the bytes must be read only after this.
        gzipStream.close();
        byte[] zippedBytes = byteStream.toByteArray();
        byteStream.close();
        return new String(Base64Encoder.encode(zippedBytes));
    }

    private static HttpResponse request(String method, String urlStr, Map<String, String> headers, String body, boolean gzip) {
        URL url = null;
        HttpURLConnection connection = null;
        HttpResponse response = new HttpResponse();
        InputStream inputStream = null;
        BufferedOutputStream writer = null;
        OutputStream out = null;
        try {
            url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 30 seconds, surfacing as a caught exception.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod(method);

            if ("POST".equals(method)) {
                connection.setDoOutput(true);
            }

            if (headers != null) {
                for (Map.Entry<String, String> headerEntry : headers.entrySet()) {
                    connection.setRequestProperty(headerEntry.getKey(), headerEntry.getValue());
                }
            }

            if (body != null) {
                int dataLength = 0;
                byte[] data;
                if (gzip) {
                    // 压缩处理
                    String zippedData = gzipBase64(body);
                    // With gzip on, the wire body is the Base64 text of the compressed bytes, not
                    // raw gzip.
                    data = zippedData.getBytes("UTF-8");
                    dataLength = data.length;
                } else {
                    data = body.getBytes("UTF-8");
                    dataLength = data.length;
                }
                // Fixed-length streaming sends the exact byte count as Content-Length without
                // buffering the whole body inside the connection.
                connection.setFixedLengthStreamingMode(dataLength);
                out = connection.getOutputStream();
                writer = new BufferedOutputStream(out);
                writer.write(data);
                writer.flush();
            }

            // getResponseCode sends the request if it has not been sent yet.
            int code = connection.getResponseCode();
            try {
                inputStream = connection.getInputStream();
            } catch (FileNotFoundException e) {
                inputStream = connection.getErrorStream();
            }
            byte[] data = readStream(inputStream);
            inputStream.close();
            inputStream = null;
            String respStr = new String(data, "UTF-8");
            // Status and body are set only after the whole body is read, which is what lets
            // requestAsync treat 0 as failure.
            response.statusCode = code;
            response.body = respStr;
        } catch (Exception e) {
            response.errorMessage = e.getMessage();
        } finally {
            closeAll(writer, out, inputStream, connection);
        }
        return response;
    }

    private static void closeAll(BufferedOutputStream writer, OutputStream out, InputStream inputStream, HttpURLConnection connection) {
        // Each close has its own try so one failure does not skip the rest; disconnect comes last.
        if (writer != null) {
            try {
                writer.close();
            } catch (Exception e) {
                Log2.warn(e.getMessage());
            }
        }
        if (out != null) {
            try {
                out.close();
            } catch (Exception e) {
                Log2.warn(e.getMessage());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception e) {
                Log2.warn(e.getMessage());
            }
        }
        if (connection != null) {
            try {
                connection.disconnect();
            } catch (Exception e) {
                Log2.warn(e.getMessage());
            }
        }
    }

    private static void requestAsync(final String method, final String url, final Map<String, String> headers, final String body, final boolean gzip, final ResponseCallback cb) {
        Runnable task = () -> {
            HttpResponse result = request(method, url, headers, body, gzip);
            // Status 0 means an exception occurred; any real HTTP status, including 4xx and 5xx,
            // goes to onSuccess.
            if (0 == result.statusCode) {
                cb.onError(result);
            } else {
                cb.onSuccess(result);
            }
        };
        executor.submit(task);
    }

    private static byte[] readStream(InputStream stream) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // Copies in 8 KB chunks until read returns -1 at end of stream.
        while ((len = stream.read(buffer, 0, buffer.length)) != -1) {
            outputStream.write(buffer, 0, len);
        }
        outputStream.flush();
        return outputStream.toByteArray();
    }
}
