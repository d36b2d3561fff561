package com.evralix.beans;

/**
 * A banner shown above the topics: its picture and the page it opens.
 */
public class AdBanner {
    public int id;
    public String title;
    /** Picture of the banner. */
    public String imgUrl;
    /** Page opened on a tap. */
    public String linkUrl;
}
