/*
 * Extends the one-button dialog with a second button, using the two_dialog layout and its own
 * Identifier and listener types. The parent's onCreate runs the same sequence. The overrides here
 * inflate the two-button layout, also find btn_no, and wire both buttons to this class's listener
 * with this class's Identifier. The factory methods show the dialog first, so the views exist, and
 * then fill the title, message and button texts for the chosen case.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.umeng.update.UpdateResponse;
import com.fennovo.app.R;

public class TwoDialog extends OneDialog {
	Button btn_no;

	/**
	 * Hides OneDialog's field of the same name. The click handlers here read only this one, which
	 * setListener(String, String, ...) and createDialog assign.
	 */
	OnBtnClickListener listener;

	/**
	 * Likewise hides the parent's id, and is passed to both callbacks.
	 */
	Identifier id;

	public static enum Identifier {
	UMENG_UPDATE,

	EXERCISE_EXIT,

	TRY_AGAIN,

	EXERCISE_OVERRIDE,

	SHARE,

	CUSTOM,
	}

	public interface OnBtnClickListener {

		void onYesClick(Identifier id);

		void onNoClick(Identifier id);
	}

	public void setListener(String okStr, String noStr,
			OnBtnClickListener listener) {
		this.listener = listener;
		btn_ok.setText(okStr);
		btn_no.setText(noStr);
	}

	public TwoDialog(Context context, int theme, Identifier id) {
		// The parent constructor used here does not store context, so it is assigned here before
		// onCreate's inflateView needs it.
		super(context, theme);
		this.context = context;
		this.id = id;
	}

	public void setIdentifier(Identifier id) {
		this.id = id;
	}


	public TwoDialog(Context context) {
		super(context);
	}

	protected TwoDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public static TwoDialog createUmengUpdateDialog(Context context,
			OnBtnClickListener listener, UpdateResponse ur) {
		final TwoDialog dlg = new TwoDialog(context, R.style.Dialog,
				TwoDialog.Identifier.UMENG_UPDATE);
		dlg.show();
		dlg.setTitle(R.string.update);
		// The version and update log from the update response fill the format arguments of
		// update_content.
		dlg.setMessage(context.getString(R.string.update_content, ur.version,
				ur.updateLog));
		dlg.setListener(context.getString(R.string.update),
				context.getString(R.string.not_now), listener);
		return dlg;
	}

	public static TwoDialog createDialog(Context context,
			TwoDialog.Identifier identifier, OnBtnClickListener listener) {
		TwoDialog dlg = new TwoDialog(context, R.style.Dialog, identifier);
		dlg.show();
		// UMENG_UPDATE returns early because setListener has already stored the listener. The
		// other cases continue to the assignment below, and CUSTOM sets only the listener, leaving
		// the texts to the caller.
		switch (identifier) {
		case UMENG_UPDATE:
			dlg.setTitle(R.string.update_obseleted);
			dlg.setMessage(R.string.update_content_obseleted);
			dlg.setListener(context.getString(R.string.update),
					context.getString(R.string.not_now), listener);
			return dlg;
		case EXERCISE_EXIT:
			dlg.setTitle(R.string.exercise_question);
			dlg.setMessage(R.string.exercise_exit);
			dlg.setBtnText(R.string.ok, R.string.continue_);
			break;
		case TRY_AGAIN:
			dlg.setTitle(R.string.try_again);
			dlg.setMessage(R.string.try_again_message);
			dlg.setBtnText(R.string.always_continue, R.string.cancel);
			break;
		case EXERCISE_OVERRIDE:
			dlg.setTitle(R.string.exercise_continue);
			dlg.setMessage(R.string.exercise_continue_content);
			dlg.setCancelable(true);
			dlg.setBtnText(R.string.restart, R.string.return_);
			break;
		case SHARE:
			dlg.setTitle(R.string.first_launch_share_title);
			dlg.setMessage(R.string.first_launch_share_msg);
			dlg.setBtnText(R.string.share, R.string.not_now);
			break;
		case CUSTOM:
			break;
		default:
			return dlg;
		}
		dlg.listener = listener;
		return dlg;
	}

	@Override
	protected View inflateView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		return inflater.inflate(R.layout.two_dialog, null);
	}

	@Override
	protected void initView(View view) {
		// The parent finds the title, message and OK button first; btn_no exists only in the
		// two-button layout.
		super.initView(view);
		btn_no = (Button) view.findViewById(R.id.btn_no);
	}

	@Override
	protected void setListeners() {
		btn_ok.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onYesClick(id);
				}
			}
		});

		btn_no.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onNoClick(id);
				}
			}
		});
	}

	public final void setBtnText(CharSequence okStr, CharSequence noStr) {
		btn_ok.setText(okStr);
		btn_no.setText(noStr);
	}

	public final void setBtnText(int okId, int noId) {
		btn_ok.setText(context.getString(okId));
		btn_no.setText(context.getString(noId));
	}
}
