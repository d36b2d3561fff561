package com.evralix.event;

import com.evralix.config.ConnStateEnum;

/**
 * Posted when the state of the link to the drone changed.
 */
public class EventConnState {
    public ConnStateEnum connStateEnum;

    public EventConnState(ConnStateEnum connStateEnum) {
        this.connStateEnum = connStateEnum;
    }
}
