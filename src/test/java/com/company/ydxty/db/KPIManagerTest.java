/*
 * Checks KPIManager's batch store and its raw-SQL reads on a fresh database. store replaces all
 * readings by deleting before it adds. The queries rely on date and time being zero-padded
 * strings, so sorting and comparing them as text follows the calendar and the clock.
 */
package com.company.ydxty.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.company.ydxty.model.KPI;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KPIManagerTest {

	private KPIManager manager;

	@Before
	public void setUp() {
		DBHelper.instance = null;
		manager = new KPIManager(RuntimeEnvironment.getApplication());
	}

	private static KPI kpi(String value, String segment, String date, String time) {
		KPI k = new KPI();
		k.setPatient("11");
		k.setDataIndex(value);
		k.setSegment(segment);
		k.setDate(date);
		k.setTime(time);
		return k;
	}

	/**
	 * Each call replaces the table's contents, so a test sees only the readings of its last store.
	 */
	private void store(KPI... kpis) {
		List<KPI> list = new ArrayList<KPI>();
		for (KPI k : kpis) {
			list.add(k);
		}
		manager.deleteKPIs();
		assertTrue(manager.addKPIs(list));
		assertTrue("addKPIs empties the caller's list", list.isEmpty());
	}

	@Test
	public void latestReadingOfASegmentOnADay() {
		store(kpi("5.1", KPIConstants.ZACQ, "2024-05-01", "07:10"),
				kpi("6.3", KPIConstants.ZACQ, "2024-05-01", "08:40"),
				kpi("9.0", KPIConstants.ZACH, "2024-05-01", "09:30"),
				kpi("4.4", KPIConstants.ZACQ, "2024-05-02", "07:00"));
		// The ZACQ readings on the first day are at 07:10 and 08:40; descending time order puts
		// 08:40 first, so limit 1 yields 6.3, and the ZACH reading and the next day's reading are
		// filtered out.
		StringBuffer sb = new StringBuffer("select * from kpi where segment=? and date=? order by time desc limit 1");
		KPI latest = manager.getKPI(sb, new String[] { KPIConstants.ZACQ, "2024-05-01" });
		assertEquals("6.3", latest.getDataIndex());
		assertEquals("11", latest.getPatient());
		assertEquals(KPIConstants.ZACQ, latest.getSegment());
		assertEquals("2024-05-01", latest.getDate());
		assertEquals("08:40", latest.getTime());
		// No SHUQ reading exists that day, so getKPI returns null.
		assertNull(manager.getKPI(sb, new String[] { KPIConstants.SHUQ, "2024-05-01" }));
	}

	@Test
	public void readingsOfADayInTimeOrder() {
		store(kpi("9.0", KPIConstants.ZACH, "2024-05-01", "09:30"),
				kpi("5.1", KPIConstants.ZACQ, "2024-05-01", "07:10"),
				kpi("4.4", KPIConstants.ZACQ, "2024-05-02", "07:00"));
		List<KPI> day = manager.getKPIs(new StringBuffer("select * from kpi where date = ? order by  time  asc"),
				new String[] { "2024-05-01" });
		// Only the first day's two readings remain, with 07:10 before 09:30, although they were
		// stored in the other order.
		assertEquals(2, day.size());
		assertEquals("5.1", day.get(0).getDataIndex());
		assertEquals("9.0", day.get(1).getDataIndex());
	}

	@Test
	public void storingAgainReplacesAllReadings() {
		store(kpi("5.1", KPIConstants.ZACQ, "2024-05-01", "07:10"));
		store(kpi("7.5", KPIConstants.WUCH, "2024-05-03", "13:00"));
		List<KPI> all = manager.getKPIs(new StringBuffer("select * from kpi"), null);
		assertEquals(1, all.size());
		assertEquals("7.5", all.get(0).getDataIndex());
	}

	@Test
	public void onePerDaySegmentAfterTheFirstDate() {
		store(kpi("5.1", KPIConstants.ZACQ, "2024-05-01", "07:10"),
				kpi("6.3", KPIConstants.ZACQ, "2024-05-02", "07:10"),
				kpi("6.5", KPIConstants.ZACQ, "2024-05-02", "08:10"),
				kpi("9.0", KPIConstants.ZACH, "2024-05-02", "09:30"));
		// having date > ? drops the first day; the later day's three rows form two groups, ZACQ
		// with two readings and ZACH with one, so two rows come back.
		List<KPI> list = manager.getKPIs(new StringBuffer("select * from kpi group by date,segment  having  date > ?"),
				new String[] { "2024-05-01" });
		assertEquals(2, list.size());
	}

	@Test
	public void aFailedInsertStoresNoneOfTheBatch() {
		// The trigger aborts any insert whose dataIndex is empty: the first reading goes in, the
		// second aborts, and the empty table afterwards shows that the whole batch was undone.
		DBHelper.getInstance(RuntimeEnvironment.getApplication()).getWritableDatabase().execSQL(
				"CREATE TRIGGER refuse BEFORE INSERT ON kpi WHEN NEW.dataIndex = '' BEGIN SELECT RAISE(ABORT, 'refused'); END");
		List<KPI> list = new ArrayList<KPI>();
		list.add(kpi("5.1", KPIConstants.ZACQ, "2024-05-01", "07:10"));
		list.add(kpi("", KPIConstants.ZACH, "2024-05-01", "09:30"));
		assertFalse(manager.addKPIs(list));
		assertTrue(manager.getKPIs(new StringBuffer("select * from kpi"), null).isEmpty());
	}
}
