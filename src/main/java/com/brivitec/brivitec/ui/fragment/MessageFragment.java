package com.brivitec.brivitec.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.db.MessageDBManager;
import com.brivitec.brivitec.ui.FriendListActivity;
import com.brivitec.brivitec.ui.FujinListActivity;
import com.brivitec.brivitec.ui.GongzhonghaoListActivity;
import com.brivitec.brivitec.ui.MessagesActivity;
import com.brivitec.brivitec.ui.StoreListActivity;

/**
 * Message tab with entries for nearby users, contacts and messages, three service shortcuts, and
 * an unread-count badge.
 */
public class MessageFragment extends Fragment implements View.OnClickListener
{
	private TextView numberTxt;
	// 新消息到达时刷新未读数
	private BroadcastReceiver newMessageReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			SetUnReadCount();
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_message, null);
		view.findViewById(R.id.message_item_fujin).setOnClickListener(this);
		view.findViewById(R.id.message_item_tongxunlu).setOnClickListener(this);
		view.findViewById(R.id.message_item_messages).setOnClickListener(this);
		view.findViewById(R.id.found_baoyang_btn).setOnClickListener(this);
		view.findViewById(R.id.found_xiuli_btn).setOnClickListener(this);
		view.findViewById(R.id.found_jiuyuan_btn).setOnClickListener(this);
		numberTxt = (TextView)view.findViewById(R.id.message_item_number);
		// The badge is set at creation and again in onResume, so messages read in other screens
		// are reflected on return.
		SetUnReadCount();
		getActivity().registerReceiver(newMessageReceiver,
				new IntentFilter(EMChatManager.getInstance().getNewMessageBroadcastAction()), Context.RECEIVER_NOT_EXPORTED);
		return view;
	}

	@Override
	public void onDestroyView()
	{
		getActivity().unregisterReceiver(newMessageReceiver);
		super.onDestroyView();
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		SetUnReadCount();
	}

	
	private void SetUnReadCount()
	{
		// The total comes from the chat SDK's manager. Zero or less hides the badge and resets its
		// text to "0".
		int unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		if(unreadMsgCountTotal>0)
		{
			numberTxt.setText(unreadMsgCountTotal+"");
			numberTxt.setVisibility(View.VISIBLE);
		}else
		{
			numberTxt.setText("0");
			numberTxt.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	private void updateUnReadNumber()
	{
		int number = new MessageDBManager(getActivity()).getUnReadNumber();
		if (number != 0)
		{
			numberTxt.setVisibility(View.VISIBLE);
			numberTxt.setText(number + "");
		}
		else
		{
			numberTxt.setVisibility(View.GONE);
		}
	}

	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.message_item_fujin:
			Intent intent1 = new Intent(getActivity(), FujinListActivity.class);
			startActivity(intent1);
			break;
			
		case R.id.message_item_tongxunlu:
			Intent intent2 = new Intent(getActivity(), FriendListActivity.class);
			startActivity(intent2);
			break;
			
		case R.id.message_item_messages:
			Intent intent3 = new Intent(getActivity(), MessagesActivity.class);
			startActivity(intent3);
			break;
		case R.id.found_baoyang_btn:
			Intent intent5=new Intent(getActivity(),GongzhonghaoListActivity.class);
			startActivity(intent5);
			break;
	
		case R.id.found_xiuli_btn:
			
			// Switch cases share one block, so type declared here is still in scope in the next
			// case, which assigns to it instead of redeclaring it.
			String type="2";
			startStoreListActivity(type);
			break;
		case R.id.found_jiuyuan_btn:
			type="3";
			startStoreListActivity(type);
			break;
		}
	}
	
	private void startStoreListActivity(String type){
		Intent intent=new Intent(getActivity(),StoreListActivity.class);
		// The category code is passed as a string under the "intent_category" extra.
		intent.putExtra("intent_category", type);
		startActivity(intent);
	}
}
