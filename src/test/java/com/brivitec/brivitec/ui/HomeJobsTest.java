/*
 * Drives the home tab of a logged-in main screen through Robolectric and checks each tile's screen
 * against the test server's seeded data. Each test starts from a fresh reset and login, taps a
 * tile, takes the screen it started with next, and waits for asynchronous loads with waitUntil
 * before asserting any text. Row helpers skip the XListView's single header row, so data row n
 * sits at adapter position n + 1. refreshAndLoadMore checks that a pull-to-refresh and a load-more
 * both finish without changing the row count. Web-backed tiles are checked through opensPage,
 * which compares the page title and the last URL the WebView shadow recorded.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.SERVER;
import static com.brivitec.brivitec.TestSupport.click;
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.brivitec.brivitec.R;
import com.brivitec.brivitec.ui.view.xlistview.XListView;
import com.brivitec.brivitec.utils.ZXing.Scanning.CaptureActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The home tab's tiles: banners, shops, policy news, convenience info, service centre, public accounts, scan. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Tab screen of the user that setUp logs in; every test taps its tiles from here.
     */
    private MainTabActivity main;

    @Before
    public void setUp() {
        // Runs before the login, so nothing reset does can touch the session the login on the next
        // line creates.
        reset();
        // login returns the tab screen directly, so tests need no extra navigation to reach the
        // tiles.
        main = login("13800000002", "123456");
    }

    private static String page(String path) {
        // The port comes from the shared test server at call time. For example, page("news/1")
        // gives the loopback address ending in "/page/news/1", which tests compare to what the
        // WebView loaded, so host and path must match what the app builds.
        return "http://127.0.0.1:" + SERVER.port() + "/page/" + path;
    }

    /** The next screen is the web page with that title, loading that address. */
    private static void opensPage(String title, String url) {
        // next takes the activity the last action started, so opensPage has to follow directly
        // after the tap that opens the page.
        WebviewActivity web = next(WebviewActivity.class);
        assertEquals(title, text(web, R.id.titletxt));
        // Robolectric's WebView shadow records the URL handed to the WebView without fetching it,
        // so only the address is checked, not the page content.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    private static XListView list(Activity activity, int id) {
        return (XListView) activity.findViewById(id);
    }

    private static int rows(XListView list) {
        // The adapter count includes the pull header and the load-more footer. For example, 3 data
        // rows with one header and one footer give an adapter count of 5, and this returns 3.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The text of one view in data row {@code row}. */
    private static String cell(XListView list, int row, int id) {
        // Position row + 1 skips the header. getView is called with no recycled view, so the row
        // is built from the adapter's current data.
        return ((TextView) list.getAdapter().getView(row + 1, null, list).findViewById(id)).getText().toString();
    }

    private static void tapRow(XListView list, int row) {
        // Position is row + 1 to skip the header, but the id passed is the data index itself.
        list.performItemClick(null, row + 1, row);
    }

    private static void waitRows(XListView list, int count) {
        // Polls until the asynchronous load has filled exactly count rows; the assert after it
        // reports the actual count if the wait returns without reaching it.
        waitUntil(() -> rows(list) == count);
        assertEquals(count, rows(list));
    }

    /**
     * Pulls the list down and lets go, taps the second row before the reply comes, then taps "more"
     * at its foot; the rows stay those of page 1.
     */
    private static void refreshAndLoadMore(XListView list) {
        // The seeded data fits on page 1, so neither the refresh nor the load-more below may
        // change this count.
        int count = rows(list);
        // Adapter position 0 is the pull header, whose hint text follows the refresh state.
        TextView hint = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.xlistview_header_hint);
        // Taken before the pull, when child 0 is the header and child 2 the second data row; it is
        // tapped while the refresh is in flight, and the count check afterwards shows the tap left
        // the rows alone.
        View second = list.getChildAt(2);
        pull(list);
        // Right after release the header already shows the refreshing text, before any reply has
        // been handled.
        assertEquals("正在刷新", hint.getText().toString());
        tapAt(list, second);
        // Waiting on the hint text rather than a fixed time keeps the test independent of how fast
        // the reply arrives.
        waitUntil(() -> "下拉刷新".equals(hint.getText().toString()));
        assertEquals(count, rows(list));
        // The last adapter position is the load-more footer.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TextView more = (TextView) footer.findViewById(R.id.xlistview_footer_hint);
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        // The loading text confirms the request started; the wait below ends when the footer
        // returns to its idle text.
        assertEquals("正在加载...", more.getText().toString());
        waitUntil(() -> "加载更多".equals(more.getText().toString()));
        assertEquals(count, rows(list));
    }

    @Test
    public void bannersTurnByThemselvesAndOpenTheirLink() {
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        // The banner adapter is set only once the banners have arrived from the server.
        waitUntil(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        // Ten seconds of main-looper time let the banner timer fire, so the pager moves from page
        // 0 to page 1 with no touch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(1, pager.getCurrentItem());
        // The adapter's private "views" list is read because a page that is not on screen cannot
        // be found through the pager.
        List<View> pages = ReflectionHelpers.getField(pager.getAdapter(), "views");
        pages.get(1).findViewById(R.id.imageview).performClick();
        opensPage("新能源汽车下乡活动", page("banners/2"));
        // Five more seconds move the pager past the last of its 2 pages back to page 0, so turning
        // wraps around.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0, pager.getCurrentItem());

        // The phone turns twice, the second time before that screen's banners come: the old
        // banners stop turning, and the late banners change nothing.
        ActivityController<?> screen = ReflectionHelpers.getField(shadowOf(main), "controller");
        // The paused executor holds every AsyncTask started from here on, so both recreations
        // happen before any banner request is answered.
        PausedExecutorService network = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(network);
        screen.recreate().recreate();
        // The held requests run only now, after the second recreation, so the first recreated
        // screen's banners arrive after that screen is gone.
        network.runAll();
        ViewPager turned = (ViewPager) screen.get().findViewById(R.id.viewpager);
        waitUntil(() -> turned.getAdapter() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The original pager still reads 0 after five more seconds, so its timer has stopped and
        // the late banners did not move it.
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void shopsListSearchAndDetail() {
        click(main, R.id.linearLayout1);
        StoreListActivity shops = next(StoreListActivity.class);
        XListView list = list(shops, R.id.store_list_pull_refresh_list);
        // Three shops are seeded, all of them on page 1.
        waitRows(list, 3);
        assertEquals("绵阳新能源科技有限公司", cell(list, 0, R.id.store_item_name_txt));
        refreshAndLoadMore(list);

        click(shops, R.id.top_bar_map_btn);
        // The latest dialog is read right after the click, so it is the search dialog just opened.
        AlertDialog search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) search.findViewById(R.id.fanwei)).setText("互联网+充电");
        // A scope containing '+' still narrows the list to the single matching shop.
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitRows(list, 1);
        assertEquals("绵阳新能源科技有限公司", cell(list, 0, R.id.store_item_name_txt));

        click(shops, R.id.top_bar_map_btn);
        search = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) search.findViewById(R.id.fanwei)).setText("租赁");
        search.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper before waiting, so work the dialog posted on it has run first.
        shadowOf(Looper.getMainLooper()).idle();
        waitRows(list, 1);
        assertEquals("绵阳富乐汽车租赁有限公司", cell(list, 0, R.id.store_item_name_txt));
        // The business scope is shown in the view that carries the distance id.
        assertEquals("经营范围：汽车租赁；电动汽车租赁", cell(list, 0, R.id.store_item_distance_txt));

        tapRow(list, 0);
        StoreDetailActivity detail = next(StoreDetailActivity.class);
        assertEquals("绵阳富乐汽车租赁有限公司", text(detail, R.id.name));
        // The detail screen shows the fields of the shop whose row was tapped.
        assertEquals("企业法人：陈静", text(detail, R.id.faren));
        assertEquals("注册资本：￥200 万元", text(detail, R.id.zhuceziben));
    }

    @Test
    public void policyNewsListsCategoryNineAndOpensAnArticle() {
        click(main, R.id.linearLayout2);
        NewsListActivity news = next(NewsListActivity.class);
        // The policy tile opens the shared news list screen with this title.
        assertEquals("政策法规", text(news, R.id.titletxt));
        XListView list = list(news, R.id.store_list_pull_refresh_list);
        waitRows(list, 2);
        assertEquals("绵阳市新能源汽车推广应用实施方案", cell(list, 0, R.id.pet_list_item_name_txt));
        assertEquals("加快居民区和公共停车场充电设施建设。", cell(list, 1, R.id.pet_list_item_signature_txt));
        refreshAndLoadMore(list);
        // Row 1 is tapped after the refresh and load-more, so this also checks the rows still lead
        // to the right article.
        tapRow(list, 1);
        opensPage("内容详情", page("news/1"));
    }

    @Test
    public void convenienceInfoByCategoryAndBySearch() {
        click(main, R.id.linearLayout4);
        BianmingActivity cats = next(BianmingActivity.class);
        XListView catList = list(cats, R.id.pull_refresh_list);
        waitRows(catList, 2);
        // Two categories are seeded; the first one opens its item list below.
        assertEquals("维修保养", cell(catList, 0, R.id.catnametext));
        tapRow(catList, 0);
        BianmingListActivity items = next(BianmingListActivity.class);
        assertEquals("维修保养", text(items, R.id.titletxt));
        XListView list = list(items, R.id.store_list_pull_refresh_list);
        waitRows(list, 2);
        assertEquals("涪城电动车快修", cell(list, 0, R.id.store_item_name_txt));
        assertEquals("经营范围：电动车维修保养、电池检测", cell(list, 1, R.id.store_item_desc_txt));
        refreshAndLoadMore(list);

        // Adapter position 1 is data row 0; its arrow icon asks for confirmation before dialing.
        list.getAdapter().getView(1, null, list).findViewById(R.id.arrow_icon).performClick();
        AlertDialog dial = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定要打电话 0816-2211002 ?", shadowOf(dial).getMessage().toString());
        // Confirming starts an ACTION_DIAL intent, which opens the dialer with the number filled
        // in rather than placing a call.
        dial.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the looper so the start posted by the dialog's click has run before the started
        // intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(items).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:0816-2211002"), call.getData());

        tapRow(list, 1);
        opensPage("内容详情", page("news/3"));

        // The category screen is still alive under the screens opened since, so the search runs
        // from it directly.
        type(cats, R.id.keytext, "短租+长租");
        click(cats, R.id.jiansuo);
        BianmingListActivity found = next(BianmingListActivity.class);
        // Search results reuse the item list screen under this title instead of a category name.
        assertEquals("检索结果", text(found, R.id.titletxt));
        XListView foundList = list(found, R.id.store_list_pull_refresh_list);
        waitRows(foundList, 1);
        assertEquals("富乐汽车租赁", cell(foundList, 0, R.id.store_item_name_txt));
    }

    @Test
    public void serviceCentreOpensItsPageOnThisMachine() {
        click(main, R.id.linearLayout5);
        // The service centre goes straight to a web page served by the local test server, with no
        // list screen in between.
        opensPage("服务中心", page("service/1"));
    }

    @Test
    public void publicAccountsNearbyTheirNewsAndPagesButNoChat() {
        // Set before the tap, so the list screen that opens next starts from this position.
        locate(31.485, 104.77);
        click(main, R.id.linearLayout7);
        GongzhonghaoListActivity accounts = next(GongzhonghaoListActivity.class);
        XListView list = list(accounts, R.id.nearby_pull_refresh_list);
        waitRows(list, 2);
        assertEquals("电动车之家", cell(list, 0, R.id.nearby_item_name_txt));
        // An account with no enterprise name shows this placeholder instead of an empty cell.
        assertEquals("企业名称未完善", cell(list, 0, R.id.qiyemingcheng));
        assertEquals("绵阳新能源科技有限公司", cell(list, 1, R.id.qiyemingcheng));
        refreshAndLoadMore(list);

        click(accounts, R.id.top_bar_map_btn);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calling the shadow's click listener with the "jiaru" item selects it without showing the
        // menu.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.jiaru));
        // This page lives on a remote portal, not the local server, so only its address and title
        // are checked.
        opensPage("成为公众号", "http://app2.portal.example/index.php?m=content&c=index&a=jiarugongzhonghao");

        tapRow(list, 1);
        GongzhonghaoDongtaiListActivity account = next(GongzhonghaoDongtaiListActivity.class);
        // The account screen's title is the tapped account's name.
        assertEquals("绵阳充电服务", text(account, R.id.titletxt));
        XListView news = list(account, R.id.nearby_pull_refresh_list);
        waitRows(news, 2);
        assertEquals("高新区充电站五一优惠", cell(news, 0, R.id.title));
        tapRow(news, 0);
        opensPage("内容详情", page("accountnews/1"));
        click(account, R.id.dianhua);
        // This button opens a web page whose address carries the account's user id, rather than
        // dialing.
        opensPage("工商信息", "http://app2.portal.example/index.php?m=content&c=index&a=gongshangxinxi&userid=3");
        click(account, R.id.guanwang);
        opensPage("绵阳充电服务商城", "http://app2.portal.example/index.php?m=content&c=api&a=website&userid=3");

        click(account, R.id.liaotian);
        // Chat only shows a toast; the application's started-activity queue is checked because any
        // screen could have been started.
        assertEquals("公众号暂时不支持聊天", toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Saves a picture of {@code text} as a QR code (or a blank picture for null) to {@code file}. */
    private static void picture(File file, String text) throws Exception {
        // A 240 by 240 white canvas; with text null it stays blank, which gives a picture with no
        // code.
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        if (text != null) {
            // The UTF-8 hint lets non-ASCII text survive the round trip; the matrix has the same
            // 240 by 240 size as the bitmap.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240,
                    Collections.singletonMap(EncodeHintType.CHARACTER_SET, "UTF-8"));
            for (int x = 0; x < 240; x++)
                for (int y = 0; y < 240; y++)
                    if (matrix.get(x, y)) bitmap.setPixel(x, y, Color.BLACK);
        }
        // The parent folder may not exist yet, as for the camera's output path.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the decoded code sees exactly the pixels drawn; the quality
            // value is ignored for PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Picks a picture from the gallery for the scan screen. */
    private static void pick(CaptureActivity scan, String text) throws Exception {
        click(scan, R.id.capture_album_btn);
        Intent request = shadowOf(scan).getNextStartedActivity();
        // The album button must ask for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        // nanoTime in the name keeps each picked file distinct, even when one test picks twice.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr" + System.nanoTime() + ".png");
        picture(file, text);
        // Answers the request as a gallery would, with the file's URI as the result data.
        shadowOf(scan).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void scanOpensAWebAddressAndShowsText() throws Exception {
        click(main, R.id.linearLayout8);
        CaptureActivity scan = next(CaptureActivity.class);
        pick(scan, page("news/2"));
        // A scanned web address opens the web page titled "扫描结果" at that address.
        opensPage("扫描结果", page("news/2"));

        click(scan, R.id.capture_camera_btn);
        Intent camera = shadowOf(scan).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera request names the output URI; the test writes the code picture there itself,
        // as a camera would.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        picture(new File(output.getPath()), "充电桩编号 3");
        // The result intent is null, as when a camera has written to EXTRA_OUTPUT, so the screen
        // has to read the picture from that URI.
        shadowOf(scan).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals("充电桩编号 3", text(scan, R.id.capture_result_txt));
    }

    @Test
    public void scanOfAPictureWithoutACodeSaysSo() throws Exception {
        click(main, R.id.linearLayout8);
        CaptureActivity scan = next(CaptureActivity.class);
        pick(scan, null);
        assertEquals("没有识别到二维码", text(scan, R.id.capture_result_txt));
        // A picture without a code starts no screen at all.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void withTheServerDownEachListShowsTheNetworkError() {
        // The expected message comes from the app's own resources, so the test follows its
        // translation.
        String error = main.getString(R.string.network_error);
        // The account list and the categories load while the server is up, so their screens exist
        // to act from inside the outage.
        click(main, R.id.linearLayout7);
        XListView accounts = list(next(GongzhonghaoListActivity.class), R.id.nearby_pull_refresh_list);
        waitRows(accounts, 2);
        click(main, R.id.linearLayout4);
        BianmingActivity cats = next(BianmingActivity.class);
        waitRows(list(cats, R.id.pull_refresh_list), 2);
        // The reference carries the shops list out of the lambda, because a local variable
        // assigned inside it could not be used afterwards.
        AtomicReference<XListView> shops = new AtomicReference<>();
        serverDown(() -> {
            // Each step clears the toasts first, so toast() reads only that step's message.
            ShadowToast.reset();
            click(main, R.id.linearLayout1);
            shops.set(list(next(StoreListActivity.class), R.id.store_list_pull_refresh_list));
            assertEquals(error, toast());
            // A failed first load leaves the list with no rows.
            assertEquals(0, rows(shops.get()));

            ShadowToast.reset();
            click(main, R.id.linearLayout2);
            next(NewsListActivity.class);
            assertEquals(error, toast());

            ShadowToast.reset();
            // The search runs from the category screen loaded before the outage.
            type(cats, R.id.keytext, "维修");
            click(cats, R.id.jiansuo);
            next(BianmingListActivity.class);
            assertEquals(error, toast());

            ShadowToast.reset();
            click(main, R.id.linearLayout4);
            next(BianmingActivity.class);
            assertEquals(error, toast());

            ShadowToast.reset();
            click(main, R.id.linearLayout7);
            next(GongzhonghaoListActivity.class);
            assertEquals(error, toast());

            ShadowToast.reset();
            // The account tapped here comes from the list loaded before the outage.
            tapRow(accounts, 0);
            next(GongzhonghaoDongtaiListActivity.class);
            assertEquals(error, toast());
        });
        // With the server back, "more" brings the page that failed.
        View footer = shops.get().getAdapter().getView(shops.get().getAdapter().getCount() - 1, null, shops.get());
        footer.findViewById(R.id.xlistview_footer_content).performClick();
        // The three seeded shops arrive, so load-more retries the page that failed.
        waitRows(shops.get(), 3);
    }
}
