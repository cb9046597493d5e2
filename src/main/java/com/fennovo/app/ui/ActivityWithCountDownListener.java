/*
 * Abstract base for activities that receive CountDown updates through a Handler. Its handler
 * forwards message 1 to onCountdown and 2 to onCountdownComplete, passing the CountDown carried in
 * msg.obj and its id. Both callbacks are empty, for subclasses to override. onDestroy removes this
 * callback from CountDown.
 */
package com.fennovo.app.ui;

import android.os.Handler;
import android.os.Message;

import com.fennovo.app.handler.CustomHandler;
import com.fennovo.app.task.CountDown;

public abstract class ActivityWithCountDownListener extends BaseActivity implements
		CountdownCallback {
	/**
	 * msg.obj must be a CountDown for messages 1 and 2, since it is cast without a check; other
	 * codes are ignored.
	 */
	CustomHandler<ActivityWithCountDownListener> handler = new CustomHandler<ActivityWithCountDownListener>(
			this) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				ActivityWithCountDownListener.this.onCountdown((CountDown) msg.obj, ((CountDown) msg.obj).getId());
				break;
			case 2:
				ActivityWithCountDownListener.this.onCountdownComplete((CountDown) msg.obj, ((CountDown) msg.obj).getId());
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CountDown.removeCountDownCallbacks(this);
	}

	@Override
	public void onCountdown(CountDown countDown, CountDown.TaskID id) {
	}

	protected abstract void onCreateWithCountingDown(CountDown countDown);

	@Override
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCountdownComplete(CountDown countDown, CountDown.TaskID id) {
	}

	/**
	 * Two callbacks are equal when their getCallbackID values compare equal with ==, regardless of
	 * their concrete class.
	 */
	@Override
	public boolean equals(Object o) {
		boolean result = false;
		if (o instanceof CountdownCallback) {
			CountdownCallback callback = (CountdownCallback) o;
			if (getCallbackID() == callback.getCallbackID()) {
				result = true;
			}
		}
		return result;
	}

}
