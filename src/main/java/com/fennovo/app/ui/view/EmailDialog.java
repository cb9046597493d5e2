/*
 * A themed dialog that inflates its layout in onCreate and forwards clicks on its two buttons,
 * with the live Editable of the email field, to one listener. With no listener set, clicks do
 * nothing.
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennovo.app.R;

/**
 * Asks for an email address. Both buttons hand the field's text to the listener, which closes the
 * dialog. Views are bound in onCreate, which first runs in show(), so getMail() is null before.
 */
public class EmailDialog extends Dialog implements View.OnClickListener {
	Context context;
	EditText et_email;
	Button btn_yes, btn_no;
	OnButtonClickListener listener;

	public interface OnButtonClickListener {
		void onOK(View v, Editable mail);

		void onCancel(View v, Editable email);
	}

	public EmailDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_download_print_email, null);
		et_email = (EditText) view.findViewById(R.id.et_email);
		btn_yes = (Button) view.findViewById(R.id.btn_yes);
		btn_no = (Button) view.findViewById(R.id.btn_no);
		btn_yes.setOnClickListener(this);
		btn_no.setOnClickListener(this);
		setContentView(view);
		// A transparent window background lets only the layout's own background show.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setOnButtonClickListener(OnButtonClickListener listener) {
		this.listener = listener;
	}

	public EditText getMail() {
		return et_email;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		if (v.getId() == R.id.btn_yes) {
			// The Editable is the field's own content, not a copy, so later typing changes what
			// the listener holds.
			listener.onOK(v, et_email.getText());
		} else {
			// Any clicked view other than btn_yes ends up here, not only btn_no.
			listener.onCancel(v, et_email.getText());
		}
	}
}
