/*
 * Singleton DAO over the study_report table. Each row holds a key point's saved answers as a Gson
 * JSON array, along with an exam id and an achieved flag. Every method opens the database through
 * the helper, runs one statement or query, closes it again, and leaves the last handle in the
 * shared db field. getStudyReportHolder combines the stored answers with the key point's question
 * list from OfflineDAO into one holder.
 */
package com.fennovo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.fennovo.app.bean.ExamAnswer;
import com.fennovo.app.bean.StudyReportHolder;

/**
 * study_report表的增删改：离线练习中尚未递交的答案
 */
public class StudyReportDAO {

    static final String TABLE_NAME = "study_report";
    private static StudyReportDAO studyReportDAO = null;
    private DBHelper dbHelper;
    SQLiteDatabase db = null;

    private StudyReportDAO(Context context) {
        dbHelper = new DBHelper(context);
    }

    public static StudyReportDAO getInstance(Context context) {
        if (studyReportDAO == null)
            synchronized (StudyReportDAO.class) {
                if (studyReportDAO == null)
                    studyReportDAO = new StudyReportDAO(context);
            }
        return studyReportDAO;
    }

    /**
     * answers is the Gson JSON of the ExamAnswer array.
     */
    public boolean insert(boolean achived, int examId, int keyPointId, String answers) {
        ContentValues cv = new ContentValues();
        // The column spelled achived stores the flag as 1 or 0, since SQLite has no boolean type.
        cv.put("achived", achived ? 1 : 0);
        cv.put("examId", examId);
        cv.put("keyPointId", keyPointId);
        cv.put("answers", answers);
        db = dbHelper.getWritableDatabase();
        long rowId = db.insert(TABLE_NAME, null, cv);
        db.close();
        // SQLiteDatabase.insert returns -1 on failure instead of throwing, and that is what the
        // boolean reports.
        return rowId != -1;
    }

    public void setAchieved(int keyPointId) {
        ContentValues cv = new ContentValues();
        cv.put("achived", 1);
        db = dbHelper.getWritableDatabase();
        // Every row of that key point is marked, not just one.
        db.update(TABLE_NAME, cv, "keyPointId = ?", new String[] {String.valueOf(keyPointId)});
        db.close();
    }

    /**
     * Returns null when no row has this id. With several rows, the last one read wins. The
     * question JSON is the key point's stored question list.
     */
    public StudyReportHolder getStudyReportHolder(int keyPointId) {
        boolean achived = false;
        int examId = 0;
        String answers = null;
        boolean found = false;
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {"achived", "examId", "answers"},
                "keyPointId = ?", new String[] {String.valueOf(keyPointId)}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                found = true;
                achived = cursor.getInt(cursor.getColumnIndex("achived")) != 0;
                examId = cursor.getInt(cursor.getColumnIndex("examId"));
                answers = cursor.getString(cursor.getColumnIndex("answers"));
            }
            cursor.close();
        }
        db.close();
        if (!found) {
            return null;
        }
        String questionJson = OfflineDAO.getInstance(dbHelper.context).getQuestionList(keyPointId);
        // A null answers column makes Gson return null, so the holder can carry a null array.
        ExamAnswer[] examAnswers = new Gson().fromJson(answers, ExamAnswer[].class);
        return new StudyReportHolder(achived, examId, keyPointId, questionJson, examAnswers);
    }

    public void delete(int keyPointId) {
        db = dbHelper.getWritableDatabase();
        db.delete(TABLE_NAME, "keyPointId = ?", new String[] {String.valueOf(keyPointId)});
        db.close();
    }

    public void deleteAll() {
        db = dbHelper.getWritableDatabase();
        // Removes every row, whatever its key point.
        db.execSQL("delete from study_report");
        db.close();
    }
}
