package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;

/**
 * A source of device ids. The ids are queried once and kept; later changes are pushed in.
 */
public abstract class IdProvider {
    protected Context context;
    private IdResult result;

    public IdProvider(Context context) {
        this.context = context;
    }

    protected abstract IdResult queryIds();

    /**
     * A null from queryIds is not kept, so the next call queries again.
     */
    public synchronized IdResult getIds() {
        if (result == null) {
            result = queryIds();
        }
        return result;
    }

    public synchronized boolean isSupported() {
        // Triggers the one-time query if it has not run yet.
        return getIds().available;
    }

    /**
     * The app-scoped id, used where a device reports no aaid.
     */
    String defaultAaid() {
        return AppInfo.getInstance(context).getUuid();
    }

    /**
     * Before the first query there is no result, so the update is dropped.
     */
    synchronized void updateOaid(String oaid) {
        if (result != null) {
            result.oaid = oaid;
        }
    }

    synchronized void updateVaid(String vaid) {
        if (result != null) {
            result.vaid = vaid;
        }
    }

    synchronized void updateAaid(String aaid) {
        if (result != null) {
            result.aaid = aaid;
        }
    }
}
