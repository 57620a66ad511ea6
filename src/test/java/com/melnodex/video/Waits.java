package com.melnodex.video;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waits for background work, running what it posts to the main thread. */
public final class Waits {

    /** Idles the main looper until done holds, for at most ten seconds; returns done. */
    public static boolean until(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms sleep make the ten seconds, not counting time spent idling.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Runs what was posted during the last sleep before done is read.
        shadowOf(Looper.getMainLooper()).idle();
        return done.getAsBoolean();
    }
}
