package com.unicom.online.account.yjyz.jiyan.core;

import java.io.File;
import java.util.HashMap;

/**
 * Keeps the last server config in a file, so a later start can use it before the network answers.
 */
final class MapCache {

    static HashMap load() {
        // Whatever readObject returns is cast to HashMap, so null passes through as null.
        return (HashMap) FileUtil.readObject(file().getAbsolutePath());
    }

    static void save(HashMap config) {
        FileUtil.writeObject(file().getAbsolutePath(), config);
    }

    private static File file() {
        return FileUtil.getFile(AppContext.getContext(), ".isc");
    }
}
