/*
 * Caches alert records in a local SQLite table through one lazily created shared instance. That
 * instance uses a PrivinceCapitalDatabase helper on the database named alert_db. Every operation
 * first calls openDataBase, which reuses an open handle or gets a writable one from the helper.
 * queryAll and the two list methods close the handle afterwards, while insert and deleteById leave
 * it open. insertList and deleteList wrap their per-item calls in one transaction, and the
 * single-row methods reuse the handle that transaction already holds.
 */
package com.lanvofen.android.ym.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警缓存表
 *
 */
public class AlertDBOper {
    public static final String DB_NAME = "alert_db";//db名字
    public static final String ALERT_TABLE = "_alert_table";//表名
    public static final String ID = "_id", SN = "_sn", USERID = "_userid", EVENTID = "_eventid",
            CNT = "_cnt", CI = "_ci", CS = "_cs", SERVER_CS = "_server_cs",
            INSERT_TIME = "_insert_time";

    public static int DB_VERSION = 1;

    /**
     * Created by the first getInstance call and kept; later calls ignore their context argument.
     */
    private static AlertDBOper dbOper = null;

    private Context m_context;
    /**
     * Projection used by queryAll, which reads each value by column name, so the order here does
     * not matter.
     */
    private final String column[] = {
            ID, SN, USERID, EVENTID, CNT, CI, CS, SERVER_CS, INSERT_TIME  // 9
    };

    private SQLiteDatabase m_db;

    private PrivinceCapitalDatabase m_dbHelper;

    private AlertDBOper(Context context) {
        this.m_context = context;
        m_dbHelper = new PrivinceCapitalDatabase(this.m_context, DB_NAME, null);
    }

    public static AlertDBOper getInstance(Context context) {
        if (dbOper == null)
            dbOper = new AlertDBOper(context);
        return dbOper;
    }

    /**
     * Stays false until openDataBase has assigned m_db.
     */
    public boolean isOpen() {
        if (m_dbHelper != null && m_db != null)
            return m_db.isOpen();
        return false;
    }

    /**
     * Does not catch exceptions from the helper, so they reach the calling method.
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
     * 查询记录数据
     *
     * @return
     */
    public synchronized ArrayList<AlertDBBean> queryAll(String limitCount) {
        // An empty list, never null, is returned when opening fails or no rows match.
        ArrayList<AlertDBBean> list = new ArrayList<AlertDBBean>();
        // 打开数据库
        if (this.openDataBase() == false) {
            return list;
        }

        // 执行数据库查询查询
        Cursor cursor = m_db.query(ALERT_TABLE, this.column, null, null, null, null, null, limitCount);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                AlertDBBean alert = new AlertDBBean();
                alert.setId(cursor.getInt(cursor.getColumnIndex(ID)));
                alert.setUserId(cursor.getString(cursor.getColumnIndex(USERID)));
                alert.setSn(cursor.getString(cursor.getColumnIndex(SN)));
                alert.setEventId(cursor.getInt(cursor.getColumnIndex(EVENTID)));
                alert.setCi(cursor.getInt(cursor.getColumnIndex(CI)));
                alert.setCnt(cursor.getInt(cursor.getColumnIndex(CNT)));
                alert.setCs(cursor.getInt(cursor.getColumnIndex(CS)));
                alert.setInsertTime(cursor.getString(cursor.getColumnIndex(INSERT_TIME)));
                alert.setServerCs(cursor.getInt(cursor.getColumnIndex(SERVER_CS)));
                list.add(alert);
            }
        }

        if (cursor != null)
            cursor.close();
        // 关闭数据库
        this.closeDataBase();
        return list;
    }

    /**
     * 插入报警记录
     */
    public synchronized int insert(String sn, String userId,AlertDBBean alertInfo) {
        // Stays -1 when opening fails or alertInfo is null; otherwise it is the value from
        // SQLiteDatabase.insert, which is -1 on failure.
        int result = -1;
        // 打开数据库
        if (this.openDataBase() == false) {
            return result;
        }

        if (alertInfo != null) {
            ContentValues values = new ContentValues();
            values.put(CI, alertInfo.getCi());
            values.put(CNT, alertInfo.getCnt());
            values.put(CS, alertInfo.getCs());
            values.put(INSERT_TIME, alertInfo.getInsertTime());
            values.put(SERVER_CS, alertInfo.getServerCs());
            // sn and userId come from the arguments, not from the bean.
            values.put(USERID, userId);
            values.put(SN, sn);
            values.put(EVENTID, alertInfo.getEventId());
            result = (int) m_db.insert(ALERT_TABLE, null, values);
        }
        // The handle stays open here, so insertList can call this repeatedly inside its
        // transaction and close it once.
        return result;
    }

    /**
     * 执行数组批量插入语句
     *
     * @param infoList
     * @return
     */
    public synchronized int insertList(String sn, String userid, List<AlertDBBean> infoList) {
        // -1 means the open failed; 0 means a null or empty list.
        int result = 0;
        // 打开数据库
        if (this.openDataBase() == false) {
            result = -1;
            return result;
        }

        if (infoList != null && infoList.size() > 0) {
            try {
                // Each inner insert calls openDataBase, finds the handle open and works inside
                // this transaction.
                m_db.beginTransaction();
                for (int i = 0; i < infoList.size(); i++) {
                    this.insert(sn,userid,infoList.get(i));
                }
                // 批量提交执行语句
                m_db.setTransactionSuccessful();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // endTransaction commits only if setTransactionSuccessful was reached; an
                // exception in the loop rolls back every row.
                m_db.endTransaction();
                this.closeDataBase();
            }
            // The list size is reported whether or not the rows were committed.
            result = infoList.size();
        }
        return result;
    }

    /**
     * 根据id删除记录
     *
     * @param
     * @return
     */
    public synchronized int deleteById(int id) {
        int result = -1;
        // 打开数据库
        if (this.openDataBase() == false) {
            return result;
        }

        // The int id is concatenated into the where clause; the result is the number of rows
        // deleted. The handle is left open for deleteList.
        result = m_db.delete(ALERT_TABLE, ID + " = " + id, null);
        return result;

    }

    /**
     * Deletes by each bean's id inside one transaction. It returns -1 when the open fails, 0 for a
     * null or empty list, and otherwise the list size.
     */
    public synchronized int deleteList(List<AlertDBBean> idList) {
        int result = 0;
        // 打开数据库
        if (this.openDataBase() == false) {
            result = -1;
            return result;
        }

        if (idList != null && idList.size() > 0) {
            try {
                m_db.beginTransaction();
                for (int i = 0; i < idList.size(); i++) {
                    AlertDBBean alert = idList.get(i);
                    deleteById(alert.getId());
                }

                // 批量提交执行语句
                m_db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                m_db.endTransaction();
                // 关闭数据库
                this.closeDataBase();
            }
            result = idList.size();
        }

        return result;
    }


}
