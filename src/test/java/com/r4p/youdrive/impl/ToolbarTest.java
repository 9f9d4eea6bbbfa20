/*
 * Drives the toolbar with an axis that is saved as tested. It waits for the enable button, enables
 * the drive, jogs forward and checks the shown position, then quits the host and checks the
 * drive's status. widgetText reads the text of a button, label or text field by name.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class ToolbarTest extends PolyScopeRig {

	private String widgetText(String name) {
		// Any widget that is not a button or a label is cast to a text field, so any other type
		// throws ClassCastException.
		Object widget = host.widget(name);
		return widget instanceof AbstractButton ? ((AbstractButton) widget).getText()
				: widget instanceof JLabel ? ((JLabel) widget).getText() : ((JTextField) widget).getText();
	}

	@Test
	public void theToolbarEnablesJogsAndOnClosingDisablesTheDrive() throws Exception {
		// The saved keys give an enabled URCap and an axis 0 of the given type and vendor with its
		// tests verified, so the toolbar works without going through the configuration steps.
		start(5, "youDriveCheckBoxIsSelected=true", "youDriveAxisName_0=CTU220-1I", "youDriveAxisTypeNum_0=3", "youDriveAxisVendor_0=4",
				"youDriveTestVerified_0=true");
		run("open toolbar");
		await("the enable button", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.widget("enableButton").isEnabled() && widgetText("statusString").equals(" No error");
			}
		});
		assertEquals("Enable", widgetText("enableButton"));
		// A full click is a press followed by a release, and the label turns to Disable straight
		// away.
		run("press enableButton", "release enableButton");
		assertEquals("Disable", widgetText("enableButton"));
		await("the jog buttons", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.widget("jogPlusButton").isEnabled() && widgetText("statusString").equals(" Ready");
			}
		});

		run("type velSlider 200", "press jogPlusButton");
		Thread.sleep(500);
		run("release jogPlusButton");
		awaitAxisStopped();
		final double position = installation().xmlRpc.getActualPos(0);
		assertTrue(position > 0);
		await("the actual position", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The expected text formats the stopped position in millimetres with at most two
				// decimals.
				return widgetText("actualPositionTextField").equals(new java.text.DecimalFormat("#.##")
						.format(installation().getCurrentRollonInstance().getPositionMmFromPulses(position)));
			}
		});

		// The box reference is taken before quitting because the host is gone afterwards. The
		// status read after quitting is expected to be -2.
		YouDriveXmlRpcInterface box = installation().xmlRpc;
		host.quit();
		host = null;
		assertEquals(-2, box.getAxStatus(0).getStatus());
	}
}
