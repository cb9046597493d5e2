/*
 * Keeps one java.util.Timer per Identifier, so callers share a timer by key and can cancel or
 * purge it with the same key. getInstance creates the map and the timer on demand. cancelTimer
 * stops and removes a timer and drops the map once it is empty, so the next getInstance rebuilds
 * both. Every public method is synchronized on the class, so map access is serialized.
 */
package com.fennovo.app.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

/**
 * 主要作用是保存系统中使用到的全部Timer<br/>
 * 
 * 只能使用本类提供的接口获取 Timer实例 <br/>
 * 
 * 及时销毁Timer实例<br/>
 * 
 */
public class TimerPool {

	private static Map<Identifier, Timer> timerPool;// timerPool是用来存储所有Timer的map

	// 初始化timerPool
	private static void initTimerPool() {
		if (timerPool == null) {
			// 加锁
			synchronized (TimerPool.class) {
				if (timerPool == null) {
					timerPool = new HashMap<Identifier, Timer>();
				}
			}
		}
	}

	public static synchronized Timer getInstance(Identifier identifier) {
		initTimerPool();// 初始化timerPool
		Timer timer = timerPool.get(identifier);// 从timerPool中获取timer
		if (timer == null) {// 判断是否为null
			synchronized (TimerPool.class) {// 上锁
				timer = timerPool.get(identifier);// 防止发生多线程问题
				if (timer == null) {
					timer = new Timer();
					timerPool.put(identifier, timer);
				}
			}
		}
		return timer;
	}

	private TimerPool() {

	}

	/**
	 * 杀死指定的timer 销毁timer 清除任务队列中的所有任务 <br/>
	 * 如果timerPool已经为空 则将timerPool 置空<br/>
	 * 
	 * @param identifier
	 *            指定timer
	 */
	public static synchronized void cancelTimer(Identifier identifier) {
		if (timerPool != null) {
			// A cancelled Timer cannot schedule again, so removing it makes the next getInstance
			// with this key create a fresh one.
			Timer timer = timerPool.remove(identifier);
			if (timer != null) {
				timer.cancel();// 终止Timer。计划任务队列中的所有任务将被丢弃。
			}
			if (timerPool.size() == 0) {// 确认timerPool中已没有timer
				timerPool = null;
			}
		}
	}

	/**
	 * 清除所有已被取消的timer任务
	 * 
	 * 特别是取消了大量任务的时候需要调用该方法<br/>
	 * 
	 * @param identifier
	 *            指定timer
	 */
	public static synchronized void purgeTimer(Identifier identifier) {
		if (timerPool != null) {
			Timer timer = timerPool.get(identifier);

			// purge only clears already cancelled tasks from the queue; an unknown key or a
			// missing map does nothing.
			if (timer != null)
				timer.purge();
		}
	}

	// 使用枚举来区分timer
	public static enum Identifier {
		BINDING_PHONE_TIMER, ROUTINE_WORKS_TIMER, OFFLINE_NOTIFY_TIMER
	};
}
