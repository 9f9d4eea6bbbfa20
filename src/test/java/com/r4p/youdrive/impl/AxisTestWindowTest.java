/*
 * Walks a linear axis through every test in the axis test window against the controller: enabling,
 * homing, both limit switches, a position move and a speed run. It then marks the axis verified
 * and checks the stored date. applyAndConfirm drives the Apply and Confirm cycle that most of
 * these steps share.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;

public class AxisTestWindowTest extends PolyScopeRig {

	/**
	 * Selects a test, types its speed if one is given, and starts it. While the test runs, Apply
	 * reads Abort, and waiting for Confirm to become enabled is what waits out the test.
	 */
	private void applyAndConfirm(String test, String speed) throws Exception {
		run("press " + test);
		if (speed != null) {
			run("type txfTestSpeed " + speed);
		}
		run("press btnApplyTest");
		assertEquals("Abort", text("btnApplyTest"));
		awaitEnabled("btnConfirmTest");
		run("press btnConfirmTest");
	}

	@Test
	public void aLinearAxisPassesEveryTestAndStoresTheDate() throws Exception {
		start(5);
		enable();
		// The first approve press cancels the preset type, since the button reads Cancel at that
		// point. The second press approves the linear axis chosen in between.
		run("press btnGoToConfiguration", "press btnApproveConfiguration", "press btnSelectLinearAxis", "press btnApproveConfiguration",
				"press btnGoToTest");
		assertTrue(component("divTestLinearAxis").isShown());
		awaitEnabled("btnEnable");
		run("press btnEnable");
		awaitEnabled("btnHoming");
		await("the drive ready", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("lblAxStatus").equals(" Ready");
			}
		});
		// Before homing has been done, the negative limit test cannot be chosen.
		assertFalse(component("btnNegLimit").isEnabled());

		applyAndConfirm("btnHoming", null);
		assertEquals(0, installation().xmlRpc.getActualPos(0), 0);
		applyAndConfirm("btnNegLimit", "100");
		assertTrue(installation().axConfiguration[0].isNegativeLimitSwitchDetected(installation().xmlRpc));
		applyAndConfirm("btnPosLimit", "100");
		assertTrue(installation().axConfiguration[0].isPositiveLimitSwitchDetected(installation().xmlRpc));
		applyAndConfirm("btnPosition", "100");
		assertEquals(1000, installation().xmlRpc.getActualPos(0), 0);

		// The speed test has no Apply and Confirm cycle of its own: Apply runs it until the button
		// reads Stop, and a second press stops it and returns the label to Apply.
		run("press btnSpeed", "press btnApplyTest");
		await("the target speed", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("btnApplyTest").equals("Stop");
			}
		});
		run("press btnApplyTest");
		assertEquals("Apply", text("btnApplyTest"));
		run("press btnConfirmTest", "press btnAllVerified");

		assertTrue(installation().isAxisTested(0));
		// The verified date is today's date in yyyy-MM-dd form. The model stores it in brackets,
		// and the label shows it with a leading space.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals("[" + today + "]", installation().axConfiguration[0].getTestVerifiedData());
		assertEquals(" [" + today + "]", text("lblTestVerifiedData"));
		assertTrue(component("divConfigurationMenu").isShown());
	}
}
