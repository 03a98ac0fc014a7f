/*
 * Creates and upgrades the app's SQLite database, at version 4, holding the message, KPI, device
 * and address tables; getInstance hands one shared helper to the manager classes.
 */
package com.company.ydxty.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 4;
    // Database Name
    private static final String DATABASE_NAME = "ydxty.db";

    /**
     * Needed only for databases created before version 3, because a fresh install already gets
     * patientType from the device create statement.
     */
    private static final String ALTER_TABLE_DEVICE_ADD_PATIENTTYPE = "ALTER TABLE device ADD COLUMN patientType VARCHAR(50) ; ";

    private static final String CREATE_TABLE_ADDRESS = "CREATE TABLE address(address TEXT varchar(500));";


    public static DBHelper instance;


    public static DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // creating required tables
        db.execSQL(MsgConstants.CREATE_MSG_SQL);
        db.execSQL(KPIConstants.CREATE_KPI_SQL);
        db.execSQL(DeviceConstants.CREATE_DEVICE_SQL);
        db.execSQL(CREATE_TABLE_ADDRESS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade add the patientType column into table
        if (oldVersion < 3) {
            // The steps run cumulatively: upgrading from version 2 adds the column and then
            // creates the address table, while upgrading from 3 only creates the table.
            db.execSQL(ALTER_TABLE_DEVICE_ADD_PATIENTTYPE);
        }
        //添加address表
        if (oldVersion < 4) {
            db.execSQL(CREATE_TABLE_ADDRESS);
        }
    }
}
