package com.evralix.beans;

/**
 * A music file on the phone: name, path, length as text and in ms.
 */
public class MusicBean {
    private String name;
    private String path;
    private String time;
    private long milTimme;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getMilTimme() {
        return milTimme;
    }

    public void setMilTimme(long milTimme) {
        this.milTimme = milTimme;
    }
}
