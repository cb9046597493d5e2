/*
 * Stores one progress record per exam in volume_exercise and its per-question ExamAnswer list in
 * volume_exercise_answer, both keyed by examId. Answers are flattened into columns on write, with
 * judges kept as Arrays.toString text, and rebuilt by the reverse parse on read. addVolumeAnswer
 * only inserts, so replacing an exam's answers needs deleteAnswer first. Each method opens and
 * closes the shared db field.
 */
package com.fennovo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.VolumeExercise;
import com.fennovo.app.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VolumeExerciseDAO {

	private static VolumeExerciseDAO dao   = null;
	private DBHelper                 dbHelper;
	private SQLiteDatabase           db    = null;
	public static final String    	 TABLE_NAME = "volume_exercise";
	public static final String       ANSWER_NAME = "volume_exercise_answer";
	
	private VolumeExerciseDAO(Context context) {
		this.dbHelper = new DBHelper(context);
	}

	public static VolumeExerciseDAO getInstance(Context context) {
		if(dao == null) {
			synchronized (NoticeDAO.class) {
				if(dao == null) {
					dao = new VolumeExerciseDAO(context);
				}
			}
		}
		return dao;
	}
	
	
	public void addVolume(final VolumeExercise ve) {
		
		db = dbHelper.getWritableDatabase();
		
		db.insert(TABLE_NAME, null, getVolumeContentValues(ve));
		
		db.close();
	}
	
	/**
	 * answers must not be null. Each element becomes one row, and an empty list writes nothing.
	 */
	public void addVolumeAnswer(final int examId, List<ExamAnswer> answers) {

		db = dbHelper.getWritableDatabase();
		
		for(int i = 0; i < answers.size(); i ++)
			db.insert(ANSWER_NAME, null, getAnswerValues(examId, answers.get(i)));
		
		db.close();
	}
	
	public void deleteAnswer(final int examId) {
		db = dbHelper.getWritableDatabase();
		db.delete(ANSWER_NAME, "examId = ?", new String[]{String.valueOf(examId)});
		db.close();
	}
	
	/**
	 * The empty column array selects every column. It returns null when no row matches, and when
	 * several rows match, the last one read wins.
	 */
	public VolumeExercise findVolumeByExamId(int examId) {
		db = dbHelper.getReadableDatabase();
		VolumeExercise ve = null;
		Cursor cursor = db.query(TABLE_NAME, new String[]{},"examId=?", new String[]{String.valueOf(examId)}, null, null, null);
		
		if(cursor != null){
			while(cursor.moveToNext()) {
				ve = new VolumeExercise();
				ve.setExamId(cursor.getInt(cursor.getColumnIndex("examId")));
				ve.setExamAnswerId(cursor.getInt(cursor.getColumnIndex("examAnswerId")));
				ve.setTotalTopic(cursor.getInt(cursor.getColumnIndex("totalTopic")));
				ve.setDoTopic(cursor.getInt(cursor.getColumnIndex("doTopic")));
			}
			cursor.close();
		}
		db.close();
		return ve;
	}
	
	/**
	 * Returns an empty list, never null, when no answer rows match.
	 */
	public ArrayList<ExamAnswer> findExamAnswersByExamId(int examId) {
		db = dbHelper.getReadableDatabase();
		final ArrayList<ExamAnswer> eas = new ArrayList<ExamAnswer>();
		Cursor cursor = db.query(ANSWER_NAME,new String[]{},"examId = ?",new String[]{String.valueOf(examId)},null,null,null);
		if(cursor != null) {
			while(cursor.moveToNext()) {
				final ExamAnswer ea = new ExamAnswer();
				ea.setQuestionId(cursor.getString(cursor.getColumnIndex("questionId")));
				ea.setRawAnswer(cursor.getString(cursor.getColumnIndex("rawAnswer")));
				final String judges = cursor.getString(cursor.getColumnIndex("judges"));
				// Stored by Arrays.toString. For example, "[A, B]" has its brackets stripped and
				// splits into "A" and "B", dropping the space after each comma. "[]" gives a single
				// empty string, and "" sets no judges.
				if(null != judges && !"".equals(judges))
					ea.setJudges(judges.substring(1, judges.length() - 1).split(",\\s*"));

				// The timestamps are read back as text and parsed, so a NULL or non-numeric value
				// throws NumberFormatException.
				ea.setAnswerTimeStamp(Long.valueOf(cursor.getString(cursor.getColumnIndex("answerTimeStamp"))));
				ea.setOpenTimeStamp(Long.valueOf(cursor.getString(cursor.getColumnIndex("openTimeStamp"))));
				ea.setIsFavorite(cursor.getString(cursor.getColumnIndex("isFavorite")));
				ea.setIsDidError(cursor.getString(cursor.getColumnIndex("isDidError")));
				
				eas.add(ea);
			}
			cursor.close();
		}
		db.close();
		return eas;
	}
	
	/**
	 * Only updates the row matching the exam's id. When no such row exists, nothing is written, so
	 * addVolume must come first.
	 */
	public void updateVolume(final VolumeExercise ve) {
		final int examId = ve.getExamId();
		db = dbHelper.getWritableDatabase();
		db.update(TABLE_NAME, getVolumeContentValues(ve), "examId = ?",	new String[] { String.valueOf(examId) });
		db.close();
	}


	/**
	 * Shared by addVolume and updateVolume, so both write the same four columns.
	 */
	public ContentValues getVolumeContentValues(final VolumeExercise ve) {
		ContentValues cv = new ContentValues();
		
		cv.put("examId", ve.getExamId());
		cv.put("examAnswerId", ve.getExamAnswerId());
		cv.put("totalTopic", ve.getTotalTopic());
		cv.put("doTopic", ve.getDoTopic());
		return cv;
	}
	
	/**
	 * Every answer is logged at error level. A null rawAnswer or null judges is stored as "", and
	 * an empty judges string sets no judges when read back.
	 */
	public ContentValues getAnswerValues(final int examId, final ExamAnswer ea) {
		Log.e("ExamAnswer", ea.toString());
		ContentValues cv = new ContentValues();
		cv.put("examId", examId);
		cv.put("questionId", ea.getQuestionId());
		cv.put("rawAnswer", null != ea.getRawAnswer()?ea.getRawAnswer(): "");
		cv.put("judges", null != ea.getJudges()?Arrays.toString(ea.getJudges()) : "");	
		cv.put("openTimeStamp", ea.getOpenTimeStamp());
		cv.put("answerTimeStamp", ea.getAnswerTimeStamp());	
		cv.put("isFavorite", ea.getIsFavorite());
		cv.put("isDidError", ea.getIsDidError());
			
		return cv;
	}

	/**
	 * Only volume_exercise is emptied.
	 */
	public void deleteAll() {
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from "+TABLE_NAME);
		db.execSQL("VACUUM"); //重新整理数据库达到减小文件大小的作用
		db.close();
	}
}
