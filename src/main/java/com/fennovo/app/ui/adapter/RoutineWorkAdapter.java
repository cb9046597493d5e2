/*
 * Shows routine homework entries (teacher, subject, archive date and a fixed mission label) in a
 * ListView and applies the outcome of a launched screen back to the list. The caller passes the
 * row position, request code and result code to notifyDataSetChanged(int, int, int), which deletes
 * or marks the entry through RoutineWorkDAO and leaves the host activity once the list is empty.
 */
package com.fennovo.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.db.RoutineWorkDAO;
import com.fennovo.app.ui.RoutineWorkActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class RoutineWorkAdapter extends BaseAdapter {
	/**
	 * Month and day without zero padding: the fifth day of the third month formats as 3月5日.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("M月d日", Locale.getDefault());
	List<RoutineWork> list;
	/**
	 * ListView that takes this adapter again after an entry is deleted.
	 */
	ListView attach;
	Context context;

	public RoutineWorkAdapter(Context context, List<RoutineWork> list, ListView attach) {
		this.list = list;
		this.attach = attach;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.routine_work_item, parent,
					false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.surname = (TextView) convertView.findViewById(R.id.tv_surname);
			holder.subject = (TextView) convertView.findViewById(R.id.tv_subject);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.mission = (TextView) convertView.findViewById(R.id.tv_mission_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		RoutineWork routine = list.get(position);
		// Only an exact match of the teacher string selects the first drawable; any other value,
		// null included, selects the second.
		holder.icon.setImageResource("张".equals(routine.getTeacher()) ? R.drawable.teacher_duwenhui
				: R.drawable.teacher_yangpanpan);
		holder.surname.setText(routine.getTeacher());
		holder.subject.setText(routine.getSubjectName());
		Date archive = routine.getArchiveDate();
		// A null date leaves the time text as it already was.
		if (null != archive)
			holder.time.setText(sdf.format(archive));
		holder.mission.setText("举一反三");
		return convertView;
	}

	/**
	 * Appends the entries and refreshes; a null or empty list changes nothing and triggers no
	 * refresh.
	 */
	public void notifyDataSetChanged(List<RoutineWork> list) {
		if (null != list && list.size() > 0) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

	}

	/**
	 * doing is the list index of the launched entry, or -1 when none was launched, in which case
	 * only the empty-list check runs.
	 */
	public void notifyDataSetChanged(int doing, int requestCode, int resultCode) {
		if (doing != -1) {
			RoutineWorkDAO dao = RoutineWorkDAO.getInstance(context);
			switch (requestCode) {
			case RoutineWorkActivity.START_DIRECT:
				switch (resultCode) {
				case Activity.RESULT_FIRST_USER:
					// The database row is deleted by its exam answer id before the list entry is
					// removed, because list.get(doing) needs the entry to still be present.
					dao.delete(list.get(doing).getExamAnswerId());
					list.remove(doing);
					notifyDataSetChanged();
					// After refreshing, the adapter is set on the ListView again.
					attach.setAdapter(this);
					break;
				}
				break;
			case RoutineWorkActivity.START_FIRST_CLICK:
				switch (resultCode) {
				case Activity.RESULT_FIRST_USER:
					// Only the database flag changes; the list and the rows are left as they are.
					dao.setClicked(list.get(doing).getExamAnswerId());
					break;

				}
				break;
			}
		}
		// Runs whatever the codes were; context must be an Activity for this cast.
		if (list.size() == 0) {
			YJFApp.am.exitActivity((Activity) context);
		}
	}

	class ViewHolder {
		ImageView icon;
		TextView surname;
		TextView subject;
		TextView time;
		TextView mission;
	}
}
