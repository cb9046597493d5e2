/*
 * Tracks open activities in a process-wide singleton stack so screens can be finished one at a
 * time, newest first, or all at once. The stack is created lazily by addActivity, so that call
 * must come before any other method; until then the others throw NullPointerException. Every
 * removing method both finishes the activity and drops it from the stack.
 */
package com.fennovo.app.util;

import android.app.Activity;

import java.util.ListIterator;
import java.util.Stack;

public class ActivityManager {

	private static ActivityManager instance;
	private Stack<Activity> mActivityStack;

	public static ActivityManager getActivityManager() {
		if (instance == null)
			synchronized (ActivityManager.class) {
				if (instance == null)
					instance = new ActivityManager();
			}
		return instance;
	}

	public void exitActivity() {
		// pop takes the newest entry; on an empty stack it throws EmptyStackException rather than
		// returning null.
		Activity activity = mActivityStack.pop();
		if (activity != null) {
			activity.finish();
		}
	}

	public void exitActivity(Activity activity) {
		if (activity != null) {
			activity.finish();
			mActivityStack.remove(activity);
		}
	}

	public void exitLast() {
		Activity temp = mActivityStack.remove(mActivityStack.size() - 1);
		temp.finish();
	}

	public Activity currentActivity() {
		return mActivityStack.lastElement();
	}

	public void addActivity(Activity activity) {
		if (mActivityStack == null)
			synchronized (ActivityManager.class) {
				if (mActivityStack == null)
					mActivityStack = new Stack<Activity>();
			}
			mActivityStack.add(activity);

	}

	public void exitApp() {
		// The count is taken once at the start, and each pass finishes and pops the newest
		// activity, so three entries are closed newest to oldest.
		for (int i = mActivityStack.size(); i > 0; i--) {
			Activity activity = currentActivity();
			if (activity == null)
				break;
			exitActivity();
		}

	}

	public int getSize() {
		return mActivityStack.size();
	}

	public void reConstructStack(Activity activity) {
		// Walks from the oldest entry, finishing each activity and removing it through the
		// iterator, so the stack ends up empty.
		ListIterator<Activity> it = mActivityStack.listIterator();
		while (it.hasNext()) {
			Activity temp = it.next();
			temp.finish();
			it.remove();
		}

	}

}
