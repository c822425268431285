// Stand-in for Umeng social com.umeng.socialize.media.UMImage: an image to share, by its URL; the app depends on nothing from it.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }
}
