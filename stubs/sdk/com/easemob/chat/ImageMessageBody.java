// Stand-in for EaseMob chat SDK 2.x com.easemob.chat.ImageMessageBody: a picture message's content, the address the picture is fetched from.
package com.easemob.chat;

public class ImageMessageBody extends MessageBody {
    private final String remoteUrl;

    ImageMessageBody(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }
}
