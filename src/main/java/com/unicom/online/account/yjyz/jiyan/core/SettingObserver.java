/*
 * A per-type observer that re-reads one identifier from its PropertyIdProvider and passes it to
 * the matching update method.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.database.ContentObserver;

final class SettingObserver extends ContentObserver {

	private int index;
	private PropertyIdProvider owner;

	public SettingObserver(PropertyIdProvider inOwner, int type) {
		// A null Handler makes onChange run on the thread that delivers the notification.
		super(null);
		index = type;
		owner = inOwner;
		
	}

	@Override
	public final void onChange(boolean selfChange) {
		if (null == owner) {
			return;
		}
		try {
			String value = owner.queryValue(index);
			if (index == 0) {
				owner.updateOaid(value);
			} else if (index == 2) {
				owner.updateAaid(value);
			} else if (index == 1) {
				owner.updateVaid(value);
			}
		} catch (Throwable e) {
		}
	}
}
