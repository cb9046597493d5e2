/*
 * Manages the key_point table, where each row holds a keyPointId with its name, question list,
 * study report and status flags, plus a cache folder named after the keyPointId. It keeps
 * preference counters in step with the table: offline_count rises on each successful insert and
 * falls on deletes, and pending_click rises when an update stores an unclicked row and falls when
 * setClicked flips one. Like NoticeDAO, one lazily created instance opens a handle into the shared
 * db field and closes it per call. deleteOffline, deleteAll and clearAllUndownloaded also remove
 * the matching files under the cache directory.
 */
package com.fennovo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovo.app.bean.KeyPoint;
import com.fennovo.app.bean.Offline;
import com.fennovo.app.log.Log;
import com.fennovo.app.util.PreferenceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * key_point表的增删改
 */
public class OfflineDAO {

    static final String TABLE_NAME = "key_point";
    private static OfflineDAO offlineDAO = null;
    private DBHelper dbHelper;
    SQLiteDatabase db = null;

    private OfflineDAO(Context context) {
        dbHelper = new DBHelper(context);
    }

    /**
     * The first caller's context builds the DBHelper; later contexts are ignored.
     */
    public static OfflineDAO getInstance(Context context) {
        if (offlineDAO == null)
            synchronized (OfflineDAO.class) {
                if (offlineDAO == null)
                    offlineDAO = new OfflineDAO(context);
            }
        return offlineDAO;
    }
    
    /**
     * offline_count is bumped only when insert returns a real row id, not -1. With no primary key,
     * adding the same keyPointId twice stores two rows and counts twice.
     */
    public boolean addOffline(Offline offline) {
        db = dbHelper.getWritableDatabase();
        long rowId = db.insert(TABLE_NAME, null, getContentValues(offline));
        db.close();
        if (rowId != -1) {
            PreferenceUtils.putInt(dbHelper.context, "offline_count", 
                    PreferenceUtils.getInt(dbHelper.context, "offline_count", 0) + 1);
        }
        return rowId != -1;
    }

    /**
     * Removes every row with this keyPointId, then its cache folder; the return value and counter
     * change both depend on at least one row being deleted.
     */
    public boolean deleteOffline(int id) {
        db = dbHelper.getWritableDatabase();
        int rows = db.delete(TABLE_NAME, "keyPointId=?", 
                new String[] {String.valueOf(id)});
        db.close();
        
        if (rows != 0) {
            // 删除该文件夹及其子文件
            File newDir = new File(dbHelper.context.getCacheDir(), String.valueOf(id));
            // The folder is cacheDir/<id>, so id 42 maps to cacheDir/42. flag_file starts true so
            // a missing folder still reaches the delete call.
            boolean flag_file = true;
            // deleteAllSubFiles removes the folder itself as well as its contents, returning false
            // if any deletion failed.
            if (newDir.exists() && newDir.isDirectory()) {
                flag_file &= deleteAllSubFiles(newDir);
            }
            if (flag_file) {
                newDir.delete();
            }
            PreferenceUtils.putInt(dbHelper.context, "offline_count", 
                    PreferenceUtils.getInt(dbHelper.context, "offline_count", 0) - 1);
        }
        return rows != 0;
    }

