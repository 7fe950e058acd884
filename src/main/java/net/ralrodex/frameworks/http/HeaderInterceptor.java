/*
 * Copies every entry of the manager's shared header map into each request sent through its client.
 * The map is read again on every request, so headers added or removed later apply to later
 * requests.
 */
package net.ralrodex.frameworks.http;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * 设置自定义的头.
 */
class HeaderInterceptor implements HttpRequestInterceptor{
    final HttpClientManager owner;

    HeaderInterceptor(HttpClientManager manager){
        this.owner = manager;
    }

    @Override
    public void process(HttpRequest request, HttpContext context) {
        for( String key : owner.headers.keySet()){
            // addHeader keeps any header of the same name already on the request instead of
            // replacing it.
            request.addHeader( key , owner.headers.get( key ));
        }
    }
}
