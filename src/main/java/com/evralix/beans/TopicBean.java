package com.evralix.beans;

import java.io.Serializable;

/**
 * A topic of the community: a published photo or video with its author and counts.
 */
public class TopicBean implements Serializable {
    public int topicId;
    /** Id of the author. */
    public int uid;
    public String nickname;
    public String avatar;
    /** The author's country. */
    public String country = "";
    /** Asset path of the country's flag. */
    public String bannerPath;
    public String title;
    /** GduConfig.Type_IMAGE or GduConfig.Type_MEDIA. */
    public int type;
    public String cover;
    public String media_url;
    /** Publishing time in seconds since 1970. */
    public long created_at;
    public int like_num;
    public int collect_num;
    /** 1 when the current user liked the topic. */
    public int is_liked;
    /** 1 when the current user collected the topic. */
    public int is_collected;
}
