/*
 * Keeps app-wide settings (guide view flag, two version strings, Baidu user and channel IDs) in
 * the private "sports_cool_prefer" file through one shared instance. Each setter commits its own
 * edit synchronously, and each getter returns a fixed default when the key is absent.
 */
package com.brivitec.brivitec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PreferencesManager {
    private static PreferencesManager instance;
    public static final String PREFER_NAME = "sports_cool_prefer";
    public static final String KEY_IS_SHOW_GUIDE_VIEW="key_is_show_guide_view";
    public static final String KEY_BAIDU_USER_ID ="key_baidu_user_id";
    public static final String KEY_BAIDU_CHANNEL_ID ="key_baidu_channel_id";
    public static final String VISITION ="visition";
    public String visition;
    private SharedPreferences mPrefer;

    private PreferencesManager(Context context) {
        mPrefer = context.getSharedPreferences(PREFER_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is created lazily under the class lock; only the first call's context is used,
     * and later contexts are ignored.
     */
    public static final synchronized PreferencesManager getInstance(Context context) {
        if (instance == null) {
            instance = new PreferencesManager(context);
        }
        return instance;
    }

    public void setIsShowGuideView(boolean isShow){
        Editor edit = mPrefer.edit();
        edit.putBoolean(KEY_IS_SHOW_GUIDE_VIEW,isShow);
        edit.commit();
    }

    public void setDianzhuangVisition(String dianzhuangVisition){
        Editor edit = mPrefer.edit();
        // This key is separate from VISITION, so setVisition and setDianzhuangVisition never
        // affect each other.
        edit.putString("dianzhuang_visition",dianzhuangVisition);
        edit.commit();
    }

    public String getDianzhuangVisition(){
        // Returns "0" when unset, whereas getVisition returns "".
        return mPrefer.getString("dianzhuang_visition","0");
    }

    public boolean isShowGuideView(){
        // Defaults to true, so the guide shows until setIsShowGuideView(false) has been saved.
        return mPrefer.getBoolean(KEY_IS_SHOW_GUIDE_VIEW,true);
    }

    /**
     * Both IDs are written in one commit, so they are stored together.
     */
    public void setBaiduId(String baidu_id,String channelId){
        Editor edit = mPrefer.edit();
        edit.putString(KEY_BAIDU_USER_ID,baidu_id);
        edit.putString(KEY_BAIDU_CHANNEL_ID,channelId);
        edit.commit();
    }
    public String getVisition(){
        return mPrefer.getString(VISITION, "");
    }
    public void setVisition(String visition){
        Editor edit = mPrefer.edit();
        edit.putString(VISITION,visition);
        edit.commit();
    }
    public String getBaiduId(){
        return mPrefer.getString(KEY_BAIDU_USER_ID,"");
    }

    public String getChannelId(){
        return mPrefer.getString(KEY_BAIDU_CHANNEL_ID,"");
    }
}
