/*
 * Stores one address in a new database and reads it back with a raw query.
 */
package com.company.ydxty.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AddressManagerTest {

	@Test
	public void aFreshInstallStoresAddresses() {
		// Clears the DBHelper singleton so the manager opens a database for this test's
		// Application.
		DBHelper.instance = null;
		AddressManager manager = new AddressManager(RuntimeEnvironment.getApplication());
		assertTrue(manager.addAddress("北京市朝阳区1号"));
		assertEquals("北京市朝阳区1号", manager.getAddress(new StringBuffer("select address from address"), null));
	}
}
