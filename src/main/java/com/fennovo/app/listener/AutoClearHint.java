/*
 * Clears an EditText's hint while it has focus and forces the soft keyboard up, then puts the
 * saved hint back when focus leaves.
 */
package com.fennovo.app.listener;

import android.content.Context;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class AutoClearHint implements OnFocusChangeListener {
CharSequence holder;
InputMethodManager imm;
@Override
public void onFocusChange(View v, boolean hasFocus) {
	if(hasFocus){
	// The hint is saved here so it can be restored on focus loss; the listener treats v as an
	// EditText.
	holder = ((EditText)v).getHint();
	((EditText)v).setHint("");
	if(imm==null){
		imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
	imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
	}else if(holder!=null){
	((EditText)v).setHint(holder);
	}}
}
