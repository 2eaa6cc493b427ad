/*
 * Singleton around one lazily opened writable SQLiteDatabase, used by table helpers such as
 * CustomerDBUtils. getInstance keeps the first context, getDatabase opens the database on first
 * use and reuses it, and each insert, update, delete and query method forwards to the matching
 * SQLiteDatabase call. Every wrapper prints an exception's stack trace and rethrows it, leaving
 * the handling to the caller. The string constants are spaced SQL fragments for building selection
 * and ordering clauses.
 */
package com.jd.registration.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class DBUtils {

    //static Strings for queries
    public static final String COMMA = " , ";
    public static final String IS_LESS_THAN = " < ? ";
    /**
     * Each comparison fragment carries its own ? placeholder, so "cust_id" + EQUALS gives "cust_id
     * = ? " and needs one matching selection argument.
     */
    public static final String EQUALS = " = ? ";
    public static final String LIKE = " LIKE ?";
    public static final String ASCE = " ASC ";
    public static final String DESC = " DESC ";
    public static final String ORDER_BY = " ORDER BY ";
    public static final String AND = " and ";
    public static final String IS_NOT_NULL = " IS NOT NULL ";

    private static final String TAG = DBUtils.class.getSimpleName();
    /**
     * First non-null context given to getInstance; getDatabase passes it to DatabaseHelper, so it
     * must be set before the first database call.
     */
    private static Context mContext = null;
    private static DBUtils dbUtilsObj = null;
    /**
     * Opened lazily by getDatabase and kept for the life of the singleton; only finalize closes
     * it.
     */
    private SQLiteDatabase mDatabase;

    private DBUtils() {

    }

    public static synchronized DBUtils getInstance(Context context) {
        if (DBUtils.mContext == null) {
            mContext = context;
        }

        if (dbUtilsObj == null)
            dbUtilsObj = new DBUtils();
        return dbUtilsObj;
    }

    /**
     * The first call opens the database through DatabaseHelper and caches it; later calls return
     * the cached handle.
     */
    public SQLiteDatabase getDatabase() {
        SQLiteDatabase database;
        if (this.mDatabase != null) {
            database = this.mDatabase;
        } else {
            database = new DatabaseHelper(mContext).getWritableDatabase();
            this.mDatabase = database;
        }

        return database;
    }

    /**
     * Closes the cached database when the garbage collector finalizes this object, then runs the
     * superclass finalizer; any Throwable is printed and swallowed.
     */
    @Override
    public void finalize() {
        try {
            if (this.mDatabase != null && this.mDatabase.isOpen()) {
                mDatabase.close();
            }
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Insertions
    public long insert(String table, String nullColumnHack, ContentValues values) throws Exception {
        // Returns SQLiteDatabase's row id, which is -1 when the insert fails without throwing; a
        // thrown exception is printed and rethrown.
        try {
            return getDatabase().insert(table, nullColumnHack, values);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Updates
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs)
            throws Exception {
        try {
            // Returns the number of rows affected by the update.
            return getDatabase().update(table, values, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Deletion
    public int delete(String table, String whereClause, String[] whereArgs) throws Exception {
        try {
            return getDatabase().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Runs caller-written SQL, with selectionArgs filling its ? placeholders in order.
     */
    @Deprecated
    public Cursor rawQuery(String sql, String[] selectionArgs) throws Exception {
        try {
            return getDatabase().rawQuery(sql, selectionArgs);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Like the plain query, but adds the distinct flag and a limit clause.
     */
    public Cursor query(boolean distinct, String table, String[] columns, String selection,
                        String[] selectionArgs, String groupBy, String having, String orderBy, String limit)
            throws Exception {
        try {
            return getDatabase().query(distinct, table, columns, selection, selectionArgs, groupBy,
                    having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Same as the following overload, without a limit.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy,
                        String having, String orderBy) throws Exception {
        try {
            return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy, String limit) throws Exception {
        try {
            return getDatabase().query(table, columns, selection, selectionArgs, groupBy, having,
                    orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Lets the caller supply a CursorFactory so that the returned cursor can be a custom type; a
     * null factory uses the default cursor.
     */
    public Cursor queryWithFactory(SQLiteDatabase.CursorFactory cursorFactory, boolean distinct, String table,
                                   String[] columns, String selection, String[] selectionArgs, String groupBy, String having,
                                   String orderBy, String limit) throws Exception {
        try {
            return getDatabase().queryWithFactory(cursorFactory, distinct, table, columns, selection,
                    selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }
}
