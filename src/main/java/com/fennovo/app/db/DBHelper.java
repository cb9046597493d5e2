/*
 * Defines the local SQLite schema and its lifecycle through SQLiteOpenHelper. onCreate builds nine
 * tables: key point rows, study reports, notices, ability scores with dependent badges, routine
 * work with dependent question info, and volume exercises with dependent answers. onOpen turns on
 * foreign key enforcement each time a connection opens, which is what makes the ON DELETE CASCADE
 * clauses remove child rows. When an existing database carries a lower version than DB_VERSION,
 * onUpgrade discards every table and resets the pending-upload counters in preferences, then calls
 * onCreate again, so local data is rebuilt rather than migrated. The public context field is read
 * directly by the DAO classes for preferences and the cache directory.
 */
package com.fennovo.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fennovo.app.util.PreferenceUtils;

/**
 * 用来建数据库的类
 */
public class DBHelper extends SQLiteOpenHelper {

    // 数据库变量
    private static final String DB_NAME = "yjf";
    /**
     * Raising this number makes every existing install run onUpgrade on next open, which wipes all
     * tables and counters.
     */
    private static final int DB_VERSION = 10;
    /**
     * Kept so onUpgrade can reach preferences; OfflineDAO also reads it for preferences and the
     * cache directory.
     */
    public Context context;

    // 开启级联删除
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
        // SQLite keeps foreign key checks off per connection by default, so this must run on every
        // open; without it the cascades on badge, question_info and volume_exercise_answer never
        // fire.
        db.execSQL("PRAGMA foreign_keys = ON ");
    }

    /***************************** 构造函数 *****************************/

    public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
            int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public DBHelper(Context context, String name, int version) {
        this(context, name, null, version);
    }

    /**
     * Constructor the DAOs use, always opening the same named file at the current DB_VERSION.
     */
    public DBHelper(Context context) {
        this(context, DB_NAME, DB_VERSION);
    }

    /***************************** 重写方法 *******************************/

    @Override
    public void onCreate(SQLiteDatabase db) {
        // key_point has no primary key, so several rows may share a keyPointId; OfflineDAO
        // selects, updates and deletes by keyPointId and so acts on all of them.
        db.execSQL("CREATE TABLE IF NOT EXISTS key_point"
                + "(keyPointId int, keyPointName varchar(50) NOT NULL, "
                + "lastDate varchar(20), questionList text, "
                + "studyReport text, downloadStatus int, "
                + "studyReportStatus int, "
                + "clicked int, completeness int, totalCount int)");
        db.execSQL("CREATE TABLE IF NOT EXISTS study_report"
                + "(achived int NOT NULL, examId int NOT NULL, "
                + "keyPointId int NOT NULL, answers text NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS notice" + "(id int, "
                + "title varchar(50) NOT NULL, " + "content text, "
                + "date varchar(20), " + "isCheck int)");
        // This and later CREATE statements lack IF NOT EXISTS, which holds because onCreate only
        // runs on a new file or right after onUpgrade drops every table. Inserting an existing
        // subjectId replaces the old row instead of failing.
        db.execSQL("CREATE TABLE ability"
                + "(subjectId INT PRIMARY KEY NOT NULL ON CONFLICT REPLACE, "
                + "score DOUBLE, targetStatus DOUBLE, " + "subjectStatus DOUBLE, "
                + "targetScore INT, standard INT, "
                + "userPredictGaokaoTime INT, last_update TIMESTAMP);");
        // Each badge points at an ability row by subjectId and is deleted when that ability row is
        // deleted.
        db.execSQL("CREATE TABLE badge(name CHAR(32), type CHAR(64) NOT NULL, "
                + "level TINYINT, count INT, subjectId INT, "
                + "foreign key(subjectId) references ability(subjectId) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE IF NOT EXISTS routine_work"
                + "(examAnswerId INT NOT NULL PRIMARY KEY ON CONFLICT REPLACE, keyPointName CHAR(128), "
                + "keyPointExerciseTotalCount INT, keyPointExerciseFailedCount INT, "
                + "keyPointPresenceCount INT, keyPointPresenceRatio INT, "
                + "keyPointCapacity DOUBLE, questionCount INT, "
                + "subjectId INT, subjectName CHAR(16), "
                + "teacher CHAR(16), clicked boolean, archive date, nextRecommend date, "
                + "display boolean, targetScore INT, targetCapacity DOUBLE, keyPointTotalScore int)");
        // Rows here hang off routine_work by examAnswerId and vanish when their parent row is
        // deleted.
        db.execSQL("CREATE TABLE question_info"
                + "(examAnswerId INT NOT NULL ON CONFLICT REPLACE, name CHAR(64), count INT, "
                + "rangeLo INT, rangeHi INT, type CHAR(16), "
                + "foreign key (examAnswerId) REFERENCES routine_work(examAnswerId) ON DELETE CASCADE)");
        db.execSQL("CREATE TABLE volume_exercise"
                + "(examId INT NOT NULL PRIMARY KEY ON CONFLICT REPLACE, "
                + "examAnswerId INT, totalTopic INT, doTopic INT)");
        // Answer rows are tied to volume_exercise by examId and cascade away with their exam.
        db.execSQL("CREATE TABLE volume_exercise_answer"
                + "(examId INT NOT NULL ON CONFLICT REPLACE, questionId VARCHAR(10), rawAnswer VARCHAR(5), "
                + "judges VARCHAR(10), openTimeStamp VARCHAR(20), "
                + "answerTimeStamp VARCHAR(20), isFavorite VARCHAR(5), "
                + "isDidError VARCHAR(5), foreign key (examId) REFERENCES "
                + "volume_exercise (examId) ON DELETE CASCADE)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops all nine tables; oldVersion and newVersion are not consulted,
        // so there is no step-by-step migration.
        db.execSQL("DROP TABLE IF EXISTS key_point");
        db.execSQL("DROP TABLE IF EXISTS study_report");
        db.execSQL("DROP TABLE IF EXISTS notice");
        db.execSQL("DROP TABLE IF EXISTS ability");
        db.execSQL("DROP TABLE IF EXISTS badge");
        db.execSQL("DROP TABLE IF EXISTS routine_work");
        db.execSQL("DROP TABLE IF EXISTS question_info");
        db.execSQL("DROP TABLE IF EXISTS volume_exercise");
        db.execSQL("DROP TABLE IF EXISTS volume_exercise_answer");
        // 更新版本的时候不要忘记清楚掉未上传纪录
        PreferenceUtils.putInt(context, "offline_count", 0);
        // The other counters are zeroed with offline_count so none of them outlive the rows they
        // were counting.
        PreferenceUtils.putInt(context, "pending_click", 0);
        PreferenceUtils.putInt(context, "pending_report", 0);
        PreferenceUtils.putInt(context, "pending_mission", 0);
        PreferenceUtils.putInt(context, "mission_count", 0);
        // Recreates the empty schema so the database is usable immediately after the upgrade.
        onCreate(db);
    }

}
