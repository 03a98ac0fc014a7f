/*
 * Stores and reads rows of the kpi table through the shared DBHelper. Inserts turn a KPI into
 * ContentValues; the batch insert sends every row through the single-row insert on one handle
 * inside one transaction. Reads run SQL that the caller builds, can add a page clause, and map
 * columns by position. The read methods, and the batch insert and delete that run in a
 * transaction, close their handle in finally.
 */
package com.company.ydxty.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.company.ydxty.model.KPI;

import java.util.ArrayList;
import java.util.List;

public class KPIManager {
	/**
	 * Created on first getInstance; the method is synchronized so two threads cannot both create
	 * it.
	 */
	private static KPIManager instance = null;// 静态工厂方法
	private DBHelper dbhelper = null;

	/**
	 * Rows per page for the Limit/Offset clause in getKPIs.
	 */
	private static final int PAGE_SIZE = 10;

	public KPIManager(Context context) {
		dbhelper = DBHelper.getInstance(context);
	}

	public static synchronized KPIManager getInstance(Context context) {
		if (instance == null) {
			instance = new KPIManager(context);
		}
		return instance;
	}

	
	/**
	 * With a null db it opens a writable handle and leaves it open; with a passed db the insert
	 * joins the caller's transaction. A null kpi fails in buildContentValue before the try, so
	 * this method does not catch it.
	 */
	public boolean addKPI(KPI kpi, SQLiteDatabase db) {
		boolean flag = false;
		ContentValues cv = buildContentValue(kpi);
		try {
			if (db == null) {
				db = dbhelper.getWritableDatabase();
			}
			// insert returns the new row id, or -1 when it fails without throwing.
			if (db.insert(KPIConstants.TABLE_NAME, "", cv) != -1) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	
	public boolean addKPI(KPI kpi) {
		return addKPI(kpi, null);
	}

	/**
	 * A null list returns false, and so does a failed insert, which rolls the whole batch back.
	 * The list is always cleared in finally, even when an insert throws, and the database is
	 * closed afterwards.
	 */
	public boolean addKPIs(List<KPI> kpis) {
		boolean flag = false;
		if (kpis != null) {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			try {
				db.beginTransaction();
				// An empty list skips the loop, commits nothing and returns true.
				int size = kpis.size();
				for (int i = 0; i < size; i++) {
					KPI kpi = kpis.get(i);
					// Passing db keeps every insert in this transaction; a null here would open a
					// separate handle.
					flag = addKPI(kpi, db);
					if (!flag) {
						return false;
					}
				}
				// Only marked successful after every insert; the early return skips this line, so
				// endTransaction rolls back.
				db.setTransactionSuccessful();
				return true;
			} catch (Exception e) {
				flag = false;
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
				if (kpis != null) {
					kpis.clear();
				}
			}
		}
		return flag;
	}

	

	
	public List<KPI> getKPIs(StringBuffer buffer, String[] param, int pageNo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<KPI> kpis = new ArrayList<KPI>();
		try {
			// Appends to the caller's buffer, so the clause stays in it afterwards; pageNo 3 adds
			// " Limit 10 Offset 20 ".
			if (pageNo > 0) {
				buffer.append(" Limit " + String.valueOf(PAGE_SIZE)
						+ " Offset " + String.valueOf((pageNo - 1) * PAGE_SIZE)
						+ " ");
			}
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(buffer.toString(), param);
			// Position 0 is id and is skipped; no rows gives an empty list, while an exception
			// returns null.
			while (cursor.moveToNext()) {
				KPI kpi = new KPI();
				kpi.setPatient(cursor.getString(1));
				kpi.setDataIndex(cursor.getString(2));
				kpi.setSegment(cursor.getString(3));
				kpi.setDate(cursor.getString(4));
				kpi.setTime(cursor.getString(5));
				kpis.add(kpi);
			}
			return kpis;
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
	 * pageNo 0 adds no Limit, so every matching row is returned.
	 */
	public List<KPI> getKPIs(StringBuffer buffer, String[] param) {
		return getKPIs(buffer, param, 0);
	}

	
	public KPI getKPI(StringBuffer buffer, String[] param) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(buffer.toString(), param);
			// Returns on the first row, so only that row is mapped; no rows or an exception give
			// null.
			while (cursor.moveToNext()) {
				KPI kpi = new KPI();
				kpi.setPatient(cursor.getString(1));
				kpi.setDataIndex(cursor.getString(2));
				kpi.setSegment(cursor.getString(3));
				kpi.setDate(cursor.getString(4));
				kpi.setTime(cursor.getString(5));
				return kpi;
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
	 * A null where deletes every row. The handle is not closed here. delete returns the row count,
	 * so this is false only when it throws, and true even for an empty table.
	 */
	public boolean deleteKPIs(SQLiteDatabase db) {
		long flag = -1;
		try {
			if (db == null) {
				db = dbhelper.getWritableDatabase();
			}
			flag = db
					.delete(KPIConstants.TABLE_NAME, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag != -1;
	}

	
	/**
	 * Unlike the overload above, this returns false when nothing matched. It commits only when
	 * delete did not throw.
	 */
	public boolean deleteKPIs(String whereClause, String[] whereArgs) {
		long flag = 0;
		SQLiteDatabase db = null;
		try {
			if (db == null) {
				db = dbhelper.getWritableDatabase();
			}
			db.beginTransaction();
			flag = db.delete(KPIConstants.TABLE_NAME, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return flag > 0 ? true : false;
	}

	
	/**
	 * The single null argument resolves to deleteKPIs(SQLiteDatabase), so this removes every row
	 * using the helper's writable handle.
	 */
	public boolean deleteKPIs() {
		return deleteKPIs(null);
	}

	
	/**
	 * id is left out so SQLite's autoincrement assigns it.
	 */
	private ContentValues buildContentValue(KPI kpi) {
		ContentValues cv = new ContentValues();
		cv.put(KPIConstants.PATIENT, kpi.getPatient());
		cv.put(KPIConstants.DATAINDEX, kpi.getDataIndex());
		cv.put(KPIConstants.DATE, kpi.getDate());
		cv.put(KPIConstants.TIME, kpi.getTime());
		cv.put(KPIConstants.SEGMENT, kpi.getSegment());
		return cv;
	}
}
