/*
 * Application subclass that holds one shared static ActivityManager and starts the crash catcher
 * with itself once the framework's own onCreate has run.
 */
package com.fennovo.app;

import com.baidu.frontia.FrontiaApplication;
import com.fennovo.app.handler.CrashCatcher;
import com.fennovo.app.util.ActivityManager;

public class YJFApp extends FrontiaApplication {
    
    public static ActivityManager am = ActivityManager.getActivityManager();
    
	@Override
	public void onCreate() {
        super.onCreate();
        CrashCatcher.catchCrash().initialize(this);
	}
}
