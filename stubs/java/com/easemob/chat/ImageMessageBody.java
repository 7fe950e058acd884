// Stand-in for the chat SDK's image body: a local image file (the service has no file server).
package com.easemob.chat;

import java.io.File;

public class ImageMessageBody extends MessageBody {
    private final File file;

    public ImageMessageBody(File file) {
        this.file = file;
    }

    public String getFileName() {
        return file.getName();
    }

    public String getLocalUrl() {
        return file.getAbsolutePath();
    }
}
