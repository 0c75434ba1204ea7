/*
 * Gives subclasses a shared SQLite store for the health data, plus protected helpers that run
 * delete, update, insert and query against a named table and then tell content observers about the
 * change. A subclass picks the table and the URI; these helpers get the database through the
 * DatabaseHelper created in onCreate, so none of them may be called before the provider's onCreate
 * has run. Writes send a change notification only when a row was actually touched, and query
 * cursors are registered on the same URI so they hear those notifications. DatabaseHelper owns the
 * schema: it creates every table, seeds two starter rows, and on any version change drops all
 * tables and builds them again.
 */
package com.zenlalio.android.health.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.zenlalio.android.health.util.LogUtils;

import java.util.Map;

/**
 * 
 * 数据库的表需要在这里定义
 * 
 */
public abstract class BaseHealthProvider extends ContentProvider {
    private static final String TAG = "BaseHealthProvider";

    /**
     * Changing DATABASE_VERSION makes the helper run onUpgrade or onDowngrade on the next open,
     * and both of those wipe every table.
     */
    private static final String DATABASE_NAME = "health.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Each CREATE uses IF NOT EXISTS, so running it again through onUpgrade or onDowngrade after
     * the drops, or on a database that already has the table, does not fail.
     */
    private static final String sqlCreateTableRoleDetail = "CREATE TABLE IF NOT EXISTS roledetail(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL, coolyun_id TEXT NOT NULL,"
            + "username TEXT NOT NULL, image_type TEXT, image TEXT,create_time LONG, edit_time LONG,"
            + "edit_count TEXT, birthday TEXT,sex INTEGER, age TEXT, realname TEXT,"
            + "idcard_type INTEGER, idcard_num TEXT,country TEXT, nation TEXT,"
            + "birth_place TEXT, married INTEGER,job TEXT, telephone TEXT,"
            + "mobile TEXT, home_address TEXT,postal_code TEXT, email TEXT,"
            + "emergency_contact TEXT, emergency_phone TEXT,service_content TEXT, service_type TEXT,"
            + "service_starttime TEXT, service_endtime TEXT,vip_type INTEGER, vip_level INTEGER, aboblood INTEGER, allergic INTEGER,"
            + "allergic_othername TEXT, stature TEXT,weight TEXT, waistline TEXT,"
            + "hipline TEXT, pulse INTEGER,heart_rate INTEGER, blood_pressure_low INTEGER,"
            + "blood_pressure_up INTEGER, deleted TEXT, sync TEXT, order_num INTEGER)";
    private static final String sqlCreateTablePictureNote = "CREATE TABLE IF NOT EXISTS picturenote(_id integer primary key autoincrement,"
            + "file_url TEXT, file_name TEXT,start_time LONG, end_time LONG,note_index INTEGER,"
            + " link_url TEXT,md5 TEXT)";
    private static final String sqlCreateTableESRecordNote = "CREATE TABLE IF NOT EXISTS esrecord(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL,create_time LONG,spo_id TEXT,deleted INTEGER,"
            + "sync INTEGER,spo_value INTEGER,pr_value INTEGER,hr_value INTEGER)";
    private static final String sqlCreateTableAlcoholRecordNote = "CREATE TABLE IF NOT EXISTS alcoholrecord(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL,create_time LONG,alcohol_id TEXT,deleted INTEGER,"
            + "sync INTEGER,alcohol_value INTEGER)";
    private static final String sqlCreateTableStepRecordNote = "CREATE TABLE IF NOT EXISTS steprecord(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL,create_time LONG,steps_id TEXT,deleted INTEGER,"
            + "sync INTEGER,step INTEGER,ap FLOAT,time_cost INTEGER,start_time LONG)";
    private static final String sqlCreateTableSelectRecordNote = "CREATE TABLE IF NOT EXISTS selectrecord(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL,record_id TEXT NOT NULL,record_type INTEGER)";
    private static final String sqlCreateTableRegistLogin = "CREATE TABLE IF NOT EXISTS regist(_id integer primary key autoincrement,"
            + "login_channel TEXT NOT NULL,login_id TEXT NOT NULL,login_name TEXT NOT NULL,login_head_url TEXT NOT NULL,"
            + "login_key TEXT NOT NULL,login_meid TEXT NOT NULL,login_type TEXT NOT NULL,login_time LONG,sync INTEGER)";
    private static final String sqlCreateTableBaseUserInfoLogin = "CREATE TABLE IF NOT EXISTS base_user_info(_id integer primary key autoincrement,"
            + "channel TEXT NOT NULL,cid TEXT NOT NULL,loginid TEXT NOT NULL,model TEXT NOT NULL,birthday TEXT NOT NULL,"
            + "sex INTEGER,stature TEXT NOT NULL,weight TEXT NOT NULL,steptarget FLOAT,"
            + "edittime LONG,sync INTEGER)";
    private static final String sqlCreateTableStepOutLine = "CREATE TABLE IF NOT EXISTS step_outline(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL,steps_id TEXT NOT NULL,year TEXT NOT NULL,month TEXT NOT NULL,"
            + "start_time LONG,end_time LONG,setp_type INTEGER,time_span  INTEGER,"
            + "kilometer FLOAT,calorie FLOAT,target_percent INTEGER,altitude DOUBLE,sync INTEGER)";
    private static final String sqlCreateTableStepDetail = "CREATE TABLE IF NOT EXISTS step_detail(_id integer primary key autoincrement,"
            + "user_id TEXT NOT NULL,steps_id TEXT NOT NULL,year TEXT NOT NULL,month TEXT NOT NULL,"
            + "km_start_time LONG,km_end_time LONG)";
    private static final String sqlCreateTableTracePoints = "CREATE TABLE IF NOT EXISTS trace_points(_id integer primary key autoincrement,"
            + "user_id TEXT,steps_id TEXT NOT NULL,latitude DOUBLE,longitude DOUBLE)";
    /**
     * The drop statements are paired one-to-one with the create statements above, so a new table
     * needs both a create and a drop, plus a line in each helper callback.
     */
    private static final String sqlDropTableRoleDetail = "DROP TABLE IF EXISTS roledetail";
    private static final String sqlDropTablePictureNote = "DROP TABLE IF EXISTS picturenote";
    private static final String sqlDropTableESRecordNote = "DROP TABLE IF EXISTS esrecord";
    private static final String sqlDropTableAlcoholRecordNote = "DROP TABLE IF EXISTS alcoholrecord";
    private static final String sqlDropTableStepRecordNote = "DROP TABLE IF EXISTS steprecord";
    private static final String sqlDropTableSelectRecordNote = "DROP TABLE IF EXISTS selectrecord";
    private static final String sqlDropableRegistLogin = "DROP TABLE IF EXISTS regist";
    private static final String sqlDropableBaseUserInfo = "DROP TABLE IF EXISTS base_user_info";
    private static final String sqlDropableStepOutline = "DROP TABLE IF EXISTS step_outline";
    private static final String sqlDropableStepDetail = "DROP TABLE IF EXISTS step_detail";
    private static final String sqlDropableTracePoints = "DROP TABLE IF EXISTS trace_points";
    
