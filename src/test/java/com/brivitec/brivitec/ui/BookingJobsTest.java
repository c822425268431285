/*
 * Drives the booking screens through Robolectric against the test server: a user books the seeded
 * home pile, then both the booker and the pile owner work through their booking lists and details.
 * Setup happens mostly at the server through api: register creates users, book creates bookings,
 * and the owner account with id 1 accepts, refuses or completes them. The UI is then checked
 * through ListView rows, detail status text, dialogs and toasts. JSON replies are read with
 * regular expressions rather than parsed. Lists are newest first, under a header and with a
 * footer, so data row i is child i + 1. Because screens load asynchronously, most checks wait with
 * waitUntil before asserting.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.SERVER;
import static com.brivitec.brivitec.TestSupport.api;
import static com.brivitec.brivitec.TestSupport.click;
import static com.brivitec.brivitec.TestSupport.locate;
import static com.brivitec.brivitec.TestSupport.login;
import static com.brivitec.brivitec.TestSupport.next;
import static com.brivitec.brivitec.TestSupport.pullAndTapRow;
import static com.brivitec.brivitec.TestSupport.reset;
import static com.brivitec.brivitec.TestSupport.serverDown;
import static com.brivitec.brivitec.TestSupport.text;
import static com.brivitec.brivitec.TestSupport.toast;
import static com.brivitec.brivitec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Booking a home pile, the booker's and the owner's lists and actions. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {
    /**
     * Name of the seeded pile that every list row and detail screen in these tests is expected to
     * show.
     */
    private static final String PILE = "张师傅家庭充电桩";
    /**
     * Added to the clock in register so two users made within one microsecond still get different
     * numbers.
     */
    private static int seq;

    @Before
    public void setUp() {
        reset();
    }

    /** Registers a new user with a filled-in profile straight at the server and returns the phone. */
    private static String register(String nickname) throws Exception {
        // "147" plus the low eight digits of microseconds plus seq, zero-padded by %08d. Example:
        // 123456789012 microseconds and seq 0 give 123456789012 % 100000000 = 56789012, so
        // "14756789012".
        String phone = String.format("147%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
        api("a=register&phone=" + phone);
        // The nickname is URL-encoded as UTF-8 because it is Chinese text inside a query string.
        String user = api("a=doregister&phone=" + phone + "&verifyCode=" + SERVER.lastCode(phone)
                + "&password=123456&nickname=" + URLEncoder.encode(nickname, "UTF-8"));
        // The pattern needs a quote right before id, so keys such as "userid" or "dianzhuangid"
        // cannot match; the reply itself is the failure message when no id is found.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(user);
        assertTrue(user, id.find());
        api("a=edituserinfo&userid=" + id.group(1) + "&signature=ev");
        return phone;
    }

    /** The user's id at the server. */
    private static String uid(String phone) {
        // Works only for users whose password is still 123456; the id is the first "id" key in the
        // login reply.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(api("a=login&password=123456&phone=" + phone));
        assertTrue(id.find());
        return id.group(1);
    }

    /** A booking made at the server for the user, of seeded pile 3 or 4; returns its id. */
    private static String book(String uid, int pile, int day) {
        // The time parameter is URL-encoded; the lists later show it as "2030年1月" + day + "日
        // 9:00:00", e.g. day 5 gives "2030年1月5日 9:00:00".
        api("a=postyuyue&dianzhuangid=" + pile + "&userid=" + uid + "&yuyueshijian=2030%E5%B9%B41%E6%9C%88" + day
                + "%E6%97%A5%209:00:00&useraddress=&userweizhi=");
        // Page 1 lists newest first, so the first id is the booking just made.
        Matcher id = Pattern.compile("\"id\":(\\d+)").matcher(api("a=myappointment&page=1&userid=" + uid));
        assertTrue(id.find());
        return id.group(1);
    }

    private static String status(String yuyueid, String uid) {
        // Returns the first status value in the reply, or null when the booking has none, as for a
        // deleted one.
        Matcher m = Pattern.compile("\"status\":\"([^\"]*)\"").matcher(api("a=getyuyueinfo&yuyueid=" + yuyueid + "&userid=" + uid));
        return m.find() ? m.group(1) : null;
    }

    /** Opens a row of the 我的 tab, as the user taps it. */
    private static void mine(MainTabActivity main, int title) {
        click(main, R.id.main_tab_mine);
        ViewGroup rows = (ViewGroup) main.findViewById(R.id.main_mine_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(main.getString(title))) {
                rows.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + main.getString(title));
    }

    /** A finger on the view: the innermost clickable view under it takes the tap. */
    private static void tap(View view) {
        // Climbs the parent chain to the first clickable view, so the view or one of its ancestors
        // must be clickable.
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** A finger on the view's own area, as on its padding: only a clickable view takes the tap. */
    private static void press(View view) {
        long t = SystemClock.uptimeMillis();
        // Touch events go straight to this view's onTouchEvent at (1, 1); a view that is not
        // clickable ignores them, so nothing opens.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // View posts its click on ACTION_UP, so the looper is idled for that click to run before
        // the caller checks for a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Confirms the latest dialog. */
    private static void confirm() {
        ShadowToast.reset();
        // Old toasts are cleared first so the caller's toast check sees only what confirming
        // produced.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until the detail screen shows this status. */
    private static void shows(Activity detail, String status) {
        waitUntil(() -> text(detail, R.id.yueyuezhuangtai).equals("预约状态：" + status));
        assertEquals("预约状态：" + status, text(detail, R.id.yueyuezhuangtai));
    }

    /** Waits until the list shows a row with this text and returns it. */
    private static View row(ListView list, String text) {
        // A one-element array lets the lambda hand the found row out; items are repopulated on
        // every try because the adapter may change between polls.
        View[] found = new View[1];
        waitUntil(() -> {
            shadowOf(list).populateItems();
            found[0] = shadowOf(list).findItemContainingText(text);
            return found[0] != null;
        });
        // Repeats the check so a missing row fails with the text that was sought.
        assertNotNull("no row with " + text, found[0]);
        return found[0];
    }

    /** From the pile list, the booking screen of the seeded home pile. */
    private static YuyueActivity openBooking() {
        MapListActivity piles = Robolectric.buildActivity(MapListActivity.class).setup().get();
        // The row's linearLayout7 child opens booking, not the row as a whole.
        row((ListView) piles.findViewById(R.id.pet_list_listview), PILE).findViewById(R.id.linearLayout7).performClick();
        YuyueActivity booking = next(YuyueActivity.class);
        assertEquals(PILE, text(booking, R.id.marker_name));
        return booking;
    }

    @Test
    public void bookAPileThenMyBookingsShowsIt() throws Exception {
        String phone = register("订桩人");
        locate(31.4681, 104.6801);
        login(phone, "123456");
        YuyueActivity booking = openBooking();

        click(booking, R.id.xuanzeshijian);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Tomorrow, so the picked date lies in the future.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 1);
        date.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Calendar.MONTH counts from 0, hence the +1: a day in March (month 2) is written "3月".
        String when = day.get(Calendar.YEAR) + "年" + (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日";
        assertEquals(when, text(booking, R.id.yixuanzedeshijian));

        click(booking, R.id.xuanzeshijianxiaoshi);
        // Item 8 of the hour dialog is the 9 o'clock entry.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        assertEquals("9 点", text(booking, R.id.yuyueshijian));

        click(booking, R.id.tijiaorenwu);
        assertEquals("预约成功，请等待桩主确认", toast());
        MyyueyueActivity mine = next(MyyueyueActivity.class);
        View row = row((ListView) mine.findViewById(R.id.pet_list_listview), PILE);
        assertEquals("预约时间：" + when + " 9:00:00", cell(row, R.id.pet_list_item_signature_txt));
        assertEquals("待处理", cell(row, R.id.zhuangtaitxt));
        String held = api("a=myappointment&page=1&userid=" + DianzhuangApplication.getdUserInfo().getUid());
        // The booking carries the booker's location as "lat,lng" from locate.
        assertTrue(held, held.contains("\"userweizhi\":\"31.4681,104.6801\""));
    }

    @Test
    public void bookingWithoutADateOrAnHourIsRefused() throws Exception {
        String phone = register("未选日期");
        login(phone, "123456");
        YuyueActivity booking = openBooking();
        click(booking, R.id.tijiaorenwu);
        assertEquals("请选择您要预约的日期。", toast());
        click(booking, R.id.xuanzeshijian);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(booking, R.id.tijiaorenwu);
        assertEquals("请选择您要预约的时间。", toast());
        // Neither refusal opens a screen or creates a booking at the server.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(api("a=myappointment&page=1&userid=" + DianzhuangApplication.getdUserInfo().getUid()).contains("\"data\":[]"));

        // with both picked but the server away, the booking fails with a message
        click(booking, R.id.xuanzeshijianxiaoshi);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(8);
        // With the server unreachable, submitting shows the network error and keeps the booking
        // screen open.
        serverDown(() -> {
            ShadowToast.reset();
            click(booking, R.id.tijiaorenwu);
            assertEquals(booking.getString(R.string.network_error), toast());
        });
        assertFalse(booking.isFinishing());
    }

    private static ListView list(Activity screen, int rows) {
        ListView list = (ListView) screen.findViewById(R.id.pet_list_listview);
        // The adapter counts a header and a footer besides data rows, hence the -2: 20 rows need a
        // count of 22.
        waitUntil(() -> list.getAdapter().getCount() - 2 >= rows);
        shadowOf(list).populateItems();
        return list;
    }

    /** Taps data row i of a list (the list's header is row 0). */
    private static void open(ListView list, int i) {
        shadowOf(list).populateItems();
        // Passes child i + 1 as the view and i + 1 as the position, with data index i as the id.
        list.performItemClick(list.getChildAt(i + 1), i + 1, i);
    }

    private static MyyueyueActivity myBookings(String phone, int rows) {
        mine(login(phone, "123456"), R.string.title_my_yuyue);
        MyyueyueActivity mine = next(MyyueyueActivity.class);
        list(mine, rows);
        return mine;
    }

    /** The booker opens row i of 我的预约. */
    private static YuyuexiangqingUserActivity openMine(MyyueyueActivity mine, int i) {
        open((ListView) mine.findViewById(R.id.pet_list_listview), i);
        // The list opens the detail for result; Robolectric does not launch it, so it is built
        // from the recorded intent.
        Intent started = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(YuyuexiangqingUserActivity.class.getName(), started.getComponent().getClassName());
        // Clears the recorded starts so later checks, such as the pile button opening nothing, see
        // only new starts.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return Robolectric.buildActivity(YuyuexiangqingUserActivity.class, started).setup().get();
    }

    @Test
    public void myBookingsShowStatesRefreshLoadMoreAndOpen() throws Exception {
        String phone = register("列表用户");
        String me = uid(phone);
        String pending = null;
        // 21 pending bookings of pile 4 on days 1 to 21; pending ends as the day-21 one.
        for (int day = 1; day <= 21; day++) {
            pending = book(me, 4, day);
        }
        // The newest booking, day 22 at pile 3, is accepted by the owner account with id 1.
        String accepted = book(me, 3, 22);
        api("a=jieshouyuyue&userid=1&yuyueid=" + accepted);

        // 22 bookings but the first page yields 20 rows, so the adapter counts 22 with header and
        // footer.
        MyyueyueActivity mine = myBookings(phone, 20);
        ListView list = (ListView) mine.findViewById(R.id.pet_list_listview);
        assertEquals(22, list.getAdapter().getCount());
        // Child 1 is the newest booking (day 22, accepted); child 2 is day 21, still pending.
        assertEquals(PILE, cell(list.getChildAt(1), R.id.pet_list_item_name_txt));
        assertEquals("已接受", cell(list.getChildAt(1), R.id.zhuangtaitxt));
        assertEquals("待处理", cell(list.getChildAt(2), R.id.zhuangtaitxt));

        // load more: the footer row
        tap(list.findViewById(R.id.xlistview_footer_content));
        // The second page adds the remaining two, so the oldest, 2030年1月1日, appears.
        list(mine, 22);
        assertNotNull(row(list, "2030年1月1日"));

        // the owner refuses one; pulling the list down shows it
        api("a=jujueyuyue&userid=1&yuyueid=" + pending);
        // Refreshing reloads page 1 only, bringing the count back to 22 while child 2, the day-21
        // booking, now reads 已拒绝.
        pullAndTapRow(list);
        waitUntil(() -> {
            shadowOf(list).populateItems();
            return list.getAdapter().getCount() == 22 && cell(list.getChildAt(2), R.id.zhuangtaitxt).equals("已拒绝");
        });
        assertEquals("已拒绝", cell(list.getChildAt(2), R.id.zhuangtaitxt));
        // pulled again while a load-more is on its way: that page stays out of the refreshed list
        tap(list.findViewById(R.id.xlistview_footer_content));
        // The load-more reply must not be appended after the refresh, so the count settles at 22.
        pullAndTapRow(list);
        waitUntil(() -> list.getAdapter().getCount() == 22);
        assertEquals(22, list.getAdapter().getCount());

        // its avatar opens the pile owner, the row opens the booking
        list.getChildAt(1).findViewById(R.id.store_item_head_img).performClick();
        // The avatar opens the pile owner's page with the owner's id, 1.
        assertEquals("1", next(PetDetailActivity.class).getIntent().getStringExtra("userid"));
        YuyuexiangqingUserActivity detail = openMine(mine, 0);
        shows(detail, "已接受");
        assertEquals(PILE, text(detail, R.id.dianzhuangmingcheng));
        assertEquals("预约时间：2030年1月22日 9:00:00", text(detail, R.id.yuyueshijian));

        // with the server away the pile never comes, and the pile button opens nothing
        serverDown(() -> {
            ShadowToast.reset();
            YuyuexiangqingUserActivity away = openMine(mine, 0);
            assertEquals(mine.getString(R.string.network_error), toast());
            click(away, R.id.dianzhuangbtn);
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        });
    }

    @Test
    public void bookerCancelsCompletesAndDeletes() throws Exception {
        String phone = register("操作用户");
        String me = uid(phone);
        // Newest first, these land as rows 2, 1 and 0: cancel on day 1, complete on day 2, delete
        // on day 3.
        String cancel = book(me, 3, 1);
        String complete = book(me, 4, 2);
        String delete = book(me, 3, 3);
        api("a=jieshouyuyue&userid=1&yuyueid=" + complete);
        MyyueyueActivity mine = myBookings(phone, 3);

        YuyuexiangqingUserActivity detail = openMine(mine, 2);
        shows(detail, "待处理");
        // The latest dialog before the press; if the press opened one, the same-instance check
        // below would fail.
        Dialog none = ShadowDialog.getLatestDialog();
        // While pending, the completion area does not react to touches.
        press(detail.findViewById(R.id.wanchengyuyue));
        assertSame(none, ShadowDialog.getLatestDialog());
        tap(detail.findViewById(R.id.jieshou));
        confirm();
        assertEquals("预约已取消", toast());
        // The detail screen shows the new status and the server records it.
        shows(detail, "已取消");
        assertEquals("已取消", status(cancel, me));

        detail = openMine(mine, 1);
        shows(detail, "已接受");
        tap(detail.findViewById(R.id.wanchengyuyue_btn));
        confirm();
        shows(detail, "已完成");
        assertEquals("已完成", status(complete, me));

        detail = openMine(mine, 0);
        shows(detail, "待处理");
        // For a pending booking this button reads 删除预约.
        assertEquals("删除预约", text(detail, R.id.jujue));
        tap(detail.findViewById(R.id.jujue));
        confirm();
        assertEquals("预约已删除", toast());
        waitUntil(detail::isFinishing);
        // The detail's result is delivered to the list as on finish, which makes the list reload.
        shadowOf(mine).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        ListView list = (ListView) mine.findViewById(R.id.pet_list_listview);
        // Two bookings remain, plus header and footer; the completed one moves up to child 1.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        shadowOf(list).populateItems();
        assertEquals("已完成", cell(list.getChildAt(1), R.id.zhuangtaitxt));
        // The server no longer knows the deleted booking.
        assertTrue(api("a=getyuyueinfo&userid=" + me + "&yuyueid=" + delete).contains("预约不存在"));
    }

    /** The booker opens a booking the owner accepted and completed, and taps 评价预约. */
    private static YuyuexiangqingUserActivity rate(String phone) {
        String me = uid(phone);
        String done = book(me, 4, 1);
        // Accepted and then completed by the owner account; only a completed booking shows 评价预约.
        api("a=jieshouyuyue&userid=1&yuyueid=" + done);
        api("a=wanchengyuyue&userid=1&yuyueid=" + done);
        YuyuexiangqingUserActivity detail = openMine(myBookings(phone, 1), 0);
        shows(detail, "已完成");
        assertEquals("评价预约", text(detail, R.id.jujue));
        tap(detail.findViewById(R.id.jujue));
        return detail;
    }

    @Test
    public void bookerRatesThePileAndTheCommentShowsInItsDetails() throws Exception {
        String phone = register("评价用户");
        YuyuexiangqingUserActivity detail = rate(phone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.pingluntext)).setText("充电很顺利" + phone);
        confirm();
        assertEquals("评论成功", toast());

        click(detail, R.id.dianzhuangbtn);
        DianzhuangxiangqingActivity pile = next(DianzhuangxiangqingActivity.class);
        View comment = row((ListView) pile.findViewById(R.id.pinglinlistView), "充电很顺利" + phone);
        assertEquals("评价用户", cell(comment, R.id.nickname_txt));
    }

    @Test
    public void ratingWithoutStarsIsRefused() throws Exception {
        String phone = register("未评分");
        rate(phone);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.pingluntext)).setText("没有评分" + phone);
        confirm();
        assertEquals("请选择评分！", toast());
        // The refused comment never reaches pile 4, the pile that rate books.
        assertFalse(api("a=dianzhuanginfo&id=4").contains("没有评分" + phone));
    }

    /** The owner 张师傅 opens 收到的预约. */
    private static MyShoudaoyueyueActivity received() {
        // 13800000001 with password 123456 is the seeded owner account; the list must show at
        // least two rows.
        mine(login("13800000001", "123456"), R.string.title_my_shoudao_yuyue);
        MyShoudaoyueyueActivity received = next(MyShoudaoyueyueActivity.class);
        list(received, 2);
        return received;
    }

    @Test
    public void ownerSeesBookingsReceived() throws Exception {
        String phone = register("来订的人");
        String booker = uid(phone);
        book(booker, 3, 5);
        MyShoudaoyueyueActivity received = received();
        ListView list = (ListView) received.findViewById(R.id.pet_list_listview);
        // Pulling to refresh picks up bookings made after the list first loaded.
        pullAndTapRow(list);
        list(received, 2);
        View row = list.getChildAt(1);
        assertEquals(PILE, cell(row, R.id.pet_list_item_name_txt));
        assertEquals("预约时间：2030年1月5日 9:00:00", cell(row, R.id.pet_list_item_signature_txt));
        assertEquals("待处理", cell(row, R.id.zhuangtaitxt));

        row.findViewById(R.id.store_item_head_img).performClick();
        assertEquals(booker, next(PetDetailActivity.class).getIntent().getStringExtra("userid"));
        // Data row 0 is the only booking this test made, day 5.
        open(list, 0);
        YuyuexiangqingActivity detail = next(YuyuexiangqingActivity.class);
        shows(detail, "待处理");
        assertEquals("预约用户：来订的人", text(detail, R.id.yueyuren));
    }

    @Test
    public void ownerAcceptsCompletesAndRejectsAndTheBookerSeesIt() throws Exception {
        String phone = register("等桩主的人");
        String booker = uid(phone);
        String done = book(booker, 3, 6);
        String refused = book(booker, 4, 7);
        MyShoudaoyueyueActivity received = received();
        ListView list = (ListView) received.findViewById(R.id.pet_list_listview);

        // Newest first, data row 1 is the day-6 booking at pile 3 and row 0 the day-7 one at pile
        // 4.
        open(list, 1);
        YuyuexiangqingActivity detail = next(YuyuexiangqingActivity.class);
        shows(detail, "待处理");
        Dialog none = ShadowDialog.getLatestDialog();
        press(detail.findViewById(R.id.wanchengyuyue));
        assertSame(none, ShadowDialog.getLatestDialog());
        tap(detail.findViewById(R.id.jieshou));
        confirm();
        assertEquals("已接受预约", toast());
        shows(detail, "已接受");
        tap(detail.findViewById(R.id.wanchengyuyue_btn));
        confirm();
        shows(detail, "已完成");

        // Reopened from the same list, which still holds the day-7 booking as row 0.
        open(list, 0);
        detail = next(YuyuexiangqingActivity.class);
        shows(detail, "待处理");
        tap(detail.findViewById(R.id.jujue));
        confirm();
        shows(detail, "已拒绝");
        // The server agrees with both detail screens.
        assertEquals("已完成", status(done, booker));
        assertEquals("已拒绝", status(refused, booker));

        // the booker, on this device after the owner logs out
        reset();
        ListView mine = (ListView) myBookings(phone, 2).findViewById(R.id.pet_list_listview);
        // Child 1 is the newer day-7 booking (refused); child 2 the day-6 one (completed).
        assertEquals("已拒绝", cell(mine.getChildAt(1), R.id.zhuangtaitxt));
        assertEquals("已完成", cell(mine.getChildAt(2), R.id.zhuangtaitxt));
    }
}
