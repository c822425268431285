/*
 * Checks the map tab and the pile screens against the test server through Robolectric: map markers
 * and their info window, the pile list's paging and type filter, a pile's details with comments
 * and photos, the error-report page, arrival feedback, collections, and picking a position for a
 * post. Most tests place the device with locate before logging in, then navigate by tapping and
 * take each new screen with next; loads are asynchronous, so reads wait with waitUntil first.
 * Markers are found by content description among the MapView's children, and list rows are read
 * past the single header row. Some tests seed extra server data through api or NetworkController
 * before any screen opens.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.api;
import static com.brivitec.brivitec.TestSupport.await;
import static com.brivitec.brivitec.TestSupport.click;
import static com.brivitec.brivitec.TestSupport.drag;
import static com.brivitec.brivitec.TestSupport.locate;
import static com.brivitec.brivitec.TestSupport.login;
import static com.brivitec.brivitec.TestSupport.next;
import static com.brivitec.brivitec.TestSupport.pullAndTapRow;
import static com.brivitec.brivitec.TestSupport.reset;
import static com.brivitec.brivitec.TestSupport.tapAt;
import static com.brivitec.brivitec.TestSupport.text;
import static com.brivitec.brivitec.TestSupport.toast;
import static com.brivitec.brivitec.TestSupport.type;
import static com.brivitec.brivitec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.controller.NetworkController;
import com.brivitec.brivitec.network.TaskResult;
import com.brivitec.brivitec.utils.PreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The map, the pile list, a pile's details, error report, arrival feedback, collections and positions. */
@RunWith(RobolectricTestRunner.class)
public class MapJobsTest {

    @Before
    public void setUp() {
        // Only reset here; each test logs in itself, because several must set the position or seed
        // data before the login.
        reset();
    }

    /** The user, standing at 张师傅's home pile, opens the map tab. */
    private static MainTabActivity openMap() {
        // The position is set before login, so the map's first camera target is this point.
        locate(31.4681, 104.6801);
        MainTabActivity main = login("13800000002", "123456");
        click(main, R.id.main_tab_map);
        // The first opening of the map tab announces a data download, so each caller knows a
        // download has started.
        assertEquals("绵阳掌上工商数据有更新，开始下载", toast());
        return main;
    }

