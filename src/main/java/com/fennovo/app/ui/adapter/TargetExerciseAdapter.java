/*
 * Binds a list of key points to rows of target_exercise_item and sends clicks on those rows to the
 * hosting screen. Each row shows the 1-based index and name, a circular progress whose maximum is
 * targetScore, and a button whose label follows the item's type ("new", "exercised", "passed" or
 * "locked"). Locked rows are inflated separately, and recycled views are reused only for rows of
 * the same locked or unlocked kind. The first circle to be drawn fixes one shared layout for the
 * content area, with a right margin equal to the circle's radius. Clicks read the row data back
 * from view tags and start activities for a result on the context, which must be a
 * LearnTargetExerciseActivity.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.bean.KeyPoint;
import com.fennovo.app.common.Constants;
import com.fennovo.app.ui.KeyPointInfoActivity;
import com.fennovo.app.ui.LearnTargetExerciseActivity;
import com.fennovo.app.ui.QuestionActivity;
import com.fennovo.app.ui.view.CircleProgressView;
import com.fennovo.app.util.PreferenceUtils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class TargetExerciseAdapter extends BaseAdapter implements CircleProgressView.OnDrawnListener,View.OnClickListener {

	private Context context;
	private List<KeyPoint> lists;
	/**
	 * Holder of the row being bound; getView overwrites it on every call.
	 */
	ViewHolder holder;
	/**
	 * Stays null until the first onCircleDrawn; after that, every newly inflated row reuses this
	 * one instance.
	 */
	FrameLayout.LayoutParams layoutParams;
	private int targetScore;

	public TargetExerciseAdapter(Context context, List<KeyPoint> mKeyPointLists,int targetScore) {
		this.context = context;
		this.lists = mKeyPointLists;
		this.targetScore = targetScore;
	}
	
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		KeyPoint kp = lists.get(position);
		String type = kp.getType();
		// A recycled view is kept only if it carries a holder of the same locked or unlocked kind
		// as the item. Locked styling is applied once at inflation and never undone while binding,
		// so a locked view shown for a "new" item would keep hidden fields and grey backgrounds.
		// The assignment inside the condition loads holder from the tag.
		if (convertView == null || (holder = (ViewHolder) convertView.getTag()) == null
				|| ("locked".equals(holder.holderType) && !"locked".equals(type))
				|| (!"locked".equals(holder.holderType) && "locked".equals(type))) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.target_exercise_item, parent, false);
			holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
			holder.tv_kp_name = (TextView) convertView.findViewById(R.id.tv_kp_name);
			holder.ll_type = (LinearLayout) convertView.findViewById(R.id.ll_type);
			holder.tv_dotimes = (TextView) convertView.findViewById(R.id.tv_dotimes);
			holder.cpv_kp_type = (CircleProgressView) convertView.findViewById(R.id.cpv_type);
			holder.btn_kp_type = (Button) convertView.findViewById(R.id.btn_type);
			// The circle's radius is known only once it has drawn, so until the margin exists each
			// new row waits for its own draw callback.
			if (layoutParams == null)
				holder.cpv_kp_type.setOnDrawListener(this);
			else
				holder.ll_content.setLayoutParams(layoutParams);

			// Locked styling happens only here; holderType records the kind so the reuse check
			// above can match it.
			if ("locked".equals(type)) {
				holder.tv_dotimes.setVisibility(View.GONE);
				holder.ll_type.setVisibility(View.GONE);
				resetPadding(holder.btn_kp_type, R.drawable.off_line_practice_list_down_bg_n);
				resetPadding(holder.ll_content, R.drawable.off_line_practice_list_down_box_bg_n);
				holder.tv_kp_name.setTextColor(context.getResources().getColor(R.color.key_point_name_font_color));
			}
			holder.holderType = type;
			convertView.setTag(holder);
		}
		// For position 0 and name "Limits" this gives "1:Limits".
		holder.tv_kp_name.setText(new StringBuilder().append(position + 1).append(":").append(kp.getKeyPointName()).toString());
		// Only a passed row shows the report icon, so a recycled row drops it first.
		holder.tv_kp_name.setCompoundDrawables(null, null, null, null);
		holder.cpv_kp_type.setMaxProgress(targetScore);
		if (!"locked".equals(type)) {
			if ("new".equals(type)) {
				holder.ll_type.setVisibility(View.GONE);
				holder.btn_kp_type.setText(R.string.break_);
				holder.cpv_kp_type.setCurProgress(0);
				StatService.onEvent(context, "kaodian", "chuangguan", 1);
			} else {
				if ("exercised".equals(type)) {
					StatService.onEvent(context, "kaodian", "lianxi", 1);
					holder.btn_kp_type.setText(R.string.exercise);
					holder.tv_dotimes.setText(context.getString(R.string.exercise_time, kp.getDoTimes()));
				} else if ("passed".equals(type)) {
					StatService.onEvent(context, "kaodian", "gonggu", 1);
					Drawable drawable= context.getResources().getDrawable(R.drawable.off_line_practice_list_report_n);
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
					holder.tv_kp_name.setCompoundDrawables(null, null, drawable, null);
					holder.btn_kp_type.setText(R.string.consolidate);
					holder.tv_dotimes.setText(context.getString(R.string.exercise_time, kp.getDoTimes()));
				}
				holder.ll_type.setVisibility(View.VISIBLE);
				// Completeness is read as a percentage of targetScore: with completeness 60 and
				// targetScore 150, the circle shows 90 of 150.
				holder.cpv_kp_type.setCurProgress(kp.getCompleteness()*targetScore/100);
			}
			// One listener serves every row, so the type, id and name travel to onClick as tags.
			// Locked views never get a listener, because they are reused only for locked items.
			holder.tv_kp_name.setTag(type);
			holder.tv_kp_name.setTag(R.id.keypoint_id,kp.getKeyPointId());
			holder.tv_kp_name.setOnClickListener(this);
			holder.btn_kp_type.setTag(type);
			holder.btn_kp_type.setTag(R.id.keypoint_id,kp.getKeyPointId());
			holder.btn_kp_type.setTag(R.id.keypoint_name,kp.getKeyPointName());
			holder.btn_kp_type.setOnClickListener(this);
		}
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onCircleDrawn(ViewParent parent, CircleProgressView cpv) {
		// Removing the listener makes this run once per circle. The parent is cast to FrameLayout
		// and must contain ll_content.
		cpv.removeOnDrawnListener();
		if (layoutParams == null) {
			layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.rightMargin = (int) cpv.getRadius();
			layoutParams.gravity = Gravity.CENTER_VERTICAL;
		}
		((FrameLayout) parent).findViewById(R.id.ll_content).setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_kp_name:
				Intent intent = new Intent(context,KeyPointInfoActivity.class);
				intent.putExtra("keypoint_id", (String)v.getTag(R.id.keypoint_id));
				intent.putExtra("target_score",targetScore);
				// Passing targetScore and the row's type lets the detail screen match this list's
				// scale and state.
				intent.putExtra("type", (String)v.getTag());//前一界面的状态
				
				((LearnTargetExerciseActivity) context).startActivityForResult(intent,103);
			break;
		case R.id.btn_type:

			// Saves today's date in the month-day pattern under "last_date" each time a row button
			// is pressed.
			String currDate=new SimpleDateFormat("MM月dd日", Locale.getDefault()).format(System.currentTimeMillis());
			PreferenceUtils.putString(context, "last_date", currDate);
			// SUBJECTID must parse as an integer. Only ids 27, 28, 30 and 31 save the key point's
			// name, each under its own preference key; other ids save nothing.
			int subid=Integer.valueOf(Constants.SUBJECTID);
			String kpname=(String)v.getTag(R.id.keypoint_name);
			switch (subid) {
			case 27:
				PreferenceUtils.putString(context, "last_keypointsx", kpname);
				break;
			case 28:
				PreferenceUtils.putString(context, "last_keypointsxw", kpname);
				break;
				case 30:
					PreferenceUtils.putString(context, "last_keypointhx", kpname);
					break;
				case 31:
					PreferenceUtils.putString(context, "last_keypointwl", kpname);
					break;
			}
			String type = (String) v.getTag();
			// A "new" item opens the detail screen; "exercised" and "passed" items open the
			// question screen directly.
			if("new".equals(type)){
				Intent breakIntent = new Intent(context,KeyPointInfoActivity.class);
				breakIntent.putExtra("keypoint_id", (String)v.getTag(R.id.keypoint_id));
				breakIntent.putExtra("target_score",targetScore);
					((LearnTargetExerciseActivity)context).startActivityForResult(breakIntent,103);
			}else{
				Intent intentid = new Intent(context, QuestionActivity.class);
				intentid.putExtra("keypoint_id", (String)v.getTag(R.id.keypoint_id));
					((LearnTargetExerciseActivity)context).startActivityForResult(intentid,102);
			}
			break;
		}
	}
	/**
	 * Setting a background resource can replace the view's padding with the drawable's own, so the
	 * four padding values are saved first and restored afterwards.
	 */
	private void resetPadding(View v,int id) {
		int left,right,top,bottom;
		left = v.getPaddingLeft();
		right = v.getPaddingRight();
		top = v.getPaddingTop();
		bottom = v.getPaddingBottom();
		v.setBackgroundResource(id);
		v.setPadding(left, top, right, bottom);
	}
	class ViewHolder {
		LinearLayout ll_content;
		TextView tv_kp_name;
		Button btn_kp_type;
		CircleProgressView cpv_kp_type;
		TextView tv_dotimes;
		LinearLayout ll_type;
		String holderType;
	}
}
