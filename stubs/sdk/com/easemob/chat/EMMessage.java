// Stand-in for EaseMob chat SDK 2.x com.easemob.chat.EMMessage: one chat message.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {
    public enum Type {
        TXT, IMAGE, VOICE, LOCATION
    }

    final String msgId = UUID.randomUUID().toString();
    private final Type type;
    private MessageBody body;
    String from;
    private String to;
    long msgTime;

    private EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type);
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public MessageBody getBody() {
        return body;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }
}
