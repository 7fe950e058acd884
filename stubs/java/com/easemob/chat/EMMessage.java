// Stand-in for the chat SDK's message: type, direction, status (public fields, as the callers
// read them), sender, receiver (a user name, or the group id for a group chat), time and body.
// The service carries no extra attributes, so getBooleanAttribute gives the default.
package com.easemob.chat;

import java.io.File;

public class EMMessage {

    public enum Type {
        /**
         * There is no CMD type, which the SDK's message type has.
         */
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    /**
     * There is no INPROGRESS, which the SDK's status has, so a sent message goes from CREATE
     * straight to SUCCESS or FAIL.
     */
    public enum Status {
        SUCCESS, FAIL, CREATE
    }

    public enum ChatType {
        Chat, GroupChat
    }

    public Direct direct;
    public Status status = Status.CREATE;
    private final Type type;
    private final MessageBody body;
    private ChatType chatType = ChatType.Chat;
    String from;
    String to;
    private final long msgTime = System.currentTimeMillis();

    EMMessage(Type type, Direct direct, MessageBody body) {
        this.type = type;
        this.direct = direct;
        this.body = body;
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = new EMMessage(Type.TXT, Direct.SEND, new TextMessageBody(content));
        message.to = to;
        return message;
    }

    public static EMMessage createImageSendMessage(String filePath, String to) {
        EMMessage message = new EMMessage(Type.IMAGE, Direct.SEND, new ImageMessageBody(new File(filePath)));
        message.to = to;
        return message;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public String getFrom() {
        return from;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        return defaultValue;
    }
}
