/*
 * Downloads an image over HTTP on a background thread for AsyncLoadImageView and hands the result
 * to the UI thread for display. loadImage takes a URL and a local path, saves the response to the
 * path and decodes the saved file. If the save fails, it decodes the stream directly. The view's
 * cancelled flag is checked before connecting and after each slow step. A null result marks a
 * cancel, while a result array with a null bitmap marks a failure.
 */
package com.tellania.customview;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.ralrodex.frameworks.util.BitmapUtil;
import net.ralrodex.frameworks.util.FileUtil;
import net.ralrodex.frameworks.util.LogUtil;

class ImageDownloadTask extends AsyncTask<String[], Void, Object[]> {

    final AsyncLoadImageView view;

    ImageDownloadTask(AsyncLoadImageView view) {
        super();
        this.view = view;
    }

    @Override
    protected Object[] doInBackground(String[]... params) {
        return this.loadImage(params);
    }

    @Override
    protected void onPostExecute(Object[] result) {
        this.showResult(result);
    }

    /**
     * @params params [0]=url [1]=path
     */
    protected Object[] loadImage(String[]... params) {
        // Only the first array passed to execute is used: element 0 is the URL and element 1 the
        // local file path.
        String[] param = params[0];
        //判断是否已经取消加载
        if(view.cancelled) {
            String url = param[0];
            LogUtil.debug("------>cancel1:%s", url);
            return null;
        }

        // Element 0 keeps the URL so showResult can match the result to the view's current image.
        // Element 1 stays null if any step below fails or throws.
        Object[] returnArray = {param[0], null};
        try {
            URL url = new URL(param[0]);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            //下载途中取消
            if(view.cancelled) {
                String name = param[0];
                LogUtil.debug("------>cancel2:%s", name);
                return null;
            }
            //获取输入流
            InputStream input = connection.getInputStream();
            //下载途中取消
            if(view.cancelled) {
                String name = param[0];
                LogUtil.debug("------>cancel3:%s", name);
                return null;
            }
            long t1 = System.currentTimeMillis();
            boolean success = FileUtil.saveToFile(input, param[1], true);
            LogUtil.debug("-->save img cost time:%d path:%s", System.currentTimeMillis() - t1, param[1]);
            //下载途中取消
            if(view.cancelled) {
                String name = param[0];
                LogUtil.debug("------>cancel4:%s", name);
                return null;
            }
            if(success) {
                t1 = System.currentTimeMillis();
                returnArray[1] = view.decodeBitmap(param[1]);
                LogUtil.debug("-->read img cost time:%d path:%s", System.currentTimeMillis() - t1, param[1]);
            } else {
                // The decode size limit is the largest of limitSize, limitWidth and the layout
                // width and height. For example, limits 200 and 300 with a 480 by 320 layout give
                // 480.
                final int MAX_LIMIT =
                        Math.max(Math.max(Math.max(view.limitSize, view.limitWidth), view.getLayoutParams().width), view.getLayoutParams().height);
                t1 = System.currentTimeMillis();
                returnArray[1] = BitmapUtil.decodeStream(input, MAX_LIMIT);
                LogUtil.debug("-->read img by stream cost time:%d path:%s", System.currentTimeMillis() - t1, param[1]);
            }

        } catch (OutOfMemoryError ome) {
            // Running out of memory while decoding is logged like any other error, and the array
            // is still returned with a null bitmap, which showResult turns into the failure mark.
            LogUtil.debug(ome.getMessage());
        } catch (Exception e) {
            LogUtil.debug(e.getMessage());
        }
        return returnArray;
    }

    protected void showResult(Object[] result) {
        // Null means the load was cancelled in the background; a result that arrives after the
        // view was cancelled is dropped as well.
        if(result == null || view.cancelled) {
            String name = result == null ? "null" : String.valueOf(result[0]);
            LogUtil.debug("------>cancel5:%s", name);
            return;
        }
        String url = String.valueOf(result[0]);
        // The view may have been given another URL while this task ran, so nothing is shown unless
        // the URL still matches.
        if(url.equals(view.imageUrl)) {
            if(result[1] != null) {
                view.showBitmap(view.imageUrl, (Bitmap) result[1]);
            } else {
                view.showDownloadFailedMark();
            }
        }
    }
}
