/*
 * Checks MsgManager on a fresh database that setUp seeds with five messages for two patients, with
 * m3 added twice. Reads go through raw SQL: the latest message of a type by pushTime, and one row
 * per id with the newest first. A failing insert leaves none of its batch stored.
 */
package com.company.ydxty.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.company.ydxty.model.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MsgManagerTest {

	/**
	 * %d takes the message type through String.format, while the patient id is bound as an
	 * argument.
	 */
	private static final String LATEST = "select * from msg where messageType = %d and patientId=? order by pushTime desc limit 1";

	private MsgManager manager;

	@Before
	public void setUp() {
		DBHelper.instance = null;
		manager = new MsgManager(RuntimeEnvironment.getApplication());
		List<Message> list = new ArrayList<Message>();
		list.add(msg("m1", "11", "1", "2024-05-01 08:00:00"));
		list.add(msg("m2", "11", "1", "2024-05-03 08:00:00"));
		list.add(msg("m3", "11", "2", "2024-05-02 08:00:00"));
		list.add(msg("m4", "22", "1", "2024-05-04 08:00:00"));
		// A repeated id does not make addMsgs fail.
		list.add(msg("m3", "11", "2", "2024-05-02 08:00:00"));
		assertTrue(manager.addMsgs(list));
		assertTrue("addMsgs empties the caller's list", list.isEmpty());
	}

	private static Message msg(String id, String patientId, String type, String pushTime) {
		Message m = new Message();
		m.setId(id);
		m.setPatientId(patientId);
		m.setMessageType(type);
		m.setPushTime(pushTime);
		m.setMessageContent("内容" + id);
		return m;
	}

	@Test
	public void latestMessageOfEachTypeForThePatient() {
		Message latest = manager.getMsg(String.format(LATEST, 1), new String[] { "11" });
		// Patient 11 has two type 1 messages, m1 and m2; m2's pushTime is later and m4 belongs to
		// patient 22, so m2 wins.
		assertEquals("m2", latest.getId());
		assertEquals("内容m2", latest.getMessageContent());
		assertEquals("11", latest.getPatientId());
		assertEquals("1", latest.getMessageType());
		assertEquals("2024-05-03 08:00:00", latest.getPushTime());
		assertEquals("m3", manager.getMsg(String.format(LATEST, 2), new String[] { "11" }).getId());
		// No type 5 message exists, so getMsg returns null.
		assertNull(manager.getMsg(String.format(LATEST, 5), new String[] { "11" }));
	}

	@Test
	public void messagesOfATypeOncePerIdNewestFirst() {
		StringBuffer sb = new StringBuffer(
				"select * from msg where messageType = ? and patientId=?  group by msg_id  ORDER BY pushTime DESC");
		List<Message> msgs = manager.getMsgs(sb, new String[] { "1", "11" });
		// group by msg_id leaves one row per id, so the type 2 query gives a single row even
		// though m3 was added twice.
		assertEquals(2, msgs.size());
		assertEquals("m2", msgs.get(0).getId());
		assertEquals("m1", msgs.get(1).getId());
		assertEquals(1, manager.getMsgs(new StringBuffer(sb), new String[] { "2", "11" }).size());
	}

	@Test
	public void aFailedInsertStoresNoneOfTheBatch() {
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"CREATE TRIGGER refuse BEFORE INSERT ON msg WHEN NEW.msg_id = 'm6' BEGIN SELECT RAISE(ABORT, 'refused'); END");
		List<Message> list = new ArrayList<Message>();
		list.add(msg("m5", "33", "1", "2024-05-05 08:00:00"));
		list.add(msg("m6", "33", "2", "2024-05-05 09:00:00"));
		assertFalse(manager.addMsgs(list));
		// m5 is refused along with m6, because nothing of the batch is kept, so no type 1 message
		// exists for patient 33.
		assertNull(manager.getMsg(String.format(LATEST, 1), new String[] { "33" }));
	}
}
