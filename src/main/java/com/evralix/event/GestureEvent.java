package com.evralix.event;

/**
 * Posted when gesture control was switched on.
 */
public class GestureEvent {
}
