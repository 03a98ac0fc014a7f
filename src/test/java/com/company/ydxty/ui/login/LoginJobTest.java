package com.company.ydxty.ui.login;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.company.ydxty.JobTest;
import com.company.ydxty.ui.index.ActPatientIndex;

import org.junit.Test;

public class LoginJobTest extends JobTest {

	@Test
	public void patientWithMeterLandsOnHome() {
		Intent next = logIn(PATIENT, PASSWORD);
		assertEquals(ActPatientIndex.class.getName(), next.getComponent().getClassName());
		start(next);
	}
}
