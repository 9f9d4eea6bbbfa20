/*
 * Holds the axes manager's state as an integer code and renders it as a translated label or a
 * colored HTML table cell. getStatusAsString picks a text key for each known code.
 * getStatusAsHtmlTdData reuses that label and also compares it with the translated "Error" text to
 * choose the color.
 */
package com.r4p.youdrive.impl;

import com.r4p.youdrive.language.LanguagePack;
import com.r4p.youdrive.language.TextResource;

public class AxesManagerStatus {

	/**
	 * UNINIT is the only negative code, and it is painted red together with any code whose label
	 * is the error text.
	 */
	public static final int UNINIT = -1;
	public static final int OPERATIONAL = 1;
	public static final int RUNNING = 2;
	public static final int NOT_OPERATIONAL = 3;
	public static final int WAIT_CHANGE_MODE = 4;
	public static final int RESET = 5;
	public static final int MANAGE_POSSIBLE_STOP = 6;
	public static final int WAIT_START_PROCEDURE = 7;
	public static final int WAIT_READ_INFO = 8;
	public static final int SEND_CFG_DATA = 9;
	
	private int status;
	
	public AxesManagerStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return this.status;
	}
	
	private TextResource getTextResource() {
		return LanguagePack.getInstance().getTextResource();
	}
	
	/**
	 * Codes outside -1 and 1..9, for instance 0, fall through every branch and return the
	 * translated "Error" text.
	 */
	public String getStatusAsString() {
		if (status == AxesManagerStatus.UNINIT) {
			return getTextResource().translate("CncNotStarted");
		} else if (status == AxesManagerStatus.OPERATIONAL) {
			return getTextResource().translate("CncOperational");
		} else if (status == AxesManagerStatus.RUNNING) {
			return getTextResource().translate("CncRunning");
		} else if (status == AxesManagerStatus.NOT_OPERATIONAL) {
			return getTextResource().translate("CncNotOperational");
		} else if (status == AxesManagerStatus.WAIT_CHANGE_MODE) {
			return getTextResource().translate("CncWaitChangeMode");
		} else if (status == AxesManagerStatus.RESET) {
			return getTextResource().translate("CncResetting");
		} else if (status == AxesManagerStatus.MANAGE_POSSIBLE_STOP) {
			return getTextResource().translate("CncHandlingStop");
		} else if (status == AxesManagerStatus.WAIT_START_PROCEDURE) {
			return getTextResource().translate("CncWaitStartProcedure");
		} else if (status == AxesManagerStatus.WAIT_READ_INFO) {
			return getTextResource().translate("CncReadingInfo");
		} else if (status == AxesManagerStatus.SEND_CFG_DATA) {
			return getTextResource().translate("CncSendingCfgData");
		}
		
		return getTextResource().translate("Error");
	}

	public String getStatusAsHtmlTdData() {
		String st = this.getStatusAsString();
		// Unmapped codes are detected by comparing the label with the error text, so status 0
		// yields a red cell. Only NOT_OPERATIONAL is yellow, and every other known code is green.
		if (status == AxesManagerStatus.UNINIT || st.contentEquals(getTextResource().translate("Error"))) {
			return "<td bgcolor=\"#ff0000\">" + st + "</td>";
		} else if (status == AxesManagerStatus.NOT_OPERATIONAL) {
			return "<td bgcolor=\"#ffff00\">" + st + "</td>";
		}
		
		return "<td bgcolor=\"#00ff00\">" + st + "</td>";
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	
}
