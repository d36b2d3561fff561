/*
 * Holds one firmware update as plain data. Each field has a getter and a setter, and no accessor
 * checks or converts a value except getFlag. Because the class is Serializable, a bean can be
 * written out with Java serialization. That includes the beans in update_array, but only if the
 * List implementation stored there is itself serializable.
 */
package com.evralix.drone;

import java.io.Serializable;
import java.util.List;

/**
 * One firmware update as the server's file_update answer gives it ("data"), plus what the app
 * adds: the installed version, the shown name and the file size.
 */
public class FirmwareUpdateBean implements Serializable {
    /**
     * Matches a FirmwareType key, and FirmwareType.get turns any value outside its keys into
     * FLY_FIRMWARE.
     */
    private int type;
    private String version;
    private String rawVersion;
    /**
     * Installed version, which the server's answer does not carry; the app fills it in.
     */
    private String curVersion;
    private String typeName;
    private String md5;
    private String download_file;
    private String version_log;
    /** "1" for a forced update. */
    private String flag = "0";
    /**
     * Held as an int, so it cannot go above 2147483647.
     */
    private int size;
    /** For the flight controller: every version the server offers. */
    private List<FirmwareUpdateBean> update_array;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRawVersion() {
        return rawVersion;
    }

    public void setRawVersion(String rawVersion) {
        this.rawVersion = rawVersion;
    }

    public String getCurVersion() {
        return curVersion;
    }

    public void setCurVersion(String curVersion) {
        this.curVersion = curVersion;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getDownload_file() {
        return download_file;
    }

    public void setDownload_file(String download_file) {
        this.download_file = download_file;
    }

    public String getVersion_log() {
        return version_log;
    }

    public void setVersion_log(String version_log) {
        this.version_log = version_log;
    }

    public String getFlag() {
        // A null flag, from setFlag(null) or a parser that writes the field, reads as "0", so
        // comparing the result with "1" never meets null.
        return flag == null ? "0" : flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public List<FirmwareUpdateBean> getUpdate_array() {
        return update_array;
    }

    public void setUpdate_array(List<FirmwareUpdateBean> update_array) {
        this.update_array = update_array;
    }
}
