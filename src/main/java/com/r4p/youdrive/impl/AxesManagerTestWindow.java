/*
 * Runs the test panel for one drive axis: initialize shows the panel, starts a 500 ms refresh of
 * the status LED, status label and position/speed readouts, and starts a 1 s tail of the daemon
 * log. The button handlers send commands through ic.xmlRpc. The motion handlers also restart a 100
 * ms poller that stops itself on fault or when the target is reached. closeViewReaction cancels
 * the timers and stops and detorques the axes. Every timer hands its work to
 * EventQueue.invokeLater, so widgets are only touched on the Swing event thread. initialize must
 * run before the handlers, and closeViewReaction ends the session.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.ui.component.InputEvent;

import java.awt.EventQueue;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.imageio.ImageIO;

public class AxesManagerTestWindow {
    private YouDriveInstallationContribution ic = null;
    /**
     * Null whenever no motion poller is running; deleteCheckStatusTimer and the poller's own stop
     * condition both return it to null.
     */
    private Timer checkStatusTimer;
    private Timer refreshGUITimer = null;
    private YouDriveError axError;
    private YouDriveProgramStatus programStatus;
	private Timer debugLogger;
	private String daemonLogPath;
    
    public AxesManagerTestWindow(YouDriveInstallationContribution ic) {
        this.ic = ic;
    }

    public void initialize(int axIdx){

        // Initialize Drive Managment page GUI;
    	ic.divTestAxMngr.setVisible(true);
        ic.btnEnableAxMngr.setText("ENABLE");
        ic.btnDisableAxMngr.setText("DISABLE");
        ic.btnHomingAxMngr.setText("HOMING");
        ic.btnPositionAxMngr.setText("POSITION");
        ic.btnSpeedAxMngr.setText("SPEED");
        ic.btnBackToConfigurationAxMngr.setText("BACK");
        ic.btnStopAxMngr.setText("STOP");
        
        
        // Starts as UNINITIALIZED; manageDriveStatusInfo replaces it with the live status from the
        // XML-RPC side on every refresh.
        programStatus = new YouDriveProgramStatus(YouDriveProgramStatus.UNINITIALIZED);
        axError=new YouDriveError(ic);

    	// Fill GUI elements with values updated at 2Hz
    	startDebugTimer();
        // Daemon timers (true) do not keep the JVM alive; the first tick fires immediately (delay
        // 0).
        refreshGUITimer = new Timer(true);
        refreshGUITimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        refreshGUIElements();
                        // The position and speed readouts use the axIdx passed to initialize,
                        // while the LED and status label follow ic.getCurrentAxInTestIdx().
                        refreshMonitorParameters(axIdx);
                    }
                });
            }
        }, 0, 500);
    }
    
    private void manageDriveStatusInfo(AxStatus axStatus) {
    	
        programStatus = ic.xmlRpc.getYouDriveProgramStatus();
        System.out.println("axStatus: " + axStatus.getStatus());
        
    	try {
            // Update GUI with drive status information
            ic.lblAxStatusAxMngr.setText(" \"" + axStatus.getStatusAsString() + "\"");

            // Negative codes give red, codes below STATE_SWITCH_ON give yellow, and everything
            // else gives green.
            if (axStatus.getStatus() < 0) {
                ic.imgDriveReadyAxMngr.setImage(ImageIO.read(getClass().getResource
                    ("/com/r4p/youdrive/impl/images/G5_led_red.png")));

                // The error text is appended only once the program has left UNINITIALIZED.
                if (programStatus.getStatus() != YouDriveProgramStatus.UNINITIALIZED) {
                	System.out.println("lastError: " + ic.xmlRpc.readLastError(ic.getCurrentAxInTestIdx()));
                    ic.lblAxStatusAxMngr.setText(" \"" + axStatus.getStatusAsString() + "\" [" + 
                    	axError.getErrorString(ic.getCurrentAxInTestIdx()) + "]");
                }
            } else if (axStatus.getStatus() < AxStatus.STATE_SWITCH_ON) {
                ic.imgDriveReadyAxMngr.setImage(ImageIO.read(getClass().getResource
                    ("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
            } else {
                ic.imgDriveReadyAxMngr.setImage(ImageIO.read(getClass().getResource
                    ("/com/r4p/youdrive/impl/images/G5_led_green.png")));
            }
    	} catch (Exception e) {
    		System.out.println(e.toString());
    	}
    }

    private void refreshGUIElements() {
    	
        AxStatus axStatus = ic.xmlRpc.getAxStatus(ic.getCurrentAxInTestIdx());
        YouDriveProgramStatus programStatus = ic.xmlRpc.getYouDriveProgramStatus();
        
        // Outside OP_MODE the status is overridden with STATE_FAULT, whatever the drive reported.
        if (programStatus.getStatus() != YouDriveProgramStatus.OP_MODE) {
        	axStatus.setStatus(AxStatus.STATE_FAULT);
        }
        
        manageDriveStatusInfo(axStatus);
    }

    public void closeViewReaction() { 
    	
    	System.out.println("Close TestWindow");
    	
        // The poller and the refresh timer are cancelled before the stop and detorque commands, so
        // no tick queries the axes while they are being stopped.
        deleteCheckStatusTimer();

        if (refreshGUITimer != null) {
            refreshGUITimer.cancel();
        }
        refreshGUITimer = null;
        
        // A failure in stopping or detorquing is caught here so the debug log timer below is still
        // cancelled.
        try {
	    	ic.stopAllAxes();
	    	ic.xmlRpc.detorqueAxes();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        if (debugLogger != null) {
            debugLogger.cancel();
        }

    }

    // method for monitoring axes and feedback info refresh
    private void refreshMonitorParameters(int axIdx){
    	
        // The cast truncates toward zero: 12.9 shows as 12 and -3.7 as -3.
        int actualPosition = (int)ic.xmlRpc.getActualPos(axIdx);
        int actualSpeed = (int)ic.xmlRpc.getActualVel(axIdx);

        ic.lblMonitorPosAxMngr.setText("Drive Position: "+ Integer.toString(actualPosition));
        ic.lblMonitorVelAxMngr.setText(" |   Drive Speed: "+ Integer.toString(actualSpeed));
    }


    public void onbtnEnableTestClick(InputEvent event) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {

            ic.xmlRpc.resetAxes();
        }
    }

    public void onbtnDisableTestClick(InputEvent event) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {

        	ic.xmlRpc.sendHaltRequest();
        	
        }
    }
    
    public void onbtnStopAxMngrClick(InputEvent event) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {

        	ic.xmlRpc.sendQuickStopRequest();
        }
    }

    public void onbtnHomingTestClick(InputEvent event, int curAxInTest) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
        	
        	// Cancelling first matters because createCheckStatusTimer overwrites the field; a
        	// previous poller would otherwise keep running with nothing left to cancel it.
        	deleteCheckStatusTimer();
            
        	// Homing uses the axis's commissioning homing method with all three numeric arguments
        	// fixed at 1.0.
        	ic.xmlRpc.doHoming(curAxInTest, ic.xmlRpc.getCommissioningHomingMethod(curAxInTest), 
           		1.0, 1.0, 1.0);
        	createCheckStatusTimer();
        }
    }

    public void onbtnSpeedTestClick(InputEvent event, int curAxInTest) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {

        	deleteCheckStatusTimer();
        	
        	// Double.parseDouble rejects non-numeric text with NumberFormatException; the old
        	// poller has already been cancelled, so no new one is started.
        	double vel = ic.getPercentValueOfVelMax(
           			curAxInTest, Double.parseDouble(ic.txfTestSpeedAxMngr.getText()));
        	
        	double acc = ic.getPercentValueOfAccMax(curAxInTest, 50.0);

        	ic.xmlRpc.moveToTargetVel(curAxInTest, vel, acc, acc);
            createCheckStatusTimer();
        }
    }

    public void onbtnPositionTestClick(InputEvent event, int curAxInTest) {
        if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {

         	deleteCheckStatusTimer();
        	
        	double targetVel = ic.getPercentValueOfVelMax(curAxInTest, 20.0);
        	double acc = ic.getPercentValueOfAccMax(curAxInTest, 50.0);
        	// The target position is parsed with Double.parseDouble, so a comma decimal or blank
        	// field throws before any move is sent.
        	double pos = Double.parseDouble(ic.txfTestPositionAxMngr.getText());
        	
        	// The same acc value is passed for both acceleration arguments.
        	ic.xmlRpc.moveToTargetPos(curAxInTest, pos, targetVel, acc, acc, false);
            createCheckStatusTimer();
        }
    }

    private void createCheckStatusTimer() {

        checkStatusTimer = new Timer(true);
        checkStatusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                EventQueue.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        // Re-reads the axis under test on each tick instead of capturing the one
                        // that was commanded.
                        int axIdx = ic.getCurrentAxInTestIdx();
                        int status = ic.xmlRpc.getAxStatus(axIdx).getStatus();

                        boolean isTargetReached = ic.xmlRpc.getIsTargetReached(axIdx);

                        // Polling every 100 ms ends on the first tick that sees STATE_FAULT or a
                        // reached target.
                        if ((status == AxStatus.STATE_FAULT) || isTargetReached) {
                            deleteCheckStatusTimer();
                        }
                    }
                });
            }
        }, 0, 100);
    }

    private void deleteCheckStatusTimer() {
        if (checkStatusTimer != null) {
            checkStatusTimer.cancel();
        }
        checkStatusTimer = null;
    }
    
    
    public void startDebugTimer()
    {
		// Only the first line of this file is used, as the path of the daemon log.
		File file = new File("/tmp/r4p_daemon_log_path.txt");
		FileReader fileReader = null;
		BufferedReader bufferReader = null;
		System.out.println("File:  " + file);
		try {
			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the path file is missing, the method returns before debugLogger is created, so the
		// debug text area is never filled and closeViewReaction skips its cancel.
		if (fileReader == null) return;
		bufferReader = new BufferedReader(fileReader);
			
		try {
			daemonLogPath = bufferReader.readLine();
			bufferReader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

    	// Each second the whole log file is read again, and its last lines replace the debug text.
    	debugLogger = new Timer(true);
    	debugLogger.schedule(new TimerTask() {
    		@Override
			public void run() {
    			EventQueue.invokeLater(new Runnable() {
    				@Override
					public void run() {
    					FileReader fileReader = null;
    					String stream = "";
    					int n = 10;
    					ArrayList<String> lines = new ArrayList<String>();
    					// Leggi direttamente il file di debug
    					try {
    						File file = new File(daemonLogPath);
    						System.out.println("File:  " + file);
    						try {
    							fileReader = new FileReader(file);
    						} catch (FileNotFoundException e) {
    							e.printStackTrace();
    						}
    						// Returning here skips setText, so the previous log text stays on
    						// screen while the file is missing.
    						if (fileReader == null) return;
							BufferedReader bufferReader = new BufferedReader(fileReader);
							String line_buffer = bufferReader.readLine();
							while (line_buffer != null)
							{
								lines.add(line_buffer);
								line_buffer = bufferReader.readLine();
							}
							bufferReader.close();
    					} catch (IOException e) {
    						System.out.println("Exception...");
    						e.printStackTrace();
    					}


    					// Keeps the last n lines in order: with 25 lines, indexes 15 to 24 are
    					// used; with 4 lines, all four are used. Each line is prefixed with a
    					// newline, so the text starts with an empty line.
    					if (lines.size() < n) n = lines.size();
    					for (int i = 0; i<n; i++){
    						stream +="\n" + lines.get(lines.size()-n + i);
    					}

    					// -- is robotdaemon running? --------------------------
    					if (ic.youDriveDaemonManager.getDaemonStatus() ==
    							DaemonContribution.State.RUNNING) {
    						// get slave information
    						try {
    							// Slave queries are attempted only while the daemon reports
    							// RUNNING; any exception is printed and the debug text is still
    							// set below.
    							int nSlaves = ic.xmlRpc.getEthercatOnlineSlavesNumber();
    							EthercatSlaveInfo [] eInfo = new EthercatSlaveInfo[nSlaves];
    							for(int i = 0; i<nSlaves; i++){
    								eInfo[i] = ic.xmlRpc.getSlaveInfo(i);
    							}
    						} catch (Exception e) {
    							e.printStackTrace();
    						}
    					}

    					ic.txfDebugAxMngr.setText(stream);
    				}});
    		}}, 0, 1000);
    }
}
