// Stand-in for the app's backend (api.moodtunes.example): part of the small JDK-only HTTP server
// that runs and tests point the app at. This file: one parsed request (path, headers, form fields,
// multipart files).
package com.zennero.backend;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What a handler needs from an exchange. Path segments are URL-decoded and a trailing slash is
 * ignored ("/me/activity/" = "/me/activity"). Query fields, form fields
 * (application/x-www-form-urlencoded) and multipart text parts all land in params; multipart file
 * parts land in files.
 */
final class Request {

    /** One uploaded file part. */
    static final class Upload {
        final String fileName;
        final String contentType;
        final byte[] data;

        Upload(String fileName, String contentType, byte[] data) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.data = data;
        }
    }

    final String method;
    final String path;
    final List<String> segments = new ArrayList<>();
    final Map<String, String> params = new HashMap<>();
    final Map<String, Upload> files = new HashMap<>();
    private final HttpExchange exchange;

    Request(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String raw = exchange.getRequestURI().getRawPath();
        for (String part : raw.split("/")) {
            if (!part.isEmpty())
                segments.add(decode(part.replace("+", "%2B")));
        }
        this.path = "/" + String.join("/", segments);
        parseForm(exchange.getRequestURI().getRawQuery());

        byte[] body = readAll(exchange.getRequestBody());
        String contentType = header("Content-Type");
        if (contentType == null)
            contentType = "";
        if (contentType.toLowerCase().startsWith("multipart/form-data"))
            parseMultipart(body, contentType);
        else if (body.length > 0)
            parseForm(new String(body, StandardCharsets.UTF_8));
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        String v = params.get(name);
        return v == null ? null : v.trim();
    }

    /** Segment i of the path, or null. */
    String seg(int i) {
        return i < segments.size() ? segments.get(i) : null;
    }

    int segInt(int i) {
        return Integer.parseInt(seg(i));
    }

    private void parseForm(String form) {
        if (form == null || form.isEmpty())
            return;
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            params.put(key, value);
        }
    }

    /** RFC 7578 body: parts split by "--boundary", each with headers, a blank line, then data. */
    private void parseMultipart(byte[] body, String contentType) {
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary="))
                boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null)
            return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length;
            if (partStart + 1 < body.length && body[partStart] == '-' && body[partStart + 1] == '-')
                break;
            partStart = skipLineEnd(body, partStart);
            int next = indexOf(body, delimiter, partStart);
            if (next < 0)
                break;
            int partEnd = next;
            if (partEnd >= 2 && body[partEnd - 2] == '\r' && body[partEnd - 1] == '\n')
                partEnd -= 2;
            else if (partEnd >= 1 && body[partEnd - 1] == '\n')
                partEnd -= 1;
            readPart(body, partStart, partEnd);
            start = next;
        }
    }

    private void readPart(byte[] body, int from, int to) {
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        int dataStart = headerEnd + 4;
        if (headerEnd < 0 || headerEnd > to) {
            headerEnd = indexOf(body, "\n\n".getBytes(StandardCharsets.ISO_8859_1), from);
            dataStart = headerEnd + 2;
            if (headerEnd < 0 || headerEnd > to)
                return;
        }
        String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
        String name = null;
        String fileName = null;
        String type = null;
        for (String line : headers.split("\r?\n")) {
            String lower = line.toLowerCase();
            if (lower.startsWith("content-disposition:")) {
                name = attribute(line, "name");
                fileName = attribute(line, "filename");
            } else if (lower.startsWith("content-type:")) {
                type = line.substring(13).trim();
            }
        }
        if (name == null)
            return;
        byte[] data = new byte[Math.max(0, to - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        if (fileName != null)
            files.put(name, new Upload(fileName, type, data));
        else
            params.put(name, new String(data, StandardCharsets.UTF_8));
    }

    private static String attribute(String line, String attr) {
        for (String piece : line.split(";")) {
            piece = piece.trim();
            if (piece.startsWith(attr + "=")) {
                String v = piece.substring(attr.length() + 1);
                if (v.startsWith("\"") && v.endsWith("\"") && v.length() >= 2)
                    v = v.substring(1, v.length() - 1);
                return v;
            }
        }
        return null;
    }

    private static int skipLineEnd(byte[] b, int i) {
        if (i < b.length && b[i] == '\r')
            i++;
        if (i < b.length && b[i] == '\n')
            i++;
        return i;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j])
                    continue outer;
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
            out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
