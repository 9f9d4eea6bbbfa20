/*
 * Runs the debug and log screens of the installation node. The button handlers switch between the
 * home, debug and log panels of the YouDriveInstallationContribution passed to the constructor,
 * and debugWindowScheduler, called repeatedly from outside, refreshes whichever panel is visible.
 * loggerTask shows the tail of the log file named by daemonLogPath, so the debug or log screen
 * must first read that path from /tmp/r4p_daemon_log_path.txt. Box and robot addresses live in the
 * contribution's data model items, are written to files under /tmp and are sent to the box over a
 * socket, while sshpass and scp copy logs from the box and update archives to it.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputEvent.EventType;
import com.ur.urcap.api.ui.component.InputTextField;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

public class YouDriveInstallationDebugWindow {
	
	// standard address of the box, from the setting youdrive.box.address (runs and tests here set it to 127.0.0.1)
	public static final String STD_BOX_ADDRESS = System.getProperty("youdrive.box.address", "192.20.7.90");
	/**
	 * split takes a regex, so the dot is escaped; an unescaped "." matches every character and
	 * gives an empty array. Code below indexes parts 0 to 3, so the property must hold four
	 * dot-separated parts.
	 */
	public static final String[] STD_BOX_ADDRESS_PARTS = STD_BOX_ADDRESS.split("\\.");
	// root password of the box for scp, from the setting youdrive.box.password; sshpass reads it from SSHPASS (-e), so no command line or log shows it
	static final String BOX_ROOT_PASSWORD = System.getProperty("youdrive.box.password", "ROOT_PASSWORD");
	
	private YouDriveInstallationContribution ic; //installation contribution
	/**
	 * Holds the first line of /tmp/r4p_daemon_log_path.txt and stays null until a handler or
	 * prepareDaemonLogPath reads it; loggerTask tails the file it names.
	 */
	private String daemonLogPath;
	/**
	 * Picks the /tmp log folder prefix used by the export and the title of the info table.
	 */
	private boolean isRollonBuild;
	
	/**
	 * Cycles 0, 1, 2 so the ping label gets one, two or three dots and changes on every check even
	 * when the result repeats.
	 */
	private int pingSteps = 0;
	/**
	 * Lets networkTask ping only on every second call.
	 */
	private int networkTaskCounter = 0;
	/**
	 * Holds the pending delayed restart; a later press cancels it before making a new one.
	 */
	private TimerWrapper rebootTimer;
	
	public YouDriveInstallationDebugWindow(YouDriveInstallationContribution youDriveInstallationContribution, boolean isRollonBuild) {
		this.ic=youDriveInstallationContribution;
		this.isRollonBuild = isRollonBuild;
	}
	
	/**
	 * Swaps the home panel for the debug panel, keeps the debug text field read-only (and hides it
	 * on CB3), then loads the log path so the scheduler's loggerTask has a file to tail.
	 */
	public void onbtnDebug(InputEvent event) {//user wants to enter into the debug screen
		if (event.getEventType() == EventType.ON_PRESSED) {
			ic.divHome.setVisible(false);
			ic.divDebug.setVisible(true);
			System.out.println("Show debug");
			if (ic.SoftwareVersion == ic.CB3){
				ic.txfDebug.setVisible(false);
			}
			ic.txfDebug.setEnabled(false);
			System.out.println("Logging");
			
			// get logs path
			prepareDaemonLogPath();
		}

	}
	
	/**
	 * Shows the log panel and reloads daemonLogPath the same way prepareDaemonLogPath does; if the
	 * path file is missing, the earlier daemonLogPath is kept.
	 */
	public void onbtnGoToLogClick(InputEvent event){
		if (event.getEventType() == EventType.ON_PRESSED) {
			ic.divDebug.setVisible(false);
			ic.divLog.setVisible(true);
			System.out.println("Show log");
			ic.txfLog.setEnabled(false);
			System.out.println("Logging");
			
			File file;
			FileReader fileReader = null;
			BufferedReader bufferReader = null;
			
			file = new File("/tmp/r4p_daemon_log_path.txt");
			
			System.out.println("File:  " + file);
		
			// open the input stream
	        try {
	            fileReader = new FileReader(file);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
		
			if(fileReader == null) return; // no file, so we exit
		
	        bufferReader = new BufferedReader(fileReader);
    
	        try {
	            daemonLogPath = bufferReader.readLine();            
	            bufferReader.close();
        
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	}
	
	/**
	 * Steps run in order: reload the log path, recreate /tmp/<prefix>_logs, copy the daemon log
	 * into it, read the box address, then scp two groups of files from the box into a bm40
	 * subfolder.
	 */
	public void onbtnExportLogsClick(InputEvent event){
		if (event.getEventType() == EventType.ON_PRESSED) {
			System.out.println("Export log");
			
			File file;
			FileReader fileReader = null;
			BufferedReader bufferReader = null;
			
			file = new File("/tmp/r4p_daemon_log_path.txt");
			
			System.out.println("File:  " + file);
		
			// open the input stream
	        try {
	            fileReader = new FileReader(file);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
		
			if(fileReader == null) return; // no file, so we exit
		
	        bufferReader = new BufferedReader(fileReader);
    
	        try {
	            daemonLogPath = bufferReader.readLine();            
	            bufferReader.close();
        
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        
	        // create dir
	        String logPrefix = "";
	        // For example, isRollonBuild true gives /tmp/rollon_logs and false gives
	        // /tmp/youdrive_logs.
	        if(isRollonBuild) {
	        	logPrefix = "rollon";
	        }
	        else {
	        	logPrefix = "youdrive";
	        }
	        File logDir = new File("/tmp/"+logPrefix+"_logs");
	        // Deleting the old folder first drops files from an earlier export and lets Files.copy
	        // succeed, because without REPLACE_EXISTING it throws when daemon_logs.log already
	        // exists.
	        if(logDir.exists()){
                System.out.println("File exists!");
                deleteDirectory(logDir);
            }
			System.out.println("Creating folder...");
    		// mkdir makes one level only, which works here because /tmp already exists.
    		logDir.mkdir();
    		
    		// copy files on local machine
    		try {
    			System.out.println("Copy file " + daemonLogPath + " into " + logDir + "...");
			    Files.copy(Paths.get(daemonLogPath), Paths.get(logDir + "/daemon_logs.log"));
			} catch (IOException e) {
			    e.printStackTrace();
			}
    		
    		// get bm40 ip address
			String bm40IpAddr = "";
    		// This file is written by prepareIpFilesAndSendSocket; only its first line is used as
    		// the box address.
    		file = new File("/tmp/youdrive_ip_addr.txt");
    		fileReader = null;
    		
    		System.out.println("File:  " + file);
		
			// open the input stream
	        try {
	            fileReader = new FileReader(file);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
		
			// If the address file is missing, the export ends here and the folder holds only the
			// daemon log.
			if(fileReader == null) return; // no file, so we exit
		
	        bufferReader = new BufferedReader(fileReader);
    
	        try {
	            bm40IpAddr = bufferReader.readLine();            
	            bufferReader.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        bm40IpAddr.replace("\n", "");
	        System.out.println("Address> " + bm40IpAddr);
    		
			// get files from bm40
    		// create subdir
        	File bm40LogDir = new File("/tmp/"+logPrefix+"_logs/bm40/");
			System.out.println("Creating folder for bm40 logs...");
    		// This must come after logDir.mkdir, since mkdir does not create missing parent
    		// folders.
    		bm40LogDir.mkdir();
    		// The whole string runs under bash -c, so the shell handles the quoted -o options, and
    		// the /tmp/current_* pattern is expanded on the box; sshpass -e takes the password
    		// from SSHPASS.
    		String command = 
        			"sshpass -e scp -o \"UserKnownHostsFile=/dev/null\" -o \"StrictHostKeyChecking=no\" "
        			+ "root@"+bm40IpAddr+":/tmp/current_* " 
        			+ "/tmp/"+logPrefix+"_logs/bm40/";
        	System.out.println(command);
        	
        	try {
        		Process p = startWithBoxPassword(command);
        	    // waitFor blocks this handler until scp exits, so the two copies run one after the
        	    // other; the exit status is not checked.
        	    p.waitFor();
        	} catch (Exception e1) {
        		e1.printStackTrace();
        	} 
        	
        	command =
        			"sshpass -e scp -o \"UserKnownHostsFile=/dev/null\" -o \"StrictHostKeyChecking=no\" "
        			+ "root@"+bm40IpAddr+":/tmp/r4p_* " 
        			+ "/tmp/"+logPrefix+"_logs/bm40/";
        	System.out.println(command);
        	
        	try {
        		Process p = startWithBoxPassword(command);
        	    p.waitFor();
        	} catch (Exception e1) {
        		e1.printStackTrace();
        	}
		}
	}
	
	/**
	 * Finds the first /media entry whose name contains "urmountpoint" and that holds a file whose
	 * name contains both "youdrive_update_" and ".tar.gz", then copies matching archives from that
	 * mount to /mnt/ on the box.
	 */
	public void onbtnUpdateDriverClick(InputEvent event){
		// search for tar file in connected usb devices
    	File mediaDir = new File("/media");
    	// Only read once updateFound is true, and by then it holds the matching mount.
    	File updateUSB = new File("/media");
    	File[] foundDevices = mediaDir.listFiles();
    	boolean updateFound=false;
    	for(File usb : foundDevices){
    		if((usb.getName().contains("urmountpoint")) && (!updateFound)){
    			System.out.println("Scanning " + usb.getAbsolutePath());
    				File[] foundFiles = usb.listFiles();
    				for(File file : foundFiles){
    					System.out.println("Checking " + file.getAbsolutePath());
    					// contains matches anywhere in the name, so "youdrive_update_a.tar.gz"
    					// matches, while a name holding only ".tar.gz" does not.
    					if((file.getName().contains("youdrive_update_")) && (file.getName().contains(".tar.gz"))){
    						System.out.println("Update found!");
    						updateUSB = usb;
    						updateFound = true;
    						break;
    					}
    				}
    				if(updateFound) break;
         	}
    	}
    	
    	if(!updateFound){
    		System.out.println("Update NOT found!");
    	}
    	else{
    		// copy it on box
    		String bm40IpAddr = "";
    		File file = new File("/tmp/youdrive_ip_addr.txt");
		
			// open the input stream
			FileReader fileReader = null;
			BufferedReader bufferReader = null;
	        try {
	            fileReader = new FileReader(file);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
		
			// Without the address file written by prepareIpFilesAndSendSocket there is no target,
			// so nothing is copied.
			if(fileReader == null) return; // no file, so we exit
		
	        bufferReader = new BufferedReader(fileReader);
    
	        try {
	            bm40IpAddr = bufferReader.readLine();            
	            bufferReader.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	        bm40IpAddr.replace("\n", "");
	        System.out.println("BM40 IP address: " + bm40IpAddr);
	        
	        String command="";
	        
	        // The local glob is expanded by bash on the USB mount, so every archive matching the
	        // pattern there is sent to /mnt/ on the box.
	        command = 
        			"sshpass -e scp -o \"UserKnownHostsFile=/dev/null\" -o \"StrictHostKeyChecking=no\" "
        			+ updateUSB.getAbsolutePath()+"/youdrive_update_*.tar.gz " 
        			+ "root@"+bm40IpAddr+":/mnt/";
        	System.out.println(command);
        	
        	try {
        		System.out.println("Coping update to BM40...");
        		Process p = startWithBoxPassword(command);
        	    p.waitFor();
        	} catch (Exception e) {
        		e.printStackTrace();
        	} 
        	
        	System.out.println("Copy completed!");
    	}
	}
	
	 /**
	  * Deletes depth-first because File.delete fails on a non-empty folder; listFiles returns null
	  * for a plain file, which ends the recursion. Only the result for the top entry is returned.
	  */
	 public boolean deleteDirectory(File dirToDelete) {
	        File[] allContents = dirToDelete.listFiles();
	        if (allContents != null) {
	            for (File file : allContents) {
	                deleteDirectory(file);
	            }
	        }
	        
	    	System.out.println("Deleting...");
	        return dirToDelete.delete();
	    }
	
	// runs a command through bash, with the box's root password in SSHPASS for sshpass -e
	private static Process startWithBoxPassword(String command) throws IOException {
		// Giving one string to bash -c lets the shell expand globs and quotes; the environment
		// starts as a copy of this JVM's environment, with SSHPASS added.
		ProcessBuilder processBuilder = new ProcessBuilder("/bin/bash", "-c", command);
		processBuilder.environment().put("SSHPASS", BOX_ROOT_PASSWORD);
		return processBuilder.start();
	}
	
	/**
	 * The log panel comes first and shows the last 41 lines; otherwise the debug panel gets the
	 * status tables, a network check and the last 4 lines. If neither panel is visible, nothing
	 * runs.
	 */
	public void debugWindowScheduler(){
		if(ic.divLog.isVisible())
		{
			loggerTask(41, ic.txfLog);
		} else if (ic.divDebug.isVisible())
        {
			/* YOUdrive status table */
			YouDriveProgramStatus ydProgramStatus;
			AxesManagerStatus axesManagerStatus;
			EthercatSlaveInfo[] eInfo = null; 			
			int nSlaves, xmlIdx;
			// XML-RPC is queried only while the daemon reports RUNNING; any exception in the chain
			// redraws the info table as n/a and leaves the slave table as it was.
			if ( ic.youDriveDaemonManager.getDaemonStatus() == DaemonContribution.State.RUNNING){
				try {
					ydProgramStatus = ic.xmlRpc.getYouDriveProgramStatusEx();
					xmlIdx = ic.xmlRpc.getEthercatXmlIdx();
					nSlaves = ic.xmlRpc.getEthercatOnlineSlavesNumber();
					axesManagerStatus = ic.xmlRpc.getAxesManagerStatus();
					// Slaves are fetched by 0-based index; a negative count throws here and ends
					// in the catch below.
					eInfo = new EthercatSlaveInfo[nSlaves];
					for (int i = 0; i < nSlaves; i++){
						eInfo[i] = ic.xmlRpc.getSlaveInfo(i);
					}
					this.printInfoTable(ydProgramStatus, axesManagerStatus, xmlIdx, true);
					this.printMoreEthInfo(eInfo,xmlIdx);
				} catch (Exception e){
					e.printStackTrace();
					printInfoTable(null, null, -1, false);
				}
			} else {
				System.out.println("Daemon State : " + ic.youDriveDaemonManager.getDaemonStatus());
				printInfoTable(null, null, -1, false);
			}
			// Runs whatever the daemon state is, since pinging does not need the daemon.
			networkTask();
			/* logging on screen*/
			loggerTask(4, ic.txfDebug);
        }
	}
	
	private void networkTask(){
		// With the counter at 0 the call only sets it to 1; the next call resets it and pings, so
		// a ping happens on every other debug refresh.
		if(networkTaskCounter <= 0){
			networkTaskCounter++;
			return;
		} else {
			networkTaskCounter = 0;
			
			String hostAddr = STD_BOX_ADDRESS;
			// The standard address is always pinged first; in custom mode that result alone
			// decides whether btnSetIpAddr is enabled, and the label then shows the ping result
			// for the custom address.
			boolean pingOk = isPingOk(hostAddr);
			if (!ic.dmiNetworkConfIsStd.getVal(true)){ // custom configuration
				ic.btnSetIpAddr.setEnabled(pingOk);
				// Each octet falls back to the matching standard part when its item is unset.
				hostAddr = ic.dmiYouDriveIpAddr[0].getVal(STD_BOX_ADDRESS_PARTS[0]) + "."+ic.dmiYouDriveIpAddr[1].getVal(STD_BOX_ADDRESS_PARTS[1]) + "." + ic.dmiYouDriveIpAddr[2].getVal(STD_BOX_ADDRESS_PARTS[2]) + "." + ic.dmiYouDriveIpAddr[3].getVal(STD_BOX_ADDRESS_PARTS[3]);
				pingOk = isPingOk(hostAddr);
			} else {
				ic.btnSetIpAddr.setEnabled(false);
			}
	        
	        // For example, with the ping OK and pingSteps 1, the label reads the translated
	        // "PingStatus" followed by ": OK..".
	        if (pingOk){
	        		if(pingSteps == 0){
	        			ic.lblPingStatus.setText(ic.getTextResource().translate("PingStatus") + ": OK.");
	        		} else if (pingSteps == 1){
	        			ic.lblPingStatus.setText(ic.getTextResource().translate("PingStatus") + ": OK..");
	        		} else {
	        			ic.lblPingStatus.setText(ic.getTextResource().translate("PingStatus") + ": OK...");
	        		}
	        } else {
	        	if(pingSteps == 0){
	        		ic.lblPingStatus.setText(ic.getTextResource().translate("PingStatus") + ": KO.");
	        	} else if (pingSteps == 1){
	        		ic.lblPingStatus.setText(ic.getTextResource().translate("PingStatus") + ": KO..");
	        	} else {
	        		ic.lblPingStatus.setText(ic.getTextResource().translate("PingStatus") + ": KO...");
	        	}
	        }
	        pingSteps++;
	        if (pingSteps > 2){
	        	pingSteps = 0;
	        }
		}
	}
	
	/**
	 * Waits at most 50 ms; an unknown host or any I/O error prints a stack trace and counts as
	 * unreachable.
	 */
	private boolean isPingOk(String ipAddr) {
		try {
			return InetAddress.getByName(ipAddr).isReachable(50);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
			
	/*read log file and show the last lines found*/
	private void loggerTask(int linesNumber, InputTextField textField){
		FileReader fileReader = null;
		String stream = "";
		int count = linesNumber;
			
		ArrayList<String> lines = new ArrayList<String>();
			
		try {
			File file = new File(daemonLogPath);
				
			try {
				fileReader = new FileReader(file);
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        }
				
			if(fileReader == null) return; // no file, so we exit
			
			BufferedReader bufferReader = new BufferedReader(fileReader);
			String line_buffer = bufferReader.readLine();
			while (line_buffer != null){
				lines.add(line_buffer);
				line_buffer = bufferReader.readLine();
				
			}
			bufferReader.close();
		} catch (Exception e){
			System.out.println("Exception...");
			e.printStackTrace();
		}
		if(lines.size() < count){
			count = lines.size();
		}
		for (int i = 0; i < count; i++){
			stream += "\n" + lines.get(lines.size() - count + i);
		}
		
		textField.setText(stream);
		return;
	}
	
	public void onbtnBackToMenuFromDebugClick(InputEvent event){
		if	(event.getEventType()==EventType.ON_PRESSED){ 			
			ic.divHome.setVisible(true);
			ic.divDebug.setVisible(false);
		}
	}
	
	/**
	 * Reloads the path so the debug tail follows whatever the path file names now.
	 */
	public void onbtnBackToDebugFromLogClick(InputEvent event){
		if	(event.getEventType()==EventType.ON_PRESSED){ 
			ic.divLog.setVisible(false);
			ic.divDebug.setVisible(true);
			
			// get logs path
			prepareDaemonLogPath();
		}
	}
	
	/**
	 * Shared start for both tables: four columns at 25% width each. The th and td rules declared
	 * later override the earlier text-align, and the "l" class aligns left.
	 */
	private static final String htmlTableHeaderFourCol = 
			"<html>"
			+ "<style type='text/css'>"
				+"table{"
	  				+ "width: 462px;"
				  	+ "border-collapse:collapse;"
					+ "background-color:#ddee80;"
					+ "border-width:0px;"
					+ "border-style:solid;"
					+ "border-color:blue;"
					+ "padding:0;"
					+ "margin:0;"
					+ "border-spacing:0px}"
			+"td{"
				+ "background-color:#eeeeee;"
				+ "color:#000000;"
				+ "border-width:1px;"
				+ "border-style:solid;"
				+ "border-color:#7a8a99;"
				+ "text-align:left;"
				+ "padding:0px;"
				+ "font-size:12}"
			+ "th{"
				+ "background-color:#c8ddf2;"
				+ "color:#000000;"
				+ "border-width:1px;"
				+ "border-style:solid;"
				+ "border-color:#7a8a99;"
				+ "text-align:center;"
				+ "padding:0px;"
				+ "font-size:12}"
			+ "th{text-align:center;  width:25%;}"
			+ "th.l{text-align:left}"
			+ "td{text-align:center;  width:25%;}"
			+ "td.l{text-align:left}"
			+ "</style>"
			+ "<table>";

	/**
	 * With serverOnline true, both status objects must be non-null because their cell HTML is
	 * used, and more XML-RPC calls are made; an exception there reaches debugWindowScheduler's
	 * catch. The offline form has three rows and no Box ID row.
	 */
	public void printInfoTable(YouDriveProgramStatus ydProgramStatus, AxesManagerStatus axesManagerStatus, int xmlIdx, boolean serverOnline){
		String message = htmlTableHeaderFourCol;
		message +=	"<tr>" +
						"<th colspan=2>" + ((isRollonBuild)?("Rollon controller"):("YOUdrive")) + " "+
							"Info</th>" +
						"<th colspan=2>" + 
							"General Info" +
						"</th>";
		String swVersion = YouDriveInstallationContribution.SW_VERSION;
		if (serverOnline){ //if the server is online, show every detail
			message += "<tr>" +
					"<th>Box version</th> <td>" + ic.xmlRpc.getVersionNumber() + "</td>" + " <th>Program status        </th>"  + ydProgramStatus.getStatusAsHtmlTdData();
			message += "<tr>" +
						"<th>Ax supported</th> <td>1</td>" 
						+" <th>Network status        </th> <td "
						+(xmlIdx == -1 ? "bgcolor=\"#ff0000\">Not valid" : "bgcolor=\"#00ff00\">OK") + "</td>";
			message += "<tr>" +
					"<th>SW version </th> <td>" + swVersion + "</td>" + " <th>CNC status            </th> "  + axesManagerStatus.getStatusAsHtmlTdData();
			message += "<tr>" +
					"<th>Box ID     </th> <td colspan=3>" + ic.xmlRpc.getYouDriveId() + "</td>";
		} else {
			message += "<tr>" +
					"<th>Box version </th> <td>n/a   " + "</td>" + " <th>Program status        </th> <td>n/a</td>";
			message += "<tr>" +
						"<th>Ax supported</th> <td>n/a   </td>" 
						+" <th>Network status </th> <td>n/a</td>";
			message += "<tr>" +
					"<th>SW version  </th> <td>" + swVersion + "</td>" + " <th>CNC status   </th> <td>n/a</td>";
		}
		ic.lblYouDriveBoxVersNum.setText(message);
	}
	
	/**
	 * Adds one row per slave, numbered from 1; an empty array gives only the header and the
	 * network status rows.
	 */
	public void printMoreEthInfo(EthercatSlaveInfo[] eInfo, int xmlIdx){
		String message = htmlTableHeaderFourCol;
		message += 	"<tr>" +
						"<th>Slave Index</th><th>Slave Type</th><th>Vendor ID </th><th>Product Code </th>";
		for (int i = 0; i < eInfo.length; i++){
			message += 	"<tr>" +
			"<td>" + (i+1) + "</td><td>" + eInfo[i].getTypeAsString() + "</td><td>" + eInfo[i].getVendorId() + "</td><td>" + eInfo[i].getProductCode() + "</td>";
		}
		message	+=	"<tr>" +
						"<th colspan=4>Network status</th>";
		if (xmlIdx == -1){
			message += 	"<tr>" +
							"<td bgcolor=\"#ff0000\" colspan=4>Actual network configuration is not valid</td>";
		} else {
			message += 	"<tr>" +
							"<td bgcolor=\"#00ff00\" colspan=4>EtherCAT network ready</td>";
		}
		ic.lblEthercatInfo.setText(message);
	}
	
	/**
	 * Stores only the first line of the path file; if the file is missing, the earlier value is
	 * kept.
	 */
	private void prepareDaemonLogPath(){
		File file = new File("/tmp/r4p_daemon_log_path.txt");
		FileReader fileReader = null;
		BufferedReader bufferReader = null;
		
		// open the input stream
		try {
			fileReader = new FileReader(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		if(fileReader == null) return; // no file, so we can't go on
		
		bufferReader = new BufferedReader(fileReader);
    
		try {
			daemonLogPath = bufferReader.readLine();            
			bufferReader.close();
	        
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The robot's first three octets are always read-only and are copied from the box fields at
	 * the end. Standard mode locks every field, writes the standard parts and "91" into the fields
	 * and the data model, and with setIp applies them at once; custom mode unlocks the fields and
	 * shows the stored values, using the same defaults.
	 */
	public void manageNetworkConf(boolean isStandard, boolean setIp){
		System.out.println("[YouDriveInstallationDebugWindow][manageNetworkConf] :: drawing network section");
		ic.txfRobIp0.setEnabled(false);
		ic.txfRobIp1.setEnabled(false);
		ic.txfRobIp2.setEnabled(false);
		if (isStandard){
			ic.txfIp0.setEnabled(false);
			ic.txfIp1.setEnabled(false);
			ic.txfIp2.setEnabled(false);
			ic.txfIp3.setEnabled(false);
			ic.txfRobIp3.setEnabled(false);
			ic.btnSetIpAddr.setEnabled(false);
			ic.txfIp0.setText(STD_BOX_ADDRESS_PARTS[0]);
			ic.txfIp1.setText(STD_BOX_ADDRESS_PARTS[1]);
			ic.txfIp2.setText(STD_BOX_ADDRESS_PARTS[2]);
			ic.txfIp3.setText(STD_BOX_ADDRESS_PARTS[3]);
			ic.txfRobIp3.setText("91");
			ic.dmiYouDriveIpAddr[0].setVal(STD_BOX_ADDRESS_PARTS[0]);
			ic.dmiYouDriveIpAddr[1].setVal(STD_BOX_ADDRESS_PARTS[1]);
			ic.dmiYouDriveIpAddr[2].setVal(STD_BOX_ADDRESS_PARTS[2]);
			ic.dmiYouDriveIpAddr[3].setVal(STD_BOX_ADDRESS_PARTS[3]);
			ic.dmiRobotIpAddr.setVal("91");
			if (setIp){
				onBtnSetIpAddrClick(EventType.ON_PRESSED);
			}
			
		} else {
			ic.txfIp0.setEnabled(true);
			ic.txfIp1.setEnabled(true);
			ic.txfIp2.setEnabled(true);
			ic.txfIp3.setEnabled(true);
			ic.txfRobIp3.setEnabled(true);
			ic.txfIp0.setText(ic.dmiYouDriveIpAddr[0].getVal(STD_BOX_ADDRESS_PARTS[0]));
			ic.txfIp1.setText(ic.dmiYouDriveIpAddr[1].getVal(STD_BOX_ADDRESS_PARTS[1]));
			ic.txfIp2.setText(ic.dmiYouDriveIpAddr[2].getVal(STD_BOX_ADDRESS_PARTS[2]));
			ic.txfIp3.setText(ic.dmiYouDriveIpAddr[3].getVal(STD_BOX_ADDRESS_PARTS[3]));
			ic.txfRobIp3.setText(ic.dmiRobotIpAddr.getVal("91"));
		}	
		// Runs after either branch, so the robot's first three octets always match the box's.
		ic.txfRobIp0.setText(ic.txfIp0.getText());
		ic.txfRobIp1.setText(ic.txfIp1.getText());
		ic.txfRobIp2.setText(ic.txfIp2.getText());
	}
	
	/**
	 * Stores octet idx and mirrors it into the robot field with the same index.
	 */
	public void ipAddrChange(int idx, String value){
		ic.dmiYouDriveIpAddr[idx].setVal(value);
		if (idx == 0){
			ic.txfRobIp0.setText(value);
		} else if (idx == 1){
			ic.txfRobIp1.setText(value);
		} else if (idx == 2){
			ic.txfRobIp2.setText(value);
		} else if (idx == 3){
			ic.txfRobIp3.setText(value);
		}
	}
	
	/**
	 * Stores only the robot's last octet; prepareIpFilesAndSendSocket joins it to the box's first
	 * three.
	 */
	public void robIpAddrChange(String value){
		ic.dmiRobotIpAddr.setVal(value);
	}
	
	/**
	 * The order is: refresh the daemon without restart, write the address files and send them to
	 * the box, then schedule a restart. If writing or sending throws, the catch skips creating the
	 * timer, so no restart follows.
	 */
	public void onBtnSetIpAddrClick(InputEvent.EventType eventType){
		if	(eventType==EventType.ON_PRESSED){
			
			//1.restart YouDrive
			//2.send socket message with the new ip
			
			try {
				ic.youDriveDaemonManager.refreshDaemon(false, ic);
				prepareIpFilesAndSendSocket(true);
				if (rebootTimer != null) rebootTimer.cancelTimer(); // a new press replaces a pending reboot
				rebootTimer = new TimerWrapper("rebootTimer", 0,10000) {
					public void scheduledTask(){
						try {
							// The 5 s pause runs inside the timer task before refreshDaemon(true,
							// ic) restarts the daemon.
							Thread.sleep(5000); //5 sec pause
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						System.out.println("[YouDriveInstallationDebugWindow][onBtnSetIpAddrClick] :: reboot");
						ic.youDriveDaemonManager.refreshDaemon(true, ic);
						rebootTimer.cancelTimer();
					}
				};
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * With box octets a.b.c.d and robot octet r, the robot address is a.b.c.r and the box address
	 * is a.b.c.d. FileWriter overwrites both files, which the export and update handlers later
	 * read.
	 */
	public void prepareIpFilesAndSendSocket(boolean sendSocketMsg) throws IOException, UnknownHostException{
		
		String robAddr= ic.dmiYouDriveIpAddr[0].getVal(STD_BOX_ADDRESS_PARTS[0]) +  "." + ic.dmiYouDriveIpAddr[1].getVal(STD_BOX_ADDRESS_PARTS[1]) + "." + ic.dmiYouDriveIpAddr[2].getVal(STD_BOX_ADDRESS_PARTS[2]) + "." + ic.dmiRobotIpAddr.getVal("91");
		FileWriter writeRobotIP = new FileWriter("/tmp/youdrive_robot_ip_addr.txt");
		writeRobotIP.write(robAddr);
		writeRobotIP.close();
		
		String hostAddr = ic.dmiYouDriveIpAddr[0].getVal(STD_BOX_ADDRESS_PARTS[0]) + "."+ic.dmiYouDriveIpAddr[1].getVal(STD_BOX_ADDRESS_PARTS[1]) + "." + ic.dmiYouDriveIpAddr[2].getVal(STD_BOX_ADDRESS_PARTS[2]) + "." + ic.dmiYouDriveIpAddr[3].getVal(STD_BOX_ADDRESS_PARTS[3]);
		FileWriter writeHostIP = new FileWriter("/tmp/youdrive_ip_addr.txt");
		writeHostIP.write(hostAddr);
		writeHostIP.close();
		
		// The socket always goes to the standard address on port 8888, whatever custom address is
		// set, and carries "a.b.c.d-a.b.c.r" with no line terminator. The files are written first,
		// so a failed connection still leaves them updated.
		if (sendSocketMsg){
			Socket s = new Socket(STD_BOX_ADDRESS,8888);
			PrintWriter out = new PrintWriter(s.getOutputStream());
			out.print(hostAddr);
			out.print("-");
			out.print(robAddr);
			out.flush();
			s.close();
		}
	}
}
