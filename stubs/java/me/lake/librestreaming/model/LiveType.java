/* Replacement for librestreaming (RTMP push library, not served by any registry): the members the app calls; FlvSender pushes. */
package me.lake.librestreaming.model;

/** The live platforms the app can push to. */
public enum LiveType {
    WEIBO_LIVE,
    FACEBOOK_LIVE,
    DOUYU_LIVE,
    CUSTOM_LIVE
}
