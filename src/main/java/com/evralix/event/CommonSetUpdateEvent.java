package com.evralix.event;

/**
 * Posted when the common tab opens one of its sub pages.
 */
public class CommonSetUpdateEvent {
}
