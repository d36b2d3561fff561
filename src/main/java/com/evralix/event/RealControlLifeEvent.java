package com.evralix.event;

/**
 * Asks the flight screen to close.
 */
public class RealControlLifeEvent {
}
