/*
 * Holds one axis state as an integer code and turns it into a translated label or a colored HTML
 * table cell. The constants define the code values, but the code passed to the constructor or to
 * setStatus is not checked against them. getStatusAsString maps a code to a text key and
 * translates it through the language pack. getStatusAsHtmlTdData wraps that label in a cell whose
 * color depends only on the numeric range of the code.
 */
package com.r4p.youdrive.impl;

import com.r4p.youdrive.language.LanguagePack;
import com.r4p.youdrive.language.TextResource;

public class AxStatus {
	/**
	 * Negative codes are the fault-related states, and getStatusAsHtmlTdData paints every negative
	 * code red.
	 */
	public static final int STATE_FAULT = -4;
	public static final int RESET_FAULT = -3;
	public static final int STATE_DISABLE_TORQUE = -2;
	
	public static final int STATE_INIT = 0;
	public static final int STATE_WAIT_READ_INFO = 1;
	public static final int STATE_SEND_CFG_DATA = 2;
	public static final int STATE_START_DRIVE = 3;
	public static final int STATE_SWITCH_ON_DISABLED = 4;
	public static final int STATE_READY_TO_SWITCH_ON = 5;
	public static final int STATE_SWITCH_ON = 6;
	public static final int STATE_OPERATION_MODE_IDLE = 8;
	public static final int STATE_WAIT_HALT_RECEIVED = 10;
	public static final int STATE_WAIT_HALT_REACHED = 11;
	public static final int SETTING_OP_MODE = 12;
	public static final int CHANGING_OP_MODE = 13;
	public static final int STATE_WAIT_OPERATION_ENABLED = 14;
	public static final int START_REFRESH_ASYNC_BASED_OP_MODE = 15;
	public static final int REFRESHING_ASYNC_BASED_OP_MODE = 16;
	/**
	 * STATE_WORKING is the threshold in getStatusAsHtmlTdData: codes from 0 up to 26 show yellow,
	 * and codes of 27 and above show green.
	 */
	public static final int STATE_WORKING = 27;
	public static final int STATE_PRE_RUNNING = 28;
	public static final int STATE_IS_RUNNING = 29;
	
	/**
	 * These quick-stop codes are numerically below STATE_WORKING, so they render yellow; for
	 * example, STATE_QUICK_STOP (23) falls in the 0..26 band.
	 */
	public static final int STATE_QUICK_STOP = 23;
	public static final int STATE_WAIT_FAULT_RESET = 24;
	public static final int STATE_RESTORE_FROM_QSA = 25;
	public static final int STATE_GOING_TO_OP_ENABLE_FROM_QSA = 26;
	
	private int status;
	
	public AxStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	/**
	 * The text resource is looked up on every call rather than stored, so each translation uses
	 * whatever resource the language pack returns at that moment.
	 */
	private TextResource getTextResource() {
		return LanguagePack.getInstance().getTextResource();
	}
	
	/**
	 * Compares the code with each constant in turn, and only the first matching branch runs. A
	 * code with no branch here, such as 99, falls through and returns the translated "Error" text.
	 */
	public String getStatusAsString() {
		if (status == AxStatus.STATE_FAULT) {
			return getTextResource().translate("AxFaultState");
		} else if (status == AxStatus.RESET_FAULT) {
			return getTextResource().translate("AxResettingFaultState");
		} else if (status == AxStatus.STATE_DISABLE_TORQUE) {
			return getTextResource().translate("AxDisableTorqueState");
		} else if (status == AxStatus.STATE_INIT) {
			return getTextResource().translate("AxInitState");
		} else if (status == AxStatus.STATE_WAIT_READ_INFO) {
			return getTextResource().translate("AxReadingInfoState");
		} else if (status == AxStatus.STATE_SEND_CFG_DATA) {
			return getTextResource().translate("AxSendingCfgDataState");
		} else if (status == AxStatus.STATE_START_DRIVE) {
			return getTextResource().translate("AxStartingDriveState");
		} else if (status == AxStatus.STATE_SWITCH_ON_DISABLED) {
			return getTextResource().translate("AxSwitchOnDisabledState");
		} else if (status == AxStatus.STATE_READY_TO_SWITCH_ON) {
			return getTextResource().translate("AxReadyToSwitchOnState");
		} else if (status == AxStatus.STATE_SWITCH_ON) {
			return getTextResource().translate("AxSwitchedOnState");
		} else if (status == AxStatus.STATE_OPERATION_MODE_IDLE) {
			return getTextResource().translate("AxIdleState");
		} else if (status == AxStatus.STATE_WAIT_HALT_RECEIVED) {
			return getTextResource().translate("AxWaitHaltReceivedState");
		} else if (status == AxStatus.STATE_WAIT_HALT_REACHED) {
			return getTextResource().translate("AxWaitHaltReachedState");
		} else if (status == AxStatus.SETTING_OP_MODE) {
			return getTextResource().translate("AxSettingOpModeState");
		} else if (status == AxStatus.CHANGING_OP_MODE) {
			return getTextResource().translate("AxChangingOpModeState");
		} else if (status == AxStatus.STATE_WAIT_OPERATION_ENABLED) {
			return getTextResource().translate("AxWaitOperationEnabledState");
		} else if (status == AxStatus.START_REFRESH_ASYNC_BASED_OP_MODE) {
			return getTextResource().translate("AxStartRefreshAsyncState");
		} else if (status == AxStatus.REFRESHING_ASYNC_BASED_OP_MODE) {
			return getTextResource().translate("AxRefreshAsyncState");
		} else if (status == AxStatus.STATE_WORKING) {
			// The working state uses the "AxReadyState" key, so its label is not derived from the
			// constant's name.
			return getTextResource().translate("AxReadyState");
		} else if (status == AxStatus.STATE_PRE_RUNNING) {
			return getTextResource().translate("AxPreRunningState");
		} else if (status == AxStatus.STATE_IS_RUNNING) {
			return getTextResource().translate("AxRunningState");
		} else if (status == AxStatus.STATE_QUICK_STOP) {
			return getTextResource().translate("AxQuick-StopActiveState");
		}
		
		return getTextResource().translate("Error");
	}

	/**
	 * The color comes from the code, not the label: -4 gives red, 13 gives yellow, and 29 gives
	 * green. An unmapped 99 also gives green, around the "Error" text.
	 */
	public String getStatusAsHtmlTdData() {
		String st = this.getStatusAsString();
		if (this.status < 0) {
			return "<td bgcolor=\"#ff0000\">" + st + "</td>";
		} else if (this.status < AxStatus.STATE_WORKING) {
			return "<td bgcolor=\"#ffff00\">" + st + "</td>";
		}
		
		return "<td bgcolor=\"#00ff00\">" + st + "</td>";
	}
	
	/**
	 * Replaces the code without validation, and later calls to the string and HTML methods reflect
	 * the new value.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

}
