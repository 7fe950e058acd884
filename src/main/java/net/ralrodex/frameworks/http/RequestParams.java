/*
 * Collects text parameters and file streams for one request and renders them in the forms the
 * client needs. Text values become a query string through toUrlString for GET, or a UTF-8 form
 * entity through toHttpEntity for POST. HttpClientManager.post and RequestTask read the file map
 * to choose and build a multipart upload. Both maps are concurrent, and iteration follows the
 * map's own order, not the order values were added.
 */
package net.ralrodex.frameworks.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.ralrodex.frameworks.util.LogUtil;
import net.ralrodex.frameworks.util.StringUtil;

import org.apache.http.HttpEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Http请求的参数
 */
public class RequestParams {

    // 请求的参数
    private ConcurrentHashMap<String, String> params = new ConcurrentHashMap<String, String>();
    // 文件参数
    private ConcurrentHashMap<String, InputStream> files = new ConcurrentHashMap<String, InputStream>();

    /**
     * Only toUrlString reads this flag; toHttpEntity always encodes.
     */
    private boolean urlEncoded = true;

    protected RequestParams(){

    }

    /**
     * 返回所有的文件
     * @return
     */
    public ConcurrentHashMap<String, InputStream> getFiles(){
        return files;
    }

    /**
     * 返回所有的参数
     *
     * @return
     */
    public ConcurrentHashMap<String, String> getParams(){
        return params;
    }

    /**
     * 添加参数
     *
     * @param key
     * @param value
     */
    public void putParam(String key, String value){
        if( StringUtil.isNotEmpty(key) ){
            // ConcurrentHashMap rejects null values, so a null value is stored as an empty string.
            // A key that fails StringUtil.isNotEmpty is dropped without notice.
            params.put( key , value == null ? "" :  value);
        }
    }

    public void putIntParam( String key , int value ){
        if( StringUtil.isNotEmpty( key )  ){
            params.put( key , String.valueOf( value ));
        }
    }

    /**
     * 添加文件
     * @param key
     * @param stream
     */
    public void putFile( String key , InputStream stream ){
        // The stream is kept open here. RequestTask reads it to the end and closes it during the
        // upload, so one stream can serve only one upload.
        if( StringUtil.isNotEmpty( key ) && stream != null ){
            if( files == null ){
                files = new ConcurrentHashMap<String, InputStream>();
            }
            files.put( key , stream );
        }
    }

    /**
     * A missing file or an open error is only logged; the caller gets no signal and the parameter
     * is simply absent.
     */
    public void putFileFromPath( String key , String path ){
        try {
            File file = new File( path );
            if( file.exists()){
                putFile( key  , new FileInputStream( file ));
            }else{
                LogUtil.log("File not found with path:%s" , path );
            }
        }catch (Exception e){
            LogUtil.log( e.getMessage());
        }
    }

    /**
     * 移除参数
     *
     * @param key
     */
    public void removeParam(String key){
        // One key removes both a text parameter and a file with that name.
        if(params.containsKey(key)){
            params.remove(key);
        }
        if( files.containsKey( key )){
            files.remove( key );
        }
    }

    /**
     * 返回参数的字符串
     *
     * @return
     */
    public String toUrlString(){
        // In encoded form, {a=1, b=x y} gives "a=1&b=x+y" in UTF-8. The unencoded form joins raw
        // key=value pairs with '&' and no escaping, so a value containing '&' or '=' changes the
        // shape of the query. Files are never included, and no params give an empty string.
        String req = "";
        if(urlEncoded){
            req = URLEncodedUtils.format(toNameValuePairs(), "UTF-8");
        }else {
            String middle = "";
            for (String key : params.keySet()) {
                req = String.format("%s%s%s=%s", req, middle, key, params.get(key));
                LogUtil.log( "Param key:%s value:%s" ,key, params.get(key));
                middle = "&";
            }
        }
        return req;
    }


    /**
     * Logs every key and value as it goes, so this logging happens for each form body and for each
     * encoded query.
     */
    private List<BasicNameValuePair> toNameValuePairs(){
        List<BasicNameValuePair> nvps = new LinkedList<BasicNameValuePair>();

        for (String key : params.keySet()) {
            nvps.add(new BasicNameValuePair(key, params.get(key)));
            LogUtil.log("Param key:%s value:%s" ,key, params.get(key));
        }
        return nvps;
    }

    public HttpEntity toHttpEntity() {
        List<BasicNameValuePair> nvps = toNameValuePairs();
        HttpEntity entity = null;
        try {
            // Returns null if the charset is unsupported, which HttpClientManager.withEntity
            // treats as no body.
            entity = new UrlEncodedFormEntity(nvps, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogUtil.log( e.getMessage());
        }
        return entity;
    }

    /**
     * 是否url-encoded
     * @return
     */
    public boolean isUrlEncoded()
    {
        return urlEncoded;
    }

    public void setUrlEncoded(boolean urlEncoded)
    {
        this.urlEncoded = urlEncoded;
    }
}
