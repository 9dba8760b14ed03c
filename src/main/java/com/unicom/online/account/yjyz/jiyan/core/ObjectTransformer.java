package com.unicom.online.account.yjyz.jiyan.core;

/**
 * The work AppInfo.callOnMainThread runs on the main thread: it creates a new plain Object,
 * whatever it is given.
 */
final class ObjectTransformer implements Transformer {
    @Override
    public Object transform(Object obj) {
        // The argument is ignored; each call returns a new, distinct object.
        return new Object();
    }
}
