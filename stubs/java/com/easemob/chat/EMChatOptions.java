// Stand-in for the chat SDK's notice options: the sound and vibration switches (default on),
// one live object kept by EMChatManager, so a change stays for the whole process.
package com.easemob.chat;

public class EMChatOptions {
    private volatile boolean noticedBySound = true;
    private volatile boolean noticedByVibrate = true;

    public boolean getNoticedBySound() {
        return noticedBySound;
    }

    public void setNoticeBySound(boolean noticedBySound) {
        this.noticedBySound = noticedBySound;
    }

    public boolean getNoticedByVibrate() {
        return noticedByVibrate;
    }

    public void setNoticedByVibrate(boolean noticedByVibrate) {
        this.noticedByVibrate = noticedByVibrate;
    }
}
