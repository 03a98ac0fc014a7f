/*
 * Stores and reads push messages in the msg table through the shared DBHelper. Inserts map a
 * Message to ContentValues; the batch insert sends all rows through the single insert in one
 * transaction. Reads run SQL the caller builds with a page clause that can be added, map columns
 * by position, count rows, and check for an existing msg_id. The read methods and the batch insert
 * close their handle in finally.
 */
package com.company.ydxty.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.company.ydxty.model.Message;
import com.company.ydxty.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MsgManager {
	/**
	 * Created on first getInstance; synchronized so only one instance is made through it.
	 */
	private static MsgManager instance = null;// 静态工厂方法
	private DBHelper dbhelper = null;

	/**
	 * Rows per page for getMsgs' Limit/Offset clause.
	 */
	private static final int PAGE_SIZE = 10;

	public MsgManager(Context context) {
		dbhelper = DBHelper.getInstance(context);
	}

	public static synchronized MsgManager getInstance(Context context) {
		if (instance == null) {
			instance = new MsgManager(context);
		}
		return instance;
	}

	
	/**
	 * A null db opens a writable handle that stays open; a passed db joins the caller's
	 * transaction. Returns false when insert returns -1 or throws.
	 */
	public boolean addMsg(Message msg, SQLiteDatabase db) {
		boolean flag = false;
		ContentValues cv = buildContentValue(msg);
		try {
			if (db == null) {
				db = dbhelper.getWritableDatabase();
			}
			if (db.insert(MsgConstants.TABLE_NAME, "", cv) != -1) {
				flag = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			flag = false;
		}
		return flag;
	}

	
	public boolean addMsg(Message msg) {
		LogUtil.logd(getClass(), "开始插入msg");
		return addMsg(msg, null);
	}

	/**
	 * A null list returns false, and so does a failed insert, which rolls the whole batch back.
	 * The list is always cleared in finally, even on failure, and the database is closed.
	 */
	public boolean addMsgs(List<Message> msgs) {
		boolean flag = false;
		if (msgs != null) {
			SQLiteDatabase db = dbhelper.getWritableDatabase();
			try {
				db.beginTransaction();
				int size = msgs.size();
				// An empty list commits nothing and returns true; any failed insert returns early
				// before setTransactionSuccessful, so endTransaction rolls back.
				for (int i = 0; i < size; i++) {
					Message msg = msgs.get(i);
					flag = addMsg(msg, db);
					if (!flag) {
						return false;
					}
				}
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
				if (msgs != null) {
					msgs.clear();
				}
			}
		}
		return flag;
	}

	

	
	public List<Message> getMsgs(StringBuffer buffer, String[] param, int pageNo) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		List<Message> msgs = new ArrayList<Message>();
		try {
			// The clause is appended to the caller's buffer; pageNo 2 adds " Limit 10 Offset 10 ".
			if (pageNo > 0) {
				buffer.append(" Limit " + String.valueOf(PAGE_SIZE)
						+ " Offset " + String.valueOf((pageNo - 1) * PAGE_SIZE)
						+ " ");
			}
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(buffer.toString(), param);
			while (cursor.moveToNext()) {
				Message msg = new Message();
				// Position 1 is msg_id, not the table's primary id at 0.
				msg.setId(cursor.getString(1));
				msg.setMessageContent(cursor.getString(2));
				msg.setPatientId(cursor.getString(3));
				msg.setMessageType(cursor.getString(4));
				msg.setPushTime(cursor.getString(5));
				msgs.add(msg);
			}
			// No rows gives an empty list; an exception returns null.
			return msgs;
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
	 * pageNo 0 adds no page clause.
	 */
	public List<Message> getMsgs(StringBuffer buffer, String[] param) {
		return getMsgs(buffer, param, 0);
	}

	
	public Message getMsg(String sql, String[] param) {
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(sql, param);
			// Only the first row is mapped and returned; no rows or an exception give null.
			while (cursor.moveToNext()) {
				Message msg = new Message();
				msg.setId(cursor.getString(1));
				msg.setMessageContent(cursor.getString(2));
				msg.setPatientId(cursor.getString(3));
				msg.setMessageType(cursor.getString(4));
				msg.setPushTime(cursor.getString(5));
				return msg;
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
	 * The query must name its count column sumId. If several rows come back, the last one's value
	 * wins, and no rows give 0.
	 */
	public int getTotalCount(String sql, String[] param) {
		Cursor cursor = null;
		int totalCount = 0;
		SQLiteDatabase db = null;
		try {
			db = dbhelper.getReadableDatabase();
			cursor = db.rawQuery(sql, param);
			while (cursor.moveToNext()) {
				totalCount = cursor.getInt(cursor.getColumnIndex("sumId"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return totalCount;
	}

	
	public boolean isExist(Message msg) {
		boolean exists = false;
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			db = dbhelper.getReadableDatabase();
			// Matches msg_id against msg.getId(); a null msg throws inside the try, so the method
			// returns false.
			cursor = db
					.rawQuery("select * from msg where msg_id= ?", new String[] { msg.getId() });
			if (cursor.moveToNext()) {
				exists = true;
			} else {
				exists = false;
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
		return exists;
	}

	
	/**
	 * getId() goes into msg_id; the primary id is left to autoincrement.
	 */
	private ContentValues buildContentValue(Message msg) {
		ContentValues cv = new ContentValues();
		cv.put(MsgConstants.MESSAGE_CONTENT, msg.getMessageContent());
		cv.put(MsgConstants.MESSAGE_ID, msg.getId());
		cv.put(MsgConstants.MESSAGE_TYPE, msg.getMessageType());
		cv.put(MsgConstants.PATIENT_ID, msg.getPatientId());
		cv.put(MsgConstants.PUSH_TIME, msg.getPushTime());

		return cv;
	}
}
