// Stand-in for Umeng analytics com.umeng.analytics.MobclickAgent: page-time statistics for an outside service; records nothing, and the app depends on nothing from it.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private MobclickAgent() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
