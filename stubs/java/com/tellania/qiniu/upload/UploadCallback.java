// Stand-in for the upload client's completion callback, called on the main thread; response is
// the server's JSON, or null when the upload failed.
package com.tellania.qiniu.upload;

import com.tellania.qiniu.http.HttpResponse2;

import org.json.JSONObject;

public interface UploadCallback {
    void onUploadSuccess(String key, HttpResponse2 info, JSONObject response);
}
