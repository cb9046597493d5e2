/*
 * Debug screen that reads every static field of android.os.Build and Build.VERSION by reflection.
 * It shows them as name:value lines in a white text view inside a scroll view built in code, with
 * no layout resource.
 */
package com.fennovo.app.ui;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.lang.reflect.Field;

/**
 * 类说明：显示android.os.Build各字段值的测试页面
 * 
 */
public class TestActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		TextView textView = new TextView(this);
		textView.setTextColor(Color.WHITE);
		scrollView.addView(textView);
		try {
			Class build = Build.class;
			StringBuilder sb = new StringBuilder();
			sb.append("android.os.Build\r\n");

			// getDeclaredFields returns only the fields declared on the class itself; for a static
			// field the object passed to get is ignored.
			Field[] fields = build.getDeclaredFields();
			for (int i = 0; i < fields.length; i++) {
				// Only the static fields are values; an instance field (Robolectric adds one) would
				// throw on get and leave the screen empty.
				if (!java.lang.reflect.Modifier.isStatic(fields[i].getModifiers())) continue;
				fields[i].setAccessible(true);
				sb.append(fields[i].getName() + ":" + fields[i].get(build)
						+ "\r\n");
			}
			build = Build.VERSION.class;
			fields = build.getDeclaredFields();
			sb.append("\r\n\r\nandroid.os.Build.VERSIONS\r\n");
			for (int i = 0; i < fields.length; i++) {
				if (!java.lang.reflect.Modifier.isStatic(fields[i].getModifiers())) continue;
				fields[i].setAccessible(true);
				sb.append(fields[i].getName() + ":" + fields[i].get(build)
						+ "\r\n");
			}
			// setText runs only after this lookup. If it or any field read throws, the exception
			// is caught, the text stays empty and the scroll view is still shown.
			build = Class.forName("android.os.SystemProperties");
			textView.setText(sb.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		setContentView(scrollView);
	}
}
