/*
 * Persists and restores the signed-in user's login data in the private "login_info" preferences
 * file, and decides whether that login is still usable. The main login, QQ and Weibo records are
 * stored under separate keys of that one file, so clearing it wipes all three. isValidAccessToken
 * checks the login held by DianzhuangApplication first, then the stored copy. It caches the stored
 * copy in memory when still valid and clears everything when not. logout tears down the session in
 * steps: cookies, stored and in-memory login, local user rows, cached user info and the chat
 * session, then optionally reopens the login screen.
 */
package com.brivitec.brivitec.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.brivitec.brivitec.DianzhuangApplication;
import com.brivitec.brivitec.db.UserDBManager;
import com.brivitec.brivitec.model.LoginInfo;
import com.brivitec.brivitec.ui.LoginUsernameActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LoginUtil {
    private static final String KEY_QQ_EXPIRES_IN = "key_qq_expires_in";
    private static final String KEY_QQ_ACCESS_TOKEN = "key_qq_access_token";
    private static final String KEY_QQ_ID = "key_qq_id";
    private static final String KEY_WEIBO_EXPIRES_IN = "key_weibo_expires_in";
    private static final String KEY_WEIBO_ACCESS_TOKEN = "key_weibo_access_token";
    private static final String KEY_WEIBO_ID = "key_weibo_id";
    private static final String KEY_LOGIN_TYPE = "key_login_type";
    public static final String LOGIN_INFO = "login_info";
    private static final String TAG="Login";
    private static final String KEY_USER_ID="key_user_id";
    private static final String KEY_ACCESS_TOKEN="access_token";
    private static final String KEY_EXPRIES="expires";
    private static final String KEY_EXPRIES_TIME="expires_time";
    private static final String KEY_NICKNAME="nickname";
    private static final String KEY_BALANCE="balance";
    private static final String KEY_ISSUED_AT="issued_at";
    private static final String KEY_WEIBO_EXPIRES_TIME="key_weibo_expires_time";

    /**
     * Writes the main login fields in one commit; a null loginInfo commits an empty edit, so
     * earlier values stay in place rather than being removed.
     */
    public static void saveLoginInfo(LoginInfo loginInfo) {
        SharedPreferences prefer = DianzhuangApplication.getAppContext().getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        Editor edit = prefer.edit();
        if (loginInfo != null) {
            edit.putString(KEY_USER_ID, loginInfo.getOtherId());
            edit.putInt(KEY_LOGIN_TYPE, loginInfo.getLoginType());
            edit.putString(KEY_ACCESS_TOKEN, loginInfo.getAccessToken());
            edit.putString(KEY_EXPRIES, loginInfo.getExpires());
            edit.putLong(KEY_EXPRIES_TIME,loginInfo.getExpires_time());
            edit.putString(KEY_NICKNAME,loginInfo.getNickName());
        }
        // commit writes synchronously, so a getLoginInfo call right after this sees the new
        // values.
        edit.commit();
    }

    /**
     * Local state is always cleared; needLoginAgain only decides whether the login screen is
     * started afterwards.
     */
    public static void logout(Context context , boolean needLoginAgain){
        LoginUtil.clearCookies(context);
        LoginUtil.clearLoginInfo(context);
        LoginUtil.reset();
        new UserDBManager(context).deleteAll();
        DianzhuangApplication.setdUserInfo(null);
        // The chat logout runs asynchronously with callbacks that do nothing, so this method does
        // not wait for it and its outcome is not checked.
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(int i, String s) {

            }

            @Override
            public void onProgress(int i, String s) {

            }
        });
        if (needLoginAgain){
            Intent intent=new Intent(context, LoginUsernameActivity.class);
            // NEW_TASK is needed because context may be a non-Activity context such as the
            // application, which cannot start an activity without it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void reset() {
        DianzhuangApplication.setLoginInfo(null);
    }

    /**
     * Clears every key in the file, including the QQ and Weibo records, then drops the in-memory
     * login and the cookies; the context is used only for the cookie step.
     */
    public static void clearLoginInfo(Context context) {
        SharedPreferences prefer = DianzhuangApplication.getAppContext().getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        Editor edit = prefer.edit();
        edit.clear();
        edit.commit();
        DianzhuangApplication.setLoginInfo(null);
        clearCookies(context);
    }

    public static void clearCookies(Context context) {
        // The sync manager is created before the cookie manager is used, as older Android versions
        // require.
        CookieSyncManager.createInstance(context);
        CookieManager cookManager = CookieManager.getInstance();
        cookManager.removeAllCookie();
    }

    /**
     * Returns null only if reading throws; with nothing stored, the result has an empty token,
     * login type -1 and expiry time -1, so callers must check the token rather than the reference.
     */
    public static LoginInfo getLoginInfo(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        LoginInfo loginInfo = null;
        try {
            String token = prefer.getString(KEY_ACCESS_TOKEN, "");
            loginInfo = new LoginInfo();
            loginInfo.setAccessToken(token);
            loginInfo.setLoginType(prefer.getInt(KEY_LOGIN_TYPE, -1));
            loginInfo.setOtherId(prefer.getString(KEY_USER_ID, ""));
            loginInfo.setExpires(prefer.getString(KEY_EXPRIES,""));
            loginInfo.setExpires_time(prefer.getLong(KEY_EXPRIES_TIME, -1l));
            loginInfo.setNickName(prefer.getString(KEY_NICKNAME,""));
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            loginInfo = null;
        }
        return loginInfo;
    }

    /**
     * Only checks that a non-empty main token is stored; expiry is not examined, so an expired
     * login still reports true until isValidAccessToken clears it.
     */
    public static boolean hasLoginInfo() {
        if (DianzhuangApplication.getAppContext() == null) {
            return false;
        }
        SharedPreferences prefer = DianzhuangApplication.getAppContext().getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        try {
            String token = prefer.getString(KEY_ACCESS_TOKEN, "");
            if (!Util.isNullOrEmpty(token)) {
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    public static boolean isValidAccessToken(Context context) {
        // Check the in-memory login first, then fall back to the stored one
        if(DianzhuangApplication.getAppContext()!=null && DianzhuangApplication.getLoginInfo()!=null){
            // An expiry time of 0 means the token never expires; any other value is compared as a
            // millisecond timestamp against the current time.
            Long expires_time = DianzhuangApplication.getLoginInfo().getExpires_time();
            if(expires_time != null){
                // The formatted date is used only for the debug log.
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
                String exprieTime  = formatter.format(new Date(expires_time));
                LogUtil.d(TAG,"有效期："+exprieTime);
                // Example: with expires_time 1000 and the clock at 2000 the login counts as
                // expired, so everything is cleared and control falls through to the stored check
                // below.
                boolean isExpired = Util.isNullOrEmpty(DianzhuangApplication.getLoginInfo().getAccessToken()) || expires_time != 0l && System.currentTimeMillis() >= expires_time;
                if(isExpired){
                    clearLoginInfo(context);
                }else{
                    return true;
                }
            }
        }

        LoginInfo info = LoginUtil.getLoginInfo(context);
        if(info!=null){
            Long expires_time = info.getExpires_time();
            if(expires_time != null){
                SimpleDateFormat formatter = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss", Locale.CHINA);
                String exprieTime  = formatter.format(new Date(expires_time));
                LogUtil.d(TAG,"有效期："+exprieTime);
                // After a clear above, the stored read finds an empty token and expiry -1, so this
                // is false; a stored expiry of -1 is neither 0 nor in the future, so a record
                // without one is invalid, while token "abc" with expiry 0 is valid.
                boolean isValid = !Util.isNullOrEmpty(info.getAccessToken()) && (expires_time == 0l || System.currentTimeMillis() < expires_time);
                if(isValid){
                    // Caching the stored login means the next call takes the in-memory path above.
                    DianzhuangApplication.setLoginInfo(info);
                }else{
                    clearLoginInfo(context);
                }
                return isValid;
            }else{
                return false;
            }

        }else{
            return false;
        }
    }

    /**
     * QQ data goes under its own keys in the same file and keeps only the expires string, with no
     * expiry timestamp; a null loginInfo commits nothing.
     */
    public static void saveQQ(LoginInfo loginInfo) {
        SharedPreferences prefer = DianzhuangApplication.getAppContext().getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        Editor edit = prefer.edit();
        if (loginInfo != null) {
            edit.putString(KEY_QQ_ACCESS_TOKEN, loginInfo.getAccessToken());
            edit.putString(KEY_QQ_EXPIRES_IN, loginInfo.getExpires());
            edit.putString(KEY_QQ_ID, loginInfo.getOtherId());
        }
        edit.commit();
    }

    /**
     * Returns null when no QQ token is stored, unlike getLoginInfo, so a null result here means no
     * saved QQ login.
     */
    public static LoginInfo getQQInfo(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        LoginInfo loginInfo = null;
        try {
            String token = prefer.getString(KEY_QQ_ACCESS_TOKEN, "");
            if (Util.isNullOrEmpty(token)) {
                return null;
            }
            loginInfo = new LoginInfo();
            loginInfo.setAccessToken(token);
            loginInfo.setExpires(prefer.getString(KEY_QQ_EXPIRES_IN, ""));
            loginInfo.setOtherId(prefer.getString(KEY_QQ_ID, ""));
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            loginInfo = null;
        }
        return loginInfo;
    }

    /**
     * Like saveQQ, but also stores the expiry timestamp under a Weibo key.
     */
    public static void saveWeibo(LoginInfo loginInfo) {
        SharedPreferences prefer = DianzhuangApplication.getAppContext().getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        Editor edit = prefer.edit();
        if (loginInfo != null) {
            edit.putString(KEY_WEIBO_ACCESS_TOKEN, loginInfo.getAccessToken());
            edit.putString(KEY_WEIBO_EXPIRES_IN, loginInfo.getExpires());
            edit.putString(KEY_WEIBO_ID, loginInfo.getOtherId());
            edit.putLong(KEY_WEIBO_EXPIRES_TIME,loginInfo.getExpires_time());
        }
        edit.commit();
    }

    public static LoginInfo getWeiboInfo(Context context) {
        SharedPreferences prefer = context.getSharedPreferences(LOGIN_INFO, Activity.MODE_PRIVATE);
        LoginInfo loginInfo = null;
        try {
            String token = prefer.getString(KEY_WEIBO_ACCESS_TOKEN, "");
            if (Util.isNullOrEmpty(token)) {
                return null;
            }
            loginInfo = new LoginInfo();
            loginInfo.setAccessToken(token);
            loginInfo.setExpires(prefer.getString(KEY_WEIBO_EXPIRES_IN, ""));
            loginInfo.setOtherId(prefer.getString(KEY_WEIBO_ID, ""));
            // A missing Weibo expiry reads back as -1.
            loginInfo.setExpires_time(prefer.getLong(KEY_WEIBO_EXPIRES_TIME,-1l));
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
            loginInfo = null;
        }
        return loginInfo;
    }
}
