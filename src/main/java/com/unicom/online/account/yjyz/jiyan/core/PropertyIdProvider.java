/*
 * Reads three identifiers from content-provider URIs and keeps them current through content
 * observers. isSupported checks a system property read by reflection; queryIds calls queryValue
 * for types 0, 1 and 2, each building a URI, reading the first row's "value" column and
 * registering a SettingObserver. Those observers call queryValue again on change, and the three
 * observer fields ensure each type is registered at most once.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Method;

public final class PropertyIdProvider extends IdProvider {
	/**
	 * Appended to the URIs for types 1 and 2.
	 */
	private String appId = context.getPackageName();
	private SettingObserver oaidObserver = null;
	private SettingObserver vaidObserver = null;
	private SettingObserver aaidObserver = null;

	@Override
	public final synchronized boolean isSupported() {
		// Only the exact string "1" counts as supported; if reflection fails, the "0" default
		// makes this false.
		return "1".equals(getSystemProperty(StringTable.getString(94), "0"));

	}

	private static String getSystemProperty(String key, String defaultValue) {
		try {
			Class<?> clz = Class.forName("android.os.SystemProperties");
			Method method = clz.getMethod("get", String.class, String.class);
			return (String) method.invoke(clz, key, "unknown");
		} catch (Throwable e) {
			ErrorLog.record();
		}
		return defaultValue;
	}

	@Override
	protected final IdResult queryIds() {
		IdResult ids = new IdResult();
		ids.oaid = queryValue(0);
		ids.vaid = queryValue(1);
		ids.aaid = queryValue(2);
		// An empty or null aaid is replaced by defaultAaid().
		if (TextUtils.isEmpty(ids.aaid)) {
			ids.aaid = defaultAaid();
		}
		return ids;
	}

	String queryValue(int type) {
		String uristr = buildUri(type);

		if (uristr == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			Uri uri = Uri.parse(uristr);
			cursor = context.getContentResolver()
					.query(uri, null, null, null, null);
			// Only the first row is read; a null cursor or an empty result falls through to return
			// null.
			if (cursor != null && cursor.moveToNext()) {
				return cursor.getString(cursor.getColumnIndex("value"));
			}
		} catch (Throwable e) {
			ErrorLog.record();
		} finally {
			try {
				if (cursor != null) {
					cursor.close();
				}
			} catch (Throwable e) {

			}
			// Being in finally, registration happens even when the query threw or found nothing,
			// so a later change can still be picked up.
			try {
				registerObserver(type);
			} catch (Throwable e) {
			}
		}
		return null;
	}

	private String buildUri(int type) {
		String uristr = null;
		switch (type) {
		case 0:
			uristr = StringTable.getString(95);
			break;
		case 1:
			uristr = StringTable.getString(96) + appId;
			break;
		case 2:
			uristr = StringTable.getString(97) + appId;
		default:
			break;
		}
		return uristr;
	}

	private void registerObserver(int type) {
		switch (type) {
		case 0:
			if (oaidObserver == null) {
				oaidObserver = new SettingObserver(this, 0);
				// Only the type 0 URI is watched together with its descendant URIs.
				context.getContentResolver().registerContentObserver(Uri.parse(buildUri(type)), true, oaidObserver);
			}
			break;
		case 1:
			if (vaidObserver == null) {
				vaidObserver = new SettingObserver(this, 1);
				context.getContentResolver().registerContentObserver(Uri.parse(buildUri(type)), false, vaidObserver);
			}
			break;
		case 2:
			if (aaidObserver == null) {
				aaidObserver = new SettingObserver(this, 2);
				context.getContentResolver().registerContentObserver(Uri.parse(buildUri(type)), false, aaidObserver);
			}
			break;
		default:
			break;
		}
	}

	public PropertyIdProvider(Context context) {
		super(context);
	}
}
