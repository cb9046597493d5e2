package com.fennovo.app.ui;

import android.os.Handler;

import com.fennovo.app.task.CountDown;

/**
 * @brief CountDown的回调接口
 * 
 */
public interface CountdownCallback {

	/**
	 * @brief 倒计时每秒回调。可更新UI.
	 * @param cdTask
	 *            当前倒计时TASK
	 * @param taskId
	 *            倒计时TASKID
	 */
	public void onCountdown(CountDown cdTask, CountDown.TaskID taskId);

	/**
	 * @brief 每个页面的回调中具有定制性的回调
	 * @param cdTask
	 *            当前倒计时TASK
	 * @param taskId
	 *            倒计时TASKID
	 */
	public void onCountdownComplete(CountDown cdTask, CountDown.TaskID taskId);

	/**
	 * @brief 返回调用回调方法的HANDLER
	 */
	public Handler getHandler();

	/**
	 * @brief 在回调前返回回调方法ID，确定倒计时作用的对象UI
	 */
	public CallbackID getCallbackID();

	/**
	 * Names the page a callback belongs to, as returned by getCallbackID: the phone-binding page
	 * or the verify-code page.
	 */
	public enum CallbackID {
		/** @brief 绑定手机页面的回调 */
		BINDING_PHONE,
		/** @brief 输入验证码页面的回调 */
		ENTER_VERIFY_CODE
	}
}
