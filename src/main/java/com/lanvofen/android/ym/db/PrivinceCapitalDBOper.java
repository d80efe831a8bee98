/*
 * Keeps capital names with their car numbers in table _capital_table of capital_db, through one
 * shared instance and a PrivinceCapitalDatabase helper. The capital name serves as the key.
 * insertOrUpdate looks it up and then either updates the matching rows or inserts a new one, and
 * deleteByName removes rows by it. queryAll and deleteByName close the database after use, while
 * insertOrUpdate leaves it open.
 */
package com.lanvofen.android.ym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * 省会数据库处理
 *
 */
public class PrivinceCapitalDBOper {
    public static final String DB_NAME = "capital_db";//db名字
    public static final String CAPITAL_TABLE = "_capital_table";//表名
    public static final String ID = "_id",           // int
            CAPITAL_NAME = "_capital",   // String
            CAPITAL_CARNO = "_car_no";   // String

    public static int DB_VERSION = 1;

    private static PrivinceCapitalDBOper dbOper = null;

    private Context m_context;
    private final String column[] = {
            ID, CAPITAL_NAME, CAPITAL_CARNO
    };

    private SQLiteDatabase m_db;

    private PrivinceCapitalDatabase m_dbHelper;

    private PrivinceCapitalDBOper(Context context) {
        this.m_context = context;
        m_dbHelper = new PrivinceCapitalDatabase(this.m_context, DB_NAME, null);
    }

    public static PrivinceCapitalDBOper getInstance(Context context) {
        if (dbOper == null)
            dbOper = new PrivinceCapitalDBOper(context);
        return dbOper;
    }

    public boolean isOpen() {
        if (m_dbHelper != null && m_db != null)
            return m_db.isOpen();
        return false;
    }

    /**
     * Helper exceptions are not caught here and reach the caller.
     */
    public synchronized boolean openDataBase() {
        if (!isOpen())
            m_db = m_dbHelper.getWritableDatabase();
        return this.isOpen();
    }

    public void closeDataBase() {
        if (m_db != null && m_db.isOpen())
            m_db.close();
    }

    /**
     * 查询所有省会数据
     *
     * @return
     */
    public synchronized ArrayList<PrivinceCapital> queryAll() {
        // An empty list is returned when opening fails or the table has no rows.
        ArrayList<PrivinceCapital> list = new ArrayList<PrivinceCapital>();
        // 打开数据库
        if (this.openDataBase() == false) {
            return list;
        }

        // 执行数据库查询查询
        Cursor cursor = m_db.query(CAPITAL_TABLE, this.column, null, null, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PrivinceCapital capital = new PrivinceCapital();
                capital.id = cursor.getInt(cursor.getColumnIndex(ID));
                capital.capitalName = cursor.getString(cursor.getColumnIndex(CAPITAL_NAME));
                capital.carNo = cursor.getString(cursor.getColumnIndex(CAPITAL_CARNO));
                list.add(capital);
            }
        }

        if (cursor != null)
            cursor.close();
        // 关闭数据库
        this.closeDataBase();
        return list;
    }


    /**
     * 执行数据库插入语句
     *
     * @param capital
     * @return
     */
    public synchronized int insertOrUpdate(PrivinceCapital capital) {
        // Returns -1 when the open fails or capital is null. Otherwise it is the updated row count
        // or the new row id.
        int result = -1;
        // 打开数据库
        if (this.openDataBase() == false) {
            return result;
        }

        if (capital != null) {
            // 保证插入的唯一性,先查询该条数据是否存在
            Cursor cursor = m_db.query(
                    CAPITAL_TABLE,
                    this.column,
                    CAPITAL_NAME + "=?",
                    new String[]{
                            capital.capitalName
                    }, null, null, null);
            // -1 means no row with this name was found; any _id read from a match is at least 0.
            int rowId = -1;// 该数据是否存在的标识 存在的符号
            if (cursor.moveToNext()) {
                rowId = cursor.getInt(cursor.getColumnIndex(ID));
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put(CAPITAL_NAME, capital.capitalName);
            values.put(CAPITAL_CARNO, capital.carNo);

            if (rowId >= 0) {
                // The update matches by name, so every row with that name changes. capital.id is
                // never written.
                result = m_db.update(CAPITAL_TABLE, values, CAPITAL_NAME + " = ?", new String[]{capital.capitalName});// 更新
            } else {
                System.out.println("insertOrUpdate insert:" + values);
                // SQLiteDatabase.insert gives -1 on failure.
                result = (int) m_db.insert(CAPITAL_TABLE, null, values);// 插入
            }
        }
        return result;
    }


    public synchronized int deleteByName(String capitalName) {
        // Stays -1 when opening fails; otherwise it becomes the number of rows removed.
        int result = -1;
        // 打开数据库
        if (this.openDataBase() != false) {
            // 名称为空时没有匹配的条目
            result = capitalName == null ? 0 : m_db.delete(CAPITAL_TABLE, CAPITAL_NAME + " = ?", new String[]{capitalName});
            this.closeDataBase();
        }

        return result;
    }
}
