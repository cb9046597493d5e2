/*
 * Modal dialog that shows one badge large, with its explanatory image, level, name and
 * description, plus a close button that dismisses it. Its views are created only in onCreate,
 * which runs when the dialog is first shown, so setData must be called after show().
 */
package com.fennovo.app.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.bean.Badge;

public class BigPictureDialog extends Dialog implements android.view.View.OnClickListener {

	ImageView badge_img;
	TextView badge_level;
	TextView badge_name;
	TextView badge_desc;
	Button close;

	public BigPictureDialog(Context context, int theme) {
		super(context, theme);
	}

	public BigPictureDialog(Context context) {
		// Theme 0 makes the dialog use the context's default dialog theme.
		super(context, 0);
	}

	protected BigPictureDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// Inflated without a parent because setContentView attaches it to the dialog window.
		View badge = LayoutInflater.from(getContext()).inflate(R.layout.big_picture, null);
		close = ((Button)badge.findViewById(R.id.close));
		badge_img = ((ImageView)badge.findViewById(R.id.badge_img));
		badge_level = ((TextView)badge.findViewById(R.id.badge_level));
		badge_name = ((TextView)badge.findViewById(R.id.badge_name));
		badge_desc = ((TextView)badge.findViewById(R.id.badge_desc));
		close.setOnClickListener(this);
		setContentView(badge);
		// A transparent window background lets the layout's own shape show instead of the default
		// dialog frame.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public void setData(Context context, Badge badge) {
		if (badge != null) {
			// A badge whose name equals the badge_be_as_sure_as_a_gun string gets one image and
			// description text; every other badge gets the other pair.
			badge_img.setImageResource(context.getString(R.string.badge_be_as_sure_as_a_gun).equals(badge.getName())?R.drawable.badge_shinajiuwen_explain_icon:R.drawable.badge_guoguanzhanjiang_explain_icon);
			badge_level.setText("LV"+badge.getLevel());
			badge_name.setText(badge.getName());
			// The badge's exp value is formatted into the chosen string, which is then parsed as
			// HTML.
			badge_desc.setText(Html.fromHtml(context.getString(context.getString(R.string.badge_be_as_sure_as_a_gun).equals(badge.getName())?R.string.approximately_right:R.string.continously_break,badge.getExp())));
		}
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
