/*
 * Shows one notice loaded from the local database by the "id" extra, marks it as checked there,
 * and cancels the notification posted under the R.string.app_name id.
 */
package com.fennovo.app.ui;

import android.app.NotificationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Notice;
import com.fennovo.app.db.NoticeDAO;

public class NoticeDetailsActivity extends BaseActivity {
	
	private Button btn_back;
	private TextView tv_title;
	private TextView tv_time;
	private TextView tv_content;
	/**
	 * Static, so these values are shared by all instances and overwritten by each onCreate.
	 */
	private static int mNewId;
	private static Notice notice;
	  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_details);
		getIntentData();
		findView();
		//清除消息通知栏的新消息
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(R.string.app_name);
	}

	private void getIntentData() {
		// 获取当前公告的id
		mNewId = getIntent().getIntExtra("id",0);
		// 根据公告的id从数据库中查找通知对象
		notice = NoticeDAO.getInstance(this).findNewsById(mNewId);
		// 修改数据库中，通知的isCheck的值；
		NoticeDAO.getInstance(this).updateNewsIsCheck(mNewId);
	}
	/**查找控件，显示公告内容，并设置标题栏的左侧按钮的事件*/
	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);

		// If no notice matches the id, the text views keep their layout defaults.
		if (notice != null) {
			// 设置标题
			tv_title.setText(notice.getTitle());
			// Shows only the first 10 characters of the date; a shorter date string makes
			// substring throw.
			tv_time.setText(notice.getDate().substring(0,10));
			tv_content.setText(notice.getText());
		}

		btn_back.setOnClickListener(new View.OnClickListener(){
		@Override
			public void onClick(View v) {
                    YJFApp.am.exitActivity(NoticeDetailsActivity.this);
				}
		});
	}

}
