/*
 * Runs an abstract scheduledTask repeatedly: a daemon Timer fires after delay and then every
 * period milliseconds, and each tick hands the task to the AWT event thread through invokeLater.
 */
package com.r4p.youdrive.impl;

import java.awt.EventQueue;
import java.util.Timer;
import java.util.TimerTask;

public abstract class TimerWrapper {
	private Timer scheduledTimer;
	private String name;
	public abstract void scheduledTask();
	
	/**
	 * Ticks start inside this constructor, so scheduledTask may run before a subclass constructor
	 * has finished.
	 */
	public TimerWrapper(String name, long delay, long period) {
		
		this.name = name;

		System.out.println("[TimerWrapper] :: constructing " + this.name);
		scheduledTimer = new Timer(true);
		scheduledTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				EventQueue.invokeLater(new Runnable() {
					@Override
					public void run() {
						scheduledTask();
					}
				});
			}
		}, delay, period);
	}
	
	public void cancelTimer() {
		System.out.println("[TimerWrapper] :: cancelling " + this.name);
		if (scheduledTimer != null) {
			scheduledTimer.cancel();
			System.out.println("[TimerWrapper] :: cancelled " + this.name);
		}
		// Ticks already queued on the event thread still run after cancelling.
		this.scheduledTimer = null;
	}
}
