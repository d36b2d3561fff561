/* Stand-in for the TuSDK video SDK (not served by any registry): deletes and renames files. */
package org.lasque.tusdk.core.utils;

import java.io.File;

public class FileHelper {
    public static boolean delete(File file) {
        return file != null && file.exists() && file.delete();
    }

    public static boolean rename(File from, File to) {
        if (from == null || to == null || !from.exists()) return false;
        if (to.exists()) to.delete();
        return from.renameTo(to);
    }
}
