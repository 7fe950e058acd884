/*
 * Runs on the worker thread started by PhotoSelectActivity.loadPhotos. It queries the media store
 * for images, newest first, keeps paths ending in .jpg, .jpeg or .png, and appends them to the
 * activity's photoPaths. For the first photo met in each folder it adds an ImageItem to photoDirs,
 * with that photo as the cover and the folder's image count taken from ImageFilter. It ends by
 * sending a message to the activity's handler, which builds the screen on the main thread.
 */
package com.tellania.gallery.imageloader;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.tellania.gallery.model.ImageItem;

import java.io.File;

class PhotoLoadRunnable implements Runnable
{
    final PhotoSelectActivity activity;

    PhotoLoadRunnable(PhotoSelectActivity activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void run()
    {
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = activity.getContentResolver();
        // Sorting by modification date, descending, puts the newest image first; PhotoHandler uses
        // photoPaths.get(0) as the all-photos cover.
        Cursor mCursor = mContentResolver.query(mImageUri, null, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");

        if (mCursor == null)
        {
            // A null cursor is reported as what 1, which PhotoHandler answers with the no-picture
            // toast and by closing the picker.
            activity.handler.sendEmptyMessage(1);
            return;
        }
        String firstImage = null;
        while (mCursor.moveToNext())
        {
            // 获取图片的路径
            String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
            // The suffix test is case-sensitive, so a path ending in .JPG is skipped.
            if (!path.endsWith(".jpg") && !path.endsWith(".jpeg") && !path.endsWith(".png"))// 格式
            {
                continue;
            }
            // The test applies to the whole path string.
            if (path.startsWith(".")) // 以 .开头的路径不添加
            {
                continue;
            }
            activity.photoPaths.add(path);

            // 中间对于图片所在的文件夹进行扫描获得文件的名称，为选择显示相册文件夹做准备
            if (firstImage == null)
            {// 添加第一张图片
                firstImage = path;
            }
            File parentFile = new File(path).getParentFile();
            if (parentFile == null)// 没有图片所在的文件夹
            {
                continue;
            }
            String dirPath = parentFile.getAbsolutePath();
            // Only the first photo met in a folder creates an entry; because results come newest
            // first, that photo is the folder's newest and becomes its cover.
            if (activity.dirSet.contains(dirPath))// 不去重复添加相同的文件夹
            {
                continue;
            } else
            {// 文件夹进行添加
                activity.dirSet.add(dirPath);
                ImageItem imageBean = new ImageItem();
                imageBean.setPath(path);
                int picSize = 0;
                // The count comes from listing the folder through ImageFilter, not from the query,
                // e.g. a folder with 12 matching files gives a count of 12.
                String[] list = parentFile.list(new ImageFilter(this));
                // A folder whose listing returns null or nothing gets no entry, but its path stays
                // in dirSet, so later photos from it add none either.
                if (list != null && list.length > 0)
                {// 如果文件夹中有图片
                    picSize = list.length;
                    imageBean.setPosition(picSize);
                    imageBean.setSelected(false);
                    activity.photoDirs.add(imageBean);// 对全局变量进行添加
                }
            }

        }
        mCursor.close();

        activity.dirSet = null;
        // Any what other than 1 takes PhotoHandler's success branch, which still checks whether
        // photoPaths is empty.
        activity.handler.sendEmptyMessage(0x110);
    }
}
