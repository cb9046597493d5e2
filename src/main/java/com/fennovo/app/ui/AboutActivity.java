/*
 * onCreate inflates the layout, and findView then fills the version text and wires the back
 * button. The back button closes the screen through YJFApp.am.exitActivity.
 */
package com.fennovo.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.common.Common;

/**
 * 关于：应用名与版本号，以及微博、微信和版权说明。
 */
public class AboutActivity extends BaseActivity {

	private Button btn_back;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		findView();
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// If the version name cannot be read, only the app name is shown.
		try {
			// The text is the app name followed by the current_ver string filled with the version
			// name. getVersionName throws IllegalStateException when the package cannot be read,
			// and the catch handles that.
			tv_version.setText(getString(R.string.app_name) + getString(R.string.current_ver, Common.getVersionName(this)));
		} catch (Exception e) {
			e.printStackTrace();
			tv_version.setText(R.string.app_name);
		}
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				YJFApp.am.exitActivity(AboutActivity.this);
			}
		});
	}
}
