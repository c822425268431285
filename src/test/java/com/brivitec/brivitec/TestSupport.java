package com.brivitec.brivitec;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/** Waiting on async results in tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper until {@code holder} is set or 10 s pass; returns its value. */
    public static <T> T await(AtomicReference<T> holder) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (holder.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return holder.get();
    }
}
