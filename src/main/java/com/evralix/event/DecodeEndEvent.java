package com.evralix.event;

/**
 * Posted when the videos to join have been decoded.
 */
public class DecodeEndEvent {
}
