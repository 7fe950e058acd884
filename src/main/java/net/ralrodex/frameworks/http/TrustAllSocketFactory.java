/*
 * Supplies an Apache SSLSocketFactory whose sockets come from its own TLS SSLContext, not from the
 * superclass, plus a helper that builds a DefaultHttpClient using it for https. Both createSocket
 * overrides ask that context's socket factory. The layered one checks the host name with the
 * factory's verifier before returning the socket. createClient pairs the factory with a plain
 * socket factory for http on port 80 and a thread-safe connection manager.
 */
package net.ralrodex.frameworks.http;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import net.ralrodex.frameworks.util.LogUtil;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * 支持SSL的HttpClient的处理.帮助生成支持SSL的HttpClient
 *
 */
public class TrustAllSocketFactory extends SSLSocketFactory {
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public TrustAllSocketFactory( KeyStore truststore) throws NoSuchAlgorithmException,
            KeyManagementException,
            KeyStoreException,
            UnrecoverableKeyException {
        super(truststore);

        // Null key managers, trust managers and random source make the context use the platform
        // defaults.
        sslContext.init(null, null, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose)
            throws IOException, UnknownHostException {
        Socket sslSocket = sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
        // A host name mismatch makes verify throw, so the socket is never returned to the caller.
        getHostnameVerifier().verify(host, (SSLSocket) sslSocket);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    // 实例化DefaultHttpClient，并设置使用TrustAllSocketFactory做为SSL时的连接工厂
    public static DefaultHttpClient createClient( HttpParams params ){
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore
                    .getDefaultType());
            // Loading with null input creates an empty store, which must happen before the store
            // can be passed to the superclass.
            trustStore.load(null, null);

            SSLSocketFactory sf = new TrustAllSocketFactory(trustStore);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params,registry);

            return new DefaultHttpClient(ccm, params);
        }catch (Exception e){
            LogUtil.log( "error:%s", e.getMessage() );
        }
        // If any step fails, the error is logged and a client with default settings is returned,
        // so the params passed in are not applied.
        return new DefaultHttpClient();
    }
}
