package com.evralix.gdulive.model;

/** What the user entered for a live: its summary and whether it is public ("0") or private ("1"). */
public class LiveInfo {

    private String isPublished;
    private String summary;

    public String getIsPublished() {
        return isPublished;
    }

    public void setIsPublished(String isPublished) {
        this.isPublished = isPublished;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
