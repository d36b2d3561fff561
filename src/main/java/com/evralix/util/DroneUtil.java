package com.evralix.util;

/**
 * Converts distances (in cm) between the value the aircraft uses (real) and the value the app
 * shows and lets the user set (fake). The aircraft counts distance in the same unit and scale
 * as the app, so the factor is 1.
 */
public class DroneUtil {

    private static final double FAKE_PER_REAL = 1.0;

    public static int PDRealDidstance2FakeDistance(int realDistance) {
        return (int) Math.round(realDistance * FAKE_PER_REAL);
    }

    public static int PDFakeDistance2RealDistance(int fakeDistance) {
        return (int) Math.round(fakeDistance / FAKE_PER_REAL);
    }
}
