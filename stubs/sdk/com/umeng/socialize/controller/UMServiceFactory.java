// Stand-in for Umeng social com.umeng.socialize.controller.UMServiceFactory: hands out a share controller; the app depends on nothing from it.
package com.umeng.socialize.controller;

public class UMServiceFactory {
    private UMServiceFactory() {
    }

    public static UMSocialService getUMSocialService(String descriptor) {
        return new UMSocialService();
    }
}
