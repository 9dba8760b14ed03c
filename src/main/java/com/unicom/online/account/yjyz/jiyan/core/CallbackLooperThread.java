/*
 * Runs an optional task on the new thread, then creates a Handler on that thread's looper and
 * publishes it through a shared one-element array, waking whichever thread waits on that array.
 */
package com.unicom.online.account.yjyz.jiyan.core;

import android.os.Handler;
import android.os.Looper;

final class CallbackLooperThread extends LooperThread {

	CallbackLooperThread(Runnable task, Handler[] handlerHolder, Handler.Callback callback) {
		this.task = task;
		this.handlerHolder = handlerHolder;
		this.callback = callback; 
	}

	@Override
	public final void run() {
		if(task != null)
			task.run();
		super.run();
	}

	@Override
	protected final void onLooperReady(Looper looper) {
		synchronized (handlerHolder) {
			handlerHolder[0] = new Handler(looper, callback);
			handlerHolder.notifyAll();
		}
	}

	final Handler.Callback callback;
	final Runnable task;
	final Handler[] handlerHolder;

}
