/*
 * Tests the program node's functions against the controller: jogging, taking the actual position
 * as the target, the script each function writes, and clamping absolute and relative targets to
 * the extra stroke. nodeScript cuts the whole program script at the node's marker, so the
 * assertions see only this node.
 */
package com.r4p.youdrive.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ur.urcap.api.contribution.ProgramNodeContribution;

import java.util.concurrent.Callable;

import org.junit.Test;

public class ProgramNodeTest extends PolyScopeRig {

	private String nodeScript() throws Exception {
		String script = host.script();
		// If the marker is absent, indexOf returns -1 and substring throws, which fails the test.
		return script.substring(script.indexOf("# program node 1\n"));
	}

	@Test
	public void jogEnableAndSetActualPositionAsTarget() throws Exception {
		start(3);
		enable();
		run("add program");
		final ProgramNodeContribution node = host.program(1);
		assertEquals("Rollon: [CTU220-1I] Move to target position", node.getTitle());
		assertFalse(node.isDefined());
		awaitEnabled("btnEnableAxis");

		// The node counts as defined only once the axis is enabled, and the jog buttons are
		// enabled after that.
		run("press btnEnableAxis");
		assertEquals("Disable", text("btnEnableAxis"));
		awaitEnabled("btnJogPos");
		assertTrue(node.isDefined());
		// Jogging at 50 for half a second and then releasing must leave a positive position once
		// the axis stops.
		run("type txfJogVel 50", "press btnJogPos");
		Thread.sleep(500);
		run("release btnJogPos");
		awaitAxisStopped();
		assertTrue(installation().xmlRpc.getActualPos(0) > 0);
		// The monitor label refreshes on a timer, so it is awaited until it shows a non-zero value
		// in millimetres.
		await("the position monitor", new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return text("lblMonitorPos").endsWith(" mm") && !text("lblMonitorPos").endsWith(": 0 mm");
			}
		});

		run("press btnSetTargetPos");
		// The target field shows the actual pulses converted to millimetres, while the script
		// stores the pulses as they were read.
		double millimetres = installation().getCurrentRollonInstance().getPositionMmFromPulses(installation().xmlRpc.getActualPos(0));
		assertEquals(millimetres, Double.parseDouble(text("txfTargetPos")), 0.01);
		// Reopening the node checks that the wait option keeps its default and that the target
		// pulses reached the script.
		run("open installation", "open program 1", "show");
		assertEquals(0, component("ddlWaitOption").getSelectedIndex());
		assertTrue(nodeScript().contains("youdrive_target_pos = " + installation().xmlRpc.getActualPos(0) + "\n"));
	}

	@Test
	public void eachFunctionWritesItsScript() throws Exception {
		start(5);
		enable();
		run("add program", "press btnHomingNode");
		assertEquals("Rollon: [CTU220-1I] Homing", host.program(1).getTitle());
		// Homing writes one server call with the axis index and its parameters, and the node
		// script ends with a short sleep.
		assertTrue(nodeScript().contains("youdrive_return_code=youdrive_server.program_do_homing(0,11,0.0,0.0,0.0)\n"));
		assertTrue(nodeScript().endsWith("end\nsleep(0.4)\n"));

		run("press btnGoToVelNode", "choose rbAntiClockWise", "type txfTargetVelMoveToVel 50");
		// Anticlockwise negates the velocity, which is 50 percent of the axis maximum.
		String velocity = String.valueOf(-installation().getPercentValueOfVelMax(0, 50));
		assertTrue(nodeScript().contains("program_move_to_target_velocity(0," + velocity + ","));
		assertTrue(nodeScript().endsWith("is_program_move_to_vel_active = True\n"));

		run("press btnStopAxisNode");
		// Stopping is written as a velocity move to zero at 25 percent of the maximum
		// acceleration.
		assertTrue(nodeScript().contains("program_move_to_target_velocity(0,0.0," + installation().getPercentValueOfAccMax(0, 25) + ")"));

		run("press btnGoToPosNode", "choose cbRelative", "type txfTargetPos 100");
		int pulses = installation().getCurrentRollonInstance().getPositionPulsesFromMm(100);
		// A relative target adds the converted pulses to the position read at the moment the
		// script runs.
		assertTrue(nodeScript().contains("youdrive_target_pos = youdrive_server.get_actual_pos(0) + " + (double) pulses + "\n"));
		assertTrue(nodeScript().contains("program_move_to_target_position(0,youdrive_target_pos,"));
	}

	@Test
	public void theTargetPositionMustLieWithinTheExtraStroke() throws Exception {
		start(5);
		run("open installation", "check cbExtraStroke", "type txfExtraStroke 2750");
		enable();
		run("add program");
		YouDriveRollonOptManager.rollonOptConfiguration rollon = installation().getCurrentRollonInstance();

		// With an extra stroke of 2750, the value 2700 is accepted. Both 2800 and -1 are rejected,
		// and the field keeps the last valid value.
		run("type txfTargetPos 2700");
		assertTrue(nodeScript().contains("youdrive_target_pos = " + (double) rollon.getPositionPulsesFromMm(2700) + "\n"));
		run("type txfTargetPos 2800");
		assertEquals(2700, Double.parseDouble(text("txfTargetPos")), 0.01);
		run("type txfTargetPos -1");
		assertEquals(2700, Double.parseDouble(text("txfTargetPos")), 0.01);

		// Relative targets may be negative down to minus the stroke: -2700 is accepted, and -2800
		// leaves the field at -2700.
		run("choose cbRelative", "type txfTargetPos -2700");
		assertTrue(nodeScript().contains("get_actual_pos(0) + " + (double) rollon.getPositionPulsesFromMm(-2700) + "\n"));
		run("type txfTargetPos -2800");
		assertEquals(-2700, Double.parseDouble(text("txfTargetPos")), 0.01);
	}
}
