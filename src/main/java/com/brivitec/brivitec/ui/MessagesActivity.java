/*
 * Lists chat conversations that hold at least one message, newest first, read from the chat SDK's
 * EMChatManager and shown through ChatAllHistoryAdapter. onCreate builds the views and calls
 * onActivityCreated, and onResume reloads the list each time the screen comes back. Tapping a row
 * opens a chat with that user unless it is the signed-in user. A long press offers deletion, which
 * removes the conversation from the SDK, its invite messages through InviteMessgeDao and the row
 * from the adapter. Text in the search box filters the adapter.
 */
package com.brivitec.brivitec.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.activity.ChatActivity;
import com.brivitec.brivitec.adapter.ChatAllHistoryAdapter;
import com.brivitec.brivitec.db.InviteMessgeDao;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class MessagesActivity extends BaseActivity {

    private ListView listView;
    private ChatAllHistoryAdapter adapter;
    private InputMethodManager inputMethodManager;
    private List<EMConversation> conversationList;
    private List<EMGroup> groups;

    private boolean hidden;
    private ImageButton clearSearch;
    private EditText query;
    public RelativeLayout errorItem;
    public TextView errorText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_conversation_history);
        initTopBar();
        // Must run after setContentView, because it looks views up by id.
        onActivityCreated();
    }

    public void onActivityCreated() {
        inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        errorItem = (RelativeLayout) findViewById(R.id.rl_error_item);
        errorText = (TextView) errorItem.findViewById(R.id.tv_connect_errormsg);

        // refresh later refills this same list object in place.
        conversationList = loadConversationsWithRecentChat();
        listView = (ListView) findViewById(R.id.list);
        adapter = new ChatAllHistoryAdapter(this, 1, conversationList);
        listView.setAdapter(adapter);

        groups = EMGroupManager.getInstance().getAllGroups();
        // 设置item点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMConversation conversation = adapter.getItem(position);
                String username = conversation.getUserName();
                // Compares against the IM username of the signed-in user from
                // DianzhuangApplication; a match shows a toast instead of opening a chat.
                if (username.equals(DianzhuangApplication.getdUserInfo().getIm_username())) {
                    Toast.makeText(MessagesActivity.this, "不能和自己聊天", Toast.LENGTH_SHORT).show();
                } else {
                    ChatActivity.StartChatByUseranme(MessagesActivity.this, username);
                }

            }
        });
        // 注册上下文菜单
        registerForContextMenu(listView);
        // Returning false lets the touch still scroll and click the list after the keyboard is
        // hidden.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                return false;
            }
        });
        // 搜索框
        query = (EditText) findViewById(R.id.query);
        // 搜索框中清除button
        clearSearch = (ImageButton) findViewById(R.id.search_clear);
        query.addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String searchtxt = "";
                // The text is URL-encoded with the platform default charset and each % becomes _,
                // so "a&b" becomes "a%26b" and then "a_26b"; that string is what the filter
                // receives.
                if (!s.equals("")) {
                    searchtxt = URLEncoder.encode(s.toString());
                    searchtxt = searchtxt.replaceAll("%", "_");
                }
                adapter.getFilter().filter(searchtxt);
                // The clear button is visible only while the box holds text.
                if (s.length() > 0) {
                    clearSearch.setVisibility(View.VISIBLE);
                } else {
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with empty text, which resets the filter
                // and hides this button.
                query.getText().clear();
                hideSoftKeyboard();
            }
        });

    }

    /**
     * Hides the keyboard only when the window's soft input mode is not the hidden state and some
     * view holds focus, because the hide call needs that view's window token.
     */
    void hideSoftKeyboard() {
        if (MessagesActivity.this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
            if (getCurrentFocus() != null)
                inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getMenuInflater().inflate(R.menu.delete_message, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.delete_message) {
            // The position comes from the context menu info of the long-pressed row.
            EMConversation tobeDeleteCons = adapter.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
            // 删除此会话
            EMChatManager.getInstance().deleteConversation(tobeDeleteCons.getUserName(), tobeDeleteCons.isGroup());
            // Invite messages are deleted for the same username, and then the row is dropped from
            // the adapter.
            InviteMessgeDao inviteMessgeDao = new InviteMessgeDao(MessagesActivity.this);
            inviteMessgeDao.deleteMessage(tobeDeleteCons.getUserName());
            adapter.remove(tobeDeleteCons);
            adapter.notifyDataSetChanged();

            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 刷新页面
     */
    public void refresh() {
        // Refills the existing list rather than replacing it, so the object passed to the
        // adapter's constructor stays the one that is updated.
        conversationList.clear();
        conversationList.addAll(loadConversationsWithRecentChat());
        adapter.notifyDataSetChanged();

    }

    private List<EMConversation> loadConversationsWithRecentChat() {
        // 获取所有会话
        Hashtable<String, EMConversation> conversations = EMChatManager.getInstance().getAllConversations();
        // 过滤掉messages size为0的conversation
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (EMConversation conversation : conversations.values()) {
            // Skipping empty conversations also ensures the comparator below finds a last message
            // in each one.
            if (conversation.getAllMessages().size() != 0) {
                list.add(conversation);
            }
        }
        // 排序
        sortConversationByLastChatTime(list);
        return list;
    }

    private void sortConversationByLastChatTime(List<EMConversation> list) {
        // compare returns 1 when con2's last message is newer, so newer conversations sort first.
        // Last times 100 and 200 put the 200 one first, and equal times keep their order because
        // Collections.sort is stable.
        Collections.sort(list, new Comparator<EMConversation>() {
            @Override
            public int compare(final EMConversation con1, final EMConversation con2) {

                EMMessage con2LastMessage = con2.getLastMessage();
                EMMessage con1LastMessage = con1.getLastMessage();
                if (con2LastMessage.getMsgTime() == con1LastMessage.getMsgTime()) {
                    return 0;
                } else if (con2LastMessage.getMsgTime() > con1LastMessage.getMsgTime()) {
                    return 1;
                } else {
                    return -1;
                }
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every return to the screen, so deletions and messages that arrived elsewhere
        // appear.
        refresh();
    }
}
