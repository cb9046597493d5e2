/*
 * Stores RoutineWork entries in routine_work and their QuestionTypeInfo children in question_info,
 * linked by examAnswerId. Callers insert works with their children, read them back by display flag
 * or as due today, and later flip the clicked or display flags or move the nextRecommend date.
 * Dates are stored as yyyy-MM-dd text, which lets SQL compare them directly with today's date.
 * Several writes also change the "pending_mission" and "mission_count" counters in preferences, so
 * those counts move with the table. Each method opens and closes its own handle.
 */
package com.fennovo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovo.app.bean.QuestionTypeInfo;
import com.fennovo.app.bean.RoutineWork;
import com.fennovo.app.util.PreferenceUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class RoutineWorkDAO {
	
	private static RoutineWorkDAO routineWorkDAO = null;
	SQLiteDatabase db = null;
	SQLiteDatabase subDb = null;
	private DBHelper dbHelper;
	
	public static final String TABLE_NAME 		= "routine_work";
	public static final String SUBTABLE_NAME 	= "question_info";
	
	private RoutineWorkDAO(Context context) {
		this.dbHelper = new DBHelper(context);
	}
	
	public static RoutineWorkDAO getInstance(Context context) {
		if(routineWorkDAO == null) {
			synchronized (OfflineDAO.class){
				if(routineWorkDAO == null) {
					routineWorkDAO = new RoutineWorkDAO(context);
				}
			}
		}
		
		return routineWorkDAO;
	}
	
	/**
	 * Returns -1 without writing when the id is the empty string. Otherwise it returns the row id
	 * from insert. The id is parsed as an int only after the parent row is written, so a
	 * non-numeric id throws NumberFormatException with the parent stored and no children. Each
	 * child row goes through its own open and close.
	 */
	public long insert(RoutineWork r) {
		if ("".equals(r.getExamAnswerId()))
			return -1;
		
		long result;
		
		db = dbHelper.getWritableDatabase();
		result = db.insert(TABLE_NAME, null, getContentValues(r));
		db.close();
		
		final int examAnswerId = Integer.valueOf(r.getExamAnswerId());
		
		final List<QuestionTypeInfo> types = r.getQuestionTypeInfo();
		
		if(null != types)
			for ( QuestionTypeInfo info : types)
				insert(examAnswerId, info);

		return result;
	}
	
	/**
	 * True when at least one row already has this examAnswerId.
	 */
	public boolean isRoutineAlreadyContains(RoutineWork r) {
		boolean isAlreadyContains = false;
		
		db = dbHelper.getReadableDatabase();
		Cursor c = db.query(
					TABLE_NAME, 
					new String[]{"examAnswerId"}, 
					"examAnswerId = ?", 
					new String[]{String.valueOf(r.getExamAnswerId())}, 
					null, 
					null, 
					null);
		if(c != null) {
			if(c.moveToNext() && !c.isAfterLast())
				isAlreadyContains = true;
			c.close();
		}
		
		db.close();
		
		return isAlreadyContains;
	}
	
	public int getRoutineWorkCount() {
		return getSpecifiedCount(null);
	}
	
	/**
	 * Counts rows whose display value is not 0.
	 */
	public int getRoutineWorkDisplayCount() {		
		return getSpecifiedCount("display != ?", "0");
	}
	
	/**
	 * Counts rows that are displayed and not yet clicked.
	 */
	public int getUnclickedCount() {
		return getSpecifiedCount("display != ? and clicked = ?", "0", "0");
	}
	
	/**
	 * For example, the arguments ("display != ?", "0") build "select count(*) from routine_work
	 * where display != ?" with "0" bound. A null clause with no arguments counts the whole table.
	 * It returns -1 when the cursor yields no row.
	 */
	private int getSpecifiedCount(String whereClause, String ... selectionArgs) {
		int count = -1;
		db = dbHelper.getReadableDatabase();
		
		StringBuilder sql = new StringBuilder("select count(*) from ");
		sql.append(TABLE_NAME);
		if (null != whereClause)
			sql.append(" where ").append(whereClause);
		
		Cursor cursor = db.rawQuery(sql.toString(), selectionArgs);
		if( cursor != null) {
			if(cursor.moveToNext()) {
				count = cursor.getInt(cursor.getColumnIndex("count(*)"));
				cursor.close();
			}
		}
		db.close();
		return count;
	}
	
	/**
	 * Writes one question_info row and returns its row id, or -1 when the insert fails.
	 */
	private long insert(int examAnswerId, QuestionTypeInfo info) {
		
		subDb = dbHelper.getWritableDatabase();
		long r = subDb.insert(SUBTABLE_NAME, null, getContentValues(examAnswerId, info));
		subDb.close();
		return r;
	}
	
	/**
	 * false selects display = 0, so it returns only hidden works, not all works.
	 */
	public List<RoutineWork> queryRoutineWorks(boolean displayedOnly) {
		List<RoutineWork> routineWorks = new ArrayList<RoutineWork>();
		db = dbHelper.getReadableDatabase();
		Cursor c = db.query(
					TABLE_NAME, 
					new String[]{"archive", "examAnswerId", "keypointName", "keyPointExerciseTotalCount", 
								"keyPointExerciseFailedCount", "keyPointPresenceCount", "keyPointPresenceRatio",
								"keyPointCapacity", "questionCount", "clicked", "nextRecommend", "teacher",
								"subjectName", "subjectId", "targetCapacity", "targetScore", "keyPointTotalScore"
								}, 
					"display = ?",
					new String[]{displayedOnly?"1":"0"}, 
					null, 
					null, 
					null);
		if(c != null) {
			while(c.moveToNext()) {
				routineWorks.add(fillRoutineWork(c));
			}
			c.close();
		}
		db.close();
		
		return routineWorks;
	}
	
	/**
	 * A stored clicked value other than 0 becomes true. String.valueOf turns a null teacher or
	 * subjectName into the text "null". Both dates are parsed in one try, so a NULL nextRecommend
	 * throws NullPointerException inside parse, which is caught, and archiveDate is then never set
	 * either.
	 */
	private RoutineWork fillRoutineWork(Cursor c) {
		RoutineWork r = new RoutineWork();
		r.setExamAnswerId(c.getInt(c.getColumnIndex("examAnswerId")));
		r.setKeyPointName(c.getString(c.getColumnIndex("keyPointName")));
		r.setKeyPointExerciseTotalCount(c.getInt(c.getColumnIndex("keyPointExerciseTotalCount")));
		r.setKeyPointExerciseFailedCount(c.getInt(c.getColumnIndex("keyPointExerciseFailedCount")));
		r.setKeyPointPresenceCount(c.getInt(c.getColumnIndex("keyPointPresenceCount")));
		r.setKeyPointPresenceRatio(c.getInt(c.getColumnIndex("keyPointPresenceRatio")));
		r.setKeyPointCapacity(c.getDouble(c.getColumnIndex("keyPointCapacity")));
		r.setQuestionCount(c.getInt(c.getColumnIndex("questionCount")));
		r.setClicked(c.getInt(c.getColumnIndex("clicked")) != 0);
		
		r.setSubjectId(c.getInt(c.getColumnIndex("subjectId")));
		r.setSubjectName((String.valueOf(c.getString(c.getColumnIndex("subjectName")))));
		r.setTeacher((String.valueOf(c.getString(c.getColumnIndex("teacher")))));
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		try {
			r.setNextRecommend(sf.parse(c.getString(c.getColumnIndex("nextRecommend"))));
			r.setArchiveDate(sf.parse(c.getString(c.getColumnIndex("archive"))));
		} catch (ParseException e) {
			e.printStackTrace();
		} catch(NullPointerException e) {
			e.printStackTrace();
		}
		r.setKeyPointTotalScore(c.getInt(c.getColumnIndex("keyPointTotalScore")));
		r.setTargetCapacity(c.getDouble(c.getColumnIndex("targetCapacity")));
		r.setTargetScore(c.getInt(c.getColumnIndex("targetScore")));
		return r;
	}
	
	/**
	 * archive is always stamped with the date at the time of writing. A null nextRecommend leaves
	 * that column NULL, which queryTodayRoutineWorks treats as due today. The Boolean flags are
	 * stored as 1 or 0, matching the "1"/"0" arguments used in queries.
	 */
	private ContentValues getContentValues(RoutineWork r) {
		final SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		ContentValues values = new ContentValues();
		values.put("clicked", r.isClicked());
		values.put("questionCount", r.getQuestionCount());
		values.put("keypointCapacity", r.getKeyPointCapacity());
		values.put("keyPointPresenceRatio", r.getKeyPointPresenceRatio());
		values.put("keyPointPresenceCount", r.getKeyPointPresenceCount());
		values.put("keyPointExerciseFailedCount", r.getKeyPointExerciseFailedCount());
		values.put("keyPointExerciseTotalCount", r.getKeyPointExerciseTotalCount());
		values.put("keyPointName", r.getKeyPointName());
		values.put("examAnswerId", r.getExamAnswerId());
		values.put("subjectId", r.getSubjectId());
		values.put("teacher", r.getTeacher());
		values.put("subjectName", r.getSubjectName());
		values.put("display", r.isDisplay());

		values.put("archive", sf.format(new Date(System.currentTimeMillis())));
		final Date date = r.getNextRecommend();
		if(date != null)
			values.put("nextRecommend", sf.format(date));
		values.put("keyPointTotalScore", r.getKeyPointTotalScore());
		values.put("targetCapacity", r.getTargetCapacity());
		values.put("targetScore", r.getTargetScore());
		return values;
	}
	
	

	/**
	 * Returns the children stored for one examAnswerId, or an empty list. rangeLo and rangeHi come
	 * back as the two ends passed to setScoreRange.
	 */
	public List<QuestionTypeInfo> queryQuestionTypeInfos(int examAnswerId) {
		subDb = dbHelper.getReadableDatabase();
		Cursor cursor = subDb.query(
				SUBTABLE_NAME, 
				new String[]{"name", "count", "rangeLo", "rangeHi"}, 
				"examAnswerId = ?",
				new String[]{String.valueOf(examAnswerId)}, 
				null, 
				null, 
				null);
		
		List<QuestionTypeInfo> infoList = new ArrayList<QuestionTypeInfo>();
		if(cursor != null) {
			while(cursor.moveToNext()) {
				QuestionTypeInfo info = new QuestionTypeInfo();
				info.setName(cursor.getString(cursor.getColumnIndex("name")));
				info.setCount(cursor.getInt(cursor.getColumnIndex("count")));
				info.setScoreRange(cursor.getInt(cursor.getColumnIndex("rangeLo")), cursor.getInt(cursor.getColumnIndex("rangeHi")));
				infoList.add(info);
			}
			cursor.close();
		}
		subDb.close();
		return infoList;
	}

	/**
	 * Only routine_work is emptied.
	 */
	public void deleteAll() {
		db = dbHelper.getWritableDatabase();
		db.execSQL("delete from "+TABLE_NAME);
		db.execSQL("VACUUM"); //重新整理数据库达到减小文件大小的作用
		db.close();
	}

	/**
	 * pending_mission drops by one on every call, whatever the update count. It reads a default of
	 * 1, so with nothing stored the first call writes 0. A stored 3 becomes 2.
	 */
	public int setClicked(int examAnswerId) {
		int r;
		db = dbHelper.getWritableDatabase();
		final ContentValues cv = new ContentValues();
		cv.put("clicked", 1);
		r = db.update(TABLE_NAME, cv,"examAnswerId = ?", new String[]{String.valueOf(examAnswerId)});
		PreferenceUtils.putInt(dbHelper.context, "pending_mission", PreferenceUtils.getInt(dbHelper.context, "pending_mission", 1) - 1);
		db.close();
		return r;
	}
	
	/**
	 * Changes only the date and returns the number of rows updated. updateNextRecommendTime also
	 * sets display.
	 */
	public int updateNextRecommend(int examAnswerId, Date date) {
		db = dbHelper.getWritableDatabase();
		final ContentValues cv = new ContentValues();
		cv.put("nextRecommend", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date));
		int r =  db.update(TABLE_NAME, cv,"examAnswerId = ?", new String[]{String.valueOf(examAnswerId)});
		db.close();
		return r;
	}
	
	/**
	 * getScoreRange() must have at least two elements: index 0 goes to rangeLo and index 1 to
	 * rangeHi.
	 */
	private ContentValues getContentValues(int examAnswerId, QuestionTypeInfo info) {
		ContentValues values = new ContentValues();
		values.put("rangeLo", info.getScoreRange()[0]);
		values.put("examAnswerId", examAnswerId);
		values.put("name", info.getName());
		values.put("count", info.getCount());
		values.put("type", info.getType());
		values.put("rangeHi", info.getScoreRange()[1]);
		return values;
	}
	
	/**
	 * mission_count drops by exactly one when any row is removed, even if several rows matched. It
	 * reads a default of 1.
	 */
	public int delete(int examAnswerId) {
		int delete;
		db = dbHelper.getWritableDatabase();
		delete = db.delete(TABLE_NAME, "examAnswerId = ?", new String[]{String.valueOf(examAnswerId)});
		db.close();
		if(delete > 0)
			PreferenceUtils.putInt(dbHelper.context, "mission_count", PreferenceUtils.getInt(dbHelper.context, "mission_count", 1) - 1);
		return delete;
	}

	/**
	 * Reschedules the work and makes it visible in one update.
	 */
	public int updateNextRecommendTime(Integer examAnswerId, Date nextRecommend) {

		final ContentValues cv = new ContentValues();
		cv.put("nextRecommend", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(nextRecommend));
		cv.put("display", true);
		db = dbHelper.getWritableDatabase();
		int i = db.update(RoutineWorkDAO.TABLE_NAME, cv, "examAnswerId = ?", new String[]{String.valueOf(examAnswerId)});
		db.close();
		return i;
	}

	/**
	 * Selects unclicked rows whose nextRecommend is today or NULL. Today's date is formatted as
	 * yyyy-MM-dd, and SQLite's date() returns that text unchanged, so the test is text equality
	 * with the stored value.
	 */
	public List<RoutineWork> queryTodayRoutineWorks() {

		db = dbHelper.getReadableDatabase();
		
		String timeNowStr = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new GregorianCalendar().getTime());
	
		Cursor c = db.rawQuery("select * from " + RoutineWorkDAO.TABLE_NAME + " where clicked = 0 and (nextRecommend = date(\"" + timeNowStr + "\") or nextRecommend IS NULL)" , null);
		
		List<RoutineWork> routineWorks = new ArrayList<RoutineWork>();
		if(c != null) {
			while(c.moveToNext()) {
				routineWorks.add(fillRoutineWork(c));
			}
		}
		return routineWorks;
	}

	/**
	 * Adds the number of rows updated, usually 0 or 1, to mission_count, which reads a default of
	 * 0.
	 */
	public int setDisplay(int examAnswerId) {
		final ContentValues cv = new ContentValues();
		cv.put("display", true);
		db = dbHelper.getWritableDatabase();
		int i = db.update(RoutineWorkDAO.TABLE_NAME, cv, "examAnswerId = ?", new String[]{String.valueOf(examAnswerId)});
		db.close();
		PreferenceUtils.putInt(dbHelper.context, "mission_count", PreferenceUtils.getInt(dbHelper.context, "mission_count", 0) + i);
		return i;
	}
}
