/*
 * Stand-in for the site's servers (part of the local site server, not the real service): reads one
 * HTTP request into its method, path, parameters (query, form or multipart), cookies and uploaded
 * file parts, and knows the address the client used to reach this server.
 */
package siteserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class SiteRequest {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    final String method;
    final String path;
    final String rawQuery;
    // http://<Host 头>，本服务器交出去的url都以它开头
    final String base;

    private final Map<String, List<String>> mParams = new HashMap<>();
    private final Map<String, String> mCookies = new HashMap<>();
    private final Map<String, Part> mParts = new HashMap<>();

    /**
     * multipart 请求中的一个文件部分
     */
    static class Part {
        String fileName;
        String type;
        byte[] data;
    }

    SiteRequest(HttpExchange exchange) throws IOException {
        method = exchange.getRequestMethod();
        path = exchange.getRequestURI().getRawPath();
        rawQuery = exchange.getRequestURI().getRawQuery();
        String host = exchange.getRequestHeaders().getFirst("Host");
        if (host == null) {
            host = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
        }
        base = "http://" + host;
        addEncoded(rawQuery);

        List<String> cookies = exchange.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String pair : header.split(";")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        mCookies.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                    }
                }
            }
        }

        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            addEncoded(new String(body, UTF8));
        } else if (type != null && type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            int semicolon = boundary.indexOf(';');
            readMultipart(body, semicolon < 0 ? boundary : boundary.substring(0, semicolon));
        }
    }

    String param(String name) {
        List<String> values = mParams.get(name);
        return values == null ? null : values.get(0);
    }

    List<String> params(String name) {
        List<String> values = mParams.get(name);
        return values == null ? Collections.<String>emptyList() : values;
    }

    boolean has(String name) {
        return mParams.containsKey(name);
    }

    /**
     * 查询串中 name= 之后的全部原文：客户端不编码的url参数(本身可带 & 和 =)放在最后时用
     */
    String rawTail(String name) {
        if (rawQuery == null) {
            return null;
        }
        String key = name + "=";
        int at = rawQuery.startsWith(key) ? 0 : rawQuery.indexOf("&" + key);
        if (at < 0) {
            return null;
        }
        return rawQuery.substring(at == 0 ? key.length() : at + 1 + key.length());
    }

    String cookie(String name) {
        return mCookies.get(name);
    }

    Part part(String name) {
        return mParts.get(name);
    }

    private void addEncoded(String encoded) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            add(name, value);
        }
    }

    private void add(String name, String value) {
        List<String> values = mParams.get(name);
        if (values == null) {
            values = new ArrayList<>();
            mParams.put(name, values);
        }
        values.add(value);
    }

    /**
     * 拆分 multipart/form-data：带 filename 的部分记为文件，其余记为普通参数
     */
    private void readMultipart(byte[] body, String boundary) {
        byte[] delimiter = ("--" + boundary).getBytes(UTF8);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(UTF8), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                return;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, UTF8);
            byte[] data = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
            System.arraycopy(body, headerEnd + 4, data, 0, data.length);
            String name = headerValue(headers, "name");
            String fileName = headerValue(headers, "filename");
            if (name != null && fileName != null) {
                Part part = new Part();
                part.fileName = fileName;
                part.type = "application/octet-stream";
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) {
                        part.type = line.substring(13).trim();
                    }
                }
                part.data = data;
                mParts.put(name, part);
            } else if (name != null) {
                add(name, new String(data, UTF8));
            }
            start = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int end = headers.indexOf('"', at + marker.length());
        return end < 0 ? null : headers.substring(at + marker.length(), end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
