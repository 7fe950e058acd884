/*
 * Runs one HTTP request on a pool thread and reports its result through an AsyncHttpHandler. The
 * first constructor carries a prepared request for the shared Apache client. The second carries a
 * URL, parameters with files and headers for a hand-built multipart POST over HttpURLConnection.
 * run calls onStart, then executeWithRetry, which repeats executeRequest as retryCount allows;
 * response text goes through parseResponse and onSuccess, a non-200 answer goes to onFailure, and
 * onFinish ends the sequence. cancel clears the handler, so later callbacks are skipped while the
 * request itself keeps running.
 */
package net.ralrodex.frameworks.http;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.UUID;

import net.ralrodex.frameworks.util.LogUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class RequestTask implements Runnable {

    /**
     * cancel can clear this from another thread. The delivery methods copy it into a local first,
     * so a cancel between the null check and the call cannot cause a null dereference.
     */
    private AsyncHttpHandler handler;

    // 请求相关的参数
    private AbstractHttpClient httpClient;
    private HttpContext context;
    private HttpUriRequest request;
    private String url;
    private RequestParams params;

    // 上传文件时使用的请求头
    private Map<String, String> headers;

    // 重试次数
    private int retryCount;

    public RequestTask(AbstractHttpClient client, HttpContext context, HttpUriRequest request,AsyncHttpHandler handler) {
        this.httpClient = client;
        this.context = context;
        this.request = request;
        this.handler = handler;
    }

    public RequestTask( String url , RequestParams params ,
                        Map<String,String> headers , AsyncHttpHandler handler){
        this.url = url;
        this.params = params;
        this.headers = headers;
        this.handler = handler;
    }

    public void cancel(){
        this.handler = null;
    }

    /**
     * When an exception is thrown, the handler sees onFinish before onFailure, so the listener's
     * running flag is already false when the failure arrives. A non-200 status instead calls
     * onFailure from handleResponse and then onFinish here. Exceptions from parseResponse, or from
     * a listener that runs synchronously, also land in the catch.
     */
    @Override
    public void run() {
        try {
            if (handler != null) {
                handler.onStart();
            }
            executeWithRetry();
            // Finish.
            if (handler != null) {
                handler.onFinish();
            }
        }catch (Exception e){
            if (handler != null) {
                // Finish
                handler.onFinish();
                // Failure
                handler.onFailure(e);
            }
        }
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    /**
     * 执行请求操作.
     * @throws Exception
     */
    private void executeRequest() throws Exception{
        // A task built with the client constructor has no params, so it always takes the client
        // path.
        if( params != null && params.getFiles().size() != 0 ){
            executeUpload();
        }else {
            HttpResponse response = httpClient.execute(request, context);
            handleResponse(response);
        }
    }

    /**
     * Writes the multipart body by hand, with a random UUID as the boundary B. Each text parameter
     * becomes --B, CRLF, a Content-Disposition line naming it, a blank line, the value and CRLF.
     * Each file follows the same pattern, with filename set to its key plus .jpg and its bytes
     * copied 4 KB at a time. Finally CRLF --B-- CRLF closes the body. Text is turned into bytes
     * with the platform default charset.
     */
    private void executeUpload() throws Exception {
        StringBuilder builder = null;
        HttpURLConnection conn = null;
        OutputStream os = null;
        DataOutputStream outStream = null;
        String result = "";
        try{
            String BOUNDARY = UUID.randomUUID().toString(); // 边界标识 随机生成
            String PREFIX = "--";
            String LINE_END = "\r\n";
            String CONTENT_TYPE = "multipart/form-data"; // 内容类型
            URL urlPath = new URL(url);
            conn = (HttpURLConnection) urlPath.openConnection();
            conn.setReadTimeout(30000);
            conn.setConnectTimeout(30000);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false); // 不允许使用缓存
            conn.setRequestMethod("POST");
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary="
                    + BOUNDARY);
            // Custom headers are set after the fixed ones, so a custom Content-Type or connection
            // header replaces the fixed value.
            if (headers != null){
                for(String key : headers.keySet()){
                    conn.setRequestProperty(key , headers.get(key));
                }
            }
            // 首先组拼文本类型的参数
            builder = new StringBuilder();
            os = conn.getOutputStream();
            outStream = new DataOutputStream(os);
            if(params.getParams().size()>0){
                for (Map.Entry<String, String> entry : params.getParams().entrySet()) {
                    builder.append(PREFIX);
                    builder.append(BOUNDARY);
                    builder.append(LINE_END);
                    builder.append("Content-Disposition: form-data; name=\""
                            + entry.getKey() + "\"" + LINE_END);
                    builder.append(LINE_END);
                    builder.append(entry.getValue());
                    builder.append(LINE_END);
                }
            }
            if (!builder.toString().equals("")) {
                LogUtil.log("Upload file params:%s", builder.toString());
                outStream.write(builder.toString().getBytes());
            }
            // 发送文件数据
            if(params.getFiles().size() >0){
                for (Map.Entry<String, InputStream> fileEntry : params.getFiles().entrySet()) {
                    builder = new StringBuilder();
                    builder.append(PREFIX);
                    builder.append(BOUNDARY);
                    builder.append(LINE_END);
                    builder.append("Content-Disposition: form-data; name=\""
                            + fileEntry.getKey() + "\"; filename=\""
                            + fileEntry.getKey() + ".jpg" + "\""+LINE_END);
                    builder.append(LINE_END);
                    outStream.write(builder.toString().getBytes());
                    LogUtil.log("Upload file:%s", builder.toString());
                    byte[] buffer = new byte[1024 * 4];
                    int length = -1;
                    while ((length = fileEntry.getValue().read(buffer)) != -1) {
                        outStream.write(buffer, 0, length);
                    }
                    // Each file stream is closed once it has been read, so a second upload with
                    // the same params would find the stream exhausted.
                    fileEntry.getValue().close();
                    outStream.write(LINE_END.getBytes());
                    LogUtil.log("Upload file:%s", builder.toString());
                }
            }
            String end = String.format("%s%s%s%s%s", LINE_END, PREFIX, BOUNDARY,
                    PREFIX, LINE_END);
            LogUtil.log("Upload file end:%s", end);
            outStream.write(end.getBytes());
            outStream.flush();
            // Only a 200 response has its body read. Any other code leaves result empty and still
            // reaches deliverResult, so parseResponse receives an empty string and onFailure is
            // not called.
            int res = conn.getResponseCode();
            if (res == 200) {
                InputStream is = conn.getInputStream();
                InputStreamReader isr = new InputStreamReader(is, Charset.forName("UTF-8"));
                StringBuilder sb1 = new StringBuilder();
                int ss;
                while ((ss = isr.read()) != -1) {
                    sb1.append((char) ss);
                }
                result = sb1.toString();
                LogUtil.log(sb1.toString());
            }
            outStream.close();
        }catch (Exception e){
            LogUtil.log( e.getMessage() );
            // Rethrowing skips deliverResult and lets run report the failure; the finally block
            // still disconnects.
            throw e;
        }finally {
            if(conn != null){
                conn.disconnect();
            }
        }
        deliverResult( result );
    }

    /**
     * 带错误重试的处理
     *
     * @throws Exception
     */
    private void executeWithRetry() throws Exception {
        // retryCount counts extra attempts: 0 gives one try, 2 gives up to three. An upload is
        // tried once, as its file streams are read through on the first try. Only the last
        // exception is rethrown.
        int retry = 0;
        Exception cause = null;
        while (true) {
            try {
                executeRequest();
                cause = null;
                break;
            } catch (Exception e) {
                cause = e;
                // params is null only for tasks built with the client constructor, so those are
                // the only tasks retried.
                if (retryCount > retry && params == null) {
                    retry++;
                } else {
                    break;
                }
            }
        }
        if (cause != null) {
            // 直接处理错误
            throw cause;
        }
    }

    /**
     * 处理响应.
     * @param response
     * @throws IOException
     */
    private void handleResponse(HttpResponse response) throws IOException {
        // Each line is read without its terminator and then given a newline, so a body "a\r\nb"
        // reaches parseResponse as "a\nb\n". A non-200 status goes to onFailure instead of being
        // thrown, so executeWithRetry does not retry it and run still calls onFinish afterwards.
        StatusLine status = response.getStatusLine();
        if( status.getStatusCode() == HttpStatus.SC_OK ){
            HttpEntity entity = response.getEntity();
            StringBuilder content = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent(), Charset.forName("UTF-8")), 8192);
            String line = null;
            while ((line = reader.readLine()) != null){
                content.append(line);
                content.append("\n");
            }
            // Consuming the rest of the entity lets the client's connection manager reuse the
            // connection.
            entity.consumeContent();
            deliverResult( content.toString());
        }else{
            HttpResponseException exception =
                    new HttpResponseException( status.getStatusCode() , status.getReasonPhrase());
            AsyncHttpHandler h = handler;
            if (h != null) {
                h.onFailure( exception );
            }
        }
    }

    /**
     * 返回解析正确的结果.
     * @param resultContent
     */
    private void deliverResult(String resultContent){
        // parseResponse runs here on the pool thread, inside executeRequest, so any exception it
        // throws is caught by executeWithRetry and may cause a retry.
        AsyncHttpHandler h = handler;
        if (h != null) {
            h.onSuccess( h.parseResponse(resultContent) );
        }
    }

}
