package com.brivitec.brivitec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per conversation: the peer, the last message with its time, and the unread count.
 * The list given to the constructor stays the full list, which the owner may clear, refill or
 * remove from; the rows show the entries of it whose user name contains the filter text.
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private final List<EMConversation> conversationList;
	private final List<EMConversation> shownList;
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
	private String filterText = "";
	private Filter filter;

	public ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects) {
		this(context, resource, objects, new ArrayList<EMConversation>(objects));
	}

	private ChatAllHistoryAdapter(Context context, int resource, List<EMConversation> objects, List<EMConversation> shown) {
		super(context, resource, shown);
		conversationList = objects;
		shownList = shown;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.message = (TextView) convertView.findViewById(R.id.message);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.unread = (TextView) convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		EMConversation conversation = getItem(position);
		holder.name.setText(conversation.getUserName());
		EMMessage lastMessage = conversation.getLastMessage();
		holder.message.setText(lastMessage.getBody() instanceof TextMessageBody
				? ((TextMessageBody) lastMessage.getBody()).getMessage() : "");
		holder.time.setText(timeFormat.format(new Date(lastMessage.getMsgTime())));
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.unread.setText(String.valueOf(unread));
			holder.unread.setVisibility(View.VISIBLE);
		} else {
			holder.unread.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	/** Removes the conversation from the owner's list too, so a later redraw keeps it out. */
	@Override
	public void remove(EMConversation object) {
		conversationList.remove(object);
		super.remove(object);
	}

	/** Rebuilds the shown rows from the owner's list and the current filter text. */
	@Override
	public void notifyDataSetChanged() {
		shownList.clear();
		for (EMConversation conversation : conversationList) {
			if (conversation.getUserName().toLowerCase(Locale.US).contains(filterText)) {
				shownList.add(conversation);
			}
		}
		super.notifyDataSetChanged();
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					results.values = constraint == null ? "" : constraint.toString().toLowerCase(Locale.US);
					return results;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					filterText = (String) results.values;
					notifyDataSetChanged();
				}
			};
		}
		return filter;
	}

	private static class ViewHolder {
		TextView name;
		TextView message;
		TextView time;
		TextView unread;
	}
}
