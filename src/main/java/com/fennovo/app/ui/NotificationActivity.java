/*
 * Gives false when the extra is absent, so a normal launch does not count as coming from a
 * notification.
 */
package com.fennovo.app.ui;

/**
 * Base of the screens a notification opens through NotificationIntent, which marks the start with
 * the boolean extra "fromNotification".
 */
public class NotificationActivity extends BaseActivity {

	public boolean isStartFromNotification() {
		return getIntent().getBooleanExtra("fromNotification", false);
	}
}
