/*
 * Stores notices in the notice table and reads them back for display, tracking read state in the
 * isCheck column as 1 or 0. One lazily created instance owns a DBHelper; every method opens a
 * handle into the shared db field, does its work and closes it before returning. Inserts skip ids
 * already present, so a caller can pass the same server list again without creating copies.
 * findNotices reads up to thirty newest notices and then trims older rows from the table.
 */
package com.fennovo.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.fennovo.app.bean.Notice;

import java.util.ArrayList;
import java.util.List;

public class NoticeDAO {
    
    public static final String TABLE_NAME = "notice";
    
    private static NoticeDAO noticeDAO = null;
    private DBHelper dbHelper;
    private SQLiteDatabase db = null;
    
    private NoticeDAO(Context context) {
        dbHelper = new DBHelper(context);
    }
    
    /**
     * Double-checked creation: the context from the first call builds the DBHelper, and contexts
     * passed later are ignored.
     */
    public static NoticeDAO getInstance(Context context) {
        if (noticeDAO == null)
            synchronized (NoticeDAO.class) {
                if (noticeDAO == null)
                    noticeDAO = new NoticeDAO(context);
            }
        return noticeDAO;
    }
    
    /**
     * Marks one notice as read; an id with no stored row changes nothing.
     */
    public void updateNewsIsCheck (int newsId) {
        db = dbHelper.getWritableDatabase();
        db.execSQL("UPDATE notice SET isCheck = 1 WHERE id = " + newsId);
        db.close();
    }
    
    /**
     * Reads every stored id first, then inserts only notices whose id was not already present
     * before this call.
     */
    public void addNews(List<Notice> list) {
        List<Integer> idList = new ArrayList<Integer>();
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM notice", null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                idList.add(cursor.getInt(cursor.getColumnIndex("id")));
            }
            cursor.close();
        }
        db.close();
        // The read handle is closed before a writable one is opened for the insert loop.
        db = dbHelper.getWritableDatabase();
        for (Notice notice : list) {
            if (!idList.contains(notice.getNewId())) {
                db.insert(TABLE_NAME, null, getContentValues(notice));
            }
        }
        db.close();
    }
    
    /**
     * Returns the notice when it was inserted, and null either when its id already exists or when
     * insert reports failure with -1.
     */
    public Notice addNotice(Notice notice) {
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME +
                " WHERE id = ?", new String[] {String.valueOf(notice.getNewId())});
        if (!cursor.moveToNext()) {
            cursor.close();
            db.close();
            db = dbHelper.getWritableDatabase();
            Long rowid = db.insert(TABLE_NAME, null, getContentValues(notice));
            db.close();
            if (rowid == -1)
                return null;
        } else {
            cursor.close();
            db.close();
            return null;
        }
        return notice;
    }
    
    public void deleteAll() {
        db = dbHelper.getWritableDatabase();
        db.execSQL("delete from notice");
        // VACUUM rebuilds the file so space freed by the delete is returned to the filesystem.
        db.execSQL("VACUUM");
        db.close();
    }
    
    /**
     * count(*) always yields exactly one row, so the loop runs once and count is 0 when no unread
     * notice exists.
     */
    public int getNewsNotCheckCount() {
        db = dbHelper.getReadableDatabase();
        int count =0;
        Cursor cursor = db.rawQuery("SELECT count(*) FROM " + 
                TABLE_NAME + " WHERE isCheck = 0", null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                count = cursor.getInt(cursor.getColumnIndex("count(*)"));
            }
        }
        cursor.close();
        db.close();
        return count;
    }

    public List<Notice> findNotices() {
        List<Notice> list = null;
        db = dbHelper.getReadableDatabase();
        // Newest first by id, capped at 30 rows.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + 
                " ORDER BY id DESC LIMIT 0,30", null);
        if (cursor != null) {
            list = new ArrayList<Notice>();
            while(cursor.moveToNext()) {
                Notice notice = new Notice();
                notice.setNewId(cursor.getInt(cursor.getColumnIndex("id")));
                notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notice.setDate(cursor.getString(cursor.getColumnIndex("date")));
                notice.setText(cursor.getString(cursor.getColumnIndex("content")));
                // Only the stored value 1 counts as read; any other value reads as unread.
                notice.setCheck(cursor.getInt(cursor.getColumnIndex("isCheck")) == 1 ? true : false);
                list.add(notice);
            }
            cursor.close();
        }
        db.close();
        db = dbHelper.getWritableDatabase();
        // Skips the eight highest ids and deletes up to 1000 after them; with ids 1 to 20, ids 1
        // to 12 go and 13 to 20 stay. The list already built may therefore hold notices that are
        // gone after this call.
        db.execSQL("delete from notice where id in (select id from notice order by id desc limit 1000 offset 8);");
        db.close();
        return list;
        
    }
    
    /**
     * Returns null when no row matches; if several rows share the id, the last one read wins.
     */
    public Notice findNewsById(int id) {
        Notice notice = null;
        db = dbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NAME, new String[] {
                "id", "title", "content", "date", "isCheck"
        }, "id = ?", 
             new String[] {String.valueOf(id)}, null, null, null);
        if (cursor != null) {
            while(cursor.moveToNext()) {
                notice = new Notice();
                notice.setNewId(cursor.getInt(cursor.getColumnIndex("id")));
                notice.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                notice.setText(cursor.getString(cursor.getColumnIndex("content")));
                notice.setDate(cursor.getString(cursor.getColumnIndex("date")));
                notice.setCheck(cursor.getInt(cursor.getColumnIndex("isCheck")) == 1 ? true : false);
            }
            cursor.close();
        }
        db.close();
        return notice;
    }
    
    /**
     * Maps a Notice onto the table columns, storing the boolean read flag as 1 or 0.
     */
    private ContentValues getContentValues(Notice notice) {
        ContentValues cv = new ContentValues();
        cv.put("id", notice.getNewId());
        cv.put("title", notice.getTitle());
        cv.put("date", notice.getDate());
        cv.put("content", notice.getText());
        cv.put("isCheck", notice.isCheck() ? 1 : 0);
        return cv;
    }

}
