/*
 * Loading dialog that plays a frame animation with a caption on a transparent window. onCreate
 * inflates the layout and installs the drawable. show then posts this dialog as a Runnable so that
 * run starts the animation, and dismiss stops it. Both run and dismiss cast the drawable to
 * AnimationDrawable, so the resource must be an animation list.
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovo.app.R;

public class AnimDialog extends Dialog implements Runnable {
	private AnimationDrawable loadAnim;
	private ImageView iv_load;
	private TextView tv_desc;
	Context context;

	public AnimDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public AnimDialog(Context context) {
		super(context, 0);
		this.context = context;
	}

	protected AnimDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View loadingView = LayoutInflater.from(getContext()).inflate(R.layout.anim_dialog, null);
		iv_load = (ImageView) loadingView.findViewById(R.id.loading_grils);
		tv_desc = (TextView) loadingView.findViewById(R.id.tv_desc);
		Drawable drawable = context.getResources().getDrawable(R.anim.anim_grils);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		// The image view gets half the drawable's intrinsic size, so a 200×160 frame appears at
		// 100×80.
		iv_load.setLayoutParams(
				new LinearLayout.LayoutParams(drawable.getIntrinsicWidth() / 2, drawable.getIntrinsicHeight() / 2));
		iv_load.setImageDrawable(drawable);
		setContentView(loadingView);
		Window dialogWindow = getWindow();
		dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
	}

	/**
	 * Dialog.onCreate runs on the first show, so the views exist before the posted run fires. The
	 * no-argument Handler binds to the calling thread's Looper, so call this from a thread that
	 * has one.
	 */
	public void show() {
		super.show();
		// start the frame animation shortly after the dialog is shown
		new Handler() {
		}.postDelayed(this, 10);
	}

	public void setProgress(int pro) {
	}

	/**
	 * tv_desc is assigned in onCreate, so call this only after the dialog has been shown or
	 * created.
	 */
	public void setDesc(String desc) {
		tv_desc.setText(desc);
	}

	public void dismiss() {
		super.dismiss();
		loadAnim = (AnimationDrawable) iv_load.getDrawable();
		loadAnim.stop();
	}

	@Override
	public void run() {
		loadAnim = (AnimationDrawable) iv_load.getDrawable();
		loadAnim.start();
	}

}
