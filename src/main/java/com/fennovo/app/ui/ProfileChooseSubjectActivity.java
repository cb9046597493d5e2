/*
 * Fetches a subject tree from the server and lets the user drill down through it the same way the
 * area chooser does. A subject with children replaces the list with those children. A subject
 * without children returns its "id" and "name" with result code 101 and closes the screen. The
 * current level is held in a static list that persists across instances within the process. A
 * description line is filled from an HTML string resource.
 */
package com.fennovo.app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovo.app.R;
import com.fennovo.app.YJFApp;
import com.fennovo.app.bean.Subject;
import com.fennovo.app.common.Common;
import com.fennovo.app.common.Constants;
import com.fennovo.app.http.HttpRequest;
import com.fennovo.app.ui.adapter.SubjectListAdapter;
import com.fennovo.app.ui.view.AnimDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileChooseSubjectActivity extends OldBaseActivity implements View.OnClickListener {
	/**
	 * Taps index into this list, so it is reassigned whenever the shown level changes, whether by
	 * a fetch or by a drill-down.
	 */
	private static List<Subject>	subjects			= new ArrayList<Subject>();

	private Button					btn_back;
	TextView						tv_desc;
	private ListView				lv_subject_List;

	private SubjectListAdapter		subjectListAdapter	= null;
	private AnimDialog					progressDialog		= null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile_choose_subject);
		progressDialog = new AnimDialog(this);
		// This first adapter shows the static list's contents, which may be left from a previous
		// visit, until the fetch replaces it.
		subjectListAdapter = new SubjectListAdapter(ProfileChooseSubjectActivity.this, subjects);
		findView();
		SubjectListTask subjectListTask = new SubjectListTask();
		subjectListTask.execute();
	}

	private void findView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		// The string resource is formatted with the given argument and then parsed as HTML, so
		// markup in the resource is rendered.
		tv_desc.setText(Html.fromHtml(getString(R.string.commercial, "(●'◡'●)")));
		lv_subject_List = (ListView) findViewById(R.id.lv_subject_List);
		lv_subject_List.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				progressDialog.show();
				// A subject with a non-empty child list opens that level; a null or empty list
				// means the subject is a final choice.
				List<Subject> subjectList = subjects.get(position).getChildrens();
				if (null != subjectList && subjectList.size() > 0) {
					setAdapter(subjectList);
					lv_subject_List.smoothScrollToPosition(0);
					// Set after the adapter changes so the next tap is looked up in the child
					// level.
					subjects = subjectList;
				} else {
					Intent intent = new Intent();
					intent.putExtra("id", subjects.get(position).getId());
					intent.putExtra("name", subjects.get(position).getName());
					// 101 is the result code ProfileActivity handles by showing the returned
					// "name" as the subject label.
					setResult(101, intent);
					YJFApp.am.exitActivity(ProfileChooseSubjectActivity.this);
				}
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * The parameter hides the static field; a new adapter is made for each level shown.
	 */
	private void setAdapter(List<Subject> subjects) {
		subjectListAdapter = new SubjectListAdapter(ProfileChooseSubjectActivity.this, subjects);
		subjectListAdapter.notifyDataSetChanged();
		lv_subject_List.setAdapter(subjectListAdapter);
		Common.setListViewHeightBasedOnChildren(lv_subject_List);
	}

	@Override
	public void onClick(View v) {
		// Closes without a result, so the caller keeps its current subject label.
		YJFApp.am.exitActivity(ProfileChooseSubjectActivity.this);
	}

	/**
	 * Fetches the subject list.
	 */
	private class SubjectListTask extends AsyncTask<Void, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpRequest.doGet(Constants.API_STUDY_INFO_SUBJECT, null);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Dismissed before parsing so the dialog closes whether or not the body parses.
			progressDialog.dismiss();
			try {
				// Reads the "data" array from the response and rebuilds the list from it; a
				// JSONException is only logged and leaves the list as it was.
				JSONArray data = new JSONObject(result).optJSONArray("data");
				subjects = Subject.fromJson(data);
				setAdapter(subjects);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
