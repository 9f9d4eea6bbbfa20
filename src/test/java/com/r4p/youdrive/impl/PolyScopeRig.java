package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.EventQueue;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Before;

import polyscope.Component;
import polyscope.PolyScope;
import rollon.RollonController;

/** Runs the URCap in the PolyScope stand-in, with the Rollon controller stand-in at 127.0.0.1, as a user would. */
public abstract class PolyScopeRig {
	protected RollonController controller;
	protected PolyScope host;

	/**
	 * A fresh controller per test, so no state carries over.
	 */
	@Before
	public void startController() throws Exception {
		controller = new RollonController("127.0.0.1");
	}

	@After
	public void stopAll() throws Exception {
		// Null when no test started a host or the test already quit it.
		if (host != null) {
			host.quit();
		}
		controller.stop();
	}

	/** Starts PolyScope for a software major version, with an installation file of these lines, or none. */
	protected PolyScope start(int majorVersion, String... installation) throws Exception {
		// With no lines, the host starts without an installation file.
		File file = null;
		if (installation.length > 0) {
			file = File.createTempFile("installation", ".txt");
			file.deleteOnExit();
			Files.write(file.toPath(), Arrays.asList(installation), StandardCharsets.UTF_8);
		}
		host = new PolyScope(majorVersion, file);
		return host;
	}

	protected YouDriveInstallationContribution installation() {
		return (YouDriveInstallationContribution) host.installation();
	}

	/** Runs commands, each of which must be taken; a shown screen must hold no untranslated text. */
	protected void run(String... commands) throws Exception {
		for (String command : commands) {
			String out = host.execute(command);
			// "show" returns the screen text, and an untranslated key is rendered with a "!!"
			// prefix.
			if (command.equals("show")) {
				assertFalse("untranslated text: " + out, out.contains("!!"));
			} else if (!command.equals("script")) {
				// Other commands return empty on success. A target that is off screen is reported
				// and accepted.
				assertTrue(command + ": " + out, out.isEmpty() || out.endsWith(" is not shown)"));
			}
		}
	}

	protected Component component(String id) {
		return host.component(id);
	}

	protected String text(String id) {
		return component(id).getText();
	}

	/** Waits, with a bound, for what the one-second timers bring about; looks between two of their ticks. */
	protected void await(String what, Callable<Boolean> condition) throws Exception {
		// Bounded at 20 s and polled every 100 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!onEventThread(condition)) {
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(100);
		}
	}

	protected static boolean onEventThread(Callable<Boolean> condition) throws Exception {
		FutureTask<Boolean> task = new FutureTask<Boolean>(condition);
		// invokeAndWait cannot be called from the event thread itself. get rethrows a failing
		// condition wrapped in ExecutionException.
		EventQueue.invokeAndWait(task);
		return task.get();
	}

	protected void awaitEnabled(final String id) throws Exception {
		await(id + " enabled", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return component(id).isEnabled();
			}
		});
	}

	protected void awaitAxisStopped() throws Exception {
		await("the axis stopped", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return installation().xmlRpc.getActualVel(0) == 0;
			}
		});
	}

	/** Opens the installation node and enables the URCap until the box is operational. */
	protected void enable() throws Exception {
		// The configuration button is enabled only once the box is operational.
		run("open installation", "check cbURCap");
		awaitEnabled("btnGoToConfiguration");
		assertEquals("", text("lblInitialization"));
	}
}
