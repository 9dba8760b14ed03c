/*
 * Builds the parameter maps for the token, pv and init requests and keeps the device token. Both
 * builders fill app key, version, platform, SDK version, package and signature, each under its own
 * lock. buildParams sends the cached token as duid, while buildParamsOld sends duid 0 plus an old
 * flag. The token is fetched in the constructor and fetched again only while it stays empty.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class ParamsBuilder {
    private String token;
    private ReentrantLock tokenLock = new ReentrantLock();
    private ReentrantLock infoLock = new ReentrantLock();
    private ReentrantLock sdkLock = new ReentrantLock();
    private AppInfo appInfo = AppInfo.getInstance(AppContext.getContext());

    ParamsBuilder() {
        loadToken(false);
    }

    public final HashMap buildParams() {
        HashMap params = new HashMap(16);

        // Any failure while filling is swallowed, and the map is returned with only the keys put
        // so far, possibly none.
        try {
            sdkLock.lock();

            String pkg = appInfo.getPackageName();

            params.put("appkey", AppContext.getAppKey());
            params.put("appVersion", appInfo.getVersionName());
            params.put("plat", "1");
            params.put("sdkVersion", StringTable2.get(58));
            params.put("appPackage", pkg);
            // Fetches the token now if the constructor got an empty one.
            params.put("duid", loadToken(false));
            params.put("md5", appInfo.getAppSignature(pkg));
        } catch (Throwable e) {
        } finally {
            sdkLock.unlock();
        }

        return params;
    }

    public final HashMap buildParamsOld() {
        HashMap params = new HashMap(16);

        try {
            infoLock.lock();

            String pkg = appInfo.getPackageName();

            params.put("appkey", AppContext.getAppKey());
            params.put("appVersion", appInfo.getVersionName());
            params.put("plat", "1");
            params.put("sdkVersion", StringTable2.get(58));
            params.put("appPackage", pkg);
            params.put("old", Boolean.FALSE);
            params.put("duid", 0);
            params.put("md5", appInfo.getAppSignature(pkg));
        } catch (Throwable e) {
        } finally {
            infoLock.unlock();
        }

        return params;
    }

    public final boolean isTokenMissing() {
        return TextUtils.isEmpty(token);
    }

    private String loadToken(boolean force) {
        if (TextUtils.isEmpty(token)) {
            try {
                tokenLock.lock();
                // Checked again under the lock so that two threads that both saw an empty token
                // make only one fetch.
                if (!TextUtils.isEmpty(token)) return token;

                token = RemoteSettings.fetchDeviceId();
            } finally {
                tokenLock.unlock();
            }
        }
        return token;
    }
}
