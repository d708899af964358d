// Part of the project's stand-in replacement for xUtils, written from the project's callers.
package org.xutils.http;

import org.xutils.http.app.ResponseParser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * What one request sends: the URI, the query string parameters and the body parameters, in the
 * order they were added. A null value is dropped, so its key is not sent at all.
 */
public class RequestParams {

    /** One named value; contentType is null unless the caller gave one. */
    public static final class Param {
        public final String name;
        public final Object value;
        public final String contentType;

        Param(String name, Object value, String contentType) {
            this.name = name;
            this.value = value;
            this.contentType = contentType;
        }
    }

    private String uri;
    private final List<Param> queryParams = new ArrayList<Param>();
    private final List<Param> bodyParams = new ArrayList<Param>();
    private String saveFilePath;
    private ResponseParser responseParser;

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void addQueryStringParameter(String name, String value) {
        if (value != null) {
            queryParams.add(new Param(name, value, null));
        }
    }

    /** A form field. */
    public void addBodyParameter(String name, String value) {
        addBodyParameter(name, value, null);
    }

    /** A file part; any file makes the body multipart. */
    public void addBodyParameter(String name, File file) {
        addBodyParameter(name, file, null);
    }

    /**
     * A File value is a file part sent with contentType (guessed from its name when null or
     * multipart); any other value is a text field. A multipart contentType makes the body
     * multipart.
     */
    public void addBodyParameter(String name, Object value, String contentType) {
        if (value != null) {
            bodyParams.add(new Param(name, value, contentType));
        }
    }

    public List<Param> getQueryStringParams() {
        return queryParams;
    }

    public List<Param> getBodyParams() {
        return bodyParams;
    }

    /** True when a body parameter is a file or has a multipart content type. */
    public boolean isMultipart() {
        for (Param p : bodyParams) {
            if (p.value instanceof File
                    || (p.contentType != null && p.contentType.toLowerCase().startsWith("multipart/"))) {
                return true;
            }
        }
        return false;
    }

    /** Where a response read as a File is saved. */
    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public ResponseParser getResponseParser() {
        return responseParser;
    }

    /** Checks the response and makes the result when the result type is neither String nor File. */
    public void setResponseParser(ResponseParser responseParser) {
        this.responseParser = responseParser;
    }
}
