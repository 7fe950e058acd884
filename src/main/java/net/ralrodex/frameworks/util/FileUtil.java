/*
 * Deletes file trees and writes streams to files. copyFile opens the source and hands it to
 * saveToFile, which writes to a .tmp sibling of the target and then renames it into place.
 */
package net.ralrodex.frameworks.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileUtil {

    /**
     * Deletes a file, or a directory with all it holds.
     */
    public static boolean delete(String path) {
        return delete(new File(path));
    }

    private static boolean delete(File file) {
        // listFiles is null for a plain file or an unreadable folder, so the recursion stops
        // there. The children's results are ignored, and a folder that still holds a child then
        // fails its own delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        // A path that no longer exists counts as deleted.
        return !file.exists() || file.delete();
    }

    public static boolean copyFile(String source, String target) {
        try {
            // saveToFile closes the stream because close is true; a missing source fails here
            // before any file is made.
            return saveToFile(new FileInputStream(source), target, true);
        } catch (IOException e) {
            LogUtil.log(e.getMessage());
            return false;
        }
    }

    /**
     * Writes the stream to a temporary file beside the target, then renames it, so a failed save
     * leaves no half file.
     *
     * @param close whether to close the stream afterwards
     */
    public static boolean saveToFile(InputStream input, String path, boolean close) {
        File target = new File(path);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(path + ".tmp");
        try {
            OutputStream output = new FileOutputStream(temp);
            try {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            } finally {
                // Closed before the rename, so every byte has been written out when the file takes
                // the target's name.
                output.close();
            }
            return temp.renameTo(target);
        } catch (IOException e) {
            LogUtil.log(e.getMessage());
            // After a failed write, the partial temp file is removed and the target is left
            // untouched.
            temp.delete();
            return false;
        } finally {
            if (close) {
                try {
                    input.close();
                } catch (IOException ignore) {
                }
            }
        }
    }
}
