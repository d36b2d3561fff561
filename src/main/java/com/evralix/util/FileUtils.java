/*
 * Writes and reads whole files as UTF-8 text and deletes single files or whole folder trees. Each
 * helper reports failure through a false or null result instead of throwing; I/O errors are
 * printed, and close errors are ignored by the shared close helper.
 */
package com.evralix.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Small file helpers.
 */
public class FileUtils {

    /** Writes content (UTF-8) to the file, replacing it and creating its folders. */
    public static boolean setRawDataToFile(String filePath, String content) {
        File file = new File(filePath);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so the old content is replaced rather
            // than appended to.
            out = new FileOutputStream(file);
            out.write(content.getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            close(out);
        }
    }

    /** The file's content as UTF-8 text, or null when it does not exist or cannot be read. */
    public static String getFile(String filePath) {
        File file = new File(filePath);
        if (!file.isFile()) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The buffer is sized from the file length. The loop stops when the buffer is full or
            // the stream ends, and off records how many bytes were really read. An empty file
            // therefore gives "", and a file that shrank during the read gives only the bytes it
            // still holds.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) != -1) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    public static boolean deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are deleted; a folder or a missing path gives false.
        return file.isFile() && file.delete();
    }

    /** Deletes the folder with everything in it. */
    public static boolean deleteDirectory(String dirPath) {
        return deleteRecursive(new File(dirPath));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        // listFiles gives null for a plain file, so a file is deleted directly. A folder is
        // emptied depth first, and each child's result is ignored. The return value only says
        // whether the top path itself was removed.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        return file.delete();
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
