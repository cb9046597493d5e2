/*
 * Shows saved questions, one row each, with an icon chosen by note type and the title drawn by a
 * QuestionView from a JSON array. Tapping a title opens QuestionInfoActivity with the whole
 * questions list and the tapped position. Rows are recycled through a ViewHolder stored in the
 * view's tag, and the public questions and imageLoader fields are read again on every bind.
 */
package com.fennovo.app.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennovo.app.R;
import com.fennovo.app.bean.Question;
import com.fennovo.app.ui.QuestionInfoActivity;
import com.fennovo.app.ui.view.QuestionView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ExerciseNoteAdapter extends BaseAdapter {

	Context context;
	public ArrayList<Question> questions;
	public ImageLoader imageLoader;

	public ExerciseNoteAdapter(Context context,ArrayList<Question> questions, ImageLoader imageLoader) {
		super();
		this.context = context;
		this.questions = questions;
		this.imageLoader = imageLoader;
	}
	@Override
	public int getCount() {
		return questions.size();
	}
	
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {
		ViewHolder holder = null ; 
		if (convertview == null) {
			holder = new ViewHolder();
			convertview = LayoutInflater.from(context).inflate(R.layout.exercise_note_item, parent,false);
			holder.iv_icon = (ImageView) convertview.findViewById(R.id.iv_icon);
			holder.qv_title = (QuestionView) convertview.findViewById(R.id.qv_title);
			convertview.setTag(holder);
		}else {
			holder = (ViewHolder) convertview.getTag();
		}
		// Only is_error and is_favorite set an icon. Any other note type leaves whatever image the
		// recycled row showed last.
		if ("is_error".equals(questions.get(position).getNote_type())) {
			holder.iv_icon.setImageResource(R.drawable.wrong_test_no_icon);
		}else if ("is_favorite".equals(questions.get(position).getNote_type())) {
			holder.iv_icon.setImageResource(R.drawable.wrong_test_yes_icon);
		}
		// The title string is parsed as a JSON array on every bind. If parsing throws, the stack
		// trace is printed and setData is skipped for that row.
		try {
			holder.qv_title.setImageLoader(imageLoader);
			holder.qv_title.setData(new JSONArray(questions.get(position).getTitle()),0,0,0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// position is final, so the listener captures this row's index. Replacing the listener on
		// each bind keeps recycled rows pointing at their current question.
		holder.qv_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, QuestionInfoActivity.class);
				// Sending the list as a parcelable extra requires Question to implement
				// Parcelable.
				intent.putParcelableArrayListExtra("questions", questions);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});
		return convertview;
	}
	
	class ViewHolder{
		ImageView iv_icon;
		QuestionView qv_title;
	}
}
