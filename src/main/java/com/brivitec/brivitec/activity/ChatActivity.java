/*
 * Shows a one-to-one chat with a single IM user name, built from the chat SDK's local conversation
 * store. StartChat resolves a user id to the peer's IM name over the network and hands off to
 * StartChatByUseranme, which launches the screen with a "username" extra. onCreate draws the
 * stored messages, asks the server for the peer's nickname and head image, and registers for
 * new-message broadcasts. refresh rebuilds the whole list on create, after a send, when peer
 * details arrive and on each broadcast.
 */
package com.brivitec.brivitec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.model.ChatMessage;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.network.ITaskFinishListener;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.ui.BaseActivity;
import com.brivitec.brivitec.ui.adapter.ChatAdapter;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.LocationMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;

/**
 * 聊天：与一个用户（环信用户名）的会话
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {

	private String username;
	private String headUrl;
	private ListView listView;
	private EditText inputEdt;
	private ChatAdapter adapter;

	/**
	 * Any broadcast on the new-message action triggers a full refresh, even for messages from
	 * other users; refresh reads only this peer's conversation.
	 */
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	/** 按用户 id 开始聊天：先查出对方的环信用户名 */
	public static void StartChat(final Context context, String uid) {
		NetworkController.getCarInfo(context, new ITaskFinishListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				// A missing result or payload shows the network-error toast and opens no screen.
				if (result == null || result.retObj == null) {
					Toast.makeText(context, R.string.network_error, Toast.LENGTH_SHORT).show();
					return;
				}
				String imName = ((DUserInfo) result.retObj).getIm_username();
				// Without an IM name a toast is shown instead of opening the chat.
				if (TextUtils.isEmpty(imName)) {
					Toast.makeText(context, "公众号暂时不支持聊天", Toast.LENGTH_SHORT).show();
					return;
				}
				StartChatByUseranme(context, imName);
			}
		}, uid);
	}

	public static void StartChatByUseranme(Context context, String username) {
		// The extra key must match the one onCreate reads.
		context.startActivity(new Intent(context, ChatActivity.class).putExtra("username", username));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		initTopBar();
		username = getIntent().getStringExtra("username");
		((TextView) findViewById(R.id.titletxt)).setText(username);
		listView = (ListView) findViewById(R.id.chat_list);
		inputEdt = (EditText) findViewById(R.id.chat_input_edt);
		findViewById(R.id.chat_send_btn).setOnClickListener(this);
		adapter = new ChatAdapter(this, null);
		listView.setAdapter(adapter);
		refresh();
		// 对方的昵称和头像
		NetworkController.getCarInfoByChatUsername(this, new ITaskFinishListener() {
			@Override
			public void onTaskFinished(TaskResult result) {
				// On failure the title keeps the IM name and headUrl stays null, so rows carry no
				// peer head image.
				if (result != null && result.retObj != null) {
					DUserInfo peer = (DUserInfo) result.retObj;
					((TextView) findViewById(R.id.titletxt)).setText(peer.getNickname());
					headUrl = peer.getProfile_image_url();
					// Rows copy headUrl only when they are built, so the list is rebuilt to show
					// the head image.
					refresh();
				}
			}
		}, username);
		registerReceiver(newMessageReceiver, new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(newMessageReceiver);
		adapter.release();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		String text = inputEdt.getText().toString();
		// Only an empty string is skipped; whitespace-only text is still sent.
		if (text.length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(text));
		message.setReceipt(username);
		// With a null callback the send result is not observed; refresh runs at once and the new
		// row is marked successful like every other row.
		EMChatManager.getInstance().sendMessage(message, null);
		inputEdt.setText("");
		refresh();
	}

	/** 把会话里的消息换成 ChatAdapter 的行，并标为已读 */
	private void refresh() {
		EMConversation conversation = EMChatManager.getInstance().getConversation(username);
		// Every refresh clears this peer's unread count, so any broadcast received while the
		// screen is open marks the conversation read.
		conversation.resetUnreadMsgCount();
		ArrayList<ChatMessage> datas = new ArrayList<ChatMessage>();
		// The whole history is rebuilt on each call, so the work grows with the conversation.
		for (EMMessage message : conversation.getAllMessages()) {
			ChatMessage chatMessage = new ChatMessage();
			// 图片、语音、位置只会是对方发来的：内容是 ChatAdapter 读的 ChatFile、ChatPosition JSON
			JsonObject json = new JsonObject();
			switch (message.getType()) {
			case IMAGE:
				json.addProperty("url", ((ImageMessageBody) message.getBody()).getRemoteUrl());
				chatMessage.setItemType(ChatAdapter.CHAT_TYPE_RECEIVE_IMG);
				break;
			case VOICE:
				VoiceMessageBody voice = (VoiceMessageBody) message.getBody();
				json.addProperty("path", voice.getLocalUrl());
				// File.length gives 0 when the local voice file does not exist.
				json.addProperty("size", new File(voice.getLocalUrl()).length());
				json.addProperty("second", voice.getLength());
				chatMessage.setItemType(ChatAdapter.CHAT_TYPE_RECEIVE_VOICE);
				break;
			case LOCATION:
				LocationMessageBody location = (LocationMessageBody) message.getBody();
				json.addProperty("lat", String.valueOf(location.getLatitude()));
				json.addProperty("lng", String.valueOf(location.getLongitude()));
				json.addProperty("address", location.getAddress());
				chatMessage.setItemType(ChatAdapter.CHAT_TYPE_RECEIVE_POSITION);
				chatMessage.setType(102);
				break;
			default:
				// Direction is decided by sender: with username "alice", a message from "alice"
				// becomes a received row and any other sender a sent row. Message types without a
				// case also land here and get the content "{}".
				chatMessage.setItemType(username.equals(message.getFrom()) ? ChatAdapter.CHAT_TYPE_RECEIVE_TEXT
						: ChatAdapter.CHAT_TYPE_SEND_TEXT);
			}
			chatMessage.setContent(message.getType() == EMMessage.Type.TXT
					? ((TextMessageBody) message.getBody()).getMessage() : json.toString());
			chatMessage.setToHeadUrl(headUrl);
			chatMessage.setSuccess(true);
			datas.add(chatMessage);
		}
		adapter.setDatas(datas);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest row.
		listView.setSelection(datas.size() - 1);
	}
}
