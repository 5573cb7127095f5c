/*
 * Deletes a directory tree depth-first and reports whether every entry was removed.
 */
package com.lanvezo.bingniaozf;

import java.io.File;

/**
 * 删除文件和目录
 */
public class DeleteFileUtil {

    /**
     * 删除目录及其下的所有文件，目录不存在时返回 false
     */
    public static boolean deleteDirectory(String dir) {
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        return deleteFile(dirFile);
    }

    /**
     * Children go first because File.delete refuses a non-empty directory. A failed child does not
     * stop its siblings.
     */
    private static boolean deleteFile(File file) {
        boolean ok = true;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                ok &= deleteFile(child);
            }
        }
        // delete() comes first in the && so the parent's removal is still tried when a child
        // failed.
        return file.delete() && ok;
    }
}
