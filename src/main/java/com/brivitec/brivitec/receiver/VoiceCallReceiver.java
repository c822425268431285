/*
 * Opens VoiceCallActivity as an incoming call when EMChatManager's incoming-voice-call broadcast
 * arrives, passing the broadcast's "from" extra on as "username".
 */
package com.brivitec.brivitec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.brivitec.brivitec.activity.VoiceCallActivity;

public class VoiceCallReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Broadcasts with any other action are ignored.
		if (intent.getAction().equals(EMChatManager.getInstance().getIncomingVoiceCallBroadcastAction())) {
			String from = intent.getStringExtra("from");
			// FLAG_ACTIVITY_NEW_TASK is needed because the Context handed to a receiver is not an
			// Activity.
			context.startActivity(new Intent(context, VoiceCallActivity.class).putExtra("username", from).putExtra(
					"isComingCall", true).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}
