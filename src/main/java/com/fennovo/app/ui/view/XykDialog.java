/*
 * Shows an image in a dialog. Tapping the image opens XingYunKaActivity through the given activity
 * when an id is set, and closes the dialog either way.
 */
package com.fennovo.app.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.fennovo.app.R;
import com.fennovo.app.ui.XingYunKaActivity;

@SuppressLint("InflateParams")
public class XykDialog extends Dialog {
	Context context;
	ImageView img;
	String xykid;
	Activity act;

	public XykDialog(Context context, int theme, String xyk, Activity act) {
		super(context, theme);
		this.context = context;
		this.xykid = xyk;
		this.act = act;
	}

	public XykDialog(Context context) {
		super(context, 0);
		this.context = context;
	}

	protected XykDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		// Inflated with the dialog's own themed context rather than the stored one.
		View view = inflater.inflate(R.layout.dialog_xyk, null);
		img = (ImageView) view.findViewById(R.id.imagexyk);
		this.setContentView(view);
		img.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null or empty id skips the launch; the single-argument constructor leaves both
				// id and activity unset, so such a dialog only dismisses. A launched result
				// returns to act with request code 0.
				if(xykid!=null&&!xykid.equals("")){
				Intent it = new Intent(context,XingYunKaActivity.class);
				it.putExtra("id", xykid);
				act.startActivityForResult(it, 0);}
				dismiss();
			}
		});
	}
}
