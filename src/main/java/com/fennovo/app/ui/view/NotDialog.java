/*
 * A themed dialog whose layout holds a single message TextView. createDialog builds it with
 * R.style.Dialog, shows it, and then fills in text according to the Identifier. The message view
 * only exists after onCreate has inflated the layout, and show() is what triggers onCreate, so
 * setMessage has to come after showing.
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fennovo.app.R;

public class NotDialog extends Dialog {
	Context context;

	public NotDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public NotDialog(Context context) {
		super(context);
		this.context = context;
	}

	protected NotDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	// kinds of dialog
	public enum Identifier {
		CUSTOM, // custom dialog
		NETWORK_ERROR;
	}

	//dialog views 
	TextView tv_message;
    // set message
	public void setMessage(String message){
		// tv_message is assigned in onCreate, so calling this before the dialog has been shown
		// throws a NullPointerException.
		tv_message.setText(message);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_not,
				null);
		tv_message=(TextView) view.findViewById(R.id.tv_message);
		setContentView(view);
		// Clearing the window background leaves only the inflated layout visible.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public static NotDialog createDialog(Context context, Identifier identifier) {
		NotDialog dialog = new NotDialog(context, R.style.Dialog);
		dialog.show();
		switch (identifier) {
		case CUSTOM:
			break;
		case NETWORK_ERROR:
			dialog.setCancelable(true);
			dialog.setMessage(context.getString(R.string.network_error));
			break;
		}
		return dialog;
	}
}
