/*
 * Checks DeviceManager on a fresh database from a new DBHelper in each test. Devices are stored as
 * a list, read back through raw SQL passed to getDevice and getDevices, replaced after a delete,
 * and updated by patientId.
 */
package com.company.ydxty.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.company.ydxty.model.Device;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

	private DeviceManager manager;

	@Before
	public void setUp() {
		DBHelper.instance = null;
		manager = new DeviceManager(RuntimeEnvironment.getApplication());
	}

	/**
	 * Fields other than the two flags are fixed or derived from patientId; for example, 22 gives
	 * the pmobile 13922.
	 */
	private static Device device(String patientId, boolean primary, boolean current) {
		Device d = new Device();
		d.setPatientId(patientId);
		d.setRelationShip("父亲");
		d.setPmobile("139" + patientId);
		d.setPatientType("1");
		d.setPrimary(primary);
		d.setCurrentDevice(current);
		return d;
	}

	/**
	 * getDevice maps the matching row, or returns null when no row matches, as
	 * reloginReplacesEveryDevice shows.
	 */
	private Device query(String sql) {
		return manager.getDevice(new StringBuffer(sql), null);
	}

	@Test
	public void loginStoresDevicesAndFindsCurrentAndPrimary() {
		List<Device> devices = new ArrayList<Device>();
		devices.add(device("11", true, false));
		devices.add(device("22", false, true));
		assertTrue(manager.addDevices(devices));
		assertTrue("addDevices empties the caller's list", devices.isEmpty());

		assertTrue(manager.existCurrentDevice());
		Device current = query("select * from device where isCurrentDevice=1");
		assertEquals("22", current.getPatientId());
		assertTrue(current.isCurrentDevice());
		assertFalse(current.isPrimary());
		assertEquals("父亲", current.getRelationShip());
		assertEquals("13922", current.getPmobile());
		assertEquals("1", current.getPatientType());
		assertEquals("11", query("select * from device where isPrimary=1").getPatientId());
		assertEquals(2, manager.getDevices(new StringBuffer("select * from device"), null).size());
	}

	@Test
	public void reloginReplacesEveryDevice() {
		List<Device> devices = new ArrayList<Device>();
		devices.add(device("11", true, true));
		manager.addDevices(devices);

		// The first addDevices emptied the list, so only device 33 is added after the delete; the
		// old current device 11 is gone, hence there is no current row.
		manager.deleteDevices();
		devices.add(device("33", true, false));
		manager.addDevices(devices);

		assertFalse(manager.existCurrentDevice());
		assertNull(query("select * from device where isCurrentDevice=1"));
		List<Device> all = manager.getDevices(new StringBuffer("select * from device"), null);
		assertEquals(1, all.size());
		assertEquals("33", all.get(0).getPatientId());
	}

	@Test
	public void updateDeviceMatchesOnPatientId() {
		manager.addDevice(device("11", true, true));
		Device changed = device("11", true, true);
		changed.setReceiveMessage(true);
		assertTrue(manager.updateDevice(changed));
		// An update with the same patientId changes the stored receiveMessage flag.
		assertTrue(query("select * from device where isCurrentDevice=1").isReceiveMessage());

		// updateDevice does not insert: an unknown patientId returns false and the count stays at
		// 1.
		assertFalse("no row is inserted for an unknown patient", manager.updateDevice(device("99", false, false)));
		assertEquals(1, manager.getDevices(new StringBuffer("select * from device"), null).size());
	}
}
