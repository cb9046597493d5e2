/*
 * Keeps a registry of repeating countdown tasks keyed by TaskID, scheduled on a pooled timer.
 * createCountdown starts at most one task per id. Each tick subtracts minus from the count and
 * posts message 1, carrying the task, to every registered callback's handler. Once the count is at
 * or below end, the task cancels, posts message 2, removes itself from the map and purges the
 * timer when the map becomes empty. Callbacks can be attached or detached while a task runs.
 */
package com.fennovo.app.task;

import android.os.Message;

import com.fennovo.app.log.Log;
import com.fennovo.app.ui.CountdownCallback;
import com.fennovo.app.util.TimerPool;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class CountDown extends TimerTask {
	public static Map<TaskID, CountDown> instanceList;
	long countDown;
	TaskID id;
	List<CountdownCallback> callbacks;
	private long minus;
	private long end;

	public static void createCountdown(long countDown, long period, long minus,
			long end, CountdownCallback callBack, TaskID identifier) {
		Timer timer = TimerPool.getInstance(TimerPool.Identifier.BINDING_PHONE_TIMER);
		// The map is created lazily and set back to null when the last task finishes, so it is
		// rebuilt on the next call.
		if (instanceList == null) {
			synchronized (CountDown.class) {
				if (instanceList == null)
					instanceList = new HashMap<CountDown.TaskID, CountDown>();
			}
		}
		CountDown task = instanceList.get(identifier);
		// An existing task for the same id is left untouched, including its count and callbacks;
		// the new callback is not added to it.
		if (task == null) {
			synchronized (CountDown.class) {
				task = new CountDown(countDown, minus, end, identifier);
				task.addOnCountDownCallback(callBack);
				instanceList.put(identifier, task);
				timer.schedule(task, 0, period);
				// The callback is told about the task right after scheduling; the first tick may
				// already run, because the delay is 0.
				callBack.onCountdown(task, identifier);
			}
		}
	}

	public static CountDown getExistingInstance(TaskID id) {
		if (instanceList != null && instanceList.containsKey(id))
			return instanceList.get(id);
		return null;
	}


	public long getCountDown() {
		return countDown;
	}

	public void setCountDown(long countDown) {
		this.countDown = countDown;
	}

	@Override
	public void run() {
		// Example: with countDown 60, minus 1 and end 0, the ticks post 59 down to 0, and the next
		// run takes the else branch and finishes.
		if (countDown > end) {
			countDown -= minus;
			Log.e("CountDown", "countdown:" + countDown);
			if (callbacks != null)
				for (CountdownCallback callback : callbacks) {
					Message.obtain(callback.getHandler(), 1, this).sendToTarget();
				}
		} else {
			cancel();
			if (callbacks != null)
				for (CountdownCallback callback : callbacks) {
					Message.obtain(callback.getHandler(), 2, this)
							.sendToTarget();
				}
			instanceList.remove(id);
			if (instanceList.size() == 0) {
				instanceList = null;
				TimerPool.purgeTimer(TimerPool.Identifier.BINDING_PHONE_TIMER);
			}
		}
	}

	private CountDown(long countDown, long minus, long end, TaskID identifier) {
		this.countDown = countDown;
		this.id = identifier;
		this.minus = minus;
		this.end = end;
	}

	public void addOnCountDownCallback(CountdownCallback callback) {
		if (callbacks == null)
			callbacks = new LinkedList<CountdownCallback>();
		if (!callbacks.contains(callback))
			callbacks.add(callback);
	}

	public void removeCountDownCallback(CountdownCallback callback) {
		if (callbacks != null && callbacks.contains(callback)) {
			callbacks.remove(callback);
			// An empty list is reset to null, which run checks before posting.
			if (callbacks.size() == 0) {
				callbacks = null; 
			}
		}
	}

	public static void removeCountDownCallbacks(CountdownCallback callBack) {
		if (instanceList == null || instanceList.size() <= 0)
			return;
		for (CountDown task : instanceList.values()) {
			task.removeCountDownCallback(callBack);
		}
	}

	public TaskID getId() {
		return id;
	}

	public static enum TaskID {
		BIND_PHONE_VERIFY;
	}
}
