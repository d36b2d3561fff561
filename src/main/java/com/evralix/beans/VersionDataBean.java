package com.evralix.beans;

/**
 * A version of the app on the server.
 */
public class VersionDataBean {
    public String version;
    public String version_code;
    public String version_log;
    public String file_name;
    public String download_url;
}
