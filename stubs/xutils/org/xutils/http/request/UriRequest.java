// Part of the project's stand-in replacement for xUtils, written from the project's callers.
package org.xutils.http.request;

import android.net.Uri;

import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * One exchange over HttpURLConnection. The query parameters go into the URL, UTF-8
 * percent-encoded. Unless the method is GET, the body parameters are sent as
 * application/x-www-form-urlencoded, or as multipart/form-data when RequestParams.isMultipart():
 * then each file is a part with a filename (even a single file) and each other value a plain field.
 */
public class UriRequest implements Closeable {

    private static final int TIMEOUT_MILLIS = 15000;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final RequestParams params;
    private final HttpURLConnection connection;

    /**
     * This class is concrete and always opens an HttpURLConnection from a RequestParams and a
     * method name. In xUtils, UriRequest is abstract, and its HTTP subclass HttpRequest does the
     * connection work.
     */
    public UriRequest(RequestParams params, String method) throws IOException {
        this.params = params;
        connection = (HttpURLConnection) new URL(buildUrl(params)).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
    }

    /** The URI with the query parameters appended, e.g. "http://h/invoke?service=LOGIN&city=%E6%B7%B1%E5%9C%B3". */
    public static String buildUrl(RequestParams params) {
        StringBuilder url = new StringBuilder(params.getUri());
        char separator = url.indexOf("?") < 0 ? '?' : '&';
        for (RequestParams.Param p : params.getQueryStringParams()) {
            url.append(separator).append(Uri.encode(p.name)).append('=').append(Uri.encode(p.value.toString()));
            separator = '&';
        }
        return url.toString();
    }

    /** Connects and, unless the method is GET, writes the body with its length. */
    public void sendRequest() throws IOException {
        if ("GET".equals(connection.getRequestMethod())) {
            connection.connect();
            return;
        }
        List<Object> pieces = new ArrayList<Object>();
        String contentType = params.isMultipart() ? multipartBody(pieces) : formBody(pieces);
        long length = 0;
        for (Object piece : pieces) {
            length += piece instanceof File ? ((File) piece).length() : ((byte[]) piece).length;
        }
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        connection.setFixedLengthStreamingMode(length);
        try (OutputStream out = connection.getOutputStream()) {
            for (Object piece : pieces) {
                if (piece instanceof File) {
                    try (InputStream in = new FileInputStream((File) piece)) {
                        copy(in, out);
                    }
                } else {
                    out.write((byte[]) piece);
                }
            }
        }
    }

    private String formBody(List<Object> pieces) {
        StringBuilder form = new StringBuilder();
        for (RequestParams.Param p : params.getBodyParams()) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(Uri.encode(p.name)).append('=').append(Uri.encode(p.value.toString()));
        }
        pieces.add(form.toString().getBytes(UTF_8));
        return "application/x-www-form-urlencoded;charset=UTF-8";
    }

    private String multipartBody(List<Object> pieces) {
        String boundary = "----------xhttp" + Long.toHexString(System.nanoTime());
        for (RequestParams.Param p : params.getBodyParams()) {
            StringBuilder head = new StringBuilder("--").append(boundary)
                    .append("\r\nContent-Disposition: form-data; name=\"").append(p.name).append('"');
            if (p.value instanceof File) {
                File file = (File) p.value;
                String type = p.contentType;
                if (type == null || type.toLowerCase().startsWith("multipart/")) {
                    type = URLConnection.guessContentTypeFromName(file.getName());
                }
                head.append("; filename=\"").append(file.getName()).append("\"\r\nContent-Type: ")
                        .append(type == null ? "application/octet-stream" : type).append("\r\n\r\n");
                pieces.add(head.toString().getBytes(UTF_8));
                pieces.add(file);
                pieces.add("\r\n".getBytes(UTF_8));
            } else {
                head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n").append(p.value).append("\r\n");
                pieces.add(head.toString().getBytes(UTF_8));
            }
        }
        pieces.add(("--" + boundary + "--\r\n").getBytes(UTF_8));
        return "multipart/form-data; boundary=" + boundary;
    }

    public int getResponseCode() throws IOException {
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        return connection.getResponseMessage();
    }

    /** Throws HttpException with the status code when it is not 2xx. */
    public void checkStatus() throws HttpException, IOException {
        int code = getResponseCode();
        if (code < 200 || code >= 300) {
            throw new HttpException(code, "HTTP " + code + " " + getResponseMessage() + ": " + connection.getURL());
        }
    }

    public InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    /** The body decoded with the charset of its Content-Type, UTF-8 when none is named. */
    public String getResponseText() throws IOException {
        String type = connection.getContentType();
        Charset charset = UTF_8;
        int at = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        if (at >= 0) {
            charset = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = getInputStream()) {
            copy(in, body);
        }
        return new String(body.toByteArray(), charset);
    }

    /** Writes the body to the file at path (a temp file when null), creating its folders; a broken transfer leaves no file. */
    public File saveResponse(String path) throws IOException {
        File file = path != null ? new File(path) : File.createTempFile("download", null);
        File dir = file.getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (InputStream in = getInputStream(); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
    }

    @Override
    public void close() {
        connection.disconnect();
    }
}
