/*
 * Holds a fixed table of linear axis configurations and converts between millimetres and drive
 * units for each of them. Each configuration derives the belt travel per pulley turn from the
 * pulley diameter, and the pulses per output turn from a fixed pulse count times the gear ratio.
 * Every position, speed and acceleration conversion scales by the quotient of these two values. A
 * configuration can also write its EtherCAT file path to a marker file or delete that file, and it
 * can build its image path for either robot series.
 */
package com.r4p.youdrive.impl;

import java.io.File;
import java.io.PrintWriter;

public final class YouDriveRollonOptManager 
{

	// ########################################
	// #		TYPES
	// ########################################
	public static class rollonOptConfiguration
	{
		public String name;
		public String ethercatXmlFileName;
		/**
		 * Private and read only by getImagePath, unlike the other fields, which are public.
		 */
		private String imageName; 
		public int maxVel_mm_s;
		public int maxAcc_mm_s2;
		public double pulleyDiameter_mm;
		public double gearRatio;
		public int homingMethod;
				
		/**
		 * Pulses per revolution before the gear ratio is applied.
		 */
		public static final int PULSES_PER_REV = 1048576;
		/**
		 * An acceleration unit is pulses/s² divided by this value, so one unit equals 10000
		 * pulses/s².
		 */
		public static final double ACC_SCALE = 10000.0;
		
		public rollonOptConfiguration(String name, String ethercatXmlFileName, String imageName, int maxVel_mm_s, int maxAcc_mm_s2, double pulleyDiameter_mm, double gearRatio, int homingMethod)
		{
			this.name = name;
			this.ethercatXmlFileName = ethercatXmlFileName;
			this.imageName = imageName;
			this.maxVel_mm_s = maxVel_mm_s;
			this.maxAcc_mm_s2 =maxAcc_mm_s2;
			this.pulleyDiameter_mm = pulleyDiameter_mm;
			this.gearRatio = gearRatio;
			this.homingMethod = homingMethod;
			

			
			// These log lines call the getters, so every field the getters use must be assigned
			// above this point. For the first table entry, a 79.58 mm pulley gives about 250.01 mm
			// per turn and 1048576 × 7 = 7340032 pulses per turn, so 1 mm is about 29359 pulses.
			System.out.println("[rollonOptConfiguration] :: " + name + 	" | pulses after gear = " + getPulsesPerRevAfterGear() + " belt development = " + getBeltDevelopment_mm());
			System.out.println("[rollonOptConfiguration] :: 1 mm is " + getPositionPulsesFromMm(1.0) + " pulses");
			System.out.println("[rollonOptConfiguration] :: 1 pulse is " + this.getPositionMmFromPulses(1.0) + " mm");
			System.out.println("[rollonOptConfiguration] :: 1 mm/s is " + this.getSpeedPulsesPerSecondFromMmPerSecond(1.0) + " pulses/s");
			System.out.println("[rollonOptConfiguration] :: 1 pulse/s is " + this.getSpeedMmPerSecondFromPulsesPerSecond(1.0) + " mm/s");
			System.out.println("[rollonOptConfiguration] :: minimum speed is " + this.getMinimumSpeedMmPerSecond() + " mm/s | maximum speed is " + this.maxVel_mm_s + " mm/s -> " + this.getSpeedPulsesPerSecondFromMmPerSecond(this.maxVel_mm_s) + " pulses/s");
			System.out.println("[rollonOptConfiguration] :: 1 mm/s2 is " + this.getAccUnitsFromMmPerSecond2(1.0) + " accUnit or " + (this.getAccUnitsFromMmPerSecond2(1.0) * ACC_SCALE) + " pulses/s2");
			System.out.println("[rollonOptConfiguration] :: minimum acc is " + this.getMinimumAccMmPerSecond2() + " mm/s2 | maximum acc is " + this.maxAcc_mm_s2 + " mm/s2 -> " + this.getAccUnitsFromMmPerSecond2(this.maxAcc_mm_s2) + " accUnits -> " + (this.getAccUnitsFromMmPerSecond2(this.maxAcc_mm_s2) * ACC_SCALE) + " pulses/s2");
		}
		
		/**
		 * With rollonBuild true, this writes only the EtherCAT XML path to the marker file,
		 * replacing any earlier content. With false, it deletes the file. Failures are printed and
		 * swallowed, so callers get no signal.
		 */
		public void writeConfigurationFile(boolean rollonBuild)
		{
			try {				
				File rollonDataOutputFile = new File("/tmp/rollon_detected.txt");

				// set file data
				if (rollonBuild)
				{
					// Returns false if the file already exists, which has no effect on the result
					// because the PrintWriter below truncates the file anyway.
					rollonDataOutputFile.createNewFile();
				
					PrintWriter out = new PrintWriter(rollonDataOutputFile);
					
					out.print(ethercatXmlFileName);
					
					out.close();
				}
				else
					rollonDataOutputFile.delete();
			}
		    catch (Exception e) 
		    {
		    	System.out.println("getExecutable exception -> " + e.toString());
		    }
		}
		
