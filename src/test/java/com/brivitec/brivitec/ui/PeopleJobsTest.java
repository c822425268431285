/*
 * Exercises people, posts and profile screens against a local test server: newUser registers
 * accounts through the same API the app calls, post and upload send multipart requests straight to
 * it, and the tests then drive the app's screens and check both what is shown and what api reads
 * back. Results of pickers are passed by hand: the picker activity is built from the started
 * intent, driven, and its result code and intent fed to receiveResult on the caller. Lists fill
 * asynchronously, so rowWith, eventually and after wrap waiting and toast reading around the
 * steps; a static counter keeps generated phone numbers apart.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.SERVER;
import static com.brivitec.brivitec.TestSupport.api;
import static com.brivitec.brivitec.TestSupport.click;
import static com.brivitec.brivitec.TestSupport.drag;
import static com.brivitec.brivitec.TestSupport.locate;
import static com.brivitec.brivitec.TestSupport.login;
import static com.brivitec.brivitec.TestSupport.next;
import static com.brivitec.brivitec.TestSupport.pull;
import static com.brivitec.brivitec.TestSupport.reset;
import static com.brivitec.brivitec.TestSupport.serverDown;
import static com.brivitec.brivitec.TestSupport.tapAt;
import static com.brivitec.brivitec.TestSupport.text;
import static com.brivitec.brivitec.TestSupport.toast;
import static com.brivitec.brivitec.TestSupport.type;
import static com.brivitec.brivitec.TestSupport.waitUntil;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.activity.ChatActivity;
import com.brivitec.brivitec.db.FriendDBManager;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.Pet;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/** People, posts and profile jobs: nearby, user page, friends, publish, my posts, my info, my car. */
@RunWith(RobolectricTestRunner.class)
public class PeopleJobsTest {
    /**
     * Added to the clock in newUser so two users made within the same microsecond still get
     * different phone numbers; it is never reset between tests.
     */
    private static int seq;

    @Before
    public void setUp() {
        reset();
        // screens open in touch mode, as on a phone
        ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
    }

