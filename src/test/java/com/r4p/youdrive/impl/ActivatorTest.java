/*
 * Checks the activator from start to stop through the rig. Startup must register the installation,
 * daemon, program and toolbar services. A watcher of the robot's program state must gate the
 * installation screen and treat an unknown state as running. A popup must reach the robot as a
 * single script line. After quitting, the first test listens on the realtime port itself to show
 * that nothing connects to it any more.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.concurrent.Callable;

import org.junit.Test;

public class ActivatorTest extends PolyScopeRig {

	@Test
	public void startRegistersTheFourServicesAndStopEndsTheRobotProgramMonitor() throws Exception {
		// The installation is saved with the check box selected, so the daemon's resource must
		// already be set once startup returns.
		start(5, "youDriveCheckBoxIsSelected=true");
		assertTrue(host.service(InstallationNodeService.class) instanceof YouDriveInstallationService);
		assertTrue(host.service(DaemonService.class) instanceof YouDriveDaemonService);
		assertTrue(host.service(ProgramNodeService.class) instanceof YouDriveProgramService);
		assertTrue(host.service(SwingToolbarService.class) instanceof YouDriveToolbarService);
		assertNotNull(host.daemon.resource);
		// Before quitting, the program must be reported as not running, which shows that the
		// monitor has read the realtime port at least once.
		await("the robot program state", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !host.activator.isRobotProgramRunning();
			}
		});

		host.quit();
		host = null;
		// nothing asks the realtime port any more
		try (ServerSocket realtime = new ServerSocket(30003, 50, InetAddress.getByName("127.0.0.1"))) {
			realtime.setSoTimeout(2500);
			realtime.accept();
			throw new AssertionError("the monitor still reads the realtime port");
		} catch (SocketTimeoutException expected) {
			// stopped
		}
	}

	@Test
	public void theRobotProgramStateGatesTheInstallationScreen() throws Exception {
		start(5);
		enable();
		// Each robot command changes the state that the monitor reads. While a program plays, both
		// the check box and the configuration button must be disabled.
		run("robot play");
		await("the check box disabled while a program runs", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !component("cbURCap").isEnabled() && !component("btnGoToConfiguration").isEnabled();
			}
		});
		run("robot pause");
		await("the paused program", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// A paused program still counts as running, so both flags must be true at the same
				// time.
				return host.activator.isRobotProgramPaused() && host.activator.isRobotProgramRunning();
			}
		});
		run("robot stop");
		awaitEnabled("cbURCap");
		assertFalse(host.activator.isRobotProgramRunning());

		// with the realtime port gone the state is unknown again, not the last one read
		host.robot.close();
		await("the screen gated again", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.activator.isRobotProgramRunning() && !component("cbURCap").isEnabled();
			}
		});
	}

	@Test
	public void aPopupReachesTheSecondaryPortAsOneScriptLine() throws Exception {
		start(5);
		// The double quotes in the message become single quotes and its newline becomes a space,
		// so the popup fits on one script line; the two flags become warning=True and error=False.
		new PolyscopePopup("Rollon", "Axis \"1\"\nstopped", true, false);
		await("the popup line", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return !host.robot.scriptLines.isEmpty();
			}
		});
		assertEquals("popup(\"Axis '1' stopped\", title=\"Rollon\", warning=True, error=False)", host.robot.scriptLines.get(0));
	}
}
