/*
 * Drives the configuration window for the first axis. The first test cancels the preset type and
 * approves a new one. The second test clamps typed values for maximum speed and acceleration. Each
 * value is read back from both the field and the axis configuration, so the two must stay in step.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigurationWindowTest extends PolyScopeRig {

	@Test
	public void cancelAndApproveAnAxisType() throws Exception {
		start(5);
		enable();
		run("press btnGoToConfiguration", "show");
		assertTrue(component("divConfigurationMenu").isShown());
		// Before cancelling, the window shows the default homing type and conversion parameter,
		// and the type buttons are locked.
		assertEquals("11 - Home switch and index pulse, negative side, right of the switch", text("txfHomingType"));
		assertEquals("1048576", text("txfConversionParam"));
		assertTrue(text("btnApproveConfiguration").contains("Cancel configuration"));
		assertFalse(component("btnSelectLinearAxis").isEnabled());

		// A press while the button reads Cancel clears the type to undefined and drops test
		// verification; the label then turns to Approve.
		run("press btnApproveConfiguration");
		AxConfiguration axis = installation().axConfiguration[0];
		assertEquals(YoudriveAxisTypes.TYPE_AXIS_NOT_DEFINED, axis.getAxTypeIdx());
		assertFalse(axis.getTestVerified());
		assertTrue(text("btnApproveConfiguration").contains("Approve configuration"));

		run("press btnSelectConveyorBelt", "press btnApproveConfiguration");
		assertEquals(YoudriveAxisTypes.CONVEYOR_BELT, axis.getAxTypeIdx());
		assertEquals(EthercatSlaveInfo.YASKAWA_BRUSHLESS, axis.getVendor());
		assertTrue(component("btnGoToTest").isEnabled());
		// Choosing a conveyor belt leaves the maximum speed field disabled.
		assertFalse(component("txfMaxSpeed").isEnabled());
	}

	@Test
	public void maxSpeedAndAccelerationAreClampedToTheCommissioningValues() throws Exception {
		start(5);
		enable();
		run("press btnGoToConfiguration", "press btnApproveConfiguration");
		AxConfiguration axis = installation().axConfiguration[0];

		// Values above the limits are cut down to them: 2000 becomes 1500 and 5000 becomes 3000.
		// Zero acceleration rises to 1, and text that is not a number falls back to 1000.
		run("type txfMaxSpeed 2000");
		assertEquals("1500", text("txfMaxSpeed"));
		assertEquals(1500, axis.getAxisMaxVel());
		run("type txfMaxSpeed 800");
		assertEquals(800, axis.getAxisMaxVel());

		run("type txfMaxAcceleration 5000");
		assertEquals("3000", text("txfMaxAcceleration"));
		assertEquals(3000, axis.getAxisMaxAcc());
		run("type txfMaxAcceleration 0");
		assertEquals("1", text("txfMaxAcceleration"));
		assertEquals(1, axis.getAxisMaxAcc());
		run("type txfMaxAcceleration fast");
		assertEquals("1000", text("txfMaxAcceleration"));
		assertEquals(1000, axis.getAxisMaxAcc());
	}
}
