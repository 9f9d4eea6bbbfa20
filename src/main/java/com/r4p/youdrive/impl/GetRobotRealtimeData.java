package com.r4p.youdrive.impl;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads one packet from the robot controller's realtime port and returns fields from the last
 * successful read.
 */
public class GetRobotRealtimeData {
	
	/**
	 * Indexes count doubles in RealtimeMessage, where slot 0 holds the packet length, so the first
	 * double read is at index 1.
	 */
	private enum RTinfo {
		// indexes
		q_target(2, 6),			// Target joint positions
		qd_target(8, 6),		// Target joint velocities
		qdd_target(14, 6),		// Target joint accelerations
		q_actual(32, 6),		// Actual joint positions
		qd_actual(38, 6),		// Actual joint velocities (in joint space)
		TCP_actual(56, 6),		// Actual Cartesian coordinates of the tool
		TCPd_actual(62, 6),		// Actual speed of the tool given in Cartesian coordinates
		TCP_force(68, 6), 		// Generalized forces in the TCP
		TCP_target(74, 6), 		// Target Cartesian coordinates of the tool
		TCPd_target(80, 6), 	// Target speed of the tool given in Cartesian coordinates
		temp_joint(87, 6), 		// Temperature of each joint in degrees Celsius ( 0-100 ) 
		robotmode(95, 1), 		// Robot mode ( -1 = NO_CONTROLLER, 0 = DISCONNECTED, 1 = CONFIRM_SAFETY, 2 = BOOTING, 3 = POWER_OFF, 4 = POWER_ON, 5 = IDLE, 6 = BACKDRIVE, 7 = RUNNING, 8 = UPDATING_FIRMWARE ) 
		jointmode(96, 6), 		// Control modes for each joints ( see Joint control modes in support info for possible values ) 
		safetymode(97, 1), 		// Safety mode ( 1 = NORMAL, 2 = REDUCED, 3 = PROTECTIVE_STOP, 4 = RECOVERY, 5 = SAFEGUARD_STOP, 6 = SYSTEM_EMERGENCY_STOP, 7 = ROBOT_EMERGENCY_STOP, 8 = VIOLATION, 9 = FAULT )
		tcp_accel(109, 3), 		// Generalized accelerations ( x, y, z ) at the TCP
		speedscaling(118, 1), 	// Speed scaling of the trajectory limiter
		prgstate(132, 1); 		// Program state ( 1 = STOPPED, 2 = PLAYING, 3 = PAUSING, 4 = PAUSED )

        private final int index;
        private final int count;

        RTinfo(int index, int count){
            this.index = index;
            this.count = count;
        }

        private int index() { return index; }
        private int count() { return count; }
	}
	
	
	private String TCP_IP = "127.0.0.1";
	/**
	 * One packet is read per connection; the socket is opened and closed on every readNow().
	 */
	private int TCP_port = 30003;
	
	// Real time message received over TCP_IP socket
	private double[] RealtimeMessage;
	
	/**
	 * Compare with getProgramStatus(); the values follow the prgstate codes, where 2 is listed as
	 * PLAYING.
	 */
	public static final double PROGRAM_STOPPED = 1;
	public static final double PROGRAM_RUNNING = 2;
	public static final double PROGRAM_PAUSED = 4;
	
	public void readNow() throws IOException{

		// - read robot socket -------------------------------------------
		this.readSocket();
	}
	
	private void readSocket() throws IOException{

		try(Socket rt = new Socket()){
	    	// The 500 ms timeout covers connecting only; the reads that follow have no timeout
	    	// set.
	    	rt.connect(new InetSocketAddress(this.TCP_IP,this.TCP_port), 500);
	    	DataInputStream in = new DataInputStream(rt.getInputStream());
	    	int   length = in.readInt();
	    	RealtimeMessage = new double[length];
	    	// The byte length is stored as a double in slot 0, which shifts every field index by
	    	// one.
	    	RealtimeMessage[0] = length;
	    	// The 4-byte length field is subtracted before counting doubles, e.g. length 1108
	    	// gives (1108 - 4) / 8 = 138 values in slots 1 to 138.
	    	int data_available = (length - 4) / 8;	
	    		    	
	    	for (int i = 1; i <= data_available; i++){
	    		RealtimeMessage[i] = in.readDouble();
	    	}
	    	in.close();
	    	rt.close();
	    	
		}catch(IOException e){
			System.out.println(e);
			throw e; // no fresh data: the caller must not read the last packet as current
		}
    }
    
	
	/**
	 * Until a read succeeds RealtimeMessage is null and every getter throws NullPointerException.
	 */
	public double[] getActualJointPose(){
		
		double[] val = new double[RTinfo.q_actual.count()];
		for (int i=0; i<RTinfo.q_actual.count(); i++){
			val[i] = RealtimeMessage[RTinfo.q_actual.index() + i];
		}
		
		return val;
	}
	
	public double[] getActualTcpPose(){
		
		double[] val = new double[RTinfo.TCP_actual.count()];
		for (int i=0; i<RTinfo.TCP_actual.count(); i++){
			val[i] = RealtimeMessage[RTinfo.TCP_actual.index() + i];
		}
		
		return val;
	}
	
	
	public double[] getJointTemperatures(){
		
		double[] val = new double[RTinfo.temp_joint.count()];
		for (int i=0; i<RTinfo.temp_joint.count(); i++){
			val[i] = RealtimeMessage[RTinfo.temp_joint.index() + i];
		}
		
		return val;
	}
	
	// Method that returns the joint status information
	public String[] getJointStatus(){
	    Map<Double, String> jointStates = new HashMap<Double, String>();
	    jointStates.put(236.0, "SHUTTING_DOWN");
	    jointStates.put(237.0, "DUAL_CALIB_MODE");
	    jointStates.put(238.0, "BACKDRIVE");
	    jointStates.put(239.0, "POWER_OFF");
	    jointStates.put(245.0, "NOT_RESPONDING");
	    jointStates.put(246.0, "MOTOR_INIT");
	    jointStates.put(247.0, "BOOTING");
	    jointStates.put(248.0, "DUAL_CALIB_ERROR");
	    jointStates.put(249.0, "BOOTLOADER");
	    jointStates.put(250.0, "CALIBRATION_MODE");
	    jointStates.put(252.0, "FAULT");
	    jointStates.put(253.0, "RUNNING");
	    jointStates.put(255.0, "IDLE");
	    
	    String[] val = new String[RTinfo.jointmode.count()];
		for (int i=0; i<RTinfo.jointmode.count(); i++){
		    
		    // Joint codes are whole numbers, so the boxed Double key matches the map entry
		    // exactly; any other value yields UNKNOWN_CODE.
		    double code = RealtimeMessage[RTinfo.jointmode.index() + i];
		    
		    if (jointStates.containsKey(code)) {
		        val[i] = jointStates.get(code);
		    } else {
		        val[i] = "UNKNOWN_CODE";
		    }
		}
		
		return val;
	}
	
	// Method that returns the speed scaling information (in percentage)
	public double getSpeedScaling() {
	    // The stored fraction becomes a percentage, e.g. 0.75 returns 75.0.
	    double scaling = RealtimeMessage[RTinfo.speedscaling.index()];
		return scaling * 100;
	}
	
	public void printProgramStatus(){
		System.out.println("program status is " +  RealtimeMessage[RTinfo.prgstate.index()]);
	}
	
	public double getProgramStatus(){
		return RealtimeMessage[RTinfo.prgstate.index()];
	}

}
