/*
 * Handler callback that writes a JSON string to a file on the thread that owns its Handler. The
 * bundle carries the text under "json" and the path under "file"; the file is truncated, rewritten
 * in UTF-8, and failures are dropped.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

final class FileWriteCallback implements Handler.Callback {
	@Override
	public final boolean handleMessage(Message msg) {
	      FileOutputStream fs = null;
	      try
	      {
	          Bundle bundle = msg.getData();
	          String json = bundle.getString("json");
	          String fileName = bundle.getString("file");
	          fs = new FileOutputStream(fileName);
	          OutputStreamWriter writer = new OutputStreamWriter(fs, "utf-8");
	          writer.append(json);
	          writer.flush();
	          writer.close();
	      }
	      catch(Throwable tx)
	      {

	      }
	      finally
	      {
	          FileUtil.closeQuietly(fs);
	      }

	  // Returning false lets the Handler's own handleMessage run after this callback.
	  return false;
	}
}
