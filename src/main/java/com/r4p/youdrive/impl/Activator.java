/*
 * Registers this bundle's installation, daemon, program-node and toolbar services with OSGi on
 * start, handing this activator to three of them, then creates the realtime data reader.
 * startTimerWrapper, which the shown code leaves for other code to call, starts one TimerWrapper
 * whose task reads the robot program status into a shared field. isRobotProgramRunning and
 * isRobotProgramPaused answer from that field. stop cancels the timer if one was made.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {
	public final boolean rollonBuild = true;
	
	private GetRobotRealtimeData robotRealTimeData;
	
	private TimerWrapper activatorScheduler;
	/**
	 * Written by the timer task and read by the status checks; holds 0 until the first read and
	 * again after any failed read.
	 */
	private double robotProgramStatus;

	private boolean isTimerStarted = false;
	
	@Override
	public void start(BundleContext context) throws Exception {
		YouDriveDaemonService youdriveDaemonService = new YouDriveDaemonService();
		YouDriveInstallationService youdriveInstallationNodeService = new YouDriveInstallationService(youdriveDaemonService, this);
		YouDriveProgramService youdriveProgramNodeService = new YouDriveProgramService(this);
		
		context.registerService(InstallationNodeService.class, youdriveInstallationNodeService, null);
		context.registerService(DaemonService.class, youdriveDaemonService, null);
		
		context.registerService(ProgramNodeService.class, youdriveProgramNodeService, null);
		context.registerService(SwingToolbarService.class, new YouDriveToolbarService(this), null);
		
		this.robotRealTimeData = new GetRobotRealtimeData();
		
		System.out.println("YouDrive Activator STARTED");
	}
	
	public void startTimerWrapper() {
		
		// Guards against a second call creating a second timer.
		if (this.isTimerStarted) {
			return;
		}
		
		this.isTimerStarted = true;
		
		this.activatorScheduler = new TimerWrapper("activatorScheduler", 0L, 1000L) {
			@Override
			public void scheduledTask() {
				try {
					robotRealTimeData.readNow();
					robotProgramStatus = robotRealTimeData.getProgramStatus();
				} catch (Exception e) {
					robotProgramStatus = 0; // unknown, as before the first read
					e.printStackTrace();
				}

			}
		};
		
	}

	public boolean isRobotProgramRunning() {
		// Any status other than PROGRAM_STOPPED counts as running, so a paused program also
		// reports running.
		if (this.robotProgramStatus != GetRobotRealtimeData.PROGRAM_STOPPED) {
			return true;
		}
		
		return false;
	}
	
	public boolean isRobotProgramPaused() {
		if (this.robotProgramStatus == GetRobotRealtimeData.PROGRAM_PAUSED) {
			return true;
		}
		
		return false;
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Null when startTimerWrapper was never called.
		if (this.activatorScheduler != null) {
			this.activatorScheduler.cancelTimer();
		}
		System.out.println("YouDrive Activator STOPPED");
	}

}
