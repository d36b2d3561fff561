/* Stand-in for librestreaming (RTMP push library, not served by any registry): the RTMP server is not here, so nothing is pushed. */
package me.lake.librestreaming.model;

/** The live platforms the app can push to. */
public enum LiveType {
    WEIBO_LIVE,
    FACEBOOK_LIVE,
    DOUYU_LIVE,
    CUSTOM_LIVE
}
