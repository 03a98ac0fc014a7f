/*
 * Stores Device objects as rows of the device table through the shared DBHelper, turning fields
 * into columns in buildContentValue and back in the two query methods. It offers single and batch
 * insert, paged or unpaged list queries, a single-row query, an update keyed by patientId,
 * deletes, and a check for a row flagged as the current device. Query, update and
 * conditional-delete methods open their own database and close it in finally, while addDevice and
 * deleteDevices(SQLiteDatabase) use a caller's database and leave it open, which lets addDevices
 * run its inserts in one transaction. Errors are printed and surface only as false or null.
 */
package com.company.ydxty.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.company.ydxty.model.Device;
import com.company.ydxty.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备管理
 */
public class DeviceManager {
    /**
     * Rows per page for getDevices; page n skips (n - 1) * 10 rows.
     */
    private static final int PAGE_SIZE = 10;
    private DBHelper dbhelper = null;
    private static DeviceManager instance = null;

    public DeviceManager(Context context) {
        this.dbhelper = DBHelper.getInstance(context);

    }

    /**
     * Synchronized so concurrent first calls create one instance; context arguments after the
     * first are ignored.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (DeviceManager.instance == null) {
            DeviceManager.instance = new DeviceManager(context);
        }
        return DeviceManager.instance;

    }

    /**
     * 添加一个device
     *
     * @param device
     * @param db
     * @return
     */
    public boolean addDevice(Device device, SQLiteDatabase db) {
        boolean b = false;
        ContentValues contentValue = this.buildContentValue(device);
        // insert returns -1 when the row cannot be written, which becomes false; caught exceptions
        // also end as false.
        try {
            // A supplied database is used and left open so addDevices keeps its transaction;
            // otherwise the helper's writable database is fetched and not closed here.
            db = (db == null) ? dbhelper.getWritableDatabase() : db;
            // Inserting Row
            b = (db.insert(DeviceConstants.TABLE_NAME, "", contentValue) != -1) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return b;
    }

    /**
     * 添加一个device
     *
     * @param device
     * @return
     */
    public boolean addDevice(Device device) {
        return this.addDevice(device, null);
    }

    /**
     * 添加一个或多个device
     *
     * @param mList
     * @return boolean
     */
    public boolean addDevices(List<Device> mList) {
        boolean b = false;
        // A null list returns false without touching the database.
        if (mList != null) {
            int size;
            SQLiteDatabase db = dbhelper.getWritableDatabase();
            try {
                // One transaction covers all inserts; a failed insert is absorbed by addDevice and
                // does not stop the loop, so true means the commit point was reached, not that
                // every row was stored.
                db.beginTransaction();
                size = mList.size();
                for (int i = 0; i < size; i++) {
                    Device device = mList.get(i);
                    this.addDevice(device, db);
                }
                db.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The transaction is ended, committing only if marked successful, the database is
                // closed, and the caller's list is cleared in every outcome, so callers must not
                // reuse it.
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
     * 根据条件查询device列表
     *
     * @param querySQL
     * @param querParam
     * @param pageNum   页次
     * @return List
     */
    public List<Device> getDevices(StringBuffer querySQL, String[] querParam, int pageNum) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        List<Device> list = new ArrayList<Device>();
        Device device = null;
        try {
            // Paging is appended to the caller's StringBuffer only for pageNum above zero; pageNum
            // 2 adds " Limit 10 Offset 10 ", and reusing the same buffer would append a second
            // clause.
            if (pageNum > 0) {
                //添加查询条件
                querySQL.append(" Limit " + String.valueOf(DeviceManager.PAGE_SIZE) + " Offset "
                        + String.valueOf((pageNum - 1) * DeviceManager.PAGE_SIZE) + " ");
            }
            db = dbhelper.getReadableDatabase();
            cursor = db.rawQuery(querySQL.toString(), querParam);
            // Each row becomes a new Device; the id column is not read.
            while (cursor.moveToNext()) {
                device = new Device();

                device.setPatientId(cursor.getString(cursor.getColumnIndex(DeviceConstants.PATIENTID)));
                device.setRelationShip(cursor.getString(cursor.getColumnIndex(DeviceConstants.RELATIONSHIP)));
                // A flag column counts as true only when its stored text is "1"; any other value,
                // or null, gives false.
                device.setPrimary("1".equals(cursor.getString(cursor
                        .getColumnIndex(DeviceConstants.ISPRIMARY))) ? true : false);
                device.setReceiveMessage("1".equals(cursor.getString(cursor
                        .getColumnIndex(DeviceConstants.ISRECEIVEMESSAGE))) ? true : false);
                device.setCurrentDevice("1".equals(cursor.getString(cursor
                        .getColumnIndex(DeviceConstants.ISCURRENTDEVICE))) ? true : false);
                device.setPmobile(cursor.getString(cursor.getColumnIndex(DeviceConstants.PMOBILE)));
                device.setSn(cursor.getString(cursor.getColumnIndex(DeviceConstants.SN)));
                device.setDeviceMobile(cursor.getString(cursor.getColumnIndex(DeviceConstants.DEVICEMOBILE)));
                device.setLeftPage(cursor.getString(cursor.getColumnIndex(DeviceConstants.LEFTPAGE)));
                // set the patientType
                device.setPatientType(cursor.getString(cursor.getColumnIndex(DeviceConstants.PATIENTTYPE)));

                list.add(device);
            }
            // An empty list when nothing matches; null only after a caught exception.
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
     * 根据条件查询单个device
     *
     * @param querySQL
     * @param querParam
     * @return device
     */
    public Device getDevice(StringBuffer querySQL, String[] querParam) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        Device device = null;
        try {
            db = dbhelper.getReadableDatabase();
            cursor = db.rawQuery(querySQL.toString(), querParam);
            // Only the first matching row is mapped; with no rows device stays null.
            if (cursor.moveToNext()) {
                // Logs the column index of relationShip, not its value.
                LogUtil.logd(getClass(), "relationship = " + cursor.getColumnIndex(DeviceConstants.RELATIONSHIP));
                device = new Device();

                device.setPatientId(cursor.getString(cursor.getColumnIndex(DeviceConstants.PATIENTID)));
                device.setRelationShip(cursor.getString(cursor.getColumnIndex(DeviceConstants.RELATIONSHIP)));
                device.setPrimary("1".equals(cursor.getString(cursor
                        .getColumnIndex(DeviceConstants.ISPRIMARY))) ? true : false);
                device.setReceiveMessage("1".equals(cursor.getString(cursor
                        .getColumnIndex(DeviceConstants.ISRECEIVEMESSAGE))) ? true : false);
                device.setCurrentDevice("1".equals(cursor.getString(cursor
                        .getColumnIndex(DeviceConstants.ISCURRENTDEVICE))) ? true : false);
                device.setPmobile(cursor.getString(cursor.getColumnIndex(DeviceConstants.PMOBILE)));
                device.setSn(cursor.getString(cursor.getColumnIndex(DeviceConstants.SN)));
                device.setDeviceMobile(cursor.getString(cursor.getColumnIndex(DeviceConstants.DEVICEMOBILE)));
                device.setLeftPage(cursor.getString(cursor.getColumnIndex(DeviceConstants.LEFTPAGE)));
                // set the patientType
                device.setPatientType(cursor.getString(cursor.getColumnIndex(DeviceConstants.PATIENTTYPE)));

            }

        } catch (Exception e) {
            e.printStackTrace();
            // A failure partway through mapping discards the partly built device.
            device = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return device;
    }

    /**
     * 更新当前Device
     *
     * @param device
     */
    public boolean updateDevice(Device device) {
        // Rows are matched by patientId, so every row sharing it is overwritten with all the
        // mapped fields.
        boolean b = true;
        ContentValues contentValue = this.buildContentValue(device);
        SQLiteDatabase db = null;
        try {
            db = dbhelper.getWritableDatabase();
            db.beginTransaction();
            // 修改设备
            int result = db.update(DeviceConstants.TABLE_NAME, contentValue, "  " + DeviceConstants.PATIENTID + " = ? ",
                    new String[]{device.getPatientId()});
            db.setTransactionSuccessful();
            // True only when at least one row matched; zero matches or an exception give false.
            b = (result > 0) ? true : false;
        } catch (Exception e) {
            e.printStackTrace();
            b = false;
        } finally {
            if (db != null) {
                db.endTransaction();
                db.close();
            }
        }
        return b;
    }

    /**
     * 根据条件查询device列表
     *
     * @param querySQL
     * @param querParam
     * @return List
     */
    public List<Device> getDevices(StringBuffer querySQL, String[] querParam) {
        return this.getDevices(querySQL, querParam, 0);
    }


    /**
     * 删除所有数据
     *
     * @param db
     */
    public boolean deleteDevices(SQLiteDatabase db) {
        boolean b = false;
        try {
            db = (db == null) ? dbhelper.getWritableDatabase() : db;
            // delete returns the count of removed rows, so b is true for any completed delete,
            // including on an empty table; a supplied database is not closed.
            long id = db.delete(DeviceConstants.TABLE_NAME, null, null);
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
    public boolean deleteDevices(String whereClause, String[] whereArgs) {
        boolean b = false;
        SQLiteDatabase db = null;
        try {
            // Always takes the helper's writable database, which the finally block closes.
            db = (db == null) ? dbhelper.getWritableDatabase() : db;
            db.beginTransaction();
            // Deleting Row
            long id = db.delete(DeviceConstants.TABLE_NAME, whereClause, whereArgs);
            db.setTransactionSuccessful();
            // True only if at least one row was deleted; a null whereClause removes all rows.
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
    public boolean deleteDevices() {
        // A bare null fits only the SQLiteDatabase overload, so this removes every row using the
        // helper's database.
        return this.deleteDevices(null);
    }

    /**
     * 判断是否存在当前设备
     *
     * @return
     */
    public boolean existCurrentDevice() {
        boolean b = false;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = dbhelper.getReadableDatabase();
            // True when any row has isCurrentDevice equal to 1; only the presence of a first row
            // is checked.
            cursor = db.rawQuery("select * from " + DeviceConstants.TABLE_NAME + " where "
                    + DeviceConstants.ISCURRENTDEVICE + "= 1", null);
            if (cursor.moveToNext()) {
                b = true;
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
        return b;
    }

    /**
     * 构建插入内容
     *
     * @param device
     */
    private ContentValues buildContentValue(Device device) {
        ContentValues contentValue = new ContentValues();
        // id is left out, so inserts get an autoincrement id and updates keep the existing one.
        contentValue.put(DeviceConstants.PATIENTID, device.getPatientId());
        contentValue.put(DeviceConstants.RELATIONSHIP, device.getRelationShip());
        // Flags are put as Java booleans, and the queries read them back by comparing the stored
        // text with "1".
        contentValue.put(DeviceConstants.ISPRIMARY, device.isPrimary());
        contentValue.put(DeviceConstants.ISRECEIVEMESSAGE, device.isReceiveMessage());
        contentValue.put(DeviceConstants.ISCURRENTDEVICE, device.isCurrentDevice());
        contentValue.put(DeviceConstants.PMOBILE, device.getPmobile());
        contentValue.put(DeviceConstants.SN, device.getSn());
        contentValue.put(DeviceConstants.DEVICEMOBILE, device.getDeviceMobile());
        contentValue.put(DeviceConstants.LEFTPAGE, device.getLeftPage());
        contentValue.put(DeviceConstants.PATIENTTYPE, device.getPatientType());
        return contentValue;
    }


}