    /**
     * Pieces used to join the id filter and a caller's where clause as "_id=? and (where)"; the
     * leading space in the left bracket keeps "and" apart from the parenthesis.
     */
    private static final String SQL_SYMBOL_AND = "and";
    private static final String SQL_SYMBOL_SPACE = " ";
    private static final String SQL_SYMBOL_LEFT_BRACKET = " (";
    private static final String SQL_SYMBOL_RIGHT_BRACKET = ")";
    private static final String SQL_SYMBOL_EQLALS = "=";

    /**
     * Built in onCreate and used by every helper below; it stays null until the framework has
     * created the provider.
     */
    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // Building the helper does not open the database; the file is opened or created on the
        // first getWritableDatabase or getReadableDatabase call, so onCreate stays cheap.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * Deletes whatever rows match the caller's clause as given; with a null where, SQLiteDatabase
     * removes every row in the table.
     */
    protected final int delete(Uri url, String tableName, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.delete(tableName, where, whereArgs);
        // Observers are notified only when rows were removed, so a delete that matches nothing
        // does not make watching cursors re-query.
        if (count > 0) {
            getContext().getContentResolver().notifyChange(url, null); // notify
        }
        return count;
    }

    /**
     * Deletes the single row whose _id equals id, further limited by an optional where clause that
     * is ANDed on.
     */
    protected final int delete(Uri url, String tableName, String id, String where,
            String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        StringBuilder sqls = new StringBuilder();
        // The id is bound as a parameter, never pasted into the SQL, and its placeholder comes
        // first so that prependIdArg can put it at index 0 of the argument array.
        sqls.append(BaseColumns._ID).append(SQL_SYMBOL_EQLALS).append("?");
        // For example, where "sync=?" gives "_id=? and (sync=?)"; the brackets keep an OR inside
        // the caller's clause from escaping the id filter.
        if (!TextUtils.isEmpty(where)) {
            sqls.append(SQL_SYMBOL_SPACE).append(SQL_SYMBOL_AND).append(SQL_SYMBOL_LEFT_BRACKET)
                    .append(where).append(SQL_SYMBOL_RIGHT_BRACKET);
        } else {
            sqls.append("");
        }
        // With id "5" and whereArgs {"0"}, the bound arguments become {"5","0"}, lining up with
        // the two placeholders in order.
        int count = db.delete(tableName, sqls.toString(), prependIdArg(id, whereArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(url, null); // notify
        }
        return count;
    }

    /**
     * A null ContentValues returns 0 before the database is opened, so nothing is written and
     * nothing is notified.
     */
    protected final int update(Uri url, String tableName, ContentValues values, String where, String[] whereArgs) {
        if (values == null) {
            return 0;
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        int count = db.update(tableName, values, where, whereArgs);
        if (count > 0) {
            getContext().getContentResolver().notifyChange(url, null); // notify
        }
        return count;
    }

    /**
     * The same _id filter as the id-based delete, used for updates; unlike the other update
     * overload, this one does not check values for null before calling the database.
     */
    protected final int update(Uri url, String tableName, String id, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        StringBuilder sqls = new StringBuilder();
        sqls.append(BaseColumns._ID).append(SQL_SYMBOL_EQLALS).append("?");
        if (!TextUtils.isEmpty(where)) {
            sqls.append(SQL_SYMBOL_SPACE).append(SQL_SYMBOL_AND).append(SQL_SYMBOL_LEFT_BRACKET)
                    .append(where).append(SQL_SYMBOL_RIGHT_BRACKET);
        } else {
            sqls.append("");
        }
        
        // The count is the number of rows changed, so it is 0 or 1 when the id matches at most one
        // row.
        int count = db.update(tableName, values, sqls.toString(), prependIdArg(id, whereArgs));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(url, null); // notify
        }
        return count;
    }

    /**
     * Builds a new argument array with id in front, leaving the caller's array unchanged; null
     * args give a one-element array holding just id.
     */
    private static String[] prependIdArg(String id, String[] args) {
        if (args == null) {
            return new String[] { id };
        }
        // For example, args {"a","b"} gives a length-3 array {id,"a","b"}.
        String[] result = new String[args.length + 1];
        result[0] = id;
        System.arraycopy(args, 0, result, 1, args.length);
        return result;
    }

    /**
     * Returns the URI of the new row, such as url with "/12" added for row 12, or null when the
     * insert fails.
     */
    protected final Uri insert(Uri url, String tableName, String nullColumnHack, ContentValues values) {
        // Works on a copy, so the caller's ContentValues is never modified, and a null input
        // becomes an empty set rather than failing.
        ContentValues contentValues = ensureContentValues(values);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long rowId = db.insert(tableName, nullColumnHack, contentValues);
        Uri uri = null;
        // SQLiteDatabase.insert returns -1 on failure; an autoincrement _id starts at 1, so a
        // positive rowId means success.
        if (rowId > 0) {
            uri = ContentUris.withAppendedId(url, rowId);
            getContext().getContentResolver().notifyChange(uri, null); // notify
        } else {
            LogUtils.d(TAG, "insert failed, rowid = " + rowId);
        }
        return uri;
    }

    /**
     * The main query; every shorter overload below calls it with null for the arguments it leaves
     * out. The projectionMap, when given, maps the column names a caller asks for onto real
     * columns.
     */
    protected final Cursor query(Uri url, String tableName, Map<String, String> projectionMap, String id, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String limit) {
        SQLiteQueryBuilder sq = new SQLiteQueryBuilder();
        sq.setTables(tableName);
        sq.setProjectionMap(projectionMap);
        // appendWhereEscapeString quotes the id as a string literal, giving a condition such as
        // _id='5'; SQLiteQueryBuilder then ANDs it with any selection the caller passes.
        if (!TextUtils.isEmpty(id)) {
            sq.appendWhere(BaseColumns._ID + SQL_SYMBOL_EQLALS);
            sq.appendWhereEscapeString(id);
        }

        SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        // groupBy and having are always null here, so these helpers cannot produce grouped
        // results.
        Cursor ret = sq.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
        // The cursor watches the URI it was queried with, so the notifyChange calls in the write
        // helpers cause it to refresh.
        ret.setNotificationUri(getContext().getContentResolver(), url);
        return ret;
    }

    /**
     * Convenience overloads: each one fills in null for the id, the selection or the limit and
     * passes everything else on unchanged.
     */
    protected final Cursor query(Uri url, String tableName, Map<String, String> projectionMap, String[] projection,
            String selection, String[] selectionArgs, String sortOrder, String limit) {
        return query(url, tableName, projectionMap, null, projection, selection, selectionArgs, sortOrder, limit);
    }
    
    protected final Cursor query(Uri url, String tableName, Map<String, String> projectionMap, String id, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return query(url, tableName, projectionMap, id, projection, selection, selectionArgs, sortOrder, null);
    }

    protected final Cursor query(Uri url, String tableName, Map<String, String> projectionMap, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        return query(url, tableName, projectionMap, projection, selection, selectionArgs, sortOrder, null);
    }
    
    protected final Cursor query(Uri url, String tableName, Map<String, String> projectionMap, String id, String[] projection,
            String sortOrder) {
        return query(url, tableName, projectionMap, id, projection, null, null, sortOrder, null);
    }

    protected final Cursor query(Uri url, String tableName, Map<String, String> projectionMap, String[] projection,
            String sortOrder) {
        return query(url, tableName, projectionMap, projection, null, null, sortOrder, null);
    }

    /**
     * Always returns a new object, a copy of values or an empty set, so insert can work on it
     * without touching the caller's data.
     */
    protected final ContentValues ensureContentValues(ContentValues values) {
        ContentValues contentValues;
        if (values != null) {
            contentValues = new ContentValues(values);
        } else {
            contentValues = new ContentValues();
        }
        return contentValues;
    }

    /**
     * Table names for subclasses to pass as tableName; each must match the name used in a CREATE
     * statement above for queries on it to succeed.
     */
    public interface Table {
        public static final String ROLE_DETAIL = "roledetail";
        public static final String PICTURE_NOTE = "picturenote";
        public static final String ES_RECORD = "esrecord";
        public static final String CO_RECORD = "aqrecord";
        public static final String ALCOHOL_RECORD = "alcoholrecord";
        public static final String STEP_RECORD = "steprecord";
        public static final String SELECT_RECORD = "selectrecord";
        public static final String REGIST_LOGIN = "regist";
        public static final String BASE_USER_INFO = "base_user_info";
        public static final String STEP_OUTLINE = "step_outline";
        public static final String STEP_DETAIL = "step_detail";
        public static final String TRACE_POINTS = "trace_points";
    }

    /**
     * Creates, upgrades and downgrades the single health.db file that all of the provider's tables
     * share.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * Runs once, when the database file does not yet exist, or again after the drop-all in
         * onUpgrade or onDowngrade.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            LogUtils.d(TAG, "HealthProvider, onCreate");
            db.execSQL(sqlCreateTableRoleDetail);
            db.execSQL(sqlCreateTablePictureNote);
            db.execSQL(sqlCreateTableESRecordNote);
            db.execSQL(sqlCreateTableAlcoholRecordNote);
            db.execSQL(sqlCreateTableStepRecordNote);
            db.execSQL(sqlCreateTableSelectRecordNote);
            db.execSQL(sqlCreateTableRegistLogin);
            db.execSQL(sqlCreateTableBaseUserInfoLogin);
            db.execSQL(sqlCreateTableStepOutLine);
            db.execSQL(sqlCreateTableStepDetail);
            db.execSQL(sqlCreateTableTracePoints);
            
            // Seeds one base_user_info row with the device model and sync=1. Empty strings fill
            // the other NOT NULL columns, because a null there would break the constraint and
            // abort creation.
            db.execSQL(
                    "insert into base_user_info (channel,cid,loginid,model,birthday,"
                            + "sex, stature ,weight,steptarget,edittime,sync) values(?,?,?,?,?,?,?,?,?,?,?)",
                    new Object[] { "", "", "",
                            Build.MODEL, "", 0, "", "", "", "",
                            1 });
            // Seeds one regist row; values are bound by position, so Build.MODEL fills the seventh
            // listed column and the following two numbers fill login_time and sync.
            db.execSQL(
                    "insert into regist (login_channel,login_id,login_name,login_head_url, login_key "
                            + ",login_meid,login_type,login_time,sync) values(?,?,?,?,?,?,?,?,?)",
                    new Object[] { "", "", "", "", "", "",
                     Build.MODEL,
                            1232123212, 1 });

        }

        /**
         * Any version increase discards all stored data: every table is dropped and then recreated
         * empty, apart from the two seed rows.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.d(TAG, "HealthProvider, onUpgrade");

            db.execSQL(sqlDropTableRoleDetail);
            db.execSQL(sqlDropTablePictureNote);
            db.execSQL(sqlDropTableESRecordNote);
            db.execSQL(sqlDropTableAlcoholRecordNote);
            db.execSQL(sqlDropTableStepRecordNote);
            db.execSQL(sqlDropTableSelectRecordNote);
            db.execSQL(sqlDropableRegistLogin);
            db.execSQL(sqlDropableBaseUserInfo);
            db.execSQL(sqlDropableStepOutline);
            db.execSQL(sqlDropableStepDetail);
            db.execSQL(sqlDropableTracePoints);

            // Calling onCreate again rebuilds the schema and the seed rows in the same transaction
            // that SQLiteOpenHelper uses for the upgrade.
            onCreate(db);
        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws; overriding it lets an older database
         * version open by wiping and rebuilding, just as an upgrade does.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            LogUtils.d(TAG, "DatabaseHelper, onDowngrade from " + oldVersion + " to " + newVersion);
            db.execSQL(sqlDropTableRoleDetail);
            db.execSQL(sqlDropTablePictureNote);
            db.execSQL(sqlDropTableESRecordNote);
            db.execSQL(sqlDropTableAlcoholRecordNote);
            db.execSQL(sqlDropTableStepRecordNote);
            db.execSQL(sqlDropTableSelectRecordNote);
            db.execSQL(sqlDropableRegistLogin);
            db.execSQL(sqlDropableBaseUserInfo);
            db.execSQL(sqlDropableStepOutline);
            db.execSQL(sqlDropableStepDetail);
            db.execSQL(sqlDropableTracePoints);
            onCreate(db);
        }
    }
}
