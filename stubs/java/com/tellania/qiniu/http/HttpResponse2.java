// Stand-in for the upload client's response info: the HTTP status of an upload and its error text.
package com.tellania.qiniu.http;

public class HttpResponse2 {
    /** HTTP status, or -1 when no answer came (missing file, IO error). */
    public final int statusCode;
    /** null on success. */
    public final String error;

    public HttpResponse2(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }
}
