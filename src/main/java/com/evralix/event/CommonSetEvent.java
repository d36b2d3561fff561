package com.evralix.event;

/**
 * Posted to bring the aircraft settings back to the common tab's first page.
 */
public class CommonSetEvent {
}
