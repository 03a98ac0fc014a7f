/*
 * Names the msg table's columns and holds its CREATE statement. MsgManager uses them to write rows
 * and reads by matching column position.
 */
package com.company.ydxty.db;

public class MsgConstants {
	public static final String ID = "id";
	public static final String MESSAGE_CONTENT = "messageContent";
	public static final String MESSAGE_ID = "msg_id";
	public static final String MESSAGE_TYPE = "messageType";
	public static final String PUSH_TIME = "pushTime";
	public static final String PATIENT_ID = "patientId";

	public static final String TABLE_NAME = "msg";

	/**
	 * Order is id, msg_id, messageContent, patientId, messageType, pushTime; MsgManager reads
	 * positions 1 to 5 in this order, so msg_id becomes the Message id.
	 */
	public static final String CREATE_MSG_SQL = "CREATE TABLE msg "
			+ "(" + MsgConstants.ID
			+ " integer primary key autoincrement," + MsgConstants.MESSAGE_ID
			+ " TEXT varchar(25), " + MsgConstants.MESSAGE_CONTENT
			+ " TEXT varchar(500), " + MsgConstants.PATIENT_ID
			+ " TEXT varchar(25), " + MsgConstants.MESSAGE_TYPE
			+ " TEXT varchar(1), " + MsgConstants.PUSH_TIME
			+ " TEXT varchar(25)"
			+ ");";

}
