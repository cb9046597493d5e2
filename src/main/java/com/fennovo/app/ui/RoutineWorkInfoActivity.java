/*
 * Introduction page for one routine assignment, opened with a RoutineWork Parcelable under
 * "routineWork". setData fills the header and teacher views and builds a long instruction text;
 * fromHtmlResource formats each string resource with its arguments and then parses the result as
 * HTML. The exercise button keeps examAnswerId in its tag. Tapping it returns result 1 (EXERCISE)
 * with that id, and back returns 0 (CANCEL), which the caller checks as RESULT_FIRST_USER and
 * RESULT_CANCELED. A missing parcel shows a toast and closes the page.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.QuestionTypeInfo;
import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.db.RoutineWorkDAO;
import com.fennovo.app.util.PreferenceUtils;

import java.util.Iterator;
import java.util.List;

/**
 * 类说明：例行作业简介页面。 例如，为该习题练习定义标题，显示任课老师信息，描述该习题练习可以达到的提升效果等 。
 * 
 */
public class RoutineWorkInfoActivity extends BaseActivity implements
		View.OnClickListener {
	Button btn_back, btn_exercise;

	TextView tv_title, tv_routineWorkName, tv_teacherSurname,
			tv_instructionHead, tv_instruction, tv_signTeacherSurname,
			tv_teacherAdj;

	ImageView iv_teacherAvatar;
	// 退出习题练习并弹出习题订正页面的标识
	public final static int EXERCISE = 1;
	// 退出习题练习界面并退回上层界面
	public final static int CANCEL = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routine_work_info);
		findView();
		setData();
	}

	/**
	 * 功能描述：设置相关数据。
	 */
	private void setData() {
		RoutineWork routineWork = (RoutineWork) getIntent().getParcelableExtra(
				"routineWork");
		if (null != routineWork) {
			String teacher = routineWork.getTeacher();
			int examAnswerId = routineWork.getExamAnswerId();
			// Question type details are not in the parcel: they are queried from the DAO by
			// examAnswerId and stored on this object before createRoutineWorkInstruction reads
			// them back.
			routineWork.setQuestionTypeInfo(RoutineWorkDAO.getInstance(this)
					.queryQuestionTypeInfos(examAnswerId));
			tv_title.setText("举一反三");
			tv_routineWorkName.setText("举一反三");
			tv_teacherSurname.setText(teacher);

			String keyPointName = routineWork.getKeyPointName();
			int questionCount = routineWork.getQuestionCount();
			tv_instructionHead
					.setText(fromHtmlResource(R.string.work_info_keypoint_title,
							keyPointName, questionCount));
			Spanned instruction = createRoutineWorkInstruction(routineWork);
			tv_instruction.setText(instruction);
			tv_signTeacherSurname.setText(teacher);
			// Any other surname, including null, gets the second avatar and adjective.
			if ("杨".equals(teacher)) {
				iv_teacherAvatar.setImageResource(R.drawable.teacher_yangpanpan);
				tv_teacherAdj.setText("美丽优雅");
			} else {
				iv_teacherAvatar.setImageResource(R.drawable.teacher_duwenhui);
				tv_teacherAdj.setText("英俊潇洒");
			}
			// Autoboxed to Integer; onClick casts the tag back to Integer.
			btn_exercise.setTag(examAnswerId);
		} else {
			// If error then return
			Toast.makeText(this, "数据传输有误", Toast.LENGTH_SHORT).show();
			YJFApp.am.exitActivity(this);
		}

	}

	/**
	 * 功能描述：创建例行作业说明，涉及到大量文本格式化。
	 */
	private Spanned createRoutineWorkInstruction(RoutineWork routineWork) {
		// Chooses the form of address. It takes the nickname, else the login email cut before its
		// last '@' ("a@b@c" becomes "a@b"), else a fixed placeholder. An email that starts with
		// '@' becomes an empty string and also falls to the placeholder.
		String nickname = PreferenceUtils.getString(this,
				"NICK_NAME", null);
		if (null == nickname || "".equals(nickname)) {
			nickname = PreferenceUtils.getString(this,
					"LOGIN_EMAIL", null);
			// 用邮箱的@之前部分作为称呼
			if (null != nickname && nickname.lastIndexOf('@') >= 0) {
				nickname = nickname.substring(0, nickname.lastIndexOf('@'));
			}
		}
		if (null == nickname || "".equals(nickname)) {
			nickname = "无名氏";
		}
		SpannableStringBuilder sb = new SpannableStringBuilder();
		// The percentage is failed over total times 100 in double arithmetic, so 3 failed of 12
		// gives 25.0. A total of 0 gives NaN or Infinity instead of throwing.
		sb.append(fromHtmlResource(R.string.work_info_content1, nickname,
				routineWork.getKeyPointName(),
				routineWork.getKeyPointExerciseTotalCount(),
				routineWork.getKeyPointExerciseFailedCount(),
				(double) routineWork.getKeyPointExerciseFailedCount()
						/ routineWork.getKeyPointExerciseTotalCount() * 100,
				routineWork.getKeyPointPresenceCount(),
				routineWork.getKeyPointPresenceRatio()));
		List<QuestionTypeInfo> questionTypeInfo = routineWork
				.getQuestionTypeInfo();
		// Entries are joined with ";" and closed with "。". The first one is written before the
		// loop, so the separator goes only between entries: two types give "A;B。". A null or empty
		// list adds nothing, not even the full stop.
		if (null != questionTypeInfo && questionTypeInfo.size() > 0) {
			Iterator<QuestionTypeInfo> iter = questionTypeInfo.iterator();
			QuestionTypeInfo entry = iter.next();
			createRoutineWorkQuestionInfoInstruction(entry, sb);
			while (iter.hasNext()) {
				sb.append(";");
				entry = iter.next();
				createRoutineWorkQuestionInfoInstruction(entry, sb);
			}
			sb.append("。");
		}
		sb.append(fromHtmlResource(R.string.work_info_content3,
				routineWork.getKeyPointCapacity()));
		// The target paragraph appears only when the target capacity is above the current one.
		// Target 80 and current 65 give a delta of 15, while equal or lower values skip it.
		final double delta = routineWork.getTargetCapacity()
				- routineWork.getKeyPointCapacity();
		if (delta > 0) {
			sb.append(fromHtmlResource(R.string.work_info_content4,
					routineWork.getTargetScore(),
					routineWork.getTargetCapacity(), delta));
		}
		// The closing text is appended as a plain string and is not parsed as HTML.
		sb.append(getString(R.string.work_info_content5));
		return sb;

	}

	/**
	 * 功能描述：对每一个习题类型，创建其对应的格式化文本。
	 */
	private void createRoutineWorkQuestionInfoInstruction(
			QuestionTypeInfo questionTypeInfo, SpannableStringBuilder sb) {
		int[] scoreRange = questionTypeInfo.getScoreRange();
		// Equal bounds print a single score, so [5,5] shows 5; otherwise both bounds go to the
		// range resource. The array is read at indexes 0 and 1, so it needs at least two elements.
		if (scoreRange[0] == scoreRange[1]) {
			sb.append(fromHtmlResource(R.string.work_info_content2,
					questionTypeInfo.getCount(), questionTypeInfo.getName(),
					scoreRange[0]));
		} else {
			sb.append(fromHtmlResource(R.string.work_info_content2_range,
					questionTypeInfo.getCount(), questionTypeInfo.getName(),
					scoreRange[0], scoreRange[1]));
		}

	}

	/**
	 * 功能描述：使用Html格式化对资源进行转换，返回Spanned类型。
	 */
	private Spanned fromHtmlResource(int resId, Object... args) {
		// Arguments are substituted into the resource first and the whole result is then parsed as
		// HTML, so markup from the resource or from an argument becomes spans.
		return Html.fromHtml(getString(resId, args));
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_teacherAvatar = (ImageView) findViewById(R.id.iv_teacher_icon);
		tv_routineWorkName = (TextView) findViewById(R.id.tv_work_name);
		tv_teacherSurname = (TextView) findViewById(R.id.tv_teacher_surname);
		tv_instructionHead = (TextView) findViewById(R.id.tv_work_info_title);
		tv_instruction = (TextView) findViewById(R.id.tv_work_info);
		tv_signTeacherSurname = (TextView) findViewById(R.id.tv_sign_teacher_surname);
		tv_teacherAdj = (TextView) findViewById(R.id.tv_teacher_adjective);
		btn_exercise = (Button) findViewById(R.id.btn_exercise);
		btn_back.setOnClickListener(this);
		btn_exercise.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// CANCEL is 0, so the caller handles this like a cancelled return.
			setResult(CANCEL);
			YJFApp.am.exitActivity(this);
			break;
		case R.id.btn_exercise:
			Intent intent = new Intent(this, WrongTopicPracticeActivity.class);
			// The Integer tag set in setData goes out as an int extra, which the caller reads with
			// getIntExtra.
			intent.putExtra("examAnswerId", (Integer) v.getTag());
			intent.putExtra("fromActivity", "RoutineWorkActivity");
			setResult(EXERCISE, intent);
			YJFApp.am.exitActivity(this);
			break;
		}
	}

}
