/*
 * Persists Java-serializable objects as Base64 strings in a JsonFileStore. openStore must run
 * before any other call, since the store field is null until then. Each call to openStore opens a
 * fresh store and rereads its file.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public final class ObjectStore {

	public ObjectStore(Context context) {
		this.context = context.getApplicationContext();
	}

	public final void openStore(String appSecret, int serviceFlag) {
		// For example, appSecret "abc" and serviceFlag 2 give the file name "abc_2".
		String storeKey = appSecret + "_" + serviceFlag;
		store = new JsonFileStore(context, storeKey);
	}

	private void putString(String key, String value) {
		store.putString(key, value);
	}

	// objects are stored as Base64 of their Java serialization
	public final void putObject(String key, Object obj) {
		// A null object is ignored, so it does not clear an existing entry; remove does that.
		if (obj == null)
			return;
		try {
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			ObjectOutputStream objOut = new ObjectOutputStream(bout);
			objOut.writeObject(obj);
			objOut.flush();
			objOut.close();
			byte[] bytes = bout.toByteArray();
			putString(key, Base64.encodeToString(bytes, Base64.NO_WRAP));
		} catch (Throwable e) {
		}
	}

	public final Object getObject(String key) {
		Object result;
		try {
			String str = store.getString(key, "");
			// A missing key yields the default "" and therefore null; failed decoding or
			// deserialization also returns null.
			if (TextUtils.isEmpty(str))
				return null;
			byte[] bytes = Base64.decode(str, Base64.NO_WRAP);
			ByteArrayInputStream bin = new ByteArrayInputStream(bytes);
			ObjectInputStream objIn = new ObjectInputStream(bin);
			result = objIn.readObject();
			objIn.close();
		} catch (Throwable e) {
			result = null;
		}
		return result;
	}

	public final void remove(String key) {
		store.remove(key);
	}

	private JsonFileStore store;
	private Context context;
}
