/*
 * Carries the callbacks of one HTTP request from the worker thread that runs it to a Listener. A
 * RequestTask calls onStart, then onSuccess or onFailure, then onFinish. Each call wraps a
 * MessageType code and its payload in a Message and passes it to sendMessage. When the object was
 * built on a thread with a Looper, the message goes to that Handler; otherwise handleMessage runs
 * at once on the caller's thread. handleMessage keeps the running flag and forwards each event to
 * the Listener given to setManager, while subclasses supply the URL and turn the response text
 * into an XXBaseResponse.
 */
package net.ralrodex.frameworks.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 异步Http的请求,方便子类处理请求的相关事件
 *
 */
public abstract class AsyncHttpHandler{

    /**
     * Null when the object is built on a thread without a Looper; sendMessage and obtainMessage
     * both check for that.
     */
    private Handler handler;

    // 订阅行为监听
    private Listener manager;

    // 是否运行
    private boolean running;
    // 是否取消
    private boolean cancelled;

    private String tag;

    public AsyncHttpHandler(){
        // 仅在有Looper的线程中创建Handler
        if( Looper.myLooper() != null ){
            handler = new MainThreadHandler( this );
        }
    }

    public boolean isRunning(){
        return running;
    }

    public void setManager( Listener manager){
        this.manager = manager;
    }

    /**
     * 成功返回.
     * @param response
     */
    protected void onSuccess(XXBaseResponse response){
        sendMessage( obtainMessage(MessageType.MSG_SUCCESS ,  response) );
    }

    /**
     * 请求失败
     */
    public void onFailure( Throwable e){
        sendMessage( obtainMessage( MessageType.MSG_FAILURE , e ));
    }

    /**
     * 开始执行请求
     */
    public void onStart(){
        sendMessage( obtainMessage(MessageType.MSG_START , null ));
    }

    /**
     * 请求结束.
     */
    public void onFinish(){
        sendMessage( obtainMessage( MessageType.MSG_FINISH ,  null));
    }

    /**
     * 解析Response结果
     * @param content
     * @return
     */
    public abstract XXBaseResponse parseResponse( String content  );

    /**
     * running becomes true on MSG_START and false at the first success, failure or finish, so
     * isRunning turns false as soon as any end event arrives. Codes outside MessageType are
     * ignored, and with no manager only the flag changes. msg.obj must match the code: an
     * XXBaseResponse for success and a Throwable for failure.
     */
    protected void handleMessage(Message msg){
        switch ( msg.what ){
            case MessageType.MSG_FINISH:
                running = false;
                if( manager != null ){
                    manager.onFinish( this );
                }
                break;
            case MessageType.MSG_SUCCESS:
                running = false;
                if( manager != null ){
                    manager.onSuccess( this , (XXBaseResponse)msg.obj);
                }
                break;
            case MessageType.MSG_START:
                running = true;
                if( manager != null ){
                    manager.onStart( this );
                }
                break;
            case MessageType.MSG_FAILURE:
                running = false;
                if( manager != null ){
                    manager.onFailure( this , (Throwable)msg.obj);
                }
                break;
        }
    }

    /**
     * With a Handler the message is queued and this call returns at once. Without one, the
     * listener runs synchronously here, so any exception it throws reaches the caller, such as the
     * request task.
     */
    protected void sendMessage(Message msg){
        if( handler != null ){
            handler.sendMessage( msg );
        }else{
            handleMessage( msg );
        }
    }

    public abstract String getUrl();

    /**
     * Each method receives the handler that fired it, so one listener can serve several requests
     * and tell them apart, for example by getTag.
     */
    public abstract static interface Listener{
        void onStart( AsyncHttpHandler handler);
        void onSuccess( AsyncHttpHandler handler , XXBaseResponse response);
        void onFailure( AsyncHttpHandler handler , Throwable e);
        void onFinish( AsyncHttpHandler handler);
    }

    public boolean isCancelled(){
        return cancelled;
    }

    public void setCancelled(boolean value){
        cancelled = value;
    }

    /**
     * With a Handler the message comes from its pool with that Handler as target. Without one a
     * fresh Message is built, which works because it never enters a queue.
     */
    protected Message obtainMessage(int what, Object obj) {
        Message msg = null;
        if(handler != null){
            msg = this.handler.obtainMessage(what, obj);
        }else{
            msg = new Message();
            msg.what = what;
            msg.obj = obj;
        }
        return msg;
    }

    /**
     * 消息的类型
     */
    public static final class MessageType{
        // 成功
        public static final int MSG_SUCCESS = 0;
        // 失败
        public static final int MSG_FAILURE = MSG_SUCCESS + 1;
        // 开始
        public static final int MSG_START = MSG_SUCCESS + 2;
        // 结束
        public static final int MSG_FINISH = MSG_SUCCESS + 3;
    }

    public String getTag() {
        return this.tag;
    }

    public void setTag(String tag){
        this.tag = tag;
    }
}
