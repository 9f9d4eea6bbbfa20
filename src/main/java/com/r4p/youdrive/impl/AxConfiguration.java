/*
 * Keeps one axis's settings in the URCap DataModel under keys ending in the axis index, so
 * configurations for different indexes can share one DataModel without clashing. Setters write
 * those keys. Getters read them and fall back to fixed defaults when a key is missing. The
 * limit-switch checks ask the XML-RPC interface in a different way for each drive vendor, and the
 * homing method also depends on the vendor.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.domain.data.DataModel;

public class AxConfiguration {
	
	private DataModelInterface dmiAxisTypeIdx;
	private DataModelInterface dmiAxisIdx;
	private DataModelInterface dmiAxisName;
	private DataModelInterface dmiTestVerified;
	private DataModelInterface dmiTestVerifiedData;
	
	private DataModelInterface dmiMaxAcc;
	private DataModelInterface dmiMaxVel;
	
	private DataModelInterface dmiAxisVendor;
	
	/**
	 * Used as the DataModel key suffix, in the default axis name and as the axis index passed to
	 * every XML-RPC call.
	 */
	private int axIdx;
	
	public AxConfiguration(int axIdx, DataModel dm) {
		this.dmiAxisName = new DataModelInterface("youDriveAxisName_" + axIdx, dm);
		this.dmiAxisTypeIdx = new DataModelInterface("youDriveAxisTypeNum_" + axIdx, dm);
		this.dmiAxisIdx = new DataModelInterface("youDriveAxisIdx_" + axIdx, dm);
		this.dmiTestVerified = new DataModelInterface("youDriveTestVerified_" + axIdx, dm);
		this.dmiTestVerifiedData = new DataModelInterface("youDriveTestVerifiedData_" + axIdx, dm);
		
		this.dmiMaxAcc = new DataModelInterface("youDriveAxisMaxAcc_" + axIdx, dm);
		this.dmiMaxVel = new DataModelInterface("youDriveAxisMaxVel_" + axIdx, dm);
		
		this.dmiAxisVendor = new DataModelInterface("youDriveAxisVendor_" + axIdx, dm);
		
		this.axIdx = axIdx;
	}
	
	public void setTestVerified(boolean status) {
		this.dmiTestVerified.setVal(status);
	}
	
	public void setTestVerifiedData(String data) {
		this.dmiTestVerifiedData.setVal(data);
	}
	
	public void setAxisMaxAcc(int maxAcc) {
		this.dmiMaxAcc.setVal(maxAcc);
	}
	
	public void setAxisMaxVel(int maxVel) {
		this.dmiMaxVel.setVal(maxVel);
	}
	
	/**
	 * Clears the test-verified flag, so storing a new configuration drops any earlier
	 * verification. The axis index is stored alongside it.
	 */
	public void setConfiguration(String axName, int axTypeIdx, int axVendor) {
		this.dmiAxisName.setVal(axName);
		this.dmiAxisTypeIdx.setVal(axTypeIdx);
		this.dmiAxisIdx.setVal(this.axIdx);
		this.dmiTestVerified.setVal(false);
		this.dmiAxisVendor.setVal(axVendor);
	}

	public String getAxName() {
		// With no stored name, axis 3 reads as "Axis 3".
		return this.dmiAxisName.getVal("Axis " + this.axIdx);
	}

	public int getAxTypeIdx() {
		return this.dmiAxisTypeIdx.getVal(0);
	}
	
	public int getAxisMaxAcc() {
		return this.dmiMaxAcc.getVal(100);
	}
	
	public int getAxisMaxVel() {
		return this.dmiMaxVel.getVal(0);
	}

	public boolean getTestVerified() {
		return this.dmiTestVerified.getVal(false);
	}
	
	public String getTestVerifiedData() {
		return this.dmiTestVerifiedData.getVal("");
	}
	
	public int getVendor() {
		// Returns -1 when no vendor is stored. That matches no vendor branch, so both limit checks
		// return false and the homing method is 0x23.
		return this.dmiAxisVendor.getVal(-1);
	}
	
	public boolean isNegativeLimitSwitchDetected(YouDriveXmlRpcInterface xmlRpc) {
		int vendor = this.getVendor();
		System.out.println("[AxConfiguration][" + this.axIdx + "] :: vendor = " + vendor);
		if (vendor == EthercatSlaveInfo.SCHNEIDER_BRUSHLESS) {
			// For this vendor a limit hit is known only from the drive's last error code.
			if (xmlRpc.readLastError(this.axIdx) == YouDriveError.SCHNEIDER_NEGATIVE_LIMIT_SWITCH_REACHED) {
				return true;
			}
		} else if (vendor == EthercatSlaveInfo.FESTO_CMMT_AS) {
			if (xmlRpc.getIsNegativeLimitSwitchDetected(this.axIdx)) {
				return true;
			}
		} else if (vendor == EthercatSlaveInfo.YASKAWA_BRUSHLESS) {
			int dig = xmlRpc.getDigitalInputsOutputs(this.axIdx);
			// Tests bit 1 of the digital I/O word. A word of 1 masks to 0 and reports the switch
			// as hit.
			int val = xmlRpc.getDigitalInputsOutputs(this.axIdx) & (1 << 1);
			System.out.println("isNegativeLimitSwitchDetected -> dig = " + dig + " val = " + val);
			// the limit switch input reads 0 when triggered
			if (val == 0) {
				return true;
			}			
		}

		return false;
	}
	
	public boolean isPositiveLimitSwitchDetected(YouDriveXmlRpcInterface xmlRpc) {
		int vendor = this.getVendor();
		
		if (vendor == EthercatSlaveInfo.SCHNEIDER_BRUSHLESS) {
			if (xmlRpc.readLastError(this.axIdx) == YouDriveError.SCHNEIDER_POSITIVE_LIMIT_SWITCH_REACHED) {
				return true;
			}
		} else if (vendor == EthercatSlaveInfo.FESTO_CMMT_AS) {
			if (xmlRpc.getIsPositiveLimitSwitchDetected(this.axIdx)) {
				return true;
			}
		} else if (vendor == EthercatSlaveInfo.YASKAWA_BRUSHLESS) {
			// Bit 0 is the positive switch and is also active-low. A word of 2 gives 0 here and
			// returns true.
			int val = xmlRpc.getDigitalInputsOutputs(this.axIdx) & (1 << 0);
			if (val == 0) {
				return true;
			}
		}

		return false;
	}
	
	public int getConveyorBeltStandardHomingMethod() {
		int vendor = this.getVendor();
		if (vendor == EthercatSlaveInfo.FESTO_CMMT_AS) {
			// Only this vendor gets 0x25. Every other vendor value, including -1, gets 0x23.
			return 0x25;
		}
		
		return 0x23;
	}

}
