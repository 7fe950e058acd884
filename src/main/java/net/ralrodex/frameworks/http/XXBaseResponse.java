/*
 * Base for parsed server responses. The constructor picks a parser by ResponseParseType and hands
 * the raw text to the matching abstract method of the subclass. Any exception while parsing,
 * including invalid JSON, sets failed instead of propagating, so callers must check isFailed.
 */
package net.ralrodex.frameworks.http;

import net.ralrodex.frameworks.util.LogUtil;

import org.json.JSONObject;

/**
 * 服务器返回的结果基类.
 */
public abstract class XXBaseResponse {

    protected boolean failed;

    public XXBaseResponse( String response , ResponseParseType type ){
        try {
            // A null type throws inside the switch and is caught like any parse error, so the
            // response is simply marked failed.
            switch ( type ){
                case JSON:
                    // The parse methods run from the superclass constructor, before the subclass's
                    // own field initializers. A subclass field that has an initializer would
                    // therefore overwrite whatever the parser stored in it.
                    parseJson(new JSONObject( response));
                    break;
                case XML:
                    parseXml( response );
                    break;
                default:
                    parseOther( response );
            }
        }catch(Exception e){
            failed = true;
            LogUtil.log( e.getMessage());
        }
    }

    public XXBaseResponse( String response ){
        this( response , ResponseParseType.JSON );
    }

    /**
     * 是否加载失败
     */
    public boolean isFailed(){
        return failed;
    }

    /**
     * 解析Json格式的参数.
     */
    public abstract void parseJson( JSONObject jsonObject );

    /**
     * 解析xml的响应内容
     * @param xml
     */
    public abstract void parseXml( String xml );

    /**
     * 解析其它内容
     * @param content
     */
    public abstract void parseOther( String content );

    /**
     * 返回内容类型.
     */
    public static enum ResponseParseType{
        JSON( 1 ) ,XML( 2 ) , OTHER( 9 );

        private final int mValue;

        ResponseParseType( final int value){
            mValue = value;
        }

        public int getValue(){
            return mValue;
        }
    }
}
