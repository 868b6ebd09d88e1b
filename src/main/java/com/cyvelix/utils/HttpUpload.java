/*
 * Sends one multipart/form-data POST: text parameters first, then each file streamed in 4 KB
 * chunks. Each part opens with a boundary line, and the body closes with the terminating boundary.
 * After the body is written, it reads the status and returns the response body as a UTF-8 string,
 * taken from the error stream for status 400 and above. Failures while connecting or writing
 * propagate as IOException.
 */
package com.cyvelix.utils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data方式上传文件和文本参数，返回服务器的响应内容。
 */
public class HttpUpload {

    private static final String LINE_END = "\r\n";
    private static final String PREFIX = "--";

    /**
     * @param files  文件部分，表单名为map的key
     * @param params 文本部分
     */
    public static String post(String url, Map<String, File> files, Map<String, String> params) throws IOException {
        // A random UUID as the boundary makes a collision with part content unlikely.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod("POST");
        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setUseCaches(false);
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

        // Opening the output stream starts the request, so all headers must be set before this
        // point.
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX).append(boundary).append(LINE_END);
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"").append(LINE_END);
                sb.append("Content-Type: text/plain; charset=UTF-8").append(LINE_END);
                sb.append(LINE_END);
                // The line end after the value is the CRLF that comes before the next boundary.
                sb.append(entry.getValue()).append(LINE_END);
                out.write(sb.toString().getBytes("UTF-8"));
            }
        }
        if (files != null) {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                StringBuilder sb = new StringBuilder();
                sb.append(PREFIX).append(boundary).append(LINE_END);
                // Only the file's name, not its directory, goes into the filename attribute.
                sb.append("Content-Disposition: form-data; name=\"").append(entry.getKey())
                        .append("\"; filename=\"").append(entry.getValue().getName()).append("\"").append(LINE_END);
                sb.append("Content-Type: application/octet-stream").append(LINE_END);
                sb.append(LINE_END);
                out.write(sb.toString().getBytes("UTF-8"));
                InputStream is = new FileInputStream(entry.getValue());
                byte[] buffer = new byte[4096];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                is.close();
                // CRLF that ends the file data, before the next boundary or the closing one.
                out.write(LINE_END.getBytes());
            }
        }
        // The closing boundary ends with a trailing "--", which marks the end of the multipart
        // body.
        out.write((PREFIX + boundary + PREFIX + LINE_END).getBytes());
        out.flush();
        out.close();

        // getResponseCode blocks until the status line arrives, bounded by the read timeout.
        int code = conn.getResponseCode();
        // Error statuses carry their body on the error stream, which is null when the server sent
        // none; that case returns an empty string.
        InputStream is = code < 400 ? conn.getInputStream() : conn.getErrorStream();
        String result = is == null ? "" : Utils.getInputStream(is);
        if (is != null) {
            is.close();
        }
        conn.disconnect();
        return result;
    }
}
