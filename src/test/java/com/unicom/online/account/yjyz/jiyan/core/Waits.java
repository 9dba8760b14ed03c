package com.unicom.online.account.yjyz.jiyan.core;

import java.util.function.BooleanSupplier;

/** Test helper: bounded waits for the core's background work. */
final class Waits {
    /** Joins the settings load, probe and check threads, in the order they start each other. */
    static void settle() throws InterruptedException {
        for (Class<?> type : new Class<?>[] {LoadThread.class, ProbeThread.class, CheckThread.class}) {
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (type.isInstance(t)) {
                    // Bounded at 10 s per thread, so a stuck thread cannot hang the run.
                    t.join(10000);
                }
            }
        }
    }

    /**
     * Polls every 20 ms for up to 15 s and returns the condition's last value, so callers assert
     * on it.
     */
    static boolean until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
