/*
 * Creates and upgrades a per-user SQLite database of nine tables, among them user details, groups,
 * invitations, preferences, robots, disabled users, group parties and areas. One shared helper is
 * built lazily from the application context, and its file name is fixed from the current user name
 * at that moment. To open another user's database, closeDB must first close and drop the shared
 * helper. onCreate builds every table at version 7, while onUpgrade runs only the steps newer than
 * the version stored in the file.
 */
package com.example.uhou.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.example.uhou.DemoHelper;

public class DbOpenHelper extends SQLiteOpenHelper {

    /**
     * Its table and column names are literal strings rather than UHouDao constants, so any query
     * on areas must use these exact spellings.
     */
    private static final String CREATE_TABLE_AREA =
            "CREATE TABLE " + 
            "areas"+ " ("+ 
                    "areaId"+ " TEXT PRIMARY KEY,"+ 
            		"areaContent"+ " TEXT,"+ 
                    "areaPid"+ " TEXT,"+ 
            		"areaLevel"+ " INTEGER"+ ");";
    
    /**
     * The composite key on hx_uid and user_group_id allows one row per user per group id, so a
     * second insert of the same pair fails on the key. LONG is not a native SQLite type name, so
     * money and create time get NUMERIC affinity.
     */
    private static final String CREATE_TABLE_USER_DETAILS = 
            "CREATE TABLE " +
            UHouDao.TABLE_USER_DETAILS + " ("+
                    UHouDao.COLUMN_RECOMMEND_NAME + " TEXT, "+
                    UHouDao.COLUMN_RELATION + " TEXT, "+
                    UHouDao.COLUMN_ALIAS + " TEXT, "+
                    UHouDao.COLUMN_FRIEND_ALIAS + " TEXT, "+
                    UHouDao.COLUMN_GROUP_ALIAS + " TEXT, "+
                    UHouDao.COLUMN_PHONE + " TEXT, "+
                    UHouDao.COLUMN_UHOU_NAME + " TEXT, "+
                    UHouDao.COLUMN_NICK_NAME + " TEXT, "+
                    UHouDao.COLUMN_AGE + " INTEGER, "+
                    UHouDao.COLUMN_GENDER + " TEXT, "+
                    UHouDao.COLUMN_SCHOOL + " TEXT, "+
                    UHouDao.COLUMN_MOTTO + " TEXT, "+
                    UHouDao.COLUMN_FIRSTPINYIN + " TEXT, "+
                    UHouDao.COLUMN_MONEY + " LONG, "+
                    UHouDao.COLUMN_PHOTO_URL + " TEXT, "+
                    UHouDao.COLUMN_DISTRICT + " TEXT, "+
                    UHouDao.COLUMN_HX_UID + " TEXT, "+
                    UHouDao.COLUMN_USER_GROUP_ID + " TEXT, "+
                    UHouDao.COLUMN_HX_PASSWORD + " TEXT, "+
                    UHouDao.COLUMN_APPLYGROUP + " TEXT, "+
                    UHouDao.COLUMN_APPLYTEXT + " TEXT, "+
                    UHouDao.COLUMN_INVITATION_CODE + " TEXT, "+
                    UHouDao.COLUMN_PHONE_CODE + " TEXT, "+
                    UHouDao.COLUMN_CREATE_TIME + " LONG, "+
                    UHouDao.COLUMN_TOKEN + " TEXT, "+
                    UHouDao.COLUMN_UID + " TEXT, "+
                    UHouDao.COLUMN_ACT + " INTEGER, "+
                    UHouDao.COLUMN_PASSWORD + " TEXT, "+
                                            "PRIMARY KEY("+UHouDao.COLUMN_HX_UID + ", "+UHouDao.COLUMN_USER_GROUP_ID+")"+
                                            ");";
    
    
    /**
     * One row per group id holding that group's party end time.
     */
    private static final String CREATE_TABLE_GROUP_PARTY = 
    "CREATE TABLE "+
           UHouDao.TABLE_GROUP_PARTY+ " ("+
           UHouDao.PARTY_GROUP_ID + " TEXT PRIMARY KEY, "+
           UHouDao.PARTY_END_TIME + " LONG);";
    
    /**
     * Keyed by hx_group_id; sum is INTEGER, create time LONG (NUMERIC affinity) and every other
     * column TEXT.
     */
    private static final String CREATE_TABLE_GROUPS = "CREATE TABLE " +
                                             UHouDao.TABLE_GOURPS + " ("+
                                             UHouDao.COLUMN_HX_GROUP_ID + " TEXT PRIMARY KEY, "+
                                             UHouDao.COLUMN_GROUP_CREATE_TIME + " LONG, "+
                                             UHouDao.COLUMN_GROUP_NICK_NAME + " TEXT, "+
                                             UHouDao.COLUMN_GROUPUSERS + " TEXT, "+
                                             UHouDao.COLUMN_LEADER + " TEXT, "+
                                             UHouDao.COLUMN_GROUP_CODE +" TEXT, "+
                                             UHouDao.COLUMN_GROUP_LINE + " TEXT, "+
                                             UHouDao.COLUMN_GROUP_COUNT + " TEXT, " +
                                             UHouDao.COLUMN_USER_NICK + " TEXT, "+
                                             UHouDao.COLUMN_LEADER_UID + " TEXT, "+
                                             UHouDao.COLUMN_PHOTO + " TEXT, "+
                                             UHouDao.COLUMN_ANNOUNCE + " TEXT, "+
                                             UHouDao.COLUMN_SUM + " INTEGER, "+
                                             UHouDao.COLUMN_GROUP_ID + " TEXT, "+
                                             UHouDao.COLUMN_STATUS + " TEXT);";
    
