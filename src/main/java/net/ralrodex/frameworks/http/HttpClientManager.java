/*
 * Runs HTTP requests in the background through one shared client. getInstance builds a single
 * manager that holds a pooled, thread-safe Apache client, a cached thread pool and a map of custom
 * headers, which HeaderInterceptor copies into each request. get turns RequestParams into a query
 * string and post turns them into a form body; both hand the request and its AsyncHttpHandler to
 * execute, which submits a RequestTask to the pool. A post whose params carry files goes to
 * postMultipart instead. Its task uploads over HttpURLConnection and is given the header map
 * directly, because that path bypasses the client and its interceptors.
 */
package net.ralrodex.frameworks.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import net.ralrodex.frameworks.util.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * Http请求管理类,负责执行Http请求
 */
public class HttpClientManager{
    private static HttpClientManager instance;

    private DefaultHttpClient httpClient;
    private HttpContext httpContext;
    private ThreadPoolExecutor executor;

    // 自定义的头
    Map<String , String> headers;

    /**
     * Only the first caller's context is ever used. If that context is null, no User-Agent is set
     * until setUserAgent is called.
     */
    private HttpClientManager( Context context ){

        BasicHttpParams params = new BasicHttpParams();

        // 设置最大连接数量
        ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean());
        // At most five pooled connections in total across all hosts; the per-route limit comes
        // from a ConnPerRouteBean built with its default value.
        ConnManagerParams.setMaxTotalConnections(params, 5);

        // 设置协议标准和UserAgent
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        if( context != null ){
            HttpProtocolParams.setUserAgent( params, buildUserAgent( context ));
        }

        // 设置connection和scoketTimeout
        HttpConnectionParams.setConnectionTimeout(params, 30000);
        // Both limits are in milliseconds: 30 seconds to connect and 30 seconds of silence while
        // reading.
        HttpConnectionParams.setSoTimeout(params, 30000);

        // The shared base of every request's own context: requests running at once must not share
        // one context.
        httpContext = new SyncBasicHttpContext(new BasicHttpContext());
        // 设置支持ssl
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register( new Scheme( "http" , PlainSocketFactory.getSocketFactory() , 80 ));
        schemeRegistry.register( new Scheme( "https" , SSLSocketFactory.getSocketFactory() , 443 ));
        // The thread-safe connection manager lets tasks on several pool threads share this one
        // client.
        this.httpClient = new DefaultHttpClient( new ThreadSafeClientConnManager( params , schemeRegistry ) , params );
        this.httpClient.addRequestInterceptor( new HeaderInterceptor( this ));
        this.httpClient.addResponseInterceptor( new ResponseInterceptor( this ));

        // A cached pool starts a new thread whenever none is idle, so many requests at once can
        // create many threads, while the client still caps open connections at five.
        executor =(ThreadPoolExecutor) Executors.newCachedThreadPool();
        headers = new HashMap<String, String>();
    }

    /**
     * 取得实例
     * @return
     */
    public static HttpClientManager getInstance( Context context ){
        // Later calls return the first manager and ignore their context argument.
        if( instance == null ){
            instance = new HttpClientManager( context );
        }
        return instance;
    }

    public void setUserAgent( String userAgent ){
        // Changes the client's shared params, so the new value applies to every later request
        // through the client. Uploads do not use it, because they receive only the custom headers.
        HttpProtocolParams.setUserAgent( httpClient.getParams(), userAgent );
    }

    /**
     * The same map is read by HeaderInterceptor on each request and handed to upload tasks by
     * postMultipart. Adding a name twice keeps the last value.
     */
    public void addHeader( String name , String value ){
        headers.put( name , value );
    }

    public void removeHeader( String name ){
        headers.remove( name );
    }

    /**
     * 发起get请求
     *
     * @param url
     * @param handler
     */
    public void get( String url , AsyncHttpHandler handler ){
        get( url , null , handler );
    }

    /**
     * 发起get请求
     * @param url
     * @param params
     * @param handler
     */
    public void get( String url , RequestParams params , AsyncHttpHandler handler ){
        url = buildUrl( url , params );
        LogUtil.log("Request path:%s" , url );
        HttpGet httpGet = new HttpGet( url );
        // Lets a redirect chain return to a URL it has already visited instead of failing.
        httpGet.getParams().setParameter( "http.protocol.allow-circular-redirects", true );
        execute( httpClient , httpContext , httpGet , handler);
    }

    /**
     * 发起post请求
     * @param url
     * @param params
     * @param handler
     */
    public void post( String url , RequestParams params , AsyncHttpHandler handler){
        // params must not be null here, because its file map is read first. A single file switches
        // the whole request to a multipart upload.
        if(params.getFiles().size() > 0){
            postMultipart( url ,  params , handler);
        }else {
            HttpEntity entity =  buildEntity(params);
            execute( httpClient , httpContext , withEntity( new HttpPost( url ) , entity) , handler );
        }
    }

    /**
     * 执行请求
     *
     * @param client
     * @param httpContext
     * @param request
     * @param handler
     */
    private void execute(DefaultHttpClient client,
                         HttpContext httpContext,
                         HttpUriRequest request,
                         AsyncHttpHandler handler){
        // Each task gets a child context whose lookups fall back to the shared one, so attributes
        // set while one request runs stay in that request's own context.
        executor.submit( new RequestTask( client , new BasicHttpContext( httpContext ) , request ,handler ));
    }

    /**
     * 出传文件的形式执行.
     *
     * @param url
     * @param params
     * @param handler
     */
    private void postMultipart( String url , RequestParams params , AsyncHttpHandler handler){
        // The live header map is passed, not a copy, so the task sees whatever the map holds when
        // the upload actually runs.
        executor.submit( new RequestTask( url ,  params , this.headers , handler ) );
    }


    private String buildUrl( String url , RequestParams params){
        if( params != null ){
            String query = params.toUrlString();
            url = new StringBuilder(String.valueOf(url)).append( "?" ).append( query).toString();
        }
        return url;
    }

    /**
     * 将entity放入到request中
     *
     * @param req
     * @param entity
     * @return
     */
    private HttpEntityEnclosingRequestBase withEntity(HttpEntityEnclosingRequestBase req , HttpEntity entity){
        if( entity != null ){
            req.setEntity( entity );
        }
        return req;
    }

    private HttpEntity buildEntity( RequestParams params){
        return params != null ? params.toHttpEntity() : null;
    }

    /**
     * Builds "<app label> <versionName>/AndroidOS_<release>/Device_<device>"; an app labelled Demo
     * at version 1.2 on release 10 gives "Demo 1.2/AndroidOS_10/Device_x". Any failure, such as
     * the package not being found, is logged and returns null.
     */
    private static String buildUserAgent( Context context  ){
        PackageManager pm = null;
        try {
            pm = context.getApplicationContext().getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String version = packageInfo.versionName;

            String userAgent = String.format( "%s %s/AndroidOS_%s/Device_%s" ,
                    packageInfo.applicationInfo.loadLabel(pm).toString() , version , Build.VERSION.RELEASE , Build.DEVICE  );
            LogUtil.log( "UserAgent:%s" , userAgent );
            return userAgent;
        } catch (Exception e){
            LogUtil.log( e.getMessage());
        }
        return null;
    }

}
