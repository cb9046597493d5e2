/*
 * LinearLayout subclass that adds only a constructor taking a Context.
 */
package com.fennovo.app.ui.view;

import android.content.Context;
import android.widget.LinearLayout;

public class AnalyzeView extends LinearLayout {

	public AnalyzeView(Context context) {
		super(context);
	}

}
