/*
 * Lists learning targets. Each row shows the subject and target score, the last key point and its
 * date, a background picked by target score, and a progress ring for the current score. Rows are
 * disabled at the list level. Taps go to listeners on the background image and on the ring, and
 * both open LearnTargetExerciseActivity with the row's targetScore when the network is connected,
 * or show a toast otherwise. Only the background tap also records a StatService event.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.fennovo.app.R;
import com.fennovo.app.bean.LearnTarget;
import com.fennovo.app.common.Common;
import com.fennovo.app.ui.LearnTargetExerciseActivity;
import com.fennovo.app.ui.view.ProgressRingButton;

import java.util.List;

public class LearnCenterTargetAdapter extends BaseAdapter {

	LayoutInflater inflate = null;
	public List<LearnTarget> list;
	/**
	 * Backgrounds for target scores 90, 120 and 140, in that order. getView picks one by comparing
	 * the score string.
	 */
	int[] bgs = new int[] { 
			R.drawable.learn_center_target_90,
			R.drawable.learn_center_target_120,
			R.drawable.learn_center_target_140 };
	private Context context;
	public LearnCenterTargetAdapter(Context context, List<LearnTarget> list) {
		inflate = LayoutInflater.from(context);
		this.list = list;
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
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		final LearnTarget learnTarget=list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflate.inflate(R.layout.learn_target_item, viewGroup,false);
			holder.iv_target_bg = (ImageView) convertView.findViewById(R.id.iv_target_bg);
			holder.tv_target_nick = (TextView) convertView.findViewById(R.id.tv_target_nick);
			holder.tv_target_info = (TextView) convertView.findViewById(R.id.tv_target_info);
			holder.tv_target_date = (TextView) convertView.findViewById(R.id.tv_target_date);
			holder.prb_target_in = (ProgressRingButton) convertView.findViewById(R.id.cpv_target_in);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The target score is shown as the string it came as, so an empty one shows no number.
		holder.tv_target_nick.setText(context.getString(
				R.string.center_target_score,
				learnTarget.getSubjectName(),
				learnTarget.getTargetScore()));
		holder.tv_target_info.setText(learnTarget.getLast_keypoint());
		holder.tv_target_date.setText(learnTarget.getLast_date());
		// Disables the row view itself, on top of isEnabled returning false for every position.
		convertView.setEnabled(false);
		
		final String targetScore=list.get(position).getTargetScore();
		
		// Any other target score sets no image, so a recycled row keeps the background of the
		// target it showed before.
		if("90".equals(targetScore)){
			holder.iv_target_bg.setImageResource(bgs[0]);
		}else if("120".equals(targetScore)){
			holder.iv_target_bg.setImageResource(bgs[1]);
		}else if("140".equals(targetScore)){
			holder.iv_target_bg.setImageResource(bgs[2]);
		}
		
		// A current score of "0" puts the ring in its start state. Otherwise the max is the target
		// score and the progress is the current score, each parsed only when non-empty: target
		// "120" and current "60" call setMaxProgress(120) and setCurProgress(60).
		if(!"0".equals(learnTarget.getCurrentScore())){
			holder.prb_target_in.setFen(learnTarget.getCurrentScore());
			if(learnTarget.getTargetScore()!=null&&!learnTarget.getTargetScore().equals("")){
				holder.prb_target_in.setMaxProgress(Integer.valueOf(learnTarget.getTargetScore()));
			}
			if(learnTarget.getCurrentScore()!=null&&!learnTarget.getCurrentScore().equals("")){
				holder.prb_target_in.setCurProgress(Integer.valueOf(learnTarget.getCurrentScore()));
			}
			
		}else{
			holder.prb_target_in.setStart();
		}
		
		
		
		// The score is stored on the image as a tag, so the click handler reads it from the
		// clicked view to build the event label: a score of 120 gives "120lianxi".
		holder.iv_target_bg.setTag(R.id.selected_view, targetScore);
		holder.iv_target_bg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The network is checked at tap time, not bind time.
				if(Common.isNetworkConnected(context)){
					
					StatService.onEvent(context, "tianjiamubiao", v.getTag(R.id.selected_view)+"lianxi", 1);
					Intent intent = new Intent(context,LearnTargetExerciseActivity.class);
					intent.putExtra("targetScore", learnTarget.getTargetScore());
					context.startActivity(intent);
				}else{
					Toast.makeText(context, R.string.network_error,Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		// The ring opens the same screen as the background but records no statistics event.
		holder.prb_target_in.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Common.isNetworkConnected(context)){
					
					Intent intent = new Intent(context,LearnTargetExerciseActivity.class);
					intent.putExtra("targetScore", learnTarget.getTargetScore());
					context.startActivity(intent);
				}else{
					Toast.makeText(context, R.string.network_error,Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		return convertView;
	}

	class ViewHolder {
		ImageView iv_target_bg;
		TextView tv_target_nick;
		TextView tv_target_date;
		TextView tv_target_info;
		ProgressRingButton prb_target_in;
		
	}
}
