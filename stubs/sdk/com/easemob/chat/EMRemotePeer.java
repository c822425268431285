// Not part of the EaseMob SDK: it stands for the other device of a chat or call (the other user's phone), for tests; what it sends arrives as the chat server would deliver it.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;

public final class EMRemotePeer {
    private EMRemotePeer() {
    }

    /** User from sends text to user to; a logged-in receiver gets the new-message broadcast. */
    public static void sendText(String from, String to, String text) {
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        message.setReceipt(to);
        message.from = from;
        EMChatManager manager = EMChatManager.getInstance();
        manager.store(message);
        if (to.equals(manager.getCurrentUser())) {
            broadcast(new Intent(manager.getNewMessageBroadcastAction())
                    .putExtra("msgid", message.msgId).putExtra("from", from));
        }
    }

    /** User from calls the logged-in user by voice. */
    public static void callVoice(String from) {
        broadcast(new Intent(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction())
                .putExtra("from", from).putExtra("type", "audio"));
    }

    private static void broadcast(Intent intent) {
        Context context = EMChat.getInstance().getAppContext();
        context.sendBroadcast(intent.setPackage(context.getPackageName()));
    }
}
