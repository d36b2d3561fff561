package com.evralix.util;

import com.evralix.usb_lib.UsbUpdateFile_Plus;

/**
 * Uploads an upgrade package to the aircraft through UsbUpdateFile_Plus, which reports start,
 * progress and result to the callback.
 */
public class UpdateUploadUtils {

    /**
     * @param filePath  the package on the phone
     * @param remoteDir the folder on the aircraft that receives it
     * @param md5       the package's MD5, checked by the aircraft
     * @param count     the package length in bytes (the uploader reads it from the file)
     */
    public void plus_upload_uodate(String filePath, String remoteDir, String md5, int count,
                                   UsbUpdateFile_Plus.UpDateFileCB callback) {
        new UsbUpdateFile_Plus(filePath, remoteDir, md5, callback).startUpdate();
    }
}
