// Stand-in for Umeng social com.umeng.socialize.controller.UMSocialService: instead of Umeng's share panel, openShare opens Android's share chooser with the text and image URL; the app depends on nothing from it.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.media.UMImage;

public class UMSocialService {
    private String content = "";
    private UMImage media;

    UMSocialService() {
    }

    public void setShareContent(String content) {
        this.content = content;
    }

    public void setShareMedia(UMImage media) {
        this.media = media;
    }

    public void openShare(Activity activity, boolean forceLogin) {
        String text = media != null ? content + " " + media.toUrl() : content;
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(send, content));
    }
}
