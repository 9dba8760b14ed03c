/*
 * Key-value store kept in memory as a map and mirrored to a JSON file under the app's files
 * directory. The constructor loads the file once. Each put then sends the full map as JSON to one
 * static writer thread shared by every store, and that thread rewrites the file. Every read and
 * write of the map locks on the map itself.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

final class JsonFileStore {
	
	public JsonFileStore(Context context, String name) {
        // Uses the same subdirectory name that FileUtil appends to its base paths; it is created
        // up front so the writer thread can open the file.
        this.file = new File(new File(context.getFilesDir(), StringTable2.get(64)), name);
        if(!this.file.getParentFile().exists())
            this.file.getParentFile().mkdirs();
        this.data = new HashMap();
        this.load();
    }


	private void load() {
        StringBuilder sb;
        String line;
        InputStreamReader fr;
        BufferedReader reader;
        FileInputStream fs;

        synchronized(this.data) {
            if(this.file.exists()) {
                try {
                    fs = new FileInputStream(this.file);
                    fr = new InputStreamReader(fs, "utf-8");
                    reader = new BufferedReader(fr);
                    sb = new StringBuilder();
                    for(line = reader.readLine(); line != null; line = reader.readLine()) {
                        if(sb.length() > 0)
                            sb.append("\n");
                        sb.append(line);
                    }
                    reader.close();
                    // A missing, unreadable or malformed file leaves the map empty, since parseMap
                    // returns an empty map for bad JSON.
                    this.data = JsonMaps.parseMap(sb.toString());
                } catch(Throwable e) {
                }
            }
        }
    }

	private Object get(String key) {
		Object result;
		synchronized (data) {
			result = data.get(key);
		}

		return result;
	}

	// every change posts the whole map as JSON to the writer thread
	private void put(String key, Object value) {
		synchronized (data) {
			data.put(key, value);
            if(writer != null)
			{	
                Message msg = new Message();
                Bundle bundle = new Bundle();
				// Serializing under the lock fixes the snapshot. The single writer thread handles
				// messages in send order, so the last write holds the latest map.
				bundle.putString("json", JsonMaps.toJson(data));
				
                bundle.putString("file", file.getAbsolutePath());
                msg.setData(bundle);
                msg.what = 1;
                msg.obj = listener;
                writer.sendMessage(msg);
			}
		}
	}

	public final String getString(String key, String defVal) {
		String value;
		Object result = get(key);
		if (result != null)
			value = (String) result;
		else
			value = defVal;
		return value;
	}

	public final void putString(String key, String value) {
		put(key, value);
	}

	/**
	 * Stores a null value. toJson then omits the key, because org.json's put removes a key whose
	 * value is null, and getString returns the default.
	 */
	public final void remove(String key) {
		put(key, null);
	}

	private HashMap data;
	private File file;
	/**
	 * Created when the class is initialized; initialization blocks until the writer thread's
	 * Handler exists.
	 */
	private static Handler writer = LooperThread.startNamedHandlerThread("s", new FileWriteCallback());
    private StoreListener listener;

}
