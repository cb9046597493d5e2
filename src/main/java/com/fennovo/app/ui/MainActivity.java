/*
 * Hosts the main screen: a left sliding menu whose item clicks replace the fragment in the content
 * frame, picked by index from a list of fragment classes built in onCreate. On creation it starts
 * an update-check service and a background ability task. While resumed, it listens for a
 * "NEW_VERSION" broadcast carrying an update response and shows an update dialog for it. The back
 * key either returns to position 0 or runs the exit flow: a one-time share prompt first, then
 * press-twice-within-2-seconds to quit. Dialog buttons are routed by TwoDialog identifier, and the
 * share picker maps positions 0–3 to four share targets, with Weibo replies arriving through
 * onNewIntent.
 */
package com.fennovo.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.UMImage;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;
import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.service.CheckUpdateService;
import com.fennovo.app.service.NetworkStateReceiver;
import com.fennovo.app.task.PersonalAbilityAsyncTask;
import com.fennovo.app.ui.fragment.BaseFragment;
import com.fennovo.app.ui.fragment.ExerciseNoteFragment;
import com.fennovo.app.ui.fragment.FeedbackFragment;
import com.fennovo.app.ui.fragment.NewLearnCenterFragment;
import com.fennovo.app.ui.fragment.NoticeFragment;
import com.fennovo.app.ui.fragment.PersonalAbilityFragment;
import com.fennovo.app.ui.fragment.SettingFragment;
import com.fennovo.app.ui.fragment.SlidingMenuFragment;
import com.fennovo.app.ui.view.NotDialog;
import com.fennovo.app.ui.view.SharedDialog;
import com.fennovo.app.ui.view.TwoDialog;
import com.fennovo.app.util.PreferenceUtils;
import com.fennovo.app.util.Shared;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class MainActivity extends SlidingFragmentActivity implements
		SlidingMenuFragment.SLMenuListOnItemClickListener,
		BaseFragment.SLMenuOnClickListener,
		TwoDialog.OnBtnClickListener,IWeiboShareCallback, SharedDialog.OnSelectedListener {
	/**
	 * Set once CheckUpdateService has been started, so this instance starts it at most once.
	 */
	boolean servicing;
	/**
	 * Time of the last back press that showed the exit toast; 0 means none yet, so the first press
	 * always shows the toast.
	 */
	long exitTime = 0;
	FragmentManager fragmentManager;
	private SlidingMenu mSlidingMenu;
	/**
	 * selectItem instantiates the class at the position it receives, so the order of this list
	 * defines what each position opens.
	 */
	List<Class<? extends Fragment>> fragments;
    BroadcastReceiver receiver;
    /**
     * Last update response received by the broadcast receiver, kept so onYesClick can start the
     * download with it.
     */
    UpdateResponse response;
    TwoDialog update,share;
    NetworkStateReceiver networkStateReceiver;
    NotDialog networkDialog;
    private IWeiboShareAPI api;
    int unread;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!servicing) {
			startService(new Intent(this,CheckUpdateService.class));
			servicing = true;
		}
        YJFApp.am.addActivity(this);
        setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.frame_left_menu);
		mSlidingMenu = getSlidingMenu();
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // The menu fragment and the first content fragment go in one transaction, so both frames
        // are filled together.
        FragmentTransaction fts = getSupportFragmentManager().beginTransaction();
        fts.replace(R.id.left_menu,new SlidingMenuFragment());
        fts.replace(R.id.content,new NewLearnCenterFragment());
        fts.commit();
        // Index 0 must stay the first content fragment, because the back key returns to position
        // 0.
        fragments = new ArrayList<>();
        fragments.add(NewLearnCenterFragment.class); //学习中心
        fragments.add(ExerciseNoteFragment.class); //做题记录
        fragments.add(PersonalAbilityFragment.class); //个人能力
        fragments.add(NoticeFragment.class); //通知
        fragments.add(FeedbackFragment.class); //反馈
        fragments.add(SettingFragment.class); //设置
        init();
	}

    private void init() {
        PersonalAbilityAsyncTask task = new PersonalAbilityAsyncTask(this,false);
        // Runs the task on a new two-thread pool instead of AsyncTask's default serial executor,
        // so it does not queue behind other tasks.
        task.executeOnExecutor(Executors.newFixedThreadPool(2));
    }

    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// Back events are always consumed (true on both down and up); only the first down without
    	// repeats acts, so holding the key does not fire again.
    	boolean flag = true;
    	if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
    		if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
    			// PAGE_NUM equal to "1" runs the exit flow; any other value switches the content
    			// back to position 0.
    			if (Constants.PAGE_NUM.equals("1")) {
    				exitApp();
    			} else {
    				selectItem(0,"学习中心");
    			}
    		}
    	} else {
    		flag = super.dispatchKeyEvent(event);
    	}
    	return flag;
    }

	private void exitApp() {
		// The first exit attempt sets the preference and shows the share dialog instead, so that
		// back press never counts toward quitting.
		if (!PreferenceUtils.getBoolean(this, "don't_want_share",false)) {
			PreferenceUtils.putBoolean(this, "don't_want_share", true);
			share = TwoDialog.createDialog(this, TwoDialog.Identifier.SHARE, this);
		} else {
			// Example: a press at t=10000 with exitTime 0 gives 10000 > 2000, so it shows the
			// toast and sets exitTime to 10000; a press at 11500 gives 1500 and quits, but one at
			// 12500 shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.press_again_exit,Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				// Finishes the tracked activities first, then ends the process.
				YJFApp.am.exitApp();
				// 结束进程
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		}
    }

    @Override
	public void selectItem(int position, String title) {
        Fragment fragment = null;
        try {
        	// Reflection uses the no-arg constructor; if it throws, fragment stays null and the
        	// content is left unchanged. A position outside 0–5 throws IndexOutOfBoundsException.
        	fragment = fragments.get(position).newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		if (fragment != null) {
            fragmentManager = getSupportFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.content, fragment).commit();
            // Closes the menu so the new content is visible.
            mSlidingMenu.showContent();
		}
	}

    @Override
    public void showContent(int position) {
        // Toggles the menu whatever the position.
        mSlidingMenu.toggle();
    }

    public View getCurrentDisplayFragmentView() {
    	return findViewById(R.id.content);
    }

	@Override
    protected void onPause() {
        super.onPause();
		MobclickAgent.onPause(this);
		StatService.onPause(this);
		 // The update receiver is only registered between onResume and onPause; the object is kept
		 // and reused on the next resume.
		 if (receiver != null) {
			 unregisterReceiver(receiver);
		    }
            if (networkStateReceiver != null) {
                unregisterReceiver(networkStateReceiver);
            }
    }
	@Override
	protected void onResume() {
		super.onResume();
        MobclickAgent.onResume(this);
        StatService.onResume(this);
		
		// Created once and reused, so each resume registers the same receiver object.
		if(receiver == null) {
    		receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// The response is also stored in the field so the download can start from
					// onYesClick later.
					update = TwoDialog.createUmengUpdateDialog(context, MainActivity.this, response = (UpdateResponse) intent.getSerializableExtra("updateResponse"));
				}};
			}
		// Only broadcasts from senders holding Constants.BROADCAST_PERMISSION reach this receiver.
		registerReceiver(receiver, new IntentFilter("NEW_VERSION"), Constants.BROADCAST_PERMISSION, null);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dialogs still showing are dismissed so their windows do not outlive the activity.
        if (update != null && update.isShowing()) {
            update.dismiss();
        }
        if (share != null && share.isShowing()) {
            share.dismiss();
        }
	}

	@Override
	public void onYesClick(TwoDialog.Identifier id) {
		switch (id) {
			case UMENG_UPDATE:
				update.dismiss();
				UmengUpdateAgent.startDownload(this, response);
				break;
            case SHARE:
                share.dismiss();
                // Accepting the share prompt opens the share picker; its choice comes back through
                // onSelected.
                SharedDialog shared = new SharedDialog(this);
                shared.show();
                shared.setSelectedListener(this);
                break;
		}
	}

	@Override
	public void onNoClick(TwoDialog.Identifier id) {
		switch (id) {
		case UMENG_UPDATE:
			update.dismiss();
			break;
        case SHARE:
            // Declining the share prompt closes the current activity through the app's activity
            // manager.
            share.dismiss();
            YJFApp.am.exitActivity();
            break;
	}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public IWeiboShareAPI getIWeiboShareAPI() {
        return api;
    }

    //微博的
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // api stays null until setIWeiboShareAPI is called, and until then Weibo responses are
        // ignored.
        if (api != null) {
            api.handleWeiboResponse(intent, this);
        }
    }

    @Override
    public void onResponse(BaseResponse baseResponse) {
        Common.handleWeiboResponse(this, baseResponse);
    }

    @Override
    public void setIWeiboShareAPI(IWeiboShareAPI api) {
        this.api = api;
    }

    private CharSequence getRandomShareContent() {
        CharSequence[] sequence = getResources().getTextArray(R.array.first_exit);
        // Example: with 4 entries, random*3 lies in [0,3) and rounds to 0–3, so the index never
        // exceeds length-1; an empty array makes any access throw.
        int index = (int)Math.round(Math.random() * (sequence.length - 1));
        return sequence[index];
    }


    @Override
    public void onSelected(int pos) {
        // Positions 0–3 select WeChat friends, QQ, QZone and Sina Weibo; any other position shares
        // nothing.
        Shared shared = new Shared(this,UMServiceFactory.getUMSocialService("com.umeng.share"));
        String content = getRandomShareContent().toString();
        switch (pos){
            case 0:
                shared.shareWXFriends(content, "高考易加分",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                        new UMImage(this, R.drawable.ic_launcher_bg));
                break;
            case 1:
                shared.shareQQ(content,"高考易加分",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                        new UMImage(this, R.drawable.ic_launcher_bg));
                break;
            case 2:
                shared.shareQZone(content, "高考易加分",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                        new UMImage(this, R.drawable.ic_launcher_bg));
                break;
            case 3:
                // Passes this activity as the Weibo callback, so the reply comes back through
                // onNewIntent and onResponse.
                shared.shareSinaWeibo(content, "高考易加分",
                        "http://a.app.qq.com/o/simple.jsp?pkgname=com.fennovo.app",
                        new UMImage(this,R.drawable.ic_launcher_bg),this, null);
                break;
        }
    }
}