		/**
		 * For example, isCB3 true with the first entry gives
		 * /com/r4p/youdrive/impl/images/CB3/rollon-config-1.png.
		 */
		public String getImagePath(boolean isCB3)
		{
			String ret = "/com/r4p/youdrive/impl/images/";
			
			ret += (isCB3 ? "CB3" : "eSeries") + "/";
			
			return ret+this.imageName;
		}
		
		// ##################################################################################
		// #		GETTER
		// ##################################################################################
		public double getBeltDevelopment_mm()
		{
			return Math.PI * this.pulleyDiameter_mm;
		}
		
		public double getPulsesPerRevAfterGear()
		{
			return (PULSES_PER_REV * this.gearRatio);
		}
		
		/**
		 * The cast truncates toward zero. With the first entry, 10.5 mm × 29359.2 pulses/mm gives
		 * 308271 pulses.
		 */
		public int getPositionPulsesFromMm(double position_mm)
		{
			return (int)((this.getPulsesPerRevAfterGear() / this.getBeltDevelopment_mm()) * position_mm);
		}
		
		public double getPositionMmFromPulses(double actualPosFromDriver)
		{
			return ((this.getBeltDevelopment_mm() * actualPosFromDriver) / this.getPulsesPerRevAfterGear());
		}
		
		public int getSpeedPulsesPerSecondFromMmPerSecond(double speed_mmPerSecond)
		{
			return (int)((this.getPulsesPerRevAfterGear() / this.getBeltDevelopment_mm()) * speed_mmPerSecond);		
		}
		
		public double getSpeedMmPerSecondFromPulsesPerSecond(double speed_pulsesPerSecond)
		{
			return (this.getBeltDevelopment_mm() * speed_pulsesPerSecond) / this.getPulsesPerRevAfterGear();
		}
		
		/**
		 * Uses the same pulses-per-mm factor divided by ACC_SCALE, so 3000 mm/s² on the first
		 * entry gives about 8808 units.
		 */
		public double getAccUnitsFromMmPerSecond2(double acc_mmPerSecond2)
		{
			return (this.getPulsesPerRevAfterGear() / this.getBeltDevelopment_mm()) * acc_mmPerSecond2 / ACC_SCALE; 
		}
		
		public double getAccMmPerSecond2FromAccUnit(double accUnits)
		{
			return ((accUnits * ACC_SCALE) / this.getPulsesPerRevAfterGear()) * this.getBeltDevelopment_mm();
		}
		
		/**
		 * This is the speed of one pulse per second, about 0.000034 mm/s for the first entry.
		 */
		public double getMinimumSpeedMmPerSecond()
		{			
			return this.getSpeedMmPerSecondFromPulsesPerSecond(1.0);
		}
		
		/**
		 * One acc unit, which is 10000 pulses/s², comes to about 0.34 mm/s² for the first entry.
		 */
		public double getMinimumAccMmPerSecond2()
		{
			return this.getAccMmPerSecond2FromAccUnit(1.0);
		}
		
		public double getMaxSpeedPulsesPerSecond()
		{
			return this.getSpeedPulsesPerSecondFromMmPerSecond(this.maxVel_mm_s);
		}
		
		/**
		 * Not truncated to int, unlike the speed value that getMaxSpeedPulsesPerSecond obtains.
		 */
		public double getMaxAccAccUnits()
		{
			return this.getAccUnitsFromMmPerSecond2(this.maxAcc_mm_s2);
		}
	}
	
	// ########################################
	// #		CONFIGURATIONS
	// ########################################
	public static rollonOptConfiguration[] rollonConfigurations =  {	new rollonOptConfiguration("CTU220-1I", "/opt/171101_alumotion_youdrive/etc/r4p-framework/1337_35652609.xml_1", "rollon-config-1.png", 1500, 3000, 79.58, 7.0, 11),
																		new rollonOptConfiguration("CTU160-1I", "/opt/171101_alumotion_youdrive/etc/r4p-framework/1337_35652609.xml_2", "rollon-config-2.png", 1500, 3000, 70.03, 7.0, 11),
																		new rollonOptConfiguration("CTU130-1I", "/opt/171101_alumotion_youdrive/etc/r4p-framework/1337_35652609.xml_3", "rollon-config-3.png", 1500, 3000, 54.11, 5.0, 11)
																		};
	
	
	// ########################################
	// #		VARIABILI PUBBLICHE
	// ########################################
	public static int[] strokes = {500,1000,1500,2000,2500,3000,3500,4000,4500,5000,5500};
}
