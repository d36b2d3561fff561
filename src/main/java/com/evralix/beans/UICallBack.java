package com.evralix.beans;

/**
 * Result callback of the drone link and its helpers: a command or result code and its data.
 */
public interface UICallBack {
    void cb(int cmd, Object obj);
}
