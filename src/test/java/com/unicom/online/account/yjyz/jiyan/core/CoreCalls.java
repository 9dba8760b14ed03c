/*
 * Turns the core's asynchronous callbacks into blocking calls for tests. login and fetchToken each
 * register a callback that stores its value in an AtomicReference and then wait in
 * Callbacks.await, which runs the main looper for up to ten seconds. until polls any condition in
 * the same way but only sleeps, without running the looper, and fails the test if the condition is
 * still false at the end.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import static org.junit.Assert.assertTrue;

import backend.Callbacks;

import com.unicom.online.account.yjyz.LoginCallback;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Test helper: waits for the core's callbacks with a bound.
 */
final class CoreCalls {

    static Object login(LoginClient client) throws Exception {
        final AtomicReference<Object> result = new AtomicReference<>();
        client.login(new LoginCallback() {
            @Override
            public void onComplete(Object value) {
                result.set(value);
            }
        });
        // Returns null when no completion arrives within the ten seconds.
        return Callbacks.await(result);
    }

    /** Returns "ok" or "error", then the value given to the callback. */
    static Object[] fetchToken() throws Exception {
        final AtomicReference<Object[]> result = new AtomicReference<>();
        SdkConfig.fetchToken(new ResultCallback() {
            @Override
            public void onSuccess(Object value) {
                result.set(new Object[]{"ok", value});
            }

            @Override
            public void onError(Object value) {
                result.set(new Object[]{"error", value});
            }
        });
        return Callbacks.await(result);
    }

    static void until(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so one that became true right at the
        // deadline still passes.
        assertTrue("condition not met in time", condition.call());
    }
}
