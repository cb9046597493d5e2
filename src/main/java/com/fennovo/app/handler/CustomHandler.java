/*
 * Subclasses reach the owner through owner.get(), which gives null once the owner has been
 * collected, so they have to check it.
 */
package com.fennovo.app.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * 属于某个对象的 Handler，只弱引用所属对象，不妨碍它被回收
 */
public class CustomHandler<T> extends Handler {

	protected final WeakReference<T> owner;

	public CustomHandler(T owner) {
		this.owner = new WeakReference<T>(owner);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
