package com.evralix.drone;

/**
 * 自动/手动(MF)
 */
public enum FocusType {

    /**
     * 自动
     */
    AUTO_FOCUS,
    /**
     * 手动
     */
    MANUAL_FOCUS
}
