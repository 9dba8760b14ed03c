/*
 * Thread that runs an Android message loop and lets a subclass act once the looper exists. The
 * static starters create a CallbackLooperThread and start it. They then block the caller until
 * that thread has built a Handler on its looper, and return that Handler.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Looper;

public class LooperThread extends Thread {

	@Override
	public void run() {
		try {
			Looper.prepare();
            synchronized(this) {
                looper = Looper.myLooper();
                notifyAll();
            }
	        // Priority 0 is Process.THREAD_PRIORITY_DEFAULT.
	        android.os.Process.setThreadPriority(priority);
            onLooperReady(looper);
            // loop blocks until the looper quits; any exception ends the thread silently.
            Looper.loop();
		} catch(Throwable e) {
		}
	}
	
	protected void onLooperReady(Looper looper) {
	}

    public static Handler startHandlerThread(Handler.Callback callback) {
        return startThreadWithHandler(null, null, callback);
    }

    public static Handler startNamedHandlerThread(String name, Handler.Callback callback) {
        return startThreadWithHandler(name, null, callback);
    }
    
    // starts the thread and blocks until its Handler has been created
    private static Handler startThreadWithHandler(String name, Runnable task, Handler.Callback callback) {
    	final Handler[] handlerHolder = new Handler[1];
    	LooperThread thread = new CallbackLooperThread(null, handlerHolder, callback);
        // The lock is taken before start, so onLooperReady cannot notify until wait has released
        // it, and the wakeup is not lost.
        synchronized (handlerHolder) {
            try {
                if (name != null)
                    thread.setName(name);
                thread.start();
                handlerHolder.wait();
            } catch (Throwable t) {
            }
        }
        return handlerHolder[0];
    }
    
    private int priority = 0;
	private Looper looper;

}
