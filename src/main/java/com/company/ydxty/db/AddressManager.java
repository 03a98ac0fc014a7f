/*
 * Keeps address strings in the one-column address table through the shared DBHelper, with insert,
 * batch insert, queries with optional paging, and deletes. Query, batch and conditional-delete
 * methods open their own database and close it in finally, while addAddress and
 * deleteAddresses(SQLiteDatabase) use a caller's database when one is given and leave it open,
 * which lets addAddresses run its inserts in one transaction. Caught errors are printed and
 * reported as false or null.
 */
package com.company.ydxty.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 地址管理
 */
public class AddressManager {
    /**
     * Rows per page for the paged query; page n starts at offset (n - 1) * 10.
     */
    private static final int PAGE_SIZE = 10;
    private DBHelper dbhelper = null;
    private static AddressManager instance = null;

    public AddressManager(Context context) {
        this.dbhelper = DBHelper.getInstance(context);

    }

    /**
     * Synchronized so concurrent first calls build only one instance; context arguments after the
     * first are ignored.
     */
    public static synchronized AddressManager getInstance(Context context) {
        if (AddressManager.instance == null) {
            AddressManager.instance = new AddressManager(context);
        }
        return AddressManager.instance;

    }

    /**
     * 添加一个address
     *
     * @param address
     * @param db
     * @return
     */
    public boolean addAddress(String address, SQLiteDatabase db) {
        boolean b = false;
        ContentValues contentValue = this.buildContentValue(address);
        try {
            // A supplied database is used and left open so addAddresses can run several inserts in
            // its transaction; otherwise the helper's writable database is fetched and not closed
            // here. insert returns -1 on failure, which becomes false.
            db = (db == null) ? dbhelper.getWritableDatabase() : db;
            // Inserting Row
            b = (db.insert("address", "", contentValue) != -1) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return b;
    }

    /**
     * 添加一个address
     *
     * @param address
     * @return
     */
    public boolean addAddress(String address) {
        return addAddress(address, null);
    }

    /**
     * 添加一个或多个address
     *
     * @param mList
     * @return boolean
     */
    public boolean addAddresses(List<String> mList) {
        // A null list is a no-op that returns false.
        boolean b = false;
        if (mList != null) {
            int size;
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            try {
                // All inserts share one transaction; a failing insert is caught inside addAddress
                // and does not stop the loop, so true means the commit point was reached, not that
                // every row was stored.
                db.beginTransaction();
                size = mList.size();
                for (int i = 0; i < size; i++) {
                    String address = mList.get(i);
                    this.addAddress(address, db);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Ends the transaction, committing only if it was marked successful, closes the
                // database, then empties the caller's list in every outcome, including after an
                // exception.
                if (db != null) {
                    db.endTransaction();
                    db.close();
                }
                if (mList != null) {
                    mList.clear();
                }
            }
        }
        return b;
    }

    /**
     * 根据条件查询address列表
     *
     * @param querySQL
     * @param querParam
     * @param pageNum   页次
     * @return List
     */
    public List<String> getAddresses(StringBuffer querySQL, String[] querParam, int pageNum) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<String> list = new ArrayList<String>();
        String address = null;
        try {
            // Paging applies only when pageNum is above zero and is appended to the caller's
            // buffer, so reusing that buffer appends again; pageNum 3 adds " Limit 10 Offset 20 ".
            if (pageNum > 0) {
                //添加查询条件
                querySQL.append(" Limit " + String.valueOf(AddressManager.PAGE_SIZE) + " Offset "
                        + String.valueOf((pageNum - 1) * AddressManager.PAGE_SIZE) + " ");
            }
            db = dbhelper.getReadableDatabase();

            cursor = db.rawQuery(querySQL.toString(), querParam);
            while (cursor.moveToNext()) {
                address = cursor.getString(cursor.getColumnIndex("address"));
                list.add(address);
            }
            // An empty list when no rows match; null only when an exception was caught.
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }


    /**
     * 根据条件查询单个address
     *
     * @param querySQL
     * @param querParam
     * @return address
     */
    public String getAddress(StringBuffer querySQL, String[] querParam) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbhelper.getReadableDatabase();
            cursor = db.rawQuery(querySQL.toString(), querParam);
            // Only the first row is read; the result is null when there is none or the query
            // fails.
            if (cursor.moveToNext()) {
                return cursor.getString(cursor.getColumnIndex("address"));

            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return null;
    }

    /**
     * 根据条件查询address列表
     *
     * @param querySQL
     * @param querParam
     * @return List
     */
    public List<String> getAddresses(StringBuffer querySQL, String[] querParam) {
        return this.getAddresses(querySQL, querParam, 0);
    }


    /**
     * 删除所有数据
     *
     * @param db
     */
    public boolean deleteAddresses(SQLiteDatabase db) {
        boolean b = false;
        try {
            db = (db == null) ? dbhelper.getWritableDatabase() : db;
            // delete returns the number of removed rows, so b is true for any completed delete,
            // even on an empty table, and only an exception leaves it false; a supplied database
            // is not closed.
            long id = db.delete("address", null, null);
            b = (id != -1) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }

    /**
     * 根据条件删除数据
     *
     * @param whereClause
     * @param whereArgs
     */
    public boolean deleteAddresses(String whereClause, String[] whereArgs) {
        boolean b = false;
        SQLiteDatabase db = null;
        try {
            // Always ends up with the helper's writable database, which the finally block closes.
            db = (db == null) ? dbhelper.getWritableDatabase() : db;
            db.beginTransaction();
            // Deleting Row
            long id = db.delete("address", whereClause, whereArgs);
            db.setTransactionSuccessful();
            // True only if at least one row matched; a null whereClause deletes every row.
            b = (id > 0) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return b;
    }

    /**
     * 删除所有数据
     *
     * @return
     */
    public boolean deleteAddresses() {
        // A bare null fits only the single-argument overload, so this deletes every row through
        // the helper's own database.
        return this.deleteAddresses(null);
    }


    /**
     * 构建插入内容
     *
     * @param address
     */
    private ContentValues buildContentValue(String address) {
        ContentValues contentValue = new ContentValues();
        contentValue.put("address", address);
        return contentValue;
    }


}
