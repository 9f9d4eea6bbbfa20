/*
 * Tests rules that need no screen: the unit conversions of the models, how each vendor's limit
 * switch is read, and which error text is chosen for each vendor. Box overrides four box queries
 * with settable fields, so each case sets only the answer it needs.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import polyscope.PolyScope;

public class RulesTest {

	/** The box's answers, set by each case. */
	private static class Box extends YouDriveXmlRpcInterface {
		int lastError;
		/**
		 * For the first vendor a clear bit means a reached switch: bit 1 clear is the negative
		 * switch and bit 0 clear is the positive one. So 3 reads as neither, 1 as negative and 2
		 * as positive.
		 */
		int digitalInputs = 3;
		boolean positiveSwitch;
		boolean negativeSwitch;

		Box() {
			super("127.0.0.1", "44044");
		}

		@Override
		public int readLastError(int axIdx) {
			return lastError;
		}

		@Override
		public int getDigitalInputsOutputs(int axIdx) {
			return digitalInputs;
		}

		@Override
		public boolean getIsPositiveLimitSwitchDetected(int axIdx) {
			return positiveSwitch;
		}

		@Override
		public boolean getIsNegativeLimitSwitchDetected(int axIdx) {
			return negativeSwitch;
		}
	}

	@Test
	public void theUnitConversionsOfTheRollonModels() {
		YouDriveRollonOptManager.rollonOptConfiguration ctu220 = YouDriveRollonOptManager.rollonConfigurations[0];
		// The belt development is pi times 79.58 mm, about 250.008 mm, and the gear gives 7 ×
		// 1048576 pulses per revolution. That is about 29359.2 pulses per mm, so 1 mm gives 29359
		// and 1500 mm/s gives 44038792 pulses per second.
		assertEquals(Math.PI * 79.58, ctu220.getBeltDevelopment_mm(), 1e-9);
		assertEquals(1048576 * 7.0, ctu220.getPulsesPerRevAfterGear(), 0);
		assertEquals(29359, ctu220.getPositionPulsesFromMm(1.0));
		assertEquals(1000.0, ctu220.getPositionMmFromPulses(ctu220.getPositionPulsesFromMm(1000.0)), 0.001);
		assertEquals(44038792, ctu220.getSpeedPulsesPerSecondFromMmPerSecond(1500), 1);
		assertEquals(1500.0, ctu220.getSpeedMmPerSecondFromPulsesPerSecond(ctu220.getMaxSpeedPulsesPerSecond()), 0.001);
		// The maximum of 3000 mm/s² in acceleration units is 3000 × about 29359.2 / 10000, about
		// 8807.8.
		assertEquals(3000.0 * 7340032 / (Math.PI * 79.58) / 10000, ctu220.getMaxAccAccUnits(), 1e-6);
		assertEquals(3000.0, ctu220.getAccMmPerSecond2FromAccUnit(ctu220.getMaxAccAccUnits()), 1e-6);

		// The third model converts at 30841 pulses per mm. Its image path differs only in the
		// folder, which the flag chooses.
		YouDriveRollonOptManager.rollonOptConfiguration ctu130 = YouDriveRollonOptManager.rollonConfigurations[2];
		assertEquals(30841, ctu130.getPositionPulsesFromMm(1.0));
		assertEquals("/com/r4p/youdrive/impl/images/CB3/rollon-config-3.png", ctu130.getImagePath(true));
		assertEquals("/com/r4p/youdrive/impl/images/eSeries/rollon-config-3.png", ctu130.getImagePath(false));
	}

	@Test
	public void theLimitSwitchIsDetectedAsEachVendorReportsIt() throws Exception {
		AxConfiguration axis = new AxConfiguration(0, new PolyScope.Model(null));
		Box box = new Box();

		axis.setConfiguration("Axis 1", YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.YASKAWA_BRUSHLESS);
		assertFalse(axis.isNegativeLimitSwitchDetected(box) || axis.isPositiveLimitSwitchDetected(box));
		box.digitalInputs = 1;
		assertTrue(axis.isNegativeLimitSwitchDetected(box));
		assertFalse(axis.isPositiveLimitSwitchDetected(box));
		box.digitalInputs = 2;
		assertTrue(axis.isPositiveLimitSwitchDetected(box));
		assertFalse(axis.isNegativeLimitSwitchDetected(box));

		// For the second vendor the last error code alone decides, and each switch code answers
		// only for its own side.
		axis.setConfiguration("Axis 1", YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.SCHNEIDER_BRUSHLESS);
		box.lastError = YouDriveError.SCHNEIDER_NEGATIVE_LIMIT_SWITCH_REACHED;
		assertTrue(axis.isNegativeLimitSwitchDetected(box));
		assertFalse(axis.isPositiveLimitSwitchDetected(box));
		box.lastError = YouDriveError.SCHNEIDER_POSITIVE_LIMIT_SWITCH_REACHED;
		assertTrue(axis.isPositiveLimitSwitchDetected(box));

		// For the third vendor the box's own switch flags decide, so the positive-switch error
		// code left over from the previous case is ignored.
		axis.setConfiguration("Axis 1", YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.FESTO_CMMT_AS);
		assertFalse(axis.isPositiveLimitSwitchDetected(box));
		box.negativeSwitch = true;
		assertTrue(axis.isNegativeLimitSwitchDetected(box));
		// The standard conveyor belt homing method differs between vendors.
		assertEquals(0x25, axis.getConveyorBeltStandardHomingMethod());

		// For the fourth vendor the negative switch still reads false, even though the box's
		// negative flag is now true.
		axis.setConfiguration("Axis 1", YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.INFRANOR_BRUSHLESS);
		assertFalse(axis.isNegativeLimitSwitchDetected(box));
		assertEquals(0x23, axis.getConveyorBeltStandardHomingMethod());
	}

	@Test
	public void theErrorMessageComesFromEachVendorsTexts() throws Exception {
		// A full host is started to get the installation contribution. The finally block quits it
		// even when an assertion fails.
		PolyScope host = new PolyScope(5, null);
		try {
			YouDriveInstallationContribution ic = (YouDriveInstallationContribution) host.installation();
			Box box = new Box();
			ic.xmlRpc = box;
			YouDriveError error = new YouDriveError(ic);

			ic.axConfiguration[0].setConfiguration("Axis 1", YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.YASKAWA_BRUSHLESS);
			// For the first vendor one code covers both switches, so the wrong-switch text is
			// generic. For the second vendor the code names the side, and both calls give the same
			// text.
			box.lastError = 0x9A0;
			assertEquals("Overtravel: a limit switch is reached", error.getErrorString(0));
			assertEquals("Wrong limit switch reached", error.getWrongLimitSwitchError(0));

			ic.axConfiguration[0].setConfiguration("Axis 1", YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.SCHNEIDER_BRUSHLESS);
			box.lastError = YouDriveError.SCHNEIDER_NEGATIVE_LIMIT_SWITCH_REACHED;
			assertEquals("Negative limit switch reached", error.getErrorString(0));
			assertEquals("Negative limit switch reached", error.getWrongLimitSwitchError(0));
		} finally {
			host.quit();
		}
	}
}
