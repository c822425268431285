/*
 * Drives the account screens through Robolectric against the test server: registration, the
 * first-profile screen, forgotten and changed passwords, and log-out. Each test types into real
 * activities and taps them with the shared TestSupport helpers, then checks three things: the
 * toasts, which activity was started next, and what the server (queried directly with api) and the
 * local user store now hold. Users that a test needs ready-made are registered straight at the
 * server with newUser, which reads the SMS code from SERVER.lastCode. Phone numbers come from one
 * static counter, so tests in a run never reuse a number.
 */
package com.brivitec.brivitec.ui;

import static com.brivitec.brivitec.TestSupport.SERVER;
import static com.brivitec.brivitec.TestSupport.api;
import static com.brivitec.brivitec.TestSupport.click;
import static com.brivitec.brivitec.TestSupport.locate;
import static com.brivitec.brivitec.TestSupport.login;
import static com.brivitec.brivitec.TestSupport.next;
import static com.brivitec.brivitec.TestSupport.reset;
import static com.brivitec.brivitec.TestSupport.text;
import static com.brivitec.brivitec.TestSupport.toast;
import static com.brivitec.brivitec.TestSupport.type;
import static com.brivitec.brivitec.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.R;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.DUserInfo;
import com.brivitec.brivitec.utils.LoginUtil;
import com.brivitec.brivitec.utils.PreferencesManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.time.Duration;

