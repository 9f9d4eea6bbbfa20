package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.DaemonContribution;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;

import rollon.RollonController;

public class DebugWindowTest extends PolyScopeRig {

	private String log() throws Exception {
		return new String(Files.readAllBytes(RollonController.LOG_FILE.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void tablesPingLogAndTheCustomAddressReachTheBox() throws Exception {
		start(5);
		enable();
		run("press btnDebug");
		await("the tables, the ping and the log tail", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("lblEthercatInfo").contains("<td>2</td><td>Yaskawa Brushless</td><td>1337</td><td>35652609</td>")
						&& text("lblYouDriveBoxVersNum").contains("Operational") && text("lblPingStatus").contains(": OK")
						&& text("txfDebug").contains(" -> ");
			}
		});
		assertTrue(text("lblYouDriveBoxVersNum").contains("<td>2.1.0</td>"));
		assertEquals("127", text("txfIp0"));

		run("choose rbNetworkConfOpt");
		assertTrue(component("txfIp3").isEnabled());
		run("type txfIp0 127", "type txfIp1 0", "type txfIp2 0", "type txfIp3 1", "type txfRobIp3 5");
		awaitEnabled("btnSetIpAddr");
		run("press btnSetIpAddr");
		assertTrue(log().contains("box-robot address message: 127.0.0.1-127.0.0.5"));
		assertEquals("127.0.0.1", new String(Files.readAllBytes(new File("/tmp/youdrive_ip_addr.txt").toPath()), StandardCharsets.UTF_8));
		await("the daemon restarted", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return host.daemon.getState() == DaemonContribution.State.RUNNING;
			}
		});

		run("press btnGoToLog");
		await("the long log", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("txfLog").split("\n").length == 42;
			}
		});
		run("press btnBackToDebugFromLog", "press btnExportLogs");
		assertTrue(new File("/tmp/rollon_logs/daemon_logs.log").isFile());
	}
}
