/*
 * Runs as a response interceptor on each HTTP response. When the body declares gzip content
 * encoding, it swaps in a GzipDecompressingEntity so that later readers see plain bytes.
 */
package net.ralrodex.frameworks.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

/**
 * 响应拦截: unwraps a gzip-encoded body, the counterpart of HeaderInterceptor.
 */
class ResponseInterceptor implements HttpResponseInterceptor {

    ResponseInterceptor(HttpClientManager manager) {
    }

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        Header encoding = entity == null ? null : entity.getContentEncoding();
        // The check ignores case, and a response with no body or with another encoding passes
        // through untouched.
        if (encoding != null && "gzip".equalsIgnoreCase(encoding.getValue())) {
            response.setEntity(new GzipDecompressingEntity(entity));
        }
    }
}
