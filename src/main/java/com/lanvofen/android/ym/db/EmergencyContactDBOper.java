/*
 * Stores emergency contacts in table ec_data of their own database, through one lazily created
 * shared instance and a PrivinceCapitalDatabase helper. Contacts are keyed by the num column,
 * which holds EmergencyContact.id: update and deleteByID match on it, and parseInfo fills id from
 * it rather than from _id. On the normal path each public data method opens the database, does one
 * operation and closes it. openDataBase turns a helper exception into false.
 */
package com.lanvofen.android.ym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvofen.android.ym.entity.EmergencyContact;

import java.util.ArrayList;
import java.util.List;

/**
 * 紧急联系人存储表
 *
 */
public class EmergencyContactDBOper {
    public static final String DB_NAME = "emergency_contact_db";//db名字
    public static final String TABLE_NAME = "ec_data";//表名
    public static final String ID = "_id",
            NUMBER = "num",
            NAME = "name",
            PHONE = "phone",
            RELATIONSHIP = "rs";

    private static EmergencyContactDBOper dbOper = null;

    private Context m_context;
    private final String column[] = {
            ID, NUMBER, NAME, PHONE, RELATIONSHIP
    };

    private SQLiteDatabase m_db;

    private PrivinceCapitalDatabase m_dbHelper;

    private EmergencyContactDBOper(Context context) {
        this.m_context = context;
        m_dbHelper = new PrivinceCapitalDatabase(this.m_context, DB_NAME, null);
    }

    public static EmergencyContactDBOper getInstance(Context context) {
        if (dbOper == null)
            dbOper = new EmergencyContactDBOper(context);
        return dbOper;
    }

    public boolean isOpen() {
        if (m_dbHelper != null && m_db != null)
            return m_db.isOpen();
        return false;
    }

    /**
     * The catch turns an open failure into false, so the callers return -1 or null instead of
     * throwing.
     */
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
     * 查询紧急联系人
     *
     * @return
     */
    public synchronized List<EmergencyContact> queryAllEc() {
        // Null is returned when opening fails; otherwise a list, possibly empty.
        List<EmergencyContact> list = null;
        // 打开数据库
        if (this.openDataBase() != false) {
            // 执行数据库查询查询
            Cursor cursor = m_db.query(TABLE_NAME, this.column, null, null,
                    null, null, null);
            list = parseInfo(cursor);
            if (cursor != null)
                cursor.close();
            // 关闭数据库
            this.closeDataBase();
        }
        return list;
    }

    /**
     * 解析对应的游标数据信息
     *
     * @param cursor
     * @return
     */
    private List<EmergencyContact> parseInfo(Cursor cursor) {
        List<EmergencyContact> list = new ArrayList<>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                EmergencyContact info = new EmergencyContact();
                // id is filled from the num column, not from _id.
                info.id = cursor.getInt(cursor.getColumnIndex(NUMBER));
                info.name = cursor.getString(cursor.getColumnIndex(NAME));
                info.phone = cursor.getString(cursor.getColumnIndex(PHONE));
                info.relationship = cursor.getString(cursor.getColumnIndex(RELATIONSHIP));
                list.add(info);
            }
            cursor.close();
        }
        return list;
    }

    /**
     * 插入一条紧急联系人
     *
     * @param info
     */
    public synchronized int insert(EmergencyContact info) {
        // 打开数据库
        try {
            // Any exception below is caught and reported as -1.
            if (this.openDataBase() == false) {
                return -1;
            }

            if (m_db != null) {
                m_db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(NUMBER, info.id);
                values.put(NAME, info.name);
                values.put(PHONE, info.phone);
                values.put(RELATIONSHIP, info.relationship);
                // SQLiteDatabase.insert returns -1 on failure instead of throwing.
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
     * 更新一条紧急联系人
     *
     * @param info
     */
    public synchronized int update(EmergencyContact info) {
        // 打开数据库
        try {
            if (this.openDataBase() == false) {
                return -1;
            }
            if (m_db != null) {
                m_db.beginTransaction();
                ContentValues values = new ContentValues();
                values.put(NUMBER, info.id);
                values.put(NAME, info.name);
                values.put(PHONE, info.phone);
                values.put(RELATIONSHIP, info.relationship);
                // Rows whose num equals info.id are rewritten; the count is 0 when none match, and
                // no row is inserted.
                int rows = m_db.update(TABLE_NAME, values, NUMBER + "=?", new String[]{String.valueOf(info.id)});
                m_db.setTransactionSuccessful();
                m_db.endTransaction();
                this.closeDataBase();
                return rows;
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
            result = m_db.delete(TABLE_NAME, NUMBER + "=?", new String[]{String.valueOf(id)});
            // 关闭数据库
            this.closeDataBase();
        }

        return result;
    }

}