    /**
     * pref has no primary key, so the schema does not limit it to one row.
     */
    private static final String CREATE_PREF_TABLE = "CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";
    
    
    private static final String CREATE_TABLE_DISABLED_USERS = "CREATE TABLE "
            +UHouDao.TABLE_DISABLED_USERS
            + " ("
            +UHouDao.COLUMN_DISABLED_HX_ID + " TEXT PRIMARY KEY, "
            +UHouDao.COLUMN_IS_NOTIFY_ALLOWED + " INTEGER);";
    
    /**
     * Invitation rows get an auto-incrementing id; time is TEXT, so ordering by it compares
     * strings, not numbers.
     */
    private static final String INIVTE_MESSAGE_TABLE_CREATE = "CREATE TABLE new_friends_msgs (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, groupid TEXT, groupname TEXT, reason TEXT, status INTEGER, isInviteFromMe INTEGER, unreadMsgCount INTEGER, time TEXT); ";
    
    /**
     * The table is named uers here and in onUpgrade; queries must use that same spelling.
     */
    private static final String USERNAME_TABLE_CREATE = "CREATE TABLE uers (nick TEXT, avatar TEXT, username TEXT PRIMARY KEY);";
    
    private static final String ROBOT_TABLE_CREATE = "CREATE TABLE robots (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);";
    
    /**
     * Raising this runs onUpgrade on existing files only, so every new step must also appear in
     * onCreate, which fresh installs use instead.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * Cleared by closeDB so that the next getInstance reopens under the then-current user name.
     */
    private static DbOpenHelper instance;

    private DbOpenHelper(Context context) {
        // The file name is resolved once here, when the instance is built.
        super(context, getUserDatabaseName(), null, DATABASE_VERSION);
    }

    /**
     * After the first call the context argument is ignored and the cached helper returned, until
     * closeDB resets it.
     */
    public static DbOpenHelper getInstance(Context context) {

        if (instance == null) {
            // The application context keeps the long-lived helper from holding a reference to a
            // short-lived activity.
            instance = new DbOpenHelper(context.getApplicationContext());
        }
        return instance;
    }

    private static String getUserDatabaseName() {
        // A current user name of u1 gives u1_demo.db; a null name concatenates to null_demo.db.
        return DemoHelper.getInstance().getCurrentUsernName() + "_demo.db";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds every table in its latest form for a new file; onUpgrade is never called on a
        // file created this way.
        db.execSQL(USERNAME_TABLE_CREATE);
        db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
        db.execSQL(CREATE_PREF_TABLE);
        db.execSQL(ROBOT_TABLE_CREATE);
        db.execSQL(CREATE_TABLE_USER_DETAILS);
        db.execSQL(CREATE_TABLE_GROUPS);
        db.execSQL(CREATE_TABLE_DISABLED_USERS);
        db.execSQL(CREATE_TABLE_GROUP_PARTY);
        db.execSQL(CREATE_TABLE_AREA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each step tests oldVersion alone, so an upgrade from 3 to 7 runs steps 4, 5, 6 and 7 in
        // that order.
        if (oldVersion < 2) {
            db.execSQL("ALTER TABLE uers ADD COLUMN avatar TEXT ;");
        }

        if (oldVersion < 3) {
            db.execSQL(CREATE_PREF_TABLE);
        }

        if (oldVersion < 4) {
            db.execSQL(ROBOT_TABLE_CREATE);
        }

        if (oldVersion < 5) {
            db.execSQL("ALTER TABLE new_friends_msgs ADD COLUMN unreadMsgCount INTEGER ;");
        }
        if (oldVersion < 6) {
            db.execSQL("ALTER TABLE " + UHouDao.TABLE_USER_DETAILS + " ADD COLUMN " +
                       UHouDao.COLUMN_ACT + " INTEGER ;");
        }
        // Version 7 adds the two alias columns to user_details and creates the areas table.
        if (oldVersion < 7) {
            db.execSQL("ALTER TABLE " + UHouDao.TABLE_USER_DETAILS + " ADD COLUMN " +
                       UHouDao.COLUMN_GROUP_ALIAS + " TEXT ;");
            db.execSQL("ALTER TABLE " + UHouDao.TABLE_USER_DETAILS + " ADD COLUMN " +
                    UHouDao.COLUMN_FRIEND_ALIAS + " TEXT ;");
            db.execSQL(CREATE_TABLE_AREA);
        }
    }

    /**
     * getWritableDatabase opens the file if it is not open yet, and the database is then closed;
     * any failure is printed and the instance is still dropped.
     */
    public void closeDB() {
        if (instance != null) {
            try {
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Dropping the field lets the next getInstance build a helper for the current user.
            instance = null;
        }
    }

}
