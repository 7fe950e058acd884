// Stand-in for the upload client's options: the custom "x:" parameters and the file's MIME type
// (CRC check, progress and cancel are not used by this client).
package com.tellania.qiniu.b;

import java.util.Map;

public class r {
    private final Map<String, String> params;
    private final String mimeType;

    public r(Map<String, String> params, String mimeType, boolean checkCrc, Object progress, Object cancel) {
        this.params = params;
        this.mimeType = mimeType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getMimeType() {
        return mimeType;
    }
}
