/*
 * Shows a dialog with a frame animation, a description and a progress bar while an SMS code is
 * awaited. The dialog then closes itself. onCreate builds the views. show posts run() 10 ms later,
 * which starts the animation and a thread that steps the bar from 0 to 99 every 300 ms, about 30
 * s, and then calls dismiss. dismiss stops the animation through iv_anim, so onCreate must have
 * run first.
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovo.app.R;

public class SendSMSDialog extends Dialog implements Runnable {
	Context context;
	ImageView iv_anim;
	ProgressBar pb_progress;
	TextView tv_desc;
	AnimationDrawable anim;

	public SendSMSDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public SendSMSDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected SendSMSDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View loadingView = LayoutInflater.from(getContext()).inflate(
				R.layout.send_sms_dialog, null);
		iv_anim = (ImageView) loadingView.findViewById(R.id.iv_anim);
		pb_progress = (ProgressBar) loadingView.findViewById(R.id.pb_progress);
		tv_desc = (TextView) loadingView.findViewById(R.id.tv_desc);
		pb_progress.setMax(100);

		Drawable drawable = context.getResources().getDrawable(
				R.anim.anim_grils);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		// The text and the bar are 1.6 times the animation's intrinsic width: a 200 px animation
		// gives 320 px.
		tv_desc.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (drawable.getIntrinsicWidth() * 1.6),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		pb_progress.setLayoutParams(new LinearLayout.LayoutParams(
				(int) (drawable.getIntrinsicWidth() * 1.6),
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv_desc.setText(Html.fromHtml(context.getResources().getString(
				R.string.receive_sms_code_desc)));
		int padd = (int) context.getResources().getDimension(
				R.dimen.content_padding);
		tv_desc.setPadding(0, padd, 0, padd);
		pb_progress.setPadding(0, padd, 0, padd);
		// The animation is shown at half its intrinsic size.
		iv_anim.setLayoutParams(new LinearLayout.LayoutParams(drawable
				.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2));
		iv_anim.setImageDrawable(drawable);
		setContentView(loadingView);
		// A transparent window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);

	}

	@Override
	public void show() {
		super.show();
		// run() goes through a Handler on the calling thread, after show has created the content.
		new Handler().postDelayed(this, 10);
	}

	@Override
	public void run() {
		anim = (AnimationDrawable) iv_anim.getDrawable();
		anim.start();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// 100 steps of 300 ms. The bar ends at 99, not at setMax's 100, before dismiss.
				for (int i = 0; i < 100; i++) {
					pb_progress.setProgress(i);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				dismiss();
			}
		}).start();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		anim = (AnimationDrawable) iv_anim.getDrawable();
		anim.stop();
	}
}
