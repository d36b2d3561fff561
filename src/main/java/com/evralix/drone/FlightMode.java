package com.evralix.drone;

/**
 * Only two modes; reordering changes their ordinals (SPORT 0, NORMAL 1).
 */
public enum FlightMode {
    //!< Sport flight mode
    SPORT,
    //!< Normal flight mode
    NORMAL
}
