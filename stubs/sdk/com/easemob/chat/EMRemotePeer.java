// Not part of the EaseMob SDK: it stands for the other device of a chat or call (the other user's phone), for tests; what it sends arrives as the chat server would deliver it.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public final class EMRemotePeer {
    private EMRemotePeer() {
    }

    /** User from sends text to user to; a logged-in receiver gets the new-message broadcast. */
    public static void sendText(String from, String to, String text) {
        send(from, to, EMMessage.Type.TXT, new TextMessageBody(text));
    }

    /** User from sends the picture at url; delivered like {@link #sendText}. */
    public static void sendImage(String from, String to, String url) {
        send(from, to, EMMessage.Type.IMAGE, new ImageMessageBody(url));
    }

    /** User from sends a voice clip, recorded to localPath and seconds long; delivered like {@link #sendText}. */
    public static void sendVoice(String from, String to, String localPath, int seconds) {
        send(from, to, EMMessage.Type.VOICE, new VoiceMessageBody(new File(localPath), seconds));
    }

    /** User from sends a position; delivered like {@link #sendText}. */
    public static void sendLocation(String from, String to, double lat, double lng, String address) {
        send(from, to, EMMessage.Type.LOCATION, new LocationMessageBody(address, lat, lng));
    }

    /** User from calls the logged-in user by voice. */
    public static void callVoice(String from) {
        broadcast(new Intent(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction())
                .putExtra("from", from).putExtra("type", "audio"));
    }

    private static void send(String from, String to, EMMessage.Type type, MessageBody body) {
        EMMessage message = EMMessage.createSendMessage(type);
        message.addBody(body);
        message.setReceipt(to);
        message.from = from;
        EMChatManager manager = EMChatManager.getInstance();
        manager.store(message);
        if (to.equals(manager.getCurrentUser())) {
            broadcast(new Intent(manager.getNewMessageBroadcastAction())
                    .putExtra("msgid", message.msgId).putExtra("from", from));
        }
    }

    private static void broadcast(Intent intent) {
        Context context = EMChat.getInstance().getAppContext();
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