    @Test
    public void nearbyListsOtherUsersWithDistanceAndOpensTheirPage() {
        MainTabActivity main = login("13800000002", "123456");
        // a kilometre east of 张师傅, the nearest user
        locate(31.4679, 104.69);
        messages(main, R.id.message_item_fujin);
        FujinListActivity nearby = next(FujinListActivity.class);
        ListView list = (ListView) nearby.findViewById(R.id.nearby_pull_refresh_list);
        int row = rowWith(list, R.id.nearby_item_name_txt, "张师傅");
        assertEquals("996m", shown(rowView(list, row), R.id.nearby_item_distance_txt));
        // find binds every adapter row, not only visible ones, so -1 means the user is absent from
        // the whole list.
        assertEquals(-1, find(list, R.id.nearby_item_name_txt, "李小姐"));
        // a row bound again drops the old signature, and shows the gender icon again once the label goes
        View recycled = list.getAdapter().getView(rowWith(list, R.id.nearby_item_name_txt, "绵阳充电服务"), null, list);
        // Passing recycled as convertView rebinds one view to another user and then back to 张师傅's
        // row, the way ListView reuses rows on scroll.
        list.getAdapter().getView(rowWith(list, R.id.nearby_item_name_txt, "电动车之家"), recycled, list);
        assertEquals("", shown(recycled, R.id.nearby_item_signature_txt));
        list.getAdapter().getView(row, recycled, list);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.nearby_item_head_sex_img).getVisibility());
        // The count before the refresh; after a pull with a tap during it, the list must settle at
        // the same number of rows, with no duplicates.
        int count = list.getAdapter().getCount();
        // a tap on a row while the refresh is under way
        View second = rowView(list, 2);
        // second was taken before the pull, so the tap lands on a row the refresh is about to
        // replace.
        pull(list);
        tapAt(list, second);
        // Waits until 张师傅 is listed again before the count is compared.
        rowWith(list, R.id.nearby_item_name_txt, "张师傅");
        assertEquals(count, list.getAdapter().getCount());

        list.performItemClick(rowView(list, row), row, row);
        PetDetailActivity page = next(PetDetailActivity.class);
        eventually(() -> "张师傅".equals(text(page, R.id.pet_detail_name_txt)));
        // the posts' reply comes last; it must not land in the next test
        eventually(() -> text(page, R.id.xlistview_header_time).length() > 0);
    }

    @Test
    public void userPageTakesLikesCommentsRepliesAndAFriendAndOpensPhotosAndChat() throws Exception {
        // owner is {uid, phone, nickname}; the owner's own comment is added through the API so the
        // visitor sees one comment already.
        String[] owner = newUser("桩主");
        String share = post(owner[0], "周末去充电", "file1", "file2");
        // This comment, with parentuserid 0, becomes comment 0 of the row, whose menu below offers
        // only a reply.
        api("a=zhuangyouquanaddpinglun&parentuserid=0&content=hi&shareid=" + share + "&userid=" + owner[0]);
        String[] me = newUser("车友");
        login(me[1], "123456");
        PetDetailActivity page = userPage(owner[0]);
        ListView list = (ListView) page.findViewById(R.id.pet_detail_list);
        int row = rowWith(list, R.id.list_item_signature_txt, "周末去充电");

        // Tapping the second photo must open the viewer at index 1.
        tap(rowView(list, row), R.id.feed_detail_img_2);
        assertEquals(1, next(ImageViewerActivity.class).getIntent().getIntExtra("intent_position", 0));

        // after clears earlier toasts first, so the returned toast is the one this like produced.
        assertEquals("点赞成功", after(() -> tap(rowView(list, row), R.id.guanzhutxt)));
        eventually(() -> (me[2] + " 觉得很赞").equals(shown(rowView(list, row), R.id.pinglunhtml)));
        assertEquals("评论成功", comment(rowView(list, row), "说得好"));
        // The visitor's comment lands at index 1, after the owner's.
        eventually(() -> (me[2] + ":说得好").equals(commentText(list, row, 1)));
        // the owner's comment offers a reply only
        assertEquals(Collections.singletonList("回复评论"), menu(list, row, 0));
        // Replying to comment 0 adds comment 2, shown as replier, 回复, owner, a colon and the text.
        assertEquals("评论成功", after(() -> {
            pick("回复评论");
            submitComment("谢谢");
        }));
        eventually(() -> (me[2] + "回复" + owner[2] + ":谢谢").equals(commentText(list, row, 2)));
        // Comment 1 is the visitor's own; deleting it leaves two comments, and the server no
        // longer holds its text.
        menu(list, row, 1);
        assertEquals("删除成功", after(() -> pick("删除评论")));
        eventually(() -> comments(list, row).getAdapter().getCount() == 2);
        assertFalse(api("a=getzhuangyouquaninfo&id=" + share).contains("说得好"));

        // Adding the owner as a friend must show up in the server's friend list for the visitor.
        assertEquals("添加好友成功", after(() -> click(page, R.id.jiaweihaoyou)));
        assertTrue(api("a=myfriends&page=1&userid=" + me[0]).contains(owner[2]));
        click(page, R.id.fasongxiaoxi);
        // Chat user names are dz followed by the uid.
        assertEquals("dz" + owner[0], next(ChatActivity.class).getIntent().getStringExtra("username"));
    }

    @Test
    public void aUserPageLoadsAfterAFailedStartAndAFailedPage() throws Exception {
        login("13800000002", "123456");
        // A one-element array lets the lambda passed to serverDown hand the built page back out.
        PetDetailActivity[] page = new PetDetailActivity[1];
        // While serverDown's body runs the server cannot be reached, so the page's first load
        // fails with the network error toast.
        serverDown(() -> {
            page[0] = userPage("1");
            assertEquals("网络连接失败，请稍后重试", toast());
        });
        // With 21 posts and a page one short of that, the first page holds 帖20 down to 帖1 and 帖0
        // needs a second page.
        posts21();
        ListView list = (ListView) page[0].findViewById(R.id.pet_detail_list);
        pull(list);
        rowWith(list, R.id.list_item_signature_txt, "帖1");
        // The footer is the adapter's last item; it is bound once here and the same view is tapped
        // for load-more twice.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        serverDown(() -> {
            // A failed load-more must return the footer hint to its idle text so it can be tried
            // again.
            tap(footer, R.id.xlistview_footer_content);
            eventually(() -> "加载更多".equals(shown(footer, R.id.xlistview_footer_hint)));
        });
        // the server comes back with its seed only
        posts21();
        // The retry fetches page two, where 帖0 is.
        tap(footer, R.id.xlistview_footer_content);
        rowWith(list, R.id.list_item_signature_txt, "帖0");
        // A pull with a tap on row 3 during it must still end with the newest post, 帖20, listed.
        View second = rowView(list, 3);
        pull(list);
        tapAt(list, second);
        rowWith(list, R.id.list_item_signature_txt, "帖20");
    }

    /** Posts 帖0 to 帖20 by 张师傅, one more than a page. */
    private static void posts21() throws Exception {
        // Indices 0 to 20 inclusive give 21 posts.
        for (int i = 0; i <= 20; i++) {
            post("1", "帖" + i);
        }
    }

    @Test
    public void anEmptyCommentIsRefused() throws Exception {
        String[] owner = newUser("桩主");
        String share = post(owner[0], "今天排队了");
        login(newUser("车友")[1], "123456");
        ListView list = (ListView) userPage(owner[0]).findViewById(R.id.pet_detail_list);
        int row = rowWith(list, R.id.list_item_signature_txt, "今天排队了");
        // The app must refuse the empty comment with a toast, and the server must still count
        // pinglun as 0.
        assertEquals("请填写评论内容！", comment(rowView(list, row), ""));
        assertTrue(api("a=getzhuangyouquaninfo&id=" + share).contains("\"pinglun\":0"));
    }

    @Test
    public void friendsAreListedKeptAndFilteredAndOpenTheChat() throws Exception {
        String[] me = newUser("车友");
        String[] friend = newUser("老王");
        String[] fan = newUser("小李");
        // The friendship is added in both directions, once with me as the adder and once with me
        // as the added.
        api("a=addfriends&userid=" + me[0] + "&fuserid=" + friend[0]);
        api("a=addfriends&userid=" + fan[0] + "&fuserid=" + me[0]);
        messages(login(me[1], "123456"), R.id.message_item_tongxunlu);
        FriendListActivity friends = next(FriendListActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.pet_list_listview);
        rowWith(list, R.id.pet_list_item_name_txt, fan[2]);
        // The friends screen also keeps its people in the local FriendDBManager, which must hold
        // both.
        eventually(() -> new FriendDBManager(friends).getPets().size() == 2);

        type(friends, R.id.query, "老王");
        // Filtering by 老王 hides fan; friend's nickname starts with 老王 because newUser only appends
        // phone digits.
        eventually(() -> find(list, R.id.pet_list_item_name_txt, fan[2]) < 0);
        int row = rowWith(list, R.id.pet_list_item_name_txt, friend[2]);
        list.performItemClick(rowView(list, row), row, row);
        assertEquals("dz" + friend[0], next(ChatActivity.class).getIntent().getStringExtra("username"));
    }

    @Test
    public void publishTakesTextPhotosAPlaceAndAFriendAndShowsInMyPosts() throws Exception {
        String[] me = newUser("车友");
        String[] friend = newUser("老王");
        api("a=addfriends&userid=" + me[0] + "&fuserid=" + friend[0]);
        MainTabActivity main = login(me[1], "123456");
        locate(31.4612, 104.7302);
        PublishActivity publish = mine(main, "发布动态", PublishActivity.class);
        type(publish, R.id.publish_edt, "新桩好用 ");

        // Item 0 of the photo dialog starts the camera with an EXTRA_OUTPUT uri; no camera runs,
        // so the test writes a JPEG there itself and returns RESULT_OK with no data.
        IntentForResult camera = choose(publish, R.id.publish_img_1, 0);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Files.write(new File(output.getPath()).toPath(), jpeg());
        shadowOf(publish).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // Item 1 is the gallery; its result carries the picked file's uri as data.
        IntentForResult gallery = choose(publish, R.id.publish_img_2, 1);
        File picked = new File(publish.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), jpeg());
        shadowOf(publish).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Two filled slots must make the third slot visible.
        assertEquals(View.VISIBLE, publish.findViewById(R.id.publish_img_3).getVisibility());
        // a new photo for a filled slot takes its place
        IntentForResult again = choose(publish, R.id.publish_img_1, 1);
        shadowOf(publish).receiveResult(again.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        click(publish, R.id.publish_location_btn);
        IntentForResult where = shadowOf(publish).getNextStartedActivityForResult();
        // The position picker is built from the intent publish started, because Robolectric does
        // not start it on its own.
        ShanghuPositionActivity position = Robolectric.buildActivity(ShanghuPositionActivity.class, where.intent).setup().get();
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "四川省绵阳市涪城区东津路8号");
        address.setAdminArea("四川省");
        address.setLocality("绵阳市");
        // The picker's Geocoder is held inside its geocoderSearch field; its shadow gets one
        // address, so the reverse lookup after the drag returns it.
        shadowOf((Geocoder) ReflectionHelpers.getField(ReflectionHelpers.getField(position, "geocoderSearch"), "geocoder"))
                .setFromLocation(Collections.singletonList(address));
        drag(position.findViewById(R.id.map));
        // The snippet drops the province and city from the address line: 四川省绵阳市涪城区东津路8号 becomes
        // 涪城区东津路8号.
        eventually(() -> "涪城区东津路8号".equals(text(position, R.id.snippet)));
        click(position, R.id.top_bar_send_btn);
        Intent place = shadowOf(position).getResultIntent();
        // The picker's result code and intent are handed to publish by hand, as the system would
        // on return.
        shadowOf(publish).receiveResult(where.intent, shadowOf(position).getResultCode(), place);
        assertEquals("涪城区东津路8号", text(publish, R.id.publish_location_text));

        click(publish, R.id.publish_at_btn);
        IntentForResult at = shadowOf(publish).getNextStartedActivityForResult();
        FriendListActivity friends = Robolectric.buildActivity(FriendListActivity.class, at.intent).setup().get();
        // With a calling activity set, a tap on a friend must return that friend and finish the
        // list.
        shadowOf(friends).setCallingActivity(publish.getComponentName());
        ListView list = (ListView) friends.findViewById(R.id.pet_list_listview);
        int row = rowWith(list, R.id.pet_list_item_name_txt, friend[2]);
        list.performItemClick(rowView(list, row), row, row);
        assertTrue(friends.isFinishing());
        Intent picks = shadowOf(friends).getResultIntent();
        assertEquals(friend[0], ((Pet) picks.getSerializableExtra("result_data")).getUid());
        shadowOf(publish).receiveResult(at.intent, shadowOf(friends).getResultCode(), picks);
        // Picking a friend appends @, the nickname and a space to the typed text, e.g. "新桩好用
        // @老王1234 ".
        String content = "新桩好用 @" + friend[2] + " ";
        assertEquals(content, text(publish, R.id.publish_edt));
        eventually(() -> new FriendDBManager(publish).getPets().size() == 1);
        click(publish, R.id.publish_weibo_btn);
        // Without a bound account in settings, the weibo button only shows a toast.
        assertEquals("请先在设置中，绑定微博", toast());

        // Sending must succeed and close the screen; the server's newest post for me then holds
        // the full text, two photos and the picked latitude.
        assertEquals("发布成功", after(() -> click(publish, R.id.top_bar_send_btn)));
        assertTrue(publish.isFinishing());
        JSONObject stored = new JSONObject(api("a=zhuangyouquanlistbyuser&page=1&userid=" + me[0])).getJSONArray("data")
                .getJSONObject(0);
        assertEquals(content, stored.getString("content"));
        assertEquals(2, stored.getJSONArray("pics").length());
        // The stored lat must equal the pos_lat extra the picker returned.
        assertEquals(place.getStringExtra("pos_lat"), stored.getString("lat"));

        ListView posts = (ListView) mine(main, "我的主页", MyActiveListActivity.class).findViewById(R.id.pet_detail_list);
        int post = rowWith(posts, R.id.list_item_signature_txt, content);
        // Two photos make the second image slot of the row visible in my posts.
        assertEquals(View.VISIBLE, rowView(posts, post).findViewById(R.id.feed_detail_img_2).getVisibility());
    }

    @Test
    public void publishingWithoutTextIsRefused() throws Exception {
        PublishActivity publish = mine(login(newUser("车友")[1], "123456"), "发布动态", PublishActivity.class);
        click(publish, R.id.top_bar_send_btn);
        assertEquals("请填写要发布的内容！", toast());
        // A refused publish leaves the screen open.
        assertFalse(publish.isFinishing());
    }

    @Test
    public void myPostsTakeLikesCommentsAndDeletes() throws Exception {
        String[] me = newUser("车友");
        String first = post(me[0], "第一条");
        post(me[0], "第二条");
        MyActiveListActivity mine = mine(login(me[1], "123456"), "我的主页", MyActiveListActivity.class);
        assertEquals(me[2], text(mine, R.id.pet_detail_name_txt));
        ListView list = (ListView) mine.findViewById(R.id.pet_detail_list);
        int row = rowWith(list, R.id.list_item_signature_txt, "第二条");
        // Posts are listed newest first, so 第二条 sits directly above 第一条.
        assertEquals(row + 1, rowWith(list, R.id.list_item_signature_txt, "第一条"));
        // A pull with a tap during it must leave the order unchanged.
        View second = rowView(list, row + 1);
        pull(list);
        tapAt(list, second);
        assertEquals(row, rowWith(list, R.id.list_item_signature_txt, "第二条"));

        assertEquals("点赞成功", after(() -> tap(rowView(list, row), R.id.guanzhutxt)));
        // On one's own post, guanzhutxt shows the like count and pinglunshuliang the comment
        // count.
        eventually(() -> "1".equals(shown(rowView(list, row), R.id.guanzhutxt)));
        assertEquals("评论成功", comment(rowView(list, row), "自己顶"));
        eventually(() -> "1".equals(shown(rowView(list, row), R.id.pinglunshuliang)));
        // On one's own post the menu for one's own comment offers both reply and delete.
        assertEquals(List.of("回复评论", "删除评论"), menu(list, row, 0));
        assertEquals("删除成功", after(() -> pick("删除评论")));
        eventually(() -> "0".equals(shown(rowView(list, row), R.id.pinglunshuliang)));

        assertEquals("删除成功", after(() -> {
            // Deleting a post asks first; the positive button confirms, after which the server
            // reports 404 for it.
            tap(rowView(list, row + 1), R.id.shanchubtn);
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }));
        eventually(() -> find(list, R.id.list_item_signature_txt, "第一条") < 0);
        rowWith(list, R.id.list_item_signature_txt, "第二条");
        assertTrue(api("a=getzhuangyouquaninfo&id=" + first).contains("\"code\":404"));
    }

    @Test
    public void myInfoIsEditedSavedAndShown() throws Exception {
        String[] me = newUser("车友");
        MainTabActivity main = login(me[1], "123456");
        locate(31.4612, 104.7302);
        MyInfoDetailActivity info = mine(main, "我的资料", MyInfoDetailActivity.class);
        assertEquals(me[2], text(info, R.id.my_pet_name_txt));
        click(info, R.id.top_bar_edit_btn);
        ModifyPetInfoActivity edit = next(ModifyPetInfoActivity.class);

        // A gallery pick for the avatar is followed by a crop request; the 180×180 bitmap in the
        // crop's data extra is uploaded, and the returned .jpg url must reach both the server and
        // the app's user info.
        IntentForResult gallery = choose(edit, R.id.modify_head_img, 1);
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        Intent cropped = new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888));
        assertEquals("头像更新成功", after(() -> shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, cropped)));
        String avatar = user(me[0]).getString("profile_image_url");
        assertTrue(avatar.endsWith(".jpg"));
        assertEquals(avatar, DianzhuangApplication.getdUserInfo().getProfile_image_url());

        type(edit, R.id.modify_name_txt, "新" + me[2]);
        type(edit, R.id.modify_signature_txt, "慢充就好");
        click(edit, R.id.modify_female_txt);
        click(edit, R.id.modify_age_item);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        click(edit, R.id.wodechexing);
        IntentForResult models = shadowOf(edit).getNextStartedActivityForResult();
        // The model picker is built from the started intent; clicking a row sets its result, which
        // is passed back to edit.
        SelectChexingActivity select = Robolectric.buildActivity(SelectChexingActivity.class, models.intent).setup().get();
        ListView modelList = (ListView) select.findViewById(R.id.select_chexing_list);
        int model = rowWith(modelList, android.R.id.text1, "特斯拉 Model 3");
        modelList.performItemClick(rowView(modelList, model), model, model);
        shadowOf(edit).receiveResult(models.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        // a new user has no birthday to hand on; a year ago today is the first birthday
        click(edit, R.id.modify_birth_item);
        IntentForResult ages = shadowOf(edit).getNextStartedActivityForResult();
        // A new user has no birth extra to pass to the picker.
        assertFalse(ages.intent.hasExtra("birth"));
        SelectAgeActivity age = Robolectric.buildActivity(SelectAgeActivity.class, ages.intent).setup().get();
        Calendar birth = Calendar.getInstance();
        // One year back from today makes the picker show an age of 1.
        birth.add(Calendar.YEAR, -1);
        ((DatePicker) age.findViewById(R.id.select_age_date_picker)).updateDate(birth.get(Calendar.YEAR),
                birth.get(Calendar.MONTH), birth.get(Calendar.DAY_OF_MONTH));
        assertEquals("1岁啦~", text(age, R.id.select_age_age_txt));
        click(age, R.id.top_bar_complete);
        shadowOf(edit).receiveResult(ages.intent, shadowOf(age).getResultCode(), shadowOf(age).getResultIntent());
        // Calendar months start at 0, so one is added; neither month nor day is zero-padded.
        String born = birth.get(Calendar.YEAR) + "-" + (birth.get(Calendar.MONTH) + 1) + "-" + birth.get(Calendar.DAY_OF_MONTH);
        assertEquals(born, text(edit, R.id.modify_birth_txt));
        assertEquals("资料修改成功", after(() -> click(edit, R.id.top_bar_save_btn)));
        assertTrue(edit.isFinishing());

        JSONObject stored = user(me[0]);
        // Every saved field is checked in one string: female from the tap, lat from locate,
        // birthday as shown on screen.
        assertEquals("新" + me[2] + "|慢充就好|female|宝马|特斯拉 Model 3|31.4612|" + born, stored.getString("nickname") + "|"
                + stored.getString("signature") + "|" + stored.getString("gender") + "|" + stored.getString("chongdianleixing")
                + "|" + stored.getString("chexing") + "|" + stored.getString("lat") + "|" + stored.getString("birthday"));
        // The local UserDBManager copy must carry the same model as the server.
        assertEquals("特斯拉 Model 3", new UserDBManager(edit).getUser().getChexing());
        info = mine(main, "我的资料", MyInfoDetailActivity.class);
        assertEquals("新" + me[2] + "|慢充就好|女|宝马|特斯拉 Model 3", text(info, R.id.my_pet_name_txt) + "|"
                + text(info, R.id.my_pet_signature_txt) + "|" + text(info, R.id.my_pet_gender_txt) + "|"
                + text(info, R.id.my_pet_kind_txt) + "|" + text(info, R.id.my_pet_age_txt));
        MyPetDetailActivity car = mine(main, "爱车资料", MyPetDetailActivity.class);
        assertEquals("特斯拉 Model 3|1岁", text(car, R.id.my_pet_kind_txt) + "|" + text(car, R.id.my_pet_age_txt));
        // saving again unchanged keeps every value; the picker opens at the stored birthday
        click(info, R.id.top_bar_edit_btn);
        ModifyPetInfoActivity again = next(ModifyPetInfoActivity.class);
        click(again, R.id.modify_birth_item);
        age = Robolectric.buildActivity(SelectAgeActivity.class, shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("1岁啦~", text(age, R.id.select_age_age_txt));
        assertEquals("资料修改成功", after(() -> click(again, R.id.top_bar_save_btn)));
        // Saving unchanged must leave the server record identical, field by field.
        assertEquals(stored.toString(), user(me[0]).toString());
        // logging in again reads them back; the pickers' screens are left out of what the app starts next
        shadowOf(again).clearNextStartedActivities();
        car = mine(login(me[1], "123456"), "爱车资料", MyPetDetailActivity.class);
        assertEquals("特斯拉 Model 3|1岁", text(car, R.id.my_pet_kind_txt) + "|" + text(car, R.id.my_pet_age_txt));
    }

    @Test
    public void anEmptyNicknameIsRefused() throws Exception {
        String[] me = newUser("车友");
        MainTabActivity main = login(me[1], "123456");
        locate(31.4612, 104.7302);
        MyPetDetailActivity car = mine(main, "爱车资料", MyPetDetailActivity.class);
        assertEquals(me[2], text(car, R.id.my_pet_name_txt));
        click(car, R.id.top_bar_edit_btn);
        ModifyPetInfoActivity edit = next(ModifyPetInfoActivity.class);
        // Clearing the name and saving must be refused with a toast while the screen stays open.
        type(edit, R.id.modify_name_txt, "");
        click(edit, R.id.top_bar_save_btn);
        assertEquals("请填写您的昵称", toast());
        assertFalse(edit.isFinishing());
    }

    @Test
    public void myCarShowsTheBlurredAvatarAndMyLog() throws Exception {
        String[] me = newUser("车友");
        // photo is the form field name for the avatar upload; the header background must then
        // become a BitmapDrawable.
        upload("a=edituserphoto&userid=" + me[0], "photo");
        post(me[0], "充满了");
        WodecheActivity car = mine(login(me[1], "123456"), "我的车", WodecheActivity.class);
        ListView list = (ListView) car.findViewById(R.id.pet_detail_list);
        View row = rowView(list, rowWith(list, R.id.pet_detail_item_context_txt, "充满了"));
        // The log row shows the post's month, 1-based, followed by 月.
        assertEquals((Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", shown(row, R.id.pet_detail_item_month_txt));
        View header = car.findViewById(R.id.pet_detail_header_layout);
        eventually(() -> header.getBackground() instanceof BitmapDrawable);
        ImageView gender = (ImageView) car.findViewById(R.id.pet_detail_gender_img);
        // newUser sets sex=1, which the header shows with the male icon.
        assertEquals(R.drawable.nearby_sexicon_male, shadowOf(gender.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aBirthdayThePickerCannotReadOpensItAtToday() throws Exception {
        String[] me = newUser("车友");
        // A birthday written with slashes; the picker then opens at today and shows 0 months.
        api("a=edituserinfo&signature=hi&birthday=1990/05/01&userid=" + me[0]);
        MyPetDetailActivity car = mine(login(me[1], "123456"), "爱车资料", MyPetDetailActivity.class);
        click(car, R.id.top_bar_edit_btn);
        ModifyPetInfoActivity edit = next(ModifyPetInfoActivity.class);
        click(edit, R.id.modify_birth_item);
        SelectAgeActivity age = Robolectric.buildActivity(SelectAgeActivity.class,
                shadowOf(edit).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("0个月啦~", text(age, R.id.select_age_age_txt));
    }

    @Test
    public void titleOnlyScreensOpenFromTheMineTab() {
        MainTabActivity main = login("13800000001", "123456");
        // Each of these rows opens a screen whose title equals the row text.
        assertEquals("设置", text(mine(main, "设置", ShezhiActivity.class), R.id.titletxt));
        assertEquals("我的动态", text(mine(main, "我的动态", MyDongtaiActivity.class), R.id.titletxt));
        assertEquals("编辑资料", text(mine(main, "编辑资料", MyInfoEditActivity.class), R.id.titletxt));
        assertEquals("建立店铺", text(mine(main, "建立店铺", JiandianzhuangActivity.class), R.id.titletxt));
    }

    /** A user registered with a filled-in profile, as from another phone: {uid, phone, nickname}. */
    private static String[] newUser(String name) throws Exception {
        // 137 plus eight digits from microseconds plus seq, taken modulo 10^8 so it stays eight
        // digits: a sum of 123456789 gives 13723456789, and the nickname then ends in its last
        // four digits, 6789.
        String phone = String.format(Locale.ROOT, "137%08d", (System.nanoTime() / 1000 + seq++) % 100000000);
        String nickname = name + phone.substring(7);
        // register makes the server issue a verification code; SERVER.lastCode reads it back so
        // doregister can complete as a sign-up would.
        api("a=register&phone=" + phone);
        String uid = new JSONObject(api("a=doregister&password=123456&phone=" + phone + "&verifyCode="
                + SERVER.lastCode(phone) + "&nickname=" + URLEncoder.encode(nickname, UTF_8))).getJSONObject("data")
                .getString("user_id");
        // sex=1 is what the male icon check in myCarShowsTheBlurredAvatarAndMyLog relies on.
        api("a=edituserinfo&sex=1&signature=hi&userid=" + uid);
        return new String[] { uid, phone, nickname };
    }

    private static JSONObject user(String uid) throws Exception {
        return new JSONObject(api("a=getuserinfo&userid=" + uid)).getJSONObject("data");
    }

    /** A post by uid with a photo under each file part; returns its id. */
    private static String post(String uid, String text, String... files) throws Exception {
        // Each name in files becomes a multipart part carrying a JPEG; with none the body holds
        // only the closing boundary.
        return new JSONObject(upload("a=publicshare&userid=" + uid + "&text=" + URLEncoder.encode(text, UTF_8), files)).getJSONObject("data")
                .getString("id");
    }

    /** Sends one action with a JPEG under each file part straight to the server, as uploads are sent. */
    private static String upload(String query, String... files) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:" + SERVER.port() + "/index.php?m=content&c=api&" + query).openConnection();
        connection.setDoOutput(true);
        // The boundary b0 declared here must match the --b0 separators written below; each part is
        // separator, disposition header, blank line, bytes and CRLF, and the body ends with
        // --b0--.
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0");
        try (OutputStream out = connection.getOutputStream()) {
            for (String file : files) {
                out.write(("--b0\r\nContent-Disposition: form-data; name=\"" + file + "\"; filename=\"a.jpg\"\r\n\r\n")
                        .getBytes(UTF_8));
                out.write(jpeg());
                out.write("\r\n".getBytes(UTF_8));
            }
            out.write("--b0--\r\n".getBytes(UTF_8));
        }
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The delimiter \A makes the whole response one token.
            return scanner.useDelimiter("\\A").next();
        }
    }

    private static byte[] jpeg() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A black 64×48 RGB image encoded as JPEG with ImageIO.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", out);
        return out.toByteArray();
    }

    private static void eventually(Callable<Boolean> condition) {
        // The condition is asserted again after waiting, so one still false fails the test, and an
        // exception from it is rethrown as AssertionError.
        waitUntil(condition);
        try {
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the row of the 我的 tab with this title and brings up the screen it opens. */
    private static <T extends Activity> T mine(MainTabActivity main, String title, Class<T> type) {
        // Every row with the title is clicked; if none matches, next finds no started screen.
        click(main, R.id.main_tab_mine);
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.main_mine_list);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (title.equals(((TextView) rows.getChildAt(i)).getText().toString())) {
                rows.getChildAt(i).performClick();
            }
        }
        return next(type);
    }

    private static void messages(MainTabActivity main, int entry) {
        click(main, R.id.main_tab_message);
        // The entry view may appear only after the tab switch, so it is awaited before the click.
        waitUntil(() -> main.findViewById(entry) != null);
        click(main, entry);
    }

    private static PetDetailActivity userPage(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PetDetailActivity.class).putExtra("userid", uid);
        // Built directly with the userid extra instead of through a tap.
        return Robolectric.buildActivity(PetDetailActivity.class, intent).setup().get();
    }

    /** Taps an image slot, picks item i of the photo dialog, and returns the picker it starts. */
    private static IntentForResult choose(Activity activity, int slot, int item) {
        click(activity, slot);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static String after(Runnable action) {
        // Clears earlier toasts, so toast() reports one raised by the action.
        ShadowToast.reset();
        action.run();
        return toast();
    }

    /** Taps the comment count of a post row and submits the comment dialog; returns the toast. */
    private static String comment(View row, String content) {
        return after(() -> {
            tap(row, R.id.pinglunshuliang);
            submitComment(content);
        });
    }

    private static void submitComment(String content) {
        // The comment dialog is the latest AlertDialog; its text box is filled and the positive
        // button pressed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dialog.findViewById(R.id.pingluntext)).setText(content);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    private static ListView comments(ListView posts, int row) {
        return (ListView) rowView(posts, row).findViewById(R.id.pinglinlistView);
    }

    private static String commentText(ListView posts, int row, int i) {
        ListView comments = comments(posts, row);
        // null past the end lets eventually poll until the comment exists.
        return i < comments.getAdapter().getCount() ? shown(rowView(comments, i), R.id.pinglintiaomu) : null;
    }

    /** Long-presses comment i of a post row and returns the entries of the menu it opens. */
    private static List<String> menu(ListView posts, int row, int i) {
        // A long press opens a list dialog; the toString of its items gives the entry titles.
        rowView(comments(posts, row), i).performLongClick();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> titles = new ArrayList<>();
        for (int k = 0; k < items.getCount(); k++) {
            titles.add(items.getItemAtPosition(k).toString());
        }
        return titles;
    }

    private static void pick(String entry) {
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int k = 0; k < items.getCount(); k++) {
            if (entry.equals(items.getItemAtPosition(k).toString())) {
                // performItemClick with a null view fires the dialog list's listener for that
                // position.
                items.performItemClick(null, k, k);
            }
        }
    }

    /** The list position of the first row whose view id shows text, or -1. */
    private static int find(ListView list, int id, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is bound fresh by getView with no convertView, so rows off screen are
            // searched too.
            View view = list.getAdapter().getView(i, null, list).findViewById(id);
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    private static int rowWith(ListView list, int id, String text) {
        // Waits until the text is listed, then returns its position.
        eventually(() -> find(list, id, text) >= 0);
        return find(list, id, text);
    }

    private static View rowView(ListView list, int i) {
        shadowOf(list).populateItems();
        // Children are indexed from the first visible position, so the list position is shifted by
        // it; a row scrolled out of view gives null.
        return list.getChildAt(i - list.getFirstVisiblePosition());
    }

    private static void tap(View parent, int id) {
        parent.findViewById(id).performClick();
    }

    private static String shown(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