/** Register, fill in the profile, forgot password, change password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Seeded from the clock so separate runs start at different numbers; kept below 90000000 so
     * the arithmetic in newPhone stays within eight digits.
     */
    private static long seq = System.nanoTime() % 90000000L;

    @Before
    public void setUp() {
        // Runs before every test; tests still draw fresh phone numbers, so none relies on users
        // left by another.
        reset();
    }

    /**
     * Builds an 11-digit number "137" plus eight digits: the pre-increment happens before the
     * modulo, and adding 10000000 keeps the part at eight digits (10000000 to 99999999). Example:
     * seq 5 becomes 6, 6 % 90000000 = 6, giving "13710000006". No number from here starts with
     * 136, which the unknown-phone test relies on.
     */
    private static String newPhone() {
        return "137" + (10000000 + ++seq % 90000000L);
    }

    /** A user registered straight on the server, with a signature when {@code profile}. */
    private static String newUser(boolean profile) throws Exception {
        // The register call makes the server issue a code, which the next call reads back through
        // SERVER.lastCode to finish registration with password 123456.
        String phone = newPhone();
        api("a=register&phone=" + phone);
        // The server's data object carries user_id, needed only when a signature is to be set.
        JSONObject user = new JSONObject(api("a=doregister&phone=" + phone + "&verifyCode=" + SERVER.lastCode(phone)
                + "&password=123456&nickname=u" + phone)).getJSONObject("data");
        if (profile) {
            api("a=edituserinfo&userid=" + user.getString("user_id") + "&signature=hi");
        }
        return phone;
    }

    /**
     * Signs in at the server, bypassing the UI, and returns the JSON code; the tests read 200 as
     * accepted and 401 as refused.
     */
    private static int loginCode(String phone, String password) throws Exception {
        return new JSONObject(api("a=login&phone=" + phone + "&password=" + password)).getInt("code");
    }

    /**
     * Fills both login fields before pressing the button, so the activity validates a complete
     * form.
     */
    private static void signIn(LoginUsernameActivity login, String phone, String password) {
        type(login, R.id.login_phone_edt, phone);
        type(login, R.id.login_pwd_edt, password);
        click(login, R.id.login_btn);
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist before
     * typing.
     */
    private static LoginUsernameActivity loginScreen() {
        return Robolectric.buildActivity(LoginUsernameActivity.class).setup().get();
    }

    /**
     * Idling the main looper first runs any posted work that starts an activity;
     * getNextStartedActivity then removes and returns that intent, or null when nothing was
     * started.
     */
    private static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The row of the 我的 tab with that title, tapped. */
    private static void tapMine(MainTabActivity main, int title) {
        click(main, R.id.main_tab_mine);
        // Every child is cast to TextView and matched on its text against the string resource, so
        // rows are found by title, not by position.
        ViewGroup list = (ViewGroup) main.findViewById(R.id.main_mine_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = (TextView) list.getChildAt(i);
            if (row.getText().toString().equals(main.getString(title))) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row's text matches, making a renamed or missing row fail loudly.
        throw new AssertionError("no row " + main.getString(title));
    }

    @Test
    public void registerThenLogInWithTheNewPhone() {
        String phone = newPhone();
        LoginUsernameActivity login = loginScreen();
        // The login screen stays open under the registration steps; the test later signs in on
        // this same instance.
        click(login, R.id.login_register_btn);
        RegisterPhoneActivity step1 = next(RegisterPhoneActivity.class);
        type(step1, R.id.register_phone_edt, phone);
        click(step1, R.id.top_bar_next_btn);
        RegisterVerifyActivity verify = next(RegisterVerifyActivity.class);
        // Moving to the code step must close the phone step, so back does not return to it.
        assertTrue(step1.isFinishing());
        // The hint masks the first seven digits and shows the last four: for "13710000006" the
        // expected text is seven asterisks followed by "0006".
        assertEquals("验证码已经发送至：*******" + phone.substring(7), text(verify, R.id.register_verify_hint_txt));
        type(verify, R.id.register_verify_code_edt, SERVER.lastCode(phone));
        type(verify, R.id.nickname, "新车主");
        type(verify, R.id.register_verify_pwd_edt, "abc123");
        type(verify, R.id.register_verify_pwd_verify_edt, "abc123");
        click(verify, R.id.top_bar_next_btn);
        assertEquals("注册成功，请登录", toast());
        assertTrue(verify.isFinishing());
        // back on the login screen: no profile yet, so it asks for one
        signIn(login, phone, "abc123");
        // A new account has no signature yet, so login leads to the profile form, not the main
        // tabs.
        next(ModifyInfoForRegActivity.class);
        assertEquals("新车主", DianzhuangApplication.getdUserInfo().getNickname());
    }

    @Test
    public void registerRefusesABadPhoneAndAWrongCode() {
        RegisterPhoneActivity step1 = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        // Ten digits starting with 2, rejected by the phone format check before any request.
        type(step1, R.id.register_phone_edt, "2380000000");
        click(step1, R.id.top_bar_next_btn);
        assertEquals("手机号码格式不正确", toast());
        // The rejected number is cleared from the field.
        assertEquals("", text(step1, R.id.register_phone_edt));
        assertNull(nextStarted());
        // No code was ever requested for this number, so the server has none recorded.
        assertNull(SERVER.lastCode("2380000000"));

        String phone = newPhone();
        type(step1, R.id.register_phone_edt, phone);
        click(step1, R.id.top_bar_next_btn);
        RegisterVerifyActivity verify = next(RegisterVerifyActivity.class);
        String code = SERVER.lastCode(phone);
        // Picks whichever of "000000" and "111111" differs from the real code, so the entry is
        // always wrong.
        type(verify, R.id.register_verify_code_edt, code.equals("000000") ? "111111" : "000000");
        type(verify, R.id.nickname, "新车主");
        type(verify, R.id.register_verify_pwd_edt, "abc123");
        type(verify, R.id.register_verify_pwd_verify_edt, "abc123");
        // Clears the recorded toasts so that only a toast from this click can match.
        ShadowToast.reset();
        click(verify, R.id.top_bar_next_btn);
        assertEquals("验证码错误", toast());
        assertFalse(verify.isFinishing());
    }

    @Test
    public void fillInTheProfileAfterTheFirstLogin() throws Exception {
        String phone = newUser(false);
        // The location set here is what the saved profile later reports as lat "31.465".
        locate(31.465, 104.70);
        signIn(loginScreen(), phone, "123456");
        ModifyInfoForRegActivity modify = next(ModifyInfoForRegActivity.class);
        ShadowActivity shadow = shadowOf(modify);

        // avatar: the camera writes its shot, the crop app hands back a 180x180 bitmap
        click(modify, R.id.modify_head_img);
        // Item 0 of the source dialog is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent camera = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 640x480 JPEG to the output path the camera intent asked for, as a real camera
        // would, before reporting success.
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A successful camera result must lead to a crop request on the shot.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        shadow.receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(180, 180, Bitmap.Config.ARGB_8888)));
        String avatar = toast();
        assertTrue(avatar, avatar.startsWith("http://"));

        // the gallery hands its picture to the same crop
        click(modify, R.id.modify_head_img);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The gallery's chosen URI must be passed unchanged as the data of the next request, the
        // crop.
        shadow.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals(picked, shadow.getNextStartedActivityForResult().intent.getData());

        type(modify, R.id.modify_name_txt, "王先生");
        type(modify, R.id.modify_signature_txt, "周末跑长途");
        click(modify, R.id.modify_female_txt);
        click(modify, R.id.modify_age_item);
        // Item 1 of this dialog sets the text to "宝马", which is saved as chongdianleixing.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("宝马", text(modify, R.id.modify_age_txt));

        // car model: the letter index jumps to T, then the first T model is picked
        click(modify, R.id.wodechexing);
        ShadowActivity.IntentForResult forCar = shadow.getNextStartedActivityForResult();
        // The car picker is started for result with request code 8007; that intent is used to
        // build the picker and later to return its result.
        assertEquals(8007, forCar.requestCode);
        SelectChexingActivity select = Robolectric.buildActivity(SelectChexingActivity.class, forCar.intent).setup().get();
        ExpandableListView list = select.expandableListView;
        // The adapter arrives asynchronously, so the slide bar is used only after it is set.
        waitUntil(() -> list.getExpandableListAdapter() != null);
        View bar = select.findViewById(R.id.select_chexing_slidebar);
        // The bar is split into 27 equal slots and the touch lands mid-slot: 'T' - 'A' = 19, so y
        // = height × 19.5 / 27, e.g. 390 on a 540-pixel bar.
        float y = bar.getHeight() * ("T".charAt(0) - 'A' + 0.5f) / 27;
        long now = SystemClock.uptimeMillis();
        // Only a DOWN event is sent; the expected selection happens on it alone.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // After the main looper runs the jump, the selection must be group 2, the T group in this
        // list.
        assertEquals(2, ExpandableListView.getPackedPositionGroup(list.getSelectedPosition()));
        int top = list.getFirstVisiblePosition();
        // Converts the child (group 2, child 0) to a flat position; subtracting the first visible
        // position gives the index among the list's current child views.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
        list.performItemClick(list.getChildAt(flat - top), flat, 0);
        // The picker's own result code and intent are fed back to the profile screen under the
        // original request, as the system would on finish.
        shadow.receiveResult(forCar.intent, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        assertEquals("特斯拉 Model 3", text(modify, R.id.wodechexing));

        // Clears old toasts and recorded starts so the next checks only see what saving produces.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        click(modify, R.id.top_bar_save_btn);
        next(MainTabActivity.class);
        assertEquals("资料修改成功", toast());
        JSONObject held = new JSONObject(api("a=getuserinfo&userid=" + DianzhuangApplication.getdUserInfo().getUid()))
                .getJSONObject("data");
        assertEquals("王先生", held.getString("nickname"));
        assertEquals("周末跑长途", held.getString("signature"));
        assertEquals("female", held.getString("gender"));
        assertEquals("宝马", held.getString("chongdianleixing"));
        assertEquals("特斯拉 Model 3", held.getString("chexing"));
        assertEquals(avatar, held.getString("profile_image_url"));
        // The latitude set by locate before login is stored with the profile.
        assertEquals("31.465", held.getString("lat"));
        // Besides the server, the local user database must hold the same nickname, type, model and
        // avatar URL.
        DUserInfo stored = new UserDBManager(modify).getUser();
        assertEquals("王先生", stored.getNickname());
        assertEquals("宝马", stored.getChongdianleixing());
        assertEquals("特斯拉 Model 3", stored.getChexing());
        assertEquals(avatar, stored.getUserProfileUrl());
        // with a profile, the next login goes straight to the main tabs
        login(phone, "123456");
    }

    @Test
    public void aFemaleUserSavingHerFirstProfileStaysFemale() throws Exception {
        String phone = newUser(false);
        // Logs in at the server only to learn the user id, then sets sex=0; the final check reads
        // this back as gender "female".
        String uid = new JSONObject(api("a=login&phone=" + phone + "&password=123456")).getJSONObject("data").getString("user_id");
        api("a=edituserinfo&sex=0&userid=" + uid);
        locate(31.465, 104.70);
        signIn(loginScreen(), phone, "123456");
        ModifyInfoForRegActivity modify = next(ModifyInfoForRegActivity.class);
        type(modify, R.id.modify_name_txt, "王女士");
        type(modify, R.id.modify_signature_txt, "hi");
        click(modify, R.id.modify_age_item);
        // Saving without touching the gender buttons must keep the server's existing female value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(modify, R.id.top_bar_save_btn);
        next(MainTabActivity.class);
        assertEquals("female", new JSONObject(api("a=getuserinfo&userid=" + uid)).getJSONObject("data").getString("gender"));
    }

    @Test
    public void forgotPasswordThenOnlyTheNewOneLogsIn() throws Exception {
        String phone = newUser(false);
        LoginUsernameActivity login = loginScreen();
        click(login, R.id.login_forgot_btn);
        ForgotStep1Activity step1 = next(ForgotStep1Activity.class);
        type(step1, R.id.forget_phone_edt, phone);
        click(step1, R.id.top_bar_next_btn);
        ForgotStep2Activity step2 = next(ForgotStep2Activity.class);
        type(step2, R.id.forgot_verify_code_edt, SERVER.lastCode(phone));
        click(step2, R.id.top_bar_next_btn);
        ForgotStep3Activity step3 = next(ForgotStep3Activity.class);
        type(step3, R.id.forget_pwd_edt, "654321");
        type(step3, R.id.forget_pwd_verify_edt, "654321");
        click(step3, R.id.top_bar_next_btn);
        // peek leaves the intent in place, so the next() call below can still take it.
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent back = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        // Returning to login must clear the activities above it, so the three forgot-password
        // steps are not left on the stack.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        next(LoginUsernameActivity.class);
        // Afterwards the old password is refused and the new one accepted.
        assertEquals(401, loginCode(phone, "123456"));
        assertEquals(200, loginCode(phone, "654321"));
    }

    @Test
    public void forgotPasswordRefusesAnUnknownPhoneAndAWrongCode() throws Exception {
        ForgotStep1Activity step1 = Robolectric.buildActivity(ForgotStep1Activity.class).setup().get();
        // Starts with 136, which newPhone never produces, so no test user has it.
        type(step1, R.id.forget_phone_edt, "13699999999");
        click(step1, R.id.top_bar_next_btn);
        assertEquals("该手机号未注册", toast());
        assertNull(nextStarted());

        String phone = newUser(false);
        type(step1, R.id.forget_phone_edt, phone);
        click(step1, R.id.top_bar_next_btn);
        ForgotStep2Activity step2 = next(ForgotStep2Activity.class);
        String code = SERVER.lastCode(phone);
        // Again a code guaranteed to differ from the one the server issued.
        type(step2, R.id.forgot_verify_code_edt, code.equals("000000") ? "111111" : "000000");
        ShadowToast.reset();
        click(step2, R.id.top_bar_next_btn);
        assertEquals("验证码错误", toast());
        assertNull(nextStarted());
        // A failed reset leaves the original password working.
        assertEquals(200, loginCode(phone, "123456"));
    }

    @Test
    public void changePasswordFromTheMineTab() throws Exception {
        String phone = newUser(true);
        // newUser(true) gives the account a signature, so login lands on the main tabs where the
        // 我的 tab is reached.
        tapMine(login(phone, "123456"), R.string.title_edit_password);
        EditPassWordActivity edit = next(EditPassWordActivity.class);
        type(edit, R.id.mima, "999888");
        type(edit, R.id.chongfumima, "999888");
        click(edit, R.id.tijiaoanniu);
        assertEquals("密码修改成功", toast());
        assertTrue(edit.isFinishing());
        // The change takes effect at the server: the old password gets 401, the new one 200.
        assertEquals(401, loginCode(phone, "123456"));
        assertEquals(200, loginCode(phone, "999888"));
    }

    @Test
    public void changePasswordRefusesTwoDifferentNewOnes() throws Exception {
        String phone = newUser(true);
        tapMine(login(phone, "123456"), R.string.title_edit_password);
        EditPassWordActivity edit = next(EditPassWordActivity.class);
        type(edit, R.id.mima, "999888");
        type(edit, R.id.chongfumima, "999777");
        click(edit, R.id.tijiaoanniu);
        assertEquals("两次输入密码不一致！", toast());
        assertFalse(edit.isFinishing());
        // Mismatched entries never reach the server; the old password still works.
        assertEquals(200, loginCode(phone, "123456"));
    }

    @Test
    public void logOutClearsTheUserAndTheNextStartGoesToLogin() throws Exception {
        // Set before logging in so the main tabs are built with the guide view preference already
        // off.
        PreferencesManager.getInstance(RuntimeEnvironment.getApplication()).setIsShowGuideView(false);
        MainTabActivity main = login(newUser(true), "123456");
        tapMine(main, R.string.logout);
        next(LoginUsernameActivity.class);
        assertTrue(main.isFinishing());
        assertNull(new UserDBManager(main).getUser());
        assertNull(DianzhuangApplication.getdUserInfo());
        // After log-out the stored login info reports login type -1.
        assertEquals(-1, LoginUtil.getLoginInfo(main).getLoginType());

        Robolectric.buildActivity(SplashAcitvity.class).setup();
        // Advances the main looper's clock two seconds so the splash screen's delayed step runs;
        // with no user kept, it must open the login screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(LoginUsernameActivity.class);
    }
}
