// Stand-in for EaseMob chat SDK 2.x com.easemob.chat.EMChatManager: the chat server in process; every user's conversations live in one store, and login needs no account.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.util.HashMap;
import java.util.Hashtable;

public class EMChatManager {
    private static final EMChatManager instance = new EMChatManager();
    private static final String NEW_MESSAGE_ACTION = "com.easemob.chat.NEW_MESSAGE";
    private static final String INCOMING_VOICE_CALL_ACTION = "com.easemob.chat.INCOMING_VOICE_CALL";

    /** Owner's username to that owner's conversations, by peer. */
    private final HashMap<String, Hashtable<String, EMConversation>> store = new HashMap<String, Hashtable<String, EMConversation>>();
    private String currentUser;

    private EMChatManager() {
    }

    public static EMChatManager getInstance() {
        return instance;
    }

    /**
     * Here the callback runs at once on the caller's thread, inside the lock, while the SDK logs
     * in with its server asynchronously.
     */
    public synchronized void login(String username, String password, EMCallBack callback) {
        if (username == null || username.length() == 0 || password == null || password.length() == 0) {
            if (callback != null) {
                callback.onError(1, "username or password is empty");
            }
            return;
        }
        currentUser = username;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized void logout(EMCallBack callback) {
        currentUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized EMConversation getConversation(String username) {
        return conversation(currentUser, username);
    }

    public synchronized Hashtable<String, EMConversation> getAllConversations() {
        return new Hashtable<String, EMConversation>(conversations(currentUser));
    }

    /**
     * isGroup is ignored here, and only the current user's entry for that peer is removed.
     */
    public synchronized boolean deleteConversation(String username, boolean isGroup) {
        return conversations(currentUser).remove(username) != null;
    }

    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : conversations(currentUser).values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }

    /**
     * Nothing goes over a network here: the message is filed in both users' stores and the
     * callback succeeds at once, with no progress calls.
     */
    public void sendMessage(EMMessage message, EMCallBack callback) {
        synchronized (this) {
            message.from = currentUser;
            store(message);
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public String getNewMessageBroadcastAction() {
        return NEW_MESSAGE_ACTION;
    }

    public String getIncomingVoiceCallBroadcastAction() {
        return INCOMING_VOICE_CALL_ACTION;
    }

    /** Keeps the message as read for its sender and unread for its receiver, at the present time. */
    synchronized void store(EMMessage message) {
        message.msgTime = System.currentTimeMillis();
        conversation(message.getFrom(), message.getTo()).addMessage(message, false);
        if (!message.getTo().equals(message.getFrom())) {
            conversation(message.getTo(), message.getFrom()).addMessage(message, true);
        }
    }

    private Hashtable<String, EMConversation> conversations(String owner) {
        Hashtable<String, EMConversation> conversations = store.get(owner);
        if (conversations == null) {
            conversations = new Hashtable<String, EMConversation>();
            store.put(owner, conversations);
        }
        return conversations;
    }

    private EMConversation conversation(String owner, String peer) {
        Hashtable<String, EMConversation> conversations = conversations(owner);
        EMConversation conversation = conversations.get(peer);
        if (conversation == null) {
            conversation = new EMConversation(peer);
            conversations.put(peer, conversation);
        }
        return conversation;
    }
}
