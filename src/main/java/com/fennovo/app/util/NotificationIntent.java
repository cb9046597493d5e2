/*
 * Intent subclass whose constructors each mirror one Intent constructor and then set the boolean
 * extra "fromNotification" to true, so every instance carries that flag.
 */
package com.fennovo.app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.fennovo.app.ui.NotificationActivity;

public class NotificationIntent extends Intent{

    public NotificationIntent() {
        super();
        putExtra("fromNotification", true);
    }

    /**
     * The target class is bounded to NotificationActivity subclasses, so this intent can only name
     * such an activity.
     */
    public NotificationIntent(Context packageContext,
            Class<? extends NotificationActivity> cls) {
        super(packageContext, cls);
        putExtra("fromNotification", true);
    }

    /**
     * The flag is put after copying o, so it replaces any "fromNotification" value o already held.
     */
    public NotificationIntent(Intent o) {
        super(o);
        putExtra("fromNotification", true);
    }

    public NotificationIntent(String action, Uri uri, Context packageContext,
            Class<? extends NotificationActivity> cls) {
        super(action, uri, packageContext, cls);
        putExtra("fromNotification", true);
    }

    public NotificationIntent(String action, Uri uri) {
        super(action, uri);
        putExtra("fromNotification", true);
    }

    public NotificationIntent(String action) {
        super(action);
        putExtra("fromNotification", true);
    }
}
