/*
 * Builds a one-button dialog from the one_dialog layout, with a transparent window background, a
 * title, a message and an OK button. A caller creates it with an Identifier and calls show(),
 * whose onCreate inflates the layout and fills the view fields. The caller then sets the texts and
 * a listener, and a click hands the stored Identifier back to that listener. Subclasses can swap
 * the layout and wiring by overriding inflateView, initView and setListeners, in the order
 * onCreate calls them.
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovo.app.R;

public class OneDialog extends Dialog {

	protected Context context;
	OnBtnClickListener listener;
	protected TextView tv_title;
	protected TextView tv_message;
	protected Button btn_ok;

	/**
	 * Passed back on each click so one listener can tell dialogs apart; it stays null when a
	 * constructor without it is used and setIdentifier is not called.
	 */
	private Identifier id;

	public static enum Identifier {
		NEW_TARGET_ADVANCE_CONGRATULATION,

		CUSTOM,
		
		SURE
		;
	}

	public interface OnBtnClickListener {

		void onOkClick(Identifier id);
	}

	public OneDialog(Context context, int theme, Identifier id) {
		super(context, theme);
		this.context = context;
		this.id = id;
	}

	/**
	 * Leaves context unset, so a subclass using this constructor must assign context itself before
	 * inflateView or the string-resource setters run.
	 */
	protected OneDialog(Context context, int theme) {
		super(context, theme);
	}

	protected OneDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	protected OneDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected View inflateView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.one_dialog, null);
	}

	/**
	 * Runs on the first show(). The three steps must stay in this order because setListeners uses
	 * btn_ok, which initView assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView(inflateView());
		setListeners();
	}

	protected void setListeners() {
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onOkClick(id);
				}
			}
		});
	}

	protected void initView(View view) {
		setContentView(view);

		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_message = (TextView) view.findViewById(R.id.tv_msg);
		btn_ok = (Button) view.findViewById(R.id.btn_yes);
	}

	/**
	 * Like the other text setters, this works only after show() has run onCreate; before that
	 * btn_ok is still null.
	 */
	public final void setListener(String okStr, OnBtnClickListener listener) {
		this.listener = listener;
		btn_ok.setText(okStr);
	}

	@Override
	public void setTitle(CharSequence title) {
		tv_title.setText(title);
	}

	@Override
	public void setTitle(int id) {
		tv_title.setText(context.getString(id));
	}

	public void setMessage(CharSequence message) {
		tv_message.setText(message);
	}

	public void setMessage(int resId) {
		setMessage(context.getString(resId));
	}

	public final void setBtnText(CharSequence text) {
		btn_ok.setText(text);
	}

	public final void setBtnText(int resId) {
		btn_ok.setText(context.getString(resId));
	}

	public static final OneDialog createDialog(Context context,
			Identifier identifier, OnBtnClickListener listener) {
		OneDialog dlg = null;
		// Each case calls show() before the setters because the views exist only after onCreate.
		switch (identifier) {
		case NEW_TARGET_ADVANCE_CONGRATULATION:
			dlg = new OneDialog(context, R.style.Dialog, identifier);
			dlg.show();
			dlg.setTitle(R.string.new_target);
			dlg.setMessage(R.string.new_target_congrat_deprecated);
			dlg.setBtnText(R.string.i_know);
			break;
		case CUSTOM:
		{
			dlg = new OneDialog(context, R.style.Dialog,
					Identifier.CUSTOM);
			dlg.show();
		}
			break;
		case SURE:
		{
			dlg = new OneDialog(context,R.style.Dialog,
					identifier);
			dlg.show();
			dlg.setTitle("恭喜哟！");
			dlg.setMessage(R.string.can_con);
			dlg.setBtnText("分享");
		}
			break;
		default:
			break;
		}
		// The listener is attached after the switch, so it applies to every case; the CUSTOM
		// dialog is left without texts for the caller to fill in.
		dlg.listener = listener;
		return dlg;
	}

	public static OneDialog createNewTargetCongratulationDialog(Context context,
			OnBtnClickListener listener, int original, int current) {
		final OneDialog dlg = new OneDialog(context, R.style.Dialog,
				Identifier.NEW_TARGET_ADVANCE_CONGRATULATION);
		dlg.show();
		dlg.setTitle(R.string.new_target);
		// original and current fill the format arguments of new_target_congrat in that order, and
		// setListener then sets both the button text and the listener.
		dlg.setMessage(context.getString(R.string.new_target_congrat, original,
				current));
		dlg.setListener(context.getString(R.string.i_know), listener);
		return dlg;
	}

	public void setIdentifier(Identifier id) {
		this.id = id;
	}
}
