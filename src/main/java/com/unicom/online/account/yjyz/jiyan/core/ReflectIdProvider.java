/*
 * Loads a supplier class whose name comes from StringTable, creates it with its no-argument
 * constructor, and looks up four methods by name, each taking a Context. Each lookup fails on its
 * own, so a missing method leaves only that id null. available is true whenever the class loaded
 * and was instantiated, even if every id is null.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;

import java.lang.reflect.Method;

public final class ReflectIdProvider extends IdProvider {
	@Override
	protected final IdResult queryIds() {
		String clsname = StringTable.getString(98);
		Class<?> cls = null;
		Object supplier = null;
		Method getUdid = null;
		Method getOAID = null;
		Method getVAID = null;
		Method getAAID = null;

		try {
			cls = Class.forName(clsname);
			supplier = cls.newInstance();
		}
		catch (Throwable t) {
			ErrorLog.record();
		}
		// When loading or instantiation failed, all four methods stay null and every id below
		// comes back null.
		if ((null != cls) && (null != supplier)) {
			try {
				getUdid = cls.getMethod(StringTable.getString(99), Context.class);
			}
			catch (Throwable t) {
				ErrorLog.record();
			}
			try {
				getOAID = cls.getMethod(StringTable.getString(100), Context.class);
			}
			catch (Throwable t) {
				ErrorLog.record();
			}
			try {
				getVAID = cls.getMethod(StringTable.getString(101), Context.class);
			}
			catch (Throwable t) {
				ErrorLog.record();
			}
			try {
				getAAID = cls.getMethod(StringTable.getString(102), Context.class);
			}
			catch (Throwable t) {
				ErrorLog.record();
			}
		}
		IdResult ids = new IdResult();
		ids.oaid = invokeForString(this.context, supplier, getOAID);
		ids.vaid = invokeForString(this.context, supplier, getVAID);
		ids.aaid = invokeForString(this.context, supplier, getAAID);
		ids.udid = invokeForString(this.context, supplier, getUdid);
		ids.available = (null != cls) && (null != supplier);
		return ids;
	}

	private static String invokeForString(Context context, Object supplier, Method method) {
		try {
			// A null supplier, method or return value yields null; a non-String result throws
			// ClassCastException, which the catch turns into null.
			if (null == supplier || null == method) {
				return null;
			}
			Object value = method.invoke(supplier, context);
			if (null == value) {
				return null;
			}
			return (String) value;
		}
		catch (Throwable t) {
			ErrorLog.record();
		}
		return null;
	}

	public ReflectIdProvider(Context c) {
		super(c);
	}
}
