package com.evralix.socket;

/**
 * A drone link that can send a frame again (used by CacheCommUtils for unanswered commands).
 */
public abstract class GduBaseUdp {

    public abstract void addRetryMsg(GduFrame gduFrame);
}
