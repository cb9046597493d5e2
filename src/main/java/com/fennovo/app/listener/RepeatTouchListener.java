/*
 * Subclasses implement adjust, which receives the touched view's id. onTouch calls it at once on
 * press and schedules a TimerTask. The task's ticks go through handler, so adjust always runs on
 * the looper thread where the listener was created.
 */
package com.fennovo.app.listener;

import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;

import com.fennovo.app.handler.CustomHandler;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Press-and-hold repeater: adjust runs once on press, then repeatedly until the finger lifts or
 * the gesture is cancelled.
 */
public abstract class RepeatTouchListener implements OnTouchListener {

	/**
	 * Timer ticks pass the view id through this handler instead of calling adjust from the timer
	 * thread.
	 */
	CustomHandler<RepeatTouchListener> handler = new CustomHandler<RepeatTouchListener>(this) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			adjust(msg.what);
		}
	};
	CustomTask task;
	int delay;
	int interval;
	/**
	 * Id of the view last pressed; the timer task sends it as the message's what.
	 */
	int id;
	/**
	 * One Timer thread per listener, created in the constructor and reused for every press.
	 */
	private final Timer timer;

	public RepeatTouchListener() {
		this(500, 100);
	}

	public RepeatTouchListener(int delay, int interval) {
		this.delay = delay;
		this.interval = interval;
		timer = new Timer();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			id = v.getId();
			adjust(id);
			// Each press needs a new task, because a cancelled TimerTask cannot be scheduled
			// again.
			task = new CustomTask();
			// Repeats begin after delay ms and then every interval ms (defaults 500 and 100).
			timer.schedule(task, delay, interval);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			task.cancel();
			// purge drops the cancelled task from the shared timer's queue.
			timer.purge();
			break;
		default:
			break;
		}
		// Returning false leaves the event to the view's own handling.
		return false;
	}

	protected abstract void adjust(int id);

	private class CustomTask extends TimerTask {
		@Override
		public void run() {
			handler.sendEmptyMessage(id);
		}
	}
}
