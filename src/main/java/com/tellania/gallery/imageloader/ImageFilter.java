/*
 * Picks out a folder's visible image files by their suffix when passed to a File listing call.
 */
package com.tellania.gallery.imageloader;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts the jpg, jpeg and png files of a folder that are not hidden, the same rule as
 * PhotoSelectActivity.onDirSelected; used to count a folder's photos.
 */
class ImageFilter implements FilenameFilter
{
    final PhotoLoadRunnable runnable;

    ImageFilter(PhotoLoadRunnable runnable)
    {
        super();
        this.runnable = runnable;
    }

    @Override
    public boolean accept(File dir, String filename)
    {
        // The suffix test is case-sensitive, so "a.JPG" is rejected, and the leading-dot test
        // rejects a hidden file such as ".thumb.png" even with a valid suffix.
        return (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg"))
                && !filename.startsWith(".");
    }
}
