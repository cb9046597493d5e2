/*
 * Keeps one Personal record and its Badge list in two SQLite tables, all rows under subjectId 0,
 * behind a single shared instance. update replaces the one ability row and then inserts the
 * badges, and read rebuilds a Personal from that row plus every badge row. Each method opens its
 * handle from the helper and closes it before returning, so the db and subDb fields only hold the
 * handle opened last.
 */
package com.fennovo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovo.app.bean.Badge;
import com.fennovo.app.bean.Personal;

import java.util.ArrayList;
import java.util.List;

public class PersonalDAO {
	
	public static final String TABLE_NAME 		= "ability";
	public static final String SUBTABLE_NAME	= "badge";
	
	/**
	 * Built lazily by getInstance and kept for the life of the process.
	 */
	private static PersonalDAO 		dao 	= null;
	private SQLiteDatabase 			db  	= null;
	private DBHelper 				helper;
	private SQLiteDatabase 			subDb 	= null;
	
	private PersonalDAO(Context context) {
		helper 		= new DBHelper(context);
	}
	
	/**
	 * Double-checked locking: the Context from the first call builds the helper, and contexts
	 * passed later are ignored.
	 */
	public static PersonalDAO getInstance(Context context) {
		if(dao == null) {
			synchronized (PersonalDAO.class) {
				if(dao == null) {
					dao = new PersonalDAO(context);
				}
			}
		}
		return dao;
	}
	
	/**
	 * The delete has no where clause, so every ability row goes before the single insert, leaving
	 * at most one row.
	 */
	public void update(Personal ability) {
		db = helper.getWritableDatabase();
		db.delete(TABLE_NAME, null, null);
		db.insert(TABLE_NAME, null, getContentValues(ability));
		db.close();
		
		// A null or empty badge list skips insertBadges, so the badge table is left as it was.
		final List<Badge> badges = ability.getBadges();
		if(badges != null && badges.size() > 0)
			insertBadges(badges);
	}
	
	
	/**
	 * Each badge becomes one row with subjectId 0, which is the filter readBadges uses, so all of
	 * them are read back.
	 */
	private void insertBadges(List<Badge> badges) {
		subDb = helper.getWritableDatabase();
		for (Badge badge : badges)
			subDb.insert(SUBTABLE_NAME, null, getContentValues(badge));
		subDb.close();
	}
	
	/**
	 * Returns null for a null badge. The badge's exp is stored in the "count" column, and
	 * readBadges maps it back with setExp.
	 */
	private ContentValues getContentValues(Badge badge) {
		ContentValues values = null;
		if(null != badge) {
			values = new ContentValues();
			values.put("subjectId", 0);
			values.put("type", badge.getType());
			values.put("name", badge.getName());		
			values.put("level", badge.getLevel());
			values.put("count", badge.getExp());
		}
		
		return values;
	}
	
	/**
	 * subjectId is fixed at 0 to match the selection in read.
	 */
	private ContentValues getContentValues(Personal ability) {
		ContentValues values = null;
		if(null != ability) {
			values = new ContentValues();
			values.put("subjectId", 0);
			values.put("score", 			ability.getScore());
			values.put("targetStatus", 		ability.getTargetStatus());
			values.put("targetScore", 		ability.getTargetScore());
			values.put("standard", 			ability.getStandard());
			values.put("subjectStatus", 	ability.getSubjectStatus());
			values.put("userPredictGaokaoTime", ability.getUserPredictGaokaoTime());
		}
		return values;
	}
	
	/**
	 * Only the first row with subjectId 0 is used. With no row, the Personal keeps its default
	 * field values but still receives the badges.
	 */
	public Personal read() {
		db = helper.getReadableDatabase();
		Cursor c = db.query(
				TABLE_NAME, 
				new String[] {"score",  "targetStatus", "targetScore",
						"standard", "subjectStatus", "userPredictGaokaoTime",
						"last_update"}, 
				"subjectId = ?", 
				new String[]{"0"}, 
				null, 
				null, 
				null);
		Personal ability = new Personal();
		if(c != null) {
			if(c.moveToNext() && !c.isAfterLast()) {
				ability.setScore(c.getDouble(c.getColumnIndex("score")));
				ability.setTargetStatus(c.getDouble(c.getColumnIndex("targetStatus")));
				ability.setTargetScore(c.getInt(c.getColumnIndex("targetScore")));
				ability.setStandard(c.getInt(c.getColumnIndex("standard")));
				ability.setUserPredictGaokaoTime(c.getInt(c.getColumnIndex("userPredictGaokaoTime")));
				ability.setSubjectStatus(c.getDouble(c.getColumnIndex("subjectStatus")));
			}
		}
		// Closed before readBadges, which opens and closes its own handle.
		db.close();
		ability.setBadges(readBadges());
		return ability;
	}

	/**
	 * Returns an empty list, never null, when there are no badge rows.
	 */
	private List<Badge> readBadges() {
		List<Badge> badges = new ArrayList<Badge>();
		
		subDb = helper.getReadableDatabase();
		Cursor subCursor = subDb.query(SUBTABLE_NAME,
				new String[] {"name", "type", "level", "count"},
				"subjectId = ?",
				new String[] {"0"},
				null,
				null,
				null);
		
		if(subCursor != null) {
			while(subCursor.moveToNext()) {
				Badge badge = new Badge();
				badge.setExp(subCursor.getInt(subCursor.getColumnIndex("count")));
				badge.setName(subCursor.getString(subCursor.getColumnIndex("name")));
				badge.setType(subCursor.getString(subCursor.getColumnIndex("type")));
				badge.setLevel(subCursor.getInt(subCursor.getColumnIndex("level")));
				badges.add(badge);
			}
			subCursor.close();
		}
		subDb.close();
		
		return badges;
	}
	
	/**
	 * Only the ability table is emptied here.
	 */
	public void clear() {
		db = helper.getWritableDatabase();
		db.execSQL("delete from "+TABLE_NAME);
		db.execSQL("VACUUM"); //重新整理数据库达到减小文件大小的作用
		db.close();
	}
}
