/*
 * Drives the app's message screens under Robolectric: each test starts after reset(), logs in
 * through TestSupport, and feeds incoming traffic through EMRemotePeer, which sends text,
 * pictures, voice clips, positions or a voice call as another user would. The helpers read the
 * conversations list back as "peer|last message|unread" strings, so position and tap find a row by
 * its peer prefix rather than by a fixed index. After remote sends, the main looper is idled so
 * the updates the screens post have run before the assertions read the views.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.click;
import static com.brivitec.brivitec.TestSupport.login;
import static com.brivitec.brivitec.TestSupport.next;
import static com.brivitec.brivitec.TestSupport.reset;
import static com.brivitec.brivitec.TestSupport.text;
import static com.brivitec.brivitec.TestSupport.toast;
import static com.brivitec.brivitec.TestSupport.type;
import static com.brivitec.brivitec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.activity.ChatActivity;
import com.brivitec.brivitec.activity.VoiceCallActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMRemotePeer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The messages tab, a chat (text, pictures, voice clips and positions), the conversations list and an incoming voice call. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

    @Before
    public void setUp() {
        // Runs before every test; chatFromAUserPageReachesThePeerUnreadUntilOpened calls it again
        // between its sending and receiving users.
        reset();
    }

    /**
     * Logs in with the given phone and the shared test password, switches to the messages tab and
     * idles the main looper, so work the tab posts on opening has run before callers look at its
     * rows or badge.
     */
    private static MainTabActivity messageTab(String phone) {
        MainTabActivity main = login(phone, "123456");
        click(main, R.id.main_tab_message);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps a row of the messages tab; returns the screen it starts, checking its category extra. */
    private static String opened(Activity activity, int id, String category) {
        click(activity, id);
        // getNextStartedActivity consumes the intent, so each call reads only the screen started
        // by its own click; a click that starts nothing would give null here.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null category expects the extra to be absent, as for the rows that do not open a store
        // list.
        assertEquals(category, intent.getStringExtra(StoreListActivity.INTENT_CATEGORY));
        return intent.getComponent().getClassName();
    }

    /** The conversations screen's rows as "peer|last message|unread count or empty". */
    private static List<String> rows(MessagesActivity messages) {
        ListView list = (ListView) messages.findViewById(R.id.list);
        // populateItems makes the shadow list lay out its adapter rows as children; without it
        // getChildCount stays zero under Robolectric.
        shadowOf(list).populateItems();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView unread = (TextView) row.findViewById(R.id.unread_msg_number);
            // The unread column is left empty when the badge view is hidden, so "dz1|hi|" means
            // nothing unread and a trailing number means some; the chat test relies on this by
            // checking that the row does not end in "|".
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.message)).getText() + "|"
                    + (unread.getVisibility() == View.VISIBLE ? unread.getText() : ""));
        }
        return rows;
    }

    private static int position(MessagesActivity messages, String peer) {
        List<String> rows = rows(messages);
        for (int i = 0; i < rows.size(); i++) {
            // Matching on the peer plus "|" keeps a peer such as dz2 from also matching a longer
            // name that starts with it, such as dz2x.
            if (rows.get(i).startsWith(peer + "|")) {
                return i;
            }
        }
        // Reporting the whole row list shows what was listed when the wanted conversation is
        // missing.
        throw new AssertionError(peer + " not in " + rows);
    }

    /** Taps the conversation with peer, as the user does. */
    private static void tap(MessagesActivity messages, String peer) {
        int row = position(messages, peer);
        ListView list = (ListView) messages.findViewById(R.id.list);
        // performItemClick runs the list's item click listener as a touch would, with the index
        // passed as both position and id.
        list.performItemClick(list.getChildAt(row), row, row);
    }

    @Test
    public void messageTabRowsOpenTheirScreensAndTheBadgeCountsNewMessages() {
        MainTabActivity main = messageTab("13800000001");
        // Each opened call clicks one row and consumes the activity it started, so these checks do
        // not depend on one another's order.
        assertEquals(FujinListActivity.class.getName(), opened(main, R.id.message_item_fujin, null));
        assertEquals(FriendListActivity.class.getName(), opened(main, R.id.message_item_tongxunlu, null));
        assertEquals(MessagesActivity.class.getName(), opened(main, R.id.message_item_messages, null));
        assertEquals(GongzhonghaoListActivity.class.getName(), opened(main, R.id.found_baoyang_btn, null));
        assertEquals(StoreListActivity.class.getName(), opened(main, R.id.found_xiuli_btn, "2"));
        assertEquals(StoreListActivity.class.getName(), opened(main, R.id.found_jiuyuan_btn, "3"));

        // The count is read before the send so the check holds whatever unread messages earlier
        // steps left; one message from dz2 must raise it by exactly one.
        int unread = EMChatManager.getInstance().getUnreadMsgsCount();
        // sendText takes the sender first and the recipient second; the badge on the logged-in
        // screen must pick up this message to dz1.
        EMRemotePeer.sendText("dz2", "dz1", "在吗");
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = (TextView) main.findViewById(R.id.message_item_number);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals(String.valueOf(unread + 1), badge.getText().toString());
    }

    @Test
    public void chatFromAUserPageReachesThePeerUnreadUntilOpened() {
        login("13800000001", "123456");
        Activity page = Robolectric.buildActivity(PetDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PetDetailActivity.class).putExtra("userid", "2")).setup().get();
        // The send button is awaited until it exists and is shown, since the user page fills in
        // after it loads.
        waitUntil(() -> page.findViewById(R.id.fasongxiaoxi) != null && page.findViewById(R.id.fasongxiaoxi).isShown());
        click(page, R.id.fasongxiaoxi);
        ChatActivity chat = next(ChatActivity.class);
        waitUntil(() -> "李小姐".equals(text(chat, R.id.titletxt)));
        assertEquals("李小姐", text(chat, R.id.titletxt));
        // System.nanoTime makes the text unique, so the receiving side cannot match a message left
        // by an earlier run.
        String words = "充电桩在哪 " + System.nanoTime();
        type(chat, R.id.chat_input_edt, words);
        click(chat, R.id.chat_send_btn);
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        shadowOf(list).populateItems();
        // The newest message is the list's last child, so the sent text must be in its sender_text
        // view; the emptied input box shows the send consumed it.
        View last = list.getChildAt(list.getChildCount() - 1);
        assertEquals(words, ((TextView) last.findViewById(R.id.sender_text)).getText().toString());
        assertEquals("", text(chat, R.id.chat_input_edt));

        reset();
        // The second half logs in with the other phone; its conversation with dz1 must show the
        // exact text and a non-empty unread column.
        MainTabActivity main = messageTab("13800000002");
        click(main, R.id.message_item_messages);
        MessagesActivity messages = next(MessagesActivity.class);
        String shown = rows(messages).get(position(messages, "dz1"));
        assertTrue(shown, shown.startsWith("dz1|" + words + "|") && !shown.endsWith("|"));

        tap(messages, "dz1");
        ChatActivity peerChat = next(ChatActivity.class);
        ListView peerList = (ListView) peerChat.findViewById(R.id.chat_list);
        shadowOf(peerList).populateItems();
        View received = peerList.getChildAt(peerList.getChildCount() - 1);
        assertEquals(words, ((TextView) received.findViewById(R.id.recevier_text)).getText().toString());
        // Opening the chat must mark the conversation read, leaving an unread count of zero.
        assertEquals(0, EMChatManager.getInstance().getConversation("dz1").getUnreadMsgCount());
    }

    @Test
    public void picturesVoiceClipsAndPositionsFromThePeerShowInTheirRows() throws Exception {
        // A peer name new to this run gives a conversation with no earlier messages, which is why
        // exactly three rows are expected below.
        String peer = "dzp" + System.nanoTime();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The 64×48 size is checked later against the decoded bitmap, so these numbers must
            // match the width and height asserts.
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The picture is sent before logging in, so the conversation already exists when the
        // messages list is first shown and tap can find it.
        EMRemotePeer.sendImage(peer, "dz1", "file://" + picture.getPath());
        MainTabActivity main = messageTab("13800000001");
        click(main, R.id.message_item_messages);
        MessagesActivity messages = next(MessagesActivity.class);
        tap(messages, peer);
        ChatActivity chat = next(ChatActivity.class);
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "voice.amr");
        // The clip is 51200 zero bytes; ShadowMediaPlayer needs MediaInfo registered for its path
        // (5000 ms duration, 0 ms preparation delay) before the tap below can play it.
        Files.write(clip.toPath(), new byte[51200]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The voice clip and the position arrive while the chat is open, so the idle that follows
        // lets the screen add them to its list.
        EMRemotePeer.sendVoice(peer, "dz1", clip.getPath(), 5);
        EMRemotePeer.sendLocation(peer, "dz1", 31.5012, 104.7345, "科创园区创业路6号");
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) chat.findViewById(R.id.chat_list);
        shadowOf(list).populateItems();
        // Three rows in sending order, picture, voice clip, place, which the index reads below
        // rely on.
        assertEquals(3, list.getChildCount());

        ImageView image = (ImageView) list.getChildAt(0).findViewById(R.id.receiver_image);
        // The picture loads asynchronously; waiting for a width of 64 rules out any other bitmap
        // shown meanwhile.
        waitUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 64);
        assertEquals(48, ((BitmapDrawable) image.getDrawable()).getBitmap().getHeight());

        View voice = list.getChildAt(1);
        // The seconds label is the length passed to sendVoice, 5, followed by a double quote.
        assertEquals("5\"", ((TextView) voice.findViewById(R.id.chat_voice_left_second_txt)).getText().toString());
        voice.findViewById(R.id.chat_voice_left_layout).performClick();
        // After the tap starts playback the speaker icon must be an AnimationDrawable.
        assertTrue(((ImageView) voice.findViewById(R.id.chat_voice_left_img)).getDrawable() instanceof AnimationDrawable);

        View place = list.getChildAt(2);
        assertEquals("科创园区创业路6号", ((TextView) place.findViewById(R.id.chat_map_text)).getText().toString());
        place.performClick();
        ShanghuPositionActivity shown = next(ShanghuPositionActivity.class);
        // Opened from a received position the screen has its send button gone, shows the sent
        // address, and centres the camera on the sent coordinates.
        assertEquals(View.GONE, shown.findViewById(R.id.top_bar_send_btn).getVisibility());
        assertEquals("科创园区创业路6号", text(shown, R.id.snippet));
        assertEquals(new LatLng(31.5012, 104.7345), ((MapView) shown.findViewById(R.id.map)).getMap().getCameraPosition().target);
    }

    @Test
    public void conversationsFilterAndDelete() {
        // Two peer names unique to this run keep the filter below down to a single match.
        String a = "dza" + System.nanoTime();
        String b = "dzb" + System.nanoTime();
        EMRemotePeer.sendText(a, "dz2", "第一条");
        EMRemotePeer.sendText(b, "dz2", "第二条");
        MainTabActivity main = messageTab("13800000002");
        click(main, R.id.message_item_messages);
        MessagesActivity messages = next(MessagesActivity.class);
        // Each row shows its one message and an unread count of 1.
        assertTrue(rows(messages).contains(a + "|第一条|1"));
        assertTrue(rows(messages).contains(b + "|第二条|1"));

        // Typing a's full name filters the list down to that row; the idle lets the filter result
        // be published.
        type(messages, R.id.query, a);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, rows(messages).size());
        assertEquals(a + "|第一条|1", rows(messages).get(0));
        // Clearing the search brings the other conversation back.
        click(messages, R.id.search_clear);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(messages).contains(b + "|第二条|1"));

        ListView list = (ListView) messages.findViewById(R.id.list);
        // The long-press context menu appears as an AlertDialog; its item 0 must remove
        // conversation a from both the list and EMChatManager while b stays.
        list.showContextMenuForChild(list.getChildAt(position(messages, a)));
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(rows(messages).toString(), !rows(messages).toString().contains(a + "|"));
        assertNull(EMChatManager.getInstance().getAllConversations().get(a));
        assertTrue(EMChatManager.getInstance().getAllConversations().containsKey(b));
    }

    @Test
    public void aConversationWithOneselfOpensNoChat() {
        MainTabActivity main = messageTab("13800000002");
        // dz2 sending to itself gives a conversation whose peer is the logged-in user.
        EMRemotePeer.sendText("dz2", "dz2", "备忘 " + System.nanoTime());
        click(main, R.id.message_item_messages);
        MessagesActivity messages = next(MessagesActivity.class);
        tap(messages, "dz2");
        assertEquals("不能和自己聊天", toast());
        // Besides the toast, nothing may be started; getNextStartedActivity gives null when no
        // unconsumed intent is left.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void incomingVoiceCallShowsTheCallerAndHangsUp() {
        login("13800000001", "123456");
        // A voice call from dz2 must bring up the call screen with the caller's name, and the
        // hang-up button must finish that activity.
        EMRemotePeer.callVoice("dz2");
        VoiceCallActivity call = next(VoiceCallActivity.class);
        assertEquals("dz2", text(call, R.id.voice_call_name_txt));
        click(call, R.id.voice_call_hangup_btn);
        assertTrue(call.isFinishing());
    }
}
