package backend;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: runs the main looper until a callback has stored its value, for at most ten
 * seconds.
 */
public final class Callbacks {

    /**
     * Returns null if nothing was stored in time. Idling the main looper each pass lets callbacks
     * posted there run.
     */
    public static <T> T await(AtomicReference<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (value.get() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return value.get();
    }
}
