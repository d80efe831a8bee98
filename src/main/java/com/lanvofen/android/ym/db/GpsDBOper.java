/*
 * Buffers GPS payload strings in table gps_data of its own database, through one shared instance
 * and the same open-then-close pattern as the other table classes. insert appends a row and
 * returns its row id. queryFailGps returns the last row of an unordered query, and deleteByID
 * removes a row by _id. A caller can therefore read an entry, handle it and delete it using the id
 * it got back.
 */
package com.lanvofen.android.ym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * GPS缓存表
 *
 */
public class GpsDBOper {
    public static final String DB_NAME = "gps_db";//db名字
    public static final String TABLE_NAME = "gps_data";//表名
    public static final String ID = "_id",
            CONTENT = "content";

    private static GpsDBOper dbOper = null;

    private Context m_context;
    private final String column[] = {
            ID, CONTENT
    };

    private SQLiteDatabase m_db;

    private PrivinceCapitalDatabase m_dbHelper;

    private GpsDBOper(Context context) {
        this.m_context = context;
        m_dbHelper = new PrivinceCapitalDatabase(this.m_context, DB_NAME, null);
    }

    public static GpsDBOper getInstance(Context context) {
        if (dbOper == null)
            dbOper = new GpsDBOper(context);
        return dbOper;
    }

    public boolean isOpen() {
        if (m_dbHelper != null && m_db != null)
            return m_db.isOpen();
        return false;
    }

    public synchronized boolean openDataBase() {
        try {
            if (!isOpen())
                m_db = m_dbHelper.getWritableDatabase();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return this.isOpen();
    }

    public void closeDataBase() {
        if (m_db != null && m_db.isOpen())
            m_db.close();
    }

    /**
     * 查询缓存的最后一条GPS数据
     *
     * @return
     */
    public synchronized GpsInfo queryFailGps() {
        // Stays null when opening fails or the table is empty.
        GpsInfo info = null;
        // 打开数据库
        if (this.openDataBase() != false) {
            // 执行数据库查询查询
            Cursor cursor = m_db.query(TABLE_NAME, this.column, null, null,
                    null, null, null);
            info = parseInfo(cursor);
            if (cursor != null)
                cursor.close();
            // 关闭数据库
            this.closeDataBase();
        }

        return info;
    }

    /**
     * 解析对应的游标数据信息
     *
     * @param cursor
     * @return
     */
    private GpsInfo parseInfo(Cursor cursor) {
        GpsInfo info = null;
        if (cursor != null) {
            // moveToLast is false on an empty cursor. Without ORDER BY, the last row is the last
            // one SQLite yields.
            if (cursor.moveToLast()) {
                info = new GpsInfo();
                info.id = cursor.getInt(cursor.getColumnIndex(ID));
                info.content = cursor.getString(cursor.getColumnIndex(CONTENT));
            }
            cursor.close();
        }
        return info;
    }

    /**
     * 插入GPS信息
     *
     * @param content
     */
    public synchronized int insert(String content) {
        // 打开数据库
        try {
            if (this.openDataBase() == false) {
                return -1;
            }

            if (m_db != null) {
                // A transaction wraps the single insert; the result is the new row id, or -1 on
                // failure or exception.
                m_db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(CONTENT, content);
                int rowId = (int) m_db.insert(TABLE_NAME, null, values);
                m_db.setTransactionSuccessful();
                m_db.endTransaction();
                this.closeDataBase();
                return rowId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * 删除数据库里的一条记录
     *
     * @param id
     * @return
     */
    public synchronized int deleteByID(int id) {
        int result = -1;

        // 打开数据库
        if (this.openDataBase()) {
            // 删除对应key的条目
            result = m_db.delete(TABLE_NAME, ID + " = " + id, null);
            // 关闭数据库
            this.closeDataBase();
        }

        return result;
    }
}
