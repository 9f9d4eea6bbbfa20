/*
 * Tests the installation node. Model, stroke and option choices must survive reopening through the
 * data model. Enabling must connect to the box, and disabling must stop the daemon. An
 * installation saved as enabled must come back ready. The generated script must define the XML-RPC
 * proxy and the diagnostic thread. The number passed to start sets the software major version that
 * the host reports.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.DaemonContribution;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.Test;

import rollon.RollonController;

public class InstallationNodeTest extends PolyScopeRig {

	@Test
	public void theHomeScreenKeepsTheModelStrokeAndOptionsInTheDataModel() throws Exception {
		start(3);
		run("open installation", "show");
		// The three models appear in this order, and the option list holds eleven entries.
		assertEquals(Arrays.<Object>asList("CTU220-1I", "CTU160-1I", "CTU130-1I"), component("ddlOptConf1").getItems());
		assertEquals(11, component("ddlOptConf2").getItemCount());
		assertNotNull(component("youdriveStructureImage").getImage());

		// Choosing the third model with the fourth option gives a stroke of 2000 mm.
		run("select ddlOptConf1 2", "select ddlOptConf2 3", "check cbAutoResetAck");
		assertEquals("CTU130-1I", installation().getCurrentRollonInstance().name);
		assertEquals(2000.0, installation().getCurrentRollonStroke(), 0);
		assertTrue(installation().isResetCheckBoxSelected());

		assertFalse(component("txfExtraStroke").isEnabled());
		// Once the extra stroke is checked and typed, it replaces the stroke from the list.
		run("check cbExtraStroke", "type txfExtraStroke 2750");
		assertTrue(component("txfExtraStroke").isEnabled());
		assertEquals(2750.0, installation().getCurrentRollonStroke(), 0);

		// Reopening rebuilds the screen from the data model, so every choice must read back.
		run("open installation");
		assertEquals(2, component("ddlOptConf1").getSelectedIndex());
		assertEquals(3, component("ddlOptConf2").getSelectedIndex());
		assertTrue(component("cbExtraStroke").isSelected() && component("cbAutoResetAck").isSelected());
		assertEquals("2750", text("txfExtraStroke"));
	}

	@Test
	public void enablingConnectsToTheBoxAndDisablingStopsItAndRestoresTheCheckBoxLater() throws Exception {
		// The detected-slave file is deleted first, so its contents can only come from this
		// enabling.
		RollonController.DETECTED_FILE.delete();
		start(5);
		run("open installation", "select ddlOptConf1 1", "check cbURCap");
		// Just after checking, the network is still being reached and the model list is locked.
		assertTrue(text("lblInitialization").startsWith("Establishing network connection"));
		assertFalse(component("ddlOptConf1").isEnabled());
		assertEquals(DaemonContribution.State.RUNNING, host.daemon.getState());
		assertTrue(new String(Files.readAllBytes(RollonController.DETECTED_FILE.toPath()), StandardCharsets.UTF_8).endsWith("1337_35652609.xml_2"));
		assertEquals("CTU160-1I", installation().getAxisName(0));

		awaitEnabled("btnGoToConfiguration");
		assertEquals("", text("lblInitialization"));
		assertTrue(component("btnDebug").isEnabled());
		assertTrue(installation().isYouDriveOperational());

		// Unchecking stops the daemon and clears the definition. The check box stays disabled for
		// a while before it comes back.
		run("check cbURCap");
		assertFalse(component("cbURCap").isEnabled());
		assertEquals(DaemonContribution.State.STOPPED, host.daemon.getState());
		assertTrue(component("ddlOptConf1").isEnabled());
		assertFalse(installation().isDefined());
		awaitEnabled("cbURCap");
	}

	@Test
	public void anInstallationSavedEnabledComesBackReady() throws Exception {
		// The saved keys restore the enabled state and the third model, so the daemon runs before
		// the node is even opened.
		start(5, "youDriveCheckBoxIsSelected=true", "rollonConf1Idx=2");
		assertEquals(DaemonContribution.State.RUNNING, host.daemon.getState());
		run("open installation");
		assertTrue(component("cbURCap").isSelected());
		assertFalse(component("ddlOptConf1").isEnabled());
		// The status moves from the network phase to the box phase and then clears.
		await("the box starting", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("lblInitialization").startsWith("Establishing Rollon connection");
			}
		});
		await("the box operational", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("lblInitialization").isEmpty();
			}
		});
		assertTrue(component("btnGoToConfiguration").isEnabled());
		assertTrue(component("cbURCap").isEnabled());
	}

	@Test
	public void theInstallationScriptDefinesTheProxyAndTheDiagnosticThread() throws Exception {
		start(5);
		enable();
		String script = host.script();
		// The script begins with the proxy to port 44999 on loopback and ends by starting the
		// diagnostic thread.
		assertTrue(script.startsWith("youdrive_server = rpc_factory(\"xmlrpc\",\"http://127.0.0.1:44999\")\n"));
		assertTrue(script.contains("thread diagnosticThread():\nwhile(True):\nif(is_program_move_to_vel_active):\n"));
		assertTrue(script.contains("popup(\"<html>CTU220-1I : \" + error_code"));
		assertTrue(script.endsWith("thrd = run diagnosticThread()\n"));
	}
}
