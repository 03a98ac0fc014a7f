/*
 * Names the kpi table's columns and holds its CREATE statement, five descending float thresholds
 * and the seven segment codes. KPIManager uses the names to build rows and the statement to define
 * the table.
 */
package com.company.ydxty.db;

public class KPIConstants {
	public static final String ID = "id";
	public static final String PATIENT = "patient";
	public static final String DATAINDEX = "dataIndex";
	public static final String DATE = "date";
	public static final String TIME = "time";
	public static final String SEGMENT = "segment";
	
	public static final String TABLE_NAME = "kpi";
	
	/**
	 * Thresholds run downward from 8.8 to 0, so each LEVEL_n is larger than LEVEL_n+1.
	 */
	public static final float LEVEL_1 = 8.8f;
	public static final float LEVEL_2 = 7.2f;
	public static final float LEVEL_3 = 6.1f;
	public static final float LEVEL_4 = 3.36f;
	public static final float LEVEL_5 = 0f;
	
	/**
	 * Codes go from "0" to "6", one character each, to fit the varchar(1) segment column.
	 */
	public static final String ZACQ = "0"; //早餐前
	public static final String ZACH = "1";//早餐后
	public static final String WUCQ = "2";//午餐前
	public static final String WUCH = "3";//午餐后
	public static final String WACQ = "4";//晚餐前
	public static final String WACH = "5";//晚餐后
	public static final String SHUQ = "6";//睡前

	/**
	 * The column order id, patient, dataIndex, segment, date, time matters, because KPIManager
	 * reads cursor positions 1 to 5 in this order from queries such as select *.
	 */
	public static final String CREATE_KPI_SQL = "CREATE TABLE kpi " + 
			"("+KPIConstants.ID+" integer primary key autoincrement,"
			+KPIConstants.PATIENT + " TEXT varchar(30), "
			+KPIConstants.DATAINDEX + " TEXT varchar(10), "
			+KPIConstants.SEGMENT + " TEXT varchar(1) , "
			+KPIConstants.DATE + " TEXT varchar(25) , "
			+KPIConstants.TIME + " TEXT varchar(25)"
			+");";
}
