/*
 * Exercises the debug window against the controller: the slave and box version tables, the ping,
 * the log tail, a custom box address, the long log and the log export, plus a check that the files
 * it polls are not left open. A second test shows that repeated daemon restarts keep only one
 * pending reboot, so disabling the URCap leaves the daemon stopped.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.DaemonContribution;

import java.awt.EventQueue;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

import rollon.RollonController;

public class DebugWindowTest extends PolyScopeRig {

	private String log() throws Exception {
		return new String(Files.readAllBytes(RollonController.LOG_FILE.toPath()), StandardCharsets.UTF_8);
	}

	/** How many of this process's open files are this file. */
	private static int openFiles(File file) {
		// Counts the entries in /proc/self/fd whose link target is this path, which only works on
		// Linux. A descriptor that closes between the listing and the read is skipped.
		int count = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			try {
				// Path.equals compares path strings, so the same file opened under a different
				// path string would not be counted.
				count += Files.readSymbolicLink(fd.toPath()).equals(file.toPath()) ? 1 : 0;
			} catch (IOException closed) {
				// closed meanwhile
			}
		}
		return count;
	}

	private void awaitDaemonRestarted() throws Exception {
		await("the daemon restarted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.daemon.getState() == DaemonContribution.State.RUNNING;
			}
		});
	}

	@Test
	public void tablesPingLogAndTheCustomAddressReachTheBox() throws Exception {
		start(5);
		enable();
		run("press btnDebug");
		await("the tables, the ping and the log tail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// All four conditions are awaited together because each view fills on its own
				// one-second tick.
				return text("lblEthercatInfo").contains("<td>2</td><td>Yaskawa Brushless</td><td>1337</td><td>35652609</td>")
						&& text("lblYouDriveBoxVersNum").contains("Operational") && text("lblPingStatus").contains(": OK")
						&& text("txfDebug").contains(" -> ");
			}
		});
		assertTrue(text("lblYouDriveBoxVersNum").contains("<td>2.1.0</td>"));
		assertEquals("127", text("txfIp0"));

		// Choosing the custom network option unlocks the address fields. The last robot octet of 5
		// gives the robot address 127.0.0.5.
		run("choose rbNetworkConfOpt");
		assertTrue(component("txfIp3").isEnabled());
		run("type txfIp0 127", "type txfIp1 0", "type txfIp2 0", "type txfIp3 1", "type txfRobIp3 5");
		awaitEnabled("btnSetIpAddr");
		run("press btnSetIpAddr");
		// The box's listener logs the box and robot address pair. The chosen box address is also
		// written to a file in /tmp, and then the daemon restarts.
		await("the address message logged by the box's listener", new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return log().contains("box-robot address message: 127.0.0.1-127.0.0.5");
			}
		});
		assertEquals("127.0.0.1", new String(Files.readAllBytes(new File("/tmp/youdrive_ip_addr.txt").toPath()), StandardCharsets.UTF_8));
		awaitDaemonRestarted();

		run("press btnGoToLog");
		await("the long log", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The long log view must show exactly 42 lines.
				return text("txfLog").split("\n").length == 42;
			}
		});
		run("press btnBackToDebugFromLog");
		// System.out is swapped for a buffer during the export so that the printed scp commands
		// can be searched. The finally block restores it even if the press fails.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			run("press btnExportLogs");
		} finally {
			System.setOut(stdout);
		}
		assertTrue(new File("/tmp/rollon_logs/daemon_logs.log").isFile());
		// the scp lines are printed, the box's root password is not
		assertTrue(printed.toString().contains("root@127.0.0.1:/tmp/r4p_* /tmp/rollon_logs/bm40/"));
		assertFalse(printed.toString().contains(YouDriveInstallationDebugWindow.BOX_ROOT_PASSWORD));

		// the log tail read each second, the path and address files leave nothing open: only the stand-in writes its log
		assertTrue(onEventThread(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return openFiles(RollonController.LOG_FILE) == 1 && openFiles(RollonController.LOG_PATH_FILE) == 0
						&& openFiles(new File("/tmp/youdrive_ip_addr.txt")) == 0;
			}
		}));
	}

	@Test
	public void aRestartReplacesThePendingRebootSoTheDaemonStaysStoppedOnceDisabled() throws Exception {
		start(5);
		enable();
		final YouDriveInstallationContribution installation = installation();
		// Both calls run in one event-thread task, so the second call starts before any reboot
		// timer from the first can fire.
		EventQueue.invokeAndWait(new Runnable() {
			@Override
			public void run() {
				// twice while the daemon runs, as repeated "Set IP address" presses do
				installation.youDriveDaemonManager.refreshDaemon(true, installation);
				installation.youDriveDaemonManager.refreshDaemon(true, installation);
			}
		});
		awaitDaemonRestarted();
		run("check cbURCap");
		// If a reboot from either call were still pending, the daemon would start again after
		// being stopped, and the state would not read STOPPED.
		Thread.sleep(6000); // longer than a reboot timer's period
		assertEquals(DaemonContribution.State.STOPPED, host.daemon.getState());
	}
}