    /** Titles of the markers on the map (marker views carry their title). */
    private static List<String> markers(MapView map) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < map.getChildCount(); i++) {
            // Only children with a content description count as markers; the others are skipped.
            if (map.getChildAt(i).getContentDescription() != null) {
                titles.add(map.getChildAt(i).getContentDescription().toString());
            }
        }
        return titles;
    }

    private static View marker(MapView map, String title) {
        // Waits for the marker to appear. String.valueOf turns a missing description into "null",
        // so contentEquals can be called on every child.
        waitUntil(() -> markers(map).contains(title));
        for (int i = 0; i < map.getChildCount(); i++) {
            if (title.contentEquals(String.valueOf(map.getChildAt(i).getContentDescription()))) {
                return map.getChildAt(i);
            }
        }
        // Reached only if the marker is gone between the wait and the scan; the message lists the
        // titles that are present.
        throw new AssertionError("no marker " + title + " in " + markers(map));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Data row i as the list shows it (the list's own header row comes first). */
    private static View row(ListView list, int i) {
        // Position 0 is the list's header, so data row i is at i + 1.
        return list.getAdapter().getView(i + 1, null, list);
    }

    private static String rowText(ListView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    private static void tapRow(ListView list, int i) {
        // Both position and id are i + 1, and the row view built by row is passed as the clicked
        // view.
        list.performItemClick(row(list, i), i + 1, i + 1);
    }

    private static <T extends Activity> T openMine(MainTabActivity main, int title, Class<T> screen) {
        click(main, R.id.main_tab_mine);
        LinearLayout rows = (LinearLayout) main.findViewById(R.id.main_mine_list);
        // Clicks every row whose text equals the string resource; each child of the mine list is
        // read as a TextView.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i)).getText().toString().equals(main.getString(title))) {
                rows.getChildAt(i).performClick();
            }
        }
        return next(screen);
    }

    /** The details screen once the pile has come from the server. */
    private static DianzhuangxiangqingActivity loaded(DianzhuangxiangqingActivity details) {
        // The name field stays empty until the pile has come from the server, so a filled name
        // marks the load as done.
        waitUntil(() -> !text(details, R.id.marker_name).isEmpty());
        return details;
    }

    /** The details of a pile, opened as the map, the list and the collections open them. */
    private static DianzhuangxiangqingActivity details(int id) {
        // setup takes the screen through create, start and resume, so the pile request has started
        // before loaded waits on it.
        return loaded(Robolectric.buildActivity(DianzhuangxiangqingActivity.class,
                new Intent().putExtra("dianzhuangid", id)).setup().get());
    }

    private static String enc(String s) throws Exception {
        // Query parameters are encoded as UTF-8, so Chinese names reach the server intact.
        return URLEncoder.encode(s, "UTF-8");
    }

    /**
     * NATIVE graphics mode makes text measure with real fonts, which the line-count check below
     * relies on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void mapShowsThePilesAroundTheUserAndATappedPilesWindow() {
        // a start whose data download fails keeps no version, so the next start downloads again
        String data = System.getProperty("brivitec.data");
        // Points the data source at a missing path for the first start; finally restores it, so
        // the second start and later tests see real data even if openMap fails.
        System.setProperty("brivitec.data", data + ".gone");
        try {
            openMap();
        } finally {
            System.setProperty("brivitec.data", data);
        }
        // Read through the app's own preferences; the second openMap below then has to download
        // again.
        assertEquals("0", PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).getDianzhuangVisition());
        MainTabActivity main = openMap();
        MapView map = (MapView) main.findViewById(R.id.map);
        View marker = marker(map, "万达广场充电点");
        // The camera starts on the position set in openMap.
        assertEquals(new LatLng(31.4681, 104.6801), map.getMap().getCameraPosition().target);
        // A marker titled "聚合点" is also among the map's children.
        assertTrue(markers(map).contains("聚合点"));
        String version = PreferencesManager.getInstance(main).getDianzhuangVisition();
        // The stored version is the one the server reports in the "msg" field.
        assertTrue(api("a=getdianzhuangvisition").contains("\"msg\":\"" + version + "\""));
        // The downloaded pile data is written under external storage at
        // dianzhuangdata/dianzhuang.json.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "dianzhuangdata/dianzhuang.json").length() > 0);

        // a pile's latitude must match its marker's, or its window has no pile to show
        marker.performClick();
        // The window is added to the map's view tree, so its name view is looked up through the
        // map.
        waitUntil(() -> map.findViewById(R.id.marker_name) != null);
        assertEquals("万达广场充电点", text(main, R.id.marker_name));
        assertEquals("0816-2201001", text(main, R.id.marker_phone));
        assertEquals("详情", text(main, R.id.actionyuyue));
        // measured with real fonts, the window is wide enough for the whole title on one line
        assertEquals(1, ((TextView) main.findViewById(R.id.marker_name)).getLineCount());

        click(main, R.id.linearLayout6);
        Intent navigate = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        // The navigation target is the pile's own position at four decimals, not the user's, with
        // the pile name as the query.
        assertEquals("geo:31.4720,104.7410?q=万达广场充电点", navigate.getData().toString());

        View window = main.findViewById(R.id.marker_name);
        // Climbs from the name view to the map's direct child, which is the root of the info
        // window.
        while (window.getParent() != map) {
            window = (View) window.getParent();
        }
        // The click goes to the window's root, which opens the details of the pile shown in it.
        window.performClick();
        DianzhuangxiangqingActivity details = loaded(next(DianzhuangxiangqingActivity.class));
        assertEquals("绵阳市涪城区临园路东段万达广场B1", text(details, R.id.marker_address));
    }

    @Test
    public void mapFilterShowsOnlyTheChosenType() {
        MainTabActivity main = openMap();
        MapView map = (MapView) main.findViewById(R.id.map);
        marker(map, "万达广场充电点");
        // Opens the filter panel, toggles the two type buttons, then closes it; afterwards only
        // the home-pile type remains.
        click(main, R.id.shuaixuanbtn);
        click(main, R.id.chongdiandianbtn);
        click(main, R.id.chongdianzhanbtn);
        click(main, R.id.shuaxuanclosebtn);
        // Markers are rebuilt asynchronously, so the wait is for a hidden type's marker to
        // disappear.
        waitUntil(() -> !markers(map).contains("万达广场充电点"));
        List<String> shown = markers(map);
        assertTrue(shown.toString(), shown.contains("张师傅家庭充电桩"));
        for (String other : new String[] { "万达广场充电点", "科博会展中心充电点", "高新区充电站", "游仙区公交充电站" }) {
            assertFalse(shown.toString(), shown.contains(other));
        }
    }

    @Test
    public void pileListPagesFiltersByTypeAndOpensARow() throws Exception {
        // piles shared far away by another user, so the list has a second page
        for (int i = 0; i < 20; i++) {
            // Twenty piles shared by another user at a distant point, so the list holds more than
            // one page of 20.
            api("a=fenxiangdianzhuang&userid=1&dianzhuangleixing=1&lat=30.0&lng=103.0&mingchengtxt=" + enc("远处充电点" + i));
        }
        MainTabActivity main = openMap();
        click(main, R.id.dianzhuanglist_btn);
        MapListActivity list = next(MapListActivity.class);
        ListView listView = (ListView) list.findViewById(R.id.pet_list_listview);
        waitUntil(() -> rows(listView) > 0);
        assertEquals("绵阳掌上工商列表（全部）", text(list, R.id.titletxt));
        // A page holds 20 rows, nearest pile first.
        assertEquals(20, rows(listView));
        assertEquals("张师傅家庭充电桩", rowText(listView, 0, R.id.marker_name));
        assertEquals("家庭", rowText(listView, 0, R.id.chongdianleiixng));
        // In the list this row's action reads "预约", while the map window shows "详情".
        assertEquals("预约", rowText(listView, 0, R.id.actionyuyue));

        // load more from the list's footer, then pull to refresh
        listView.findViewById(R.id.xlistview_footer_content).performClick();
        waitUntil(() -> rows(listView) > 20);
        HashSet<String> titles = new HashSet<>();
        for (int i = 0; i < rows(listView); i++) {
            titles.add(rowText(listView, i, R.id.marker_name));
        }
        // A set as large as the row count shows no pile repeats across the two pages.
        assertEquals(rows(listView), titles.size());
        // pullAndTapRow refreshes the list, which returns it to a single page of 20.
        pullAndTapRow(listView);
        waitUntil(() -> rows(listView) == 20);
        assertEquals(20, rows(listView));

        // a filter picked while a load-more is on its way: that page stays out of the filtered list
        shadowOf(listView).populateItems();
        // Starts a load-more, then picks the "shuaichuantype3" filter before that reply arrives,
        // and taps a row while the load is running.
        listView.findViewById(R.id.xlistview_footer_content).performClick();
        click(list, R.id.top_bar_map_btn);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.shuaichuantype3));
        tapAt(listView, listView.getChildAt(2));
        waitUntil(() -> rows(listView) > 0);
        // The title names the "充电站" type, which is what the "shuaichuantype3" filter selects.
        assertEquals("绵阳掌上工商列表（充电站）", text(list, R.id.titletxt));
        for (int i = 0; i < rows(listView); i++) {
            // Every row has the chosen type, so the unfiltered page that arrived late was not
            // added.
            assertEquals("充电站", rowText(listView, i, R.id.chongdianleiixng));
        }
        String first = rowText(listView, 0, R.id.marker_name);
        tapRow(listView, 0);
        DianzhuangxiangqingActivity details = loaded(next(DianzhuangxiangqingActivity.class));
        // The details screen shows the pile of the row that was tapped.
        assertEquals(first, text(details, R.id.marker_name));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pileDetailsShowThePileDialAndOpenItsPhotos() throws Exception {
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 1; i <= 2; i++) {
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pile" + i + ".jpg");
            // Three bytes per file: the uploads exist but are not images.
            Files.write(photo.toPath(), new byte[] { 1, 2, (byte) i });
            photos.add(photo.getPath());
        }
        AtomicReference<TaskResult> shared = new AtomicReference<>();
        // Submits a new type-3 pile with both photos through the app's network layer; the callback
        // stores the result, and await holds the test until it is set.
        NetworkController.Tijiaodianzhuang(RuntimeEnvironment.getApplication(), "1", 3, "通用", "相册充电站", "6",
                "成都市武侯区天府大道", "028-1234567", "地下车库B2", photos,
                30.5401, 104.0601, "四川省", "成都市", "成都市武侯区天府大道", "1.6", shared::set);
        await(shared);
        // The new pile's id is the first "id" in the list data fetched at the pile's own
        // coordinates.
        Matcher m = Pattern.compile("\"id\":(\\d+)").matcher(api("a=dianzhuanglistdata&lat=30.5401&lng=104.0601"));
        assertTrue(m.find());
        int id = Integer.parseInt(m.group(1));
        // A 4-point comment from user 2, shown below as "评分：4.0".
        api("a=dianzhuangaddpinglun&dianzhuangid=" + id + "&userid=2&pingfen=4&content=" + enc("车位宽敞"));

        login("13800000002", "123456");
        DianzhuangxiangqingActivity details = details(id);
        assertEquals("相册充电站", text(details, R.id.marker_name));
        assertEquals("成都市武侯区天府大道", text(details, R.id.marker_address));
        assertEquals("1.6", text(details, R.id.marker_price));
        assertEquals("地下车库B2", text(details, R.id.miaoshutxt));
        assertEquals("评分：4.0", text(details, R.id.pingfentext));
        ImageView typeIcon = (ImageView) details.findViewById(R.id.imageView);
        // Type 3 shows the type3 drawable.
        assertEquals(R.drawable.type3, shadowOf(typeIcon.getDrawable()).getCreatedFromResId());
        ListView comments = (ListView) details.findViewById(R.id.pinglinlistView);
        // This comment list has no header, so position 0 is the first comment.
        View comment = comments.getAdapter().getView(0, null, comments);
        assertEquals("李小姐", ((TextView) comment.findViewById(R.id.nickname_txt)).getText().toString());
        assertEquals("车位宽敞", ((TextView) comment.findViewById(R.id.pingluntxt)).getText().toString());

        click(details, R.id.marker_phone);
        Intent dial = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The pile's phone number goes to the dialer unchanged.
        assertEquals("tel:028-1234567", dial.getData().toString());

        Gallery gallery = (Gallery) details.findViewById(R.id.gallery1);
        assertEquals(2, gallery.getAdapter().getCount());
        // Tapping the second photo opens the viewer there; its counter is 1-based, so index 1
        // reads "2/2" and index 0 "1/2".
        gallery.performItemClick(gallery.getAdapter().getView(1, null, gallery), 1, 1);
        ImageViewerActivity viewer = next(ImageViewerActivity.class);
        assertEquals("2/2", text(viewer, R.id.image_viewer_txt));
        ((ViewPager) viewer.findViewById(R.id.image_pager)).setCurrentItem(0);
        assertEquals("1/2", text(viewer, R.id.image_viewer_txt));

        // these photos never decode, so there is no picture to save
        viewer.findViewById(R.id.image_item_img).performLongClick();
        // Item 0 of the long-press menu is chosen first with nothing expected from it; item 1 then
        // starts a share chooser.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        viewer.findViewById(R.id.image_item_img).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text carries the photo's server address under /uploads/.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/uploads/"));
    }

    @Test
    public void errorReportOpensThePageForThePileAndTheUser() {
        login("13800000002", "123456");
        DianzhuangxiangqingActivity details = details(5);
        click(details, R.id.jiucuo);
        WebviewActivity page = next(WebviewActivity.class);
        assertEquals("纠错", text(page, R.id.titletxt));
        // The page address ends with the logged-in user's id, 2, and the pile's id, 5.
        assertTrue(shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl()
                .endsWith("a=jiucuo&userid=2&dianzhuangid=5"));
    }

    @Test
    public void arrivalFeedbackNeedsContentThenIsSent() {
        // The pile-data version before feedback is kept for the check at the end.
        String version = api("a=getdianzhuangvisition");
        // The device is placed before login, as arrival feedback is sent from a position.
        locate(31.4402, 104.6803);
        login("13800000002", "123456");
        DianzhuangxiangqingActivity details = details(5);
        click(details, R.id.woyidaodao);
        DaodaActivity daoda = next(DaodaActivity.class);

        // The latest dialog before submitting; if it is still the same afterwards, no progress
        // dialog was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        click(daoda, R.id.tijiaoxinxi);
        assertEquals("请填写您的评价信息！", toast());
        // no "请稍后..." progress: nothing was sent
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(daoda.isFinishing());

        // A rating choice plus text is what the submit needs to be sent.
        click(daoda, R.id.radioButton2);
        type(daoda, R.id.editText, "已到达，两个快充桩空闲");
        click(daoda, R.id.tijiaoxinxi);
        // On success the screen finishes itself.
        waitUntil(daoda::isFinishing);
        assertEquals("反馈成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        // Arrival feedback leaves the pile-data version unchanged.
        assertEquals(version, api("a=getdianzhuangvisition"));
    }

    @Test
    public void collectionsListTheUsersPilesAndOpenOne() {
        locate(31.4681, 104.6801);
        MainTabActivity main = login("13800000002", "123456");
        ShoucangActivity shoucang = openMine(main, R.string.title_shoucang, ShoucangActivity.class);
        ListView listView = (ListView) shoucang.findViewById(R.id.pet_list_listview);
        waitUntil(() -> rows(listView) > 0);
        // Pulls to refresh and taps a row while the reply is pending; the wait after it is for the
        // list to fill again.
        pullAndTapRow(listView);
        waitUntil(() -> rows(listView) > 0);
        // The user has two collected piles, listed in this order.
        assertEquals(2, rows(listView));
        assertEquals("张师傅家庭充电桩", rowText(listView, 0, R.id.pet_list_item_name_txt));
        assertEquals("绵阳市涪城区临园路12号", rowText(listView, 0, R.id.pet_list_item_signature_txt));
        assertEquals("万达广场充电点", rowText(listView, 1, R.id.pet_list_item_name_txt));
        tapRow(listView, 1);
        DianzhuangxiangqingActivity details = loaded(next(DianzhuangxiangqingActivity.class));
        assertEquals("万达广场充电点", text(details, R.id.marker_name));
    }

    @Test
    public void positionIsPickedForAPost() {
        locate(31.4681, 104.6801);
        MainTabActivity main = login("13800000002", "123456");
        PublishActivity publish = openMine(main, R.string.title_publish, PublishActivity.class);
        click(publish, R.id.publish_location_btn);
        // The position picker is asked for with startActivityForResult, so its intent is read from
        // the for-result queue.
        Intent pick = shadowOf(publish).getNextStartedActivityForResult().intent;
        // Toast count before the picker opens, to count only the toasts it shows.
        int toasts = ShadowToast.shownToastCount();
        // Robolectric does not launch the started screen, so it is built from the same intent and
        // set up directly.
        ShanghuPositionActivity position = Robolectric.buildActivity(ShanghuPositionActivity.class, pick).setup().get();
        MapView positionMap = (MapView) position.findViewById(R.id.map);
        assertEquals(new LatLng(31.4681, 104.6801), positionMap.getMap().getCameraPosition().target);
        // with no answer for the point, "no result" shows once and the screen stays usable
        assertEquals("no result", toast());
        // Half a second of real time gives a repeated toast room to appear before the count is
        // checked.
        long settled = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > settled);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());

        Address found = new Address(Locale.CHINA);
        found.setAddressLine(0, "四川省绵阳市涪城区临园路12号");
        found.setAdminArea("四川省");
        found.setLocality("绵阳市");
        // The geocoder inside the screen's geocoderSearch field is fetched by reflection so its
        // shadow can be given an answer.
        Geocoder geocoder = ReflectionHelpers.getField(ReflectionHelpers.getField(position, "geocoderSearch"), "geocoder");
        shadowOf(geocoder).setFromLocation(Arrays.asList(found));
        // Dragging moves the camera, which makes the screen ask the geocoder for the new point.
        drag(positionMap);
        // The snippet is the address line without its province and city, which are the admin area
        // and locality set above.
        waitUntil(() -> text(position, R.id.snippet).equals("涪城区临园路12号"));
        assertEquals("涪城区临园路12号", text(position, R.id.snippet));

        click(position, R.id.top_bar_send_btn);
        Intent picked = shadowOf(position).getResultIntent();
        LatLng target = positionMap.getMap().getCameraPosition().target;
        // Latitude and longitude come back as strings of the camera target's values.
        assertEquals(String.valueOf(target.latitude), picked.getStringExtra("pos_lat"));
        assertEquals(String.valueOf(target.longitude), picked.getStringExtra("pos_lng"));
        // The picker's result is handed back to the publish screen as if returned by the system.
        shadowOf(publish).receiveResult(pick, Activity.RESULT_OK, picked);
        assertEquals("涪城区临园路12号", text(publish, R.id.publish_location_text));
    }
}