    /**
     * Always returns a list, empty when the table has no rows; integer flags become true for any
     * nonzero value.
     */
    public List<Offline> queryOfflines() {
        List<Offline> list = new LinkedList<Offline>();
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {"keyPointName", 
                "lastDate", "studyReportStatus", 
                "downloadStatus", "completeness", "totalCount", "keyPointId", "clicked"},
                null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Offline offline = new Offline();
                offline.setKeyPointName(
                        cursor.getString(cursor.getColumnIndex("keyPointName")));
                offline.setLastDate(
                        cursor.getString(cursor.getColumnIndex("lastDate")));
                offline.setStudyReportStatus(
                        cursor.getInt(cursor.getColumnIndex("studyReportStatus")) != 0 ? 
                        true : false);
                offline.setDownloadStatus(
                        cursor.getInt(cursor.getColumnIndex("downloadStatus")));
                offline.setTotalCount(
                        cursor.getInt(cursor.getColumnIndex("totalCount")));   
                // keyPointId is read back as a string even though the column is declared int.
                offline.setKeyPointId(
                        cursor.getString(cursor.getColumnIndex("keyPointId")));
                offline.setClicked(
                        (cursor.getInt(cursor.getColumnIndex("clicked")) != 0 ? 
                                true : false));
                offline.setCompleteness(
                        cursor.getInt(cursor.getColumnIndex("completeness")));
                list.add(offline);
            }
        }
        cursor.close();
        db.close();
        return list;
    }
    
    /**
     * Fills only the name and question list; returns null when no row matches, and the last row
     * wins when several share the id.
     */
    public Offline queryOffline(int id) {
        Offline offline = null;
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {
                "keyPointName", "questionList"}, "keyPointId = ?", 
             new String[] {String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                offline = new Offline();
                offline.setKeyPointName(
                        cursor.getString(cursor.getColumnIndex("keyPointName")));
                offline.setQuestionList(
                        cursor.getString(cursor.getColumnIndex("questionList")));
            }
            cursor.close();
        }
        db.close();
        return offline;
    }

    /**
     * studyReportStatus is not taken from the object but derived: 1 when a study report is
     * present, 0 when it is null. Insert and update both go through here, so writing a row without
     * a report resets its status to 0.
     */
    private ContentValues getContentValues(Offline offline) {
        ContentValues cv = new ContentValues();
        cv.put("keyPointId", offline.getKeyPointId());
        cv.put("keyPointName", offline.getKeyPointName());
        cv.put("lastDate", offline.getLastDate());
        cv.put("questionList", offline.getQuestionList());
        cv.put("studyReport", offline.getStudyReport());
        cv.put("downloadStatus", offline.getDownloadStatus());
        cv.put("studyReportStatus", offline.getStudyReport() != null ? 1 : 0);
        cv.put("completeness", offline.getCompleteness());
        cv.put("totalCount", offline.getTotalCount());
        // The boolean is stored as 1 or 0, matching the "0" comparisons in the click queries.
        cv.put("clicked", offline.isClicked());
        return cv;
    }

    /**
     * Rewrites every column of the matching rows. Each call that changes a row whose object is
     * unclicked adds one to pending_click, so two such updates add two.
     */
    public void updateOffline(Offline offline) {
        db = dbHelper.getWritableDatabase();
        int rows = db.update(TABLE_NAME, getContentValues(offline), "keyPointId = ?", 
               new String[] {String.valueOf(offline.getKeyPointId())});
        if (rows > 0 && 
                !offline.isClicked()) {
            PreferenceUtils.putInt(dbHelper.context, "pending_click", 
                    PreferenceUtils.getInt(dbHelper.context, "pending_click", 0) + 1);
        }
        db.close();
    }

    /**
     * Every element must actually be an Offline, or the cast throws ClassCastException; failed
     * inserts are skipped without stopping the loop.
     */
    public void addAllOffline(List<? extends KeyPoint> keyPointList) {
        for (int i = 0; i < keyPointList.size(); i++)
            addOffline((Offline) keyPointList.get(i));
    }

    /**
     * 加载所有keyPointId，以供使用
     * 
     * @return
     */
    public List<Integer> loadKeyPointIds() {
        db = dbHelper.getReadableDatabase();
        List<Integer> list = null;
        Cursor cursor = db.query(TABLE_NAME, new String[] { "keyPointId" }, null, null,
                null, null, null);
        if (cursor != null) {
            list = new ArrayList<Integer>();
            while (cursor.moveToNext()) {
                list.add(cursor.getInt(cursor.getColumnIndex("keyPointId")));
            }
            cursor.close();
        }
        db.close();
        return list;
    }

    /**
     * The studyReportStatus = 0 condition means only the first report is stored; once the status
     * is 1, later calls match no rows and change nothing.
     */
    public void setStudyReported(int keyPointId, String exerciseResult) {
        ContentValues cv = new ContentValues();
        cv.put("studyReportStatus", 1);
        cv.put("studyReport", exerciseResult);
        db = dbHelper.getWritableDatabase();
        db.update(TABLE_NAME, cv, "keyPointId=? and studyReportStatus = ?", new String[] {
                String.valueOf(keyPointId), "0"
        });
        db.close();
    }
    
    /**
     * Counts rows still stored as unclicked (0).
     */
    public int getUnclickedCount() {
        db = dbHelper.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + 
                " where clicked = ?", 
                new String[] {"0"});
        if (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
            count = cursor.getInt(cursor.getColumnIndex("count(*)"));
        }
        cursor.close();
        db.close();
        return count;
    }
    
    /**
     * Counts rows whose report status is 1, that is rows holding a stored report.
     */
    public int getUncheckedReportCount() {
        db = dbHelper.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME + 
                " where studyReportStatus = ?", new String[] {"1"});
        if (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
            count = cursor.getInt(cursor.getColumnIndex("count(*)"));
        }
        cursor.close();
        db.close();
        return count;
    }
    
    /**
     * Matching clicked = 0 means only a real transition updates a row, so pending_click drops at
     * most once per row; repeating the call on a clicked row leaves the counter alone.
     */
    public void setClicked(int keyPointId) {
        ContentValues cv = new ContentValues();
        cv.put("clicked", true);
        db = dbHelper.getWritableDatabase();
        int rows = db.update(TABLE_NAME, cv, "keyPointId = ? and clicked = ?", new String[] {
                String.valueOf(keyPointId), "0"
        });
        if (rows > 0) {
            PreferenceUtils.putInt(dbHelper.context, "pending_click", 
                    PreferenceUtils.getInt(dbHelper.context, "pending_click", 0) - 1);
        }
        db.close();
    }
    
    /**
     * Returns 0 when the query yields no cursor or no row.
     */
    public int getOfflineCount() {
        db = dbHelper.getReadableDatabase();
        int count = 0;
        Cursor cursor = db.rawQuery("select count(*) from " + TABLE_NAME, null);
        if (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
            count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            cursor.close();
        }
        db.close();
        return count;
    }
    
    /**
     * Returns the stored report of the first matching row, or null when there is no row or no
     * report; the value is logged either way.
     */
    public String getOfflineReport(int keyPointId) {
        String studyReport = null;
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {
                "studyReport"
        }, "keyPointId = ?", new String[] {
                String.valueOf(keyPointId)
        },
                null, null, null);
        if (cursor != null && cursor.moveToNext()) {
            studyReport = cursor.getString(cursor.getColumnIndex("studyReport"));
            cursor.close();
        }
        if (studyReport != null)
            Log.e("OfflineReport", studyReport);
        else {
            Log.e("OfflineReport", "null");
        }
        db.close();
        return studyReport;
    }
    
    /**
     * Sets completeness to 100 for rows with this id and returns how many rows changed, 0 when
     * none match; SQLite's integer affinity stores the string "100" as a number.
     */
    public int setCompleteness(String id) {
        ContentValues cv = new ContentValues();
        cv.put("completeness", "100");
        db = dbHelper.getWritableDatabase();
        int res = db.update(TABLE_NAME, cv, "keyPointId=?", 
                new String[] {String.valueOf(id)});
        db.close();
        return res;
    }

    /**
     * Returns the question list of the first matching row, or null.
     */
    public String getQuestionList(int keyPointId) {
        String questionList = null;
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {
                "questionList"
        }, "keyPointId=?", new String[] {
                String.valueOf(keyPointId)
        }, null, null, null);
        if (cursor != null && cursor.moveToNext() && !cursor.isAfterLast()) {
            questionList = cursor.getString(cursor.getColumnIndex("questionList"));
            cursor.close();
        }
        db.close();
        return questionList;
    }

    public void deleteAll() {
        db = dbHelper.getWritableDatabase();
        db.execSQL("delete from key_point");
        // VACUUM shrinks the file after the bulk delete.
        db.execSQL("VACUUM");
        db.close();
        // Counters are reset to match the now-empty table, after which everything under the cache
        // directory is removed.
        PreferenceUtils.putInt(dbHelper.context, "offline_count", 0);
        PreferenceUtils.putInt(dbHelper.context, "pending_click", 0);
        PreferenceUtils.putInt(dbHelper.context, "pending_report", 0);
         // 删除该文件夹及其子文件
        deleteAllSubFiles(dbHelper.context.getCacheDir());
    }

    
    /**
     * 递归删除
     * @param file
     */
    private boolean deleteAllSubFiles(File file) {
        // Depth-first delete: children go first, and a file or folder is deleted only if
        // everything beneath it was. A path that does not exist counts as success. For dir holding
        // a.txt and sub/b.txt, b.txt, then sub, then a.txt, then dir are deleted, and one failure
        // makes the result false and keeps every ancestor.
        boolean flag = true;
        if (file.exists()) {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    flag &= deleteAllSubFiles(files[i]);
                }
            } 
            if (flag)
                flag &= file.delete();
        } 
        return flag;
    }
    
    /**
     * Collects the ids of rows with downloadStatus 0, then for each id deletes its rows, lowers
     * offline_count by one and removes its cache folder. Returns those ids, or null when none
     * matched.
     */
    public int[] clearAllUndownloaded() {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {"keyPointId"}, "downloadStatus = ?", 
                new String[] {"0"}, null, null, null);
        int[] keyPointId = null;
        if (cursor != null) {
            // With zero matches the array stays null rather than empty, which is what the caller
            // receives.
            if (cursor.getCount() != 0) {
                keyPointId = new int[cursor.getCount()];  
                int i = 0;
                while (cursor.moveToNext()) {
                    keyPointId[i] = cursor.getInt(cursor.getColumnIndex("keyPointId"));
                    i++;
                }
            }
            cursor.close();
        }
        db.close();
        
        db = dbHelper.getWritableDatabase();
        if (keyPointId != null && keyPointId.length > 0) {
            for (int i = 0; i < keyPointId.length; i++) {
                db.delete(TABLE_NAME, "keyPointId = ?", new String[] {String.valueOf(keyPointId[i])});
                // The counter drops once per collected id.
                PreferenceUtils.putInt(dbHelper.context, "offline_count", 
                        PreferenceUtils.getInt(dbHelper.context, "offline_count", 0) - 1);
                deleteAllSubFiles(new File(dbHelper.context.getCacheDir(), 
                        String.valueOf(keyPointId[i])));
            }
        }
        db.close();
        return keyPointId;
    }
}
