// Stand-in for EaseMob chat SDK 2.x com.easemob.chat.VoiceMessageBody: a voice message's content, the clip's file on this device and its length in seconds.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends MessageBody {
    private final File voiceFile;
    private final int length;

    VoiceMessageBody(File voiceFile, int length) {
        this.voiceFile = voiceFile;
        this.length = length;
    }

    public String getLocalUrl() {
        return voiceFile.getAbsolutePath();
    }

    public int getLength() {
        return length;
    }
}
