/*
 * Holds one program node's state as an int code and turns it into translated text and a colored
 * HTML table cell. The text is looked up in the singleton language pack on each call, so it
 * follows the pack's current language. Codes outside the four constants map to the generic error
 * text.
 */
package com.r4p.youdrive.impl;

import com.r4p.youdrive.language.LanguagePack;
import com.r4p.youdrive.language.TextResource;

public class YouDriveProgramStatus {
	public static final int UNINITIALIZED 				= 0;
	public static final int WAIT_NETWORK_CONFIRMATION 	= 1;
	public static final int STARTING 					= 2;
	public static final int OP_MODE 					= 3;
		
	/**
	 * Not checked against the constants, since both the constructor and setStatus accept any int.
	 */
	private int status;
	
	public YouDriveProgramStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}

	private TextResource getTextResource() {
		return LanguagePack.getInstance().getTextResource();
	}

	public String getStatusAsString() {
		if (status == UNINITIALIZED)
			return getTextResource().translate("ProgramErrorState");
		else
			if (status == WAIT_NETWORK_CONFIRMATION)
				return getTextResource().translate("ProgramWaitConfirmationState");
			else
				if (status == STARTING)
					return getTextResource().translate("ProgramStartingState");
				else
					if (status == OP_MODE)
						return getTextResource().translate("ProgramRunningState");
					else
						return getTextResource().translate("Error");
	}
	
	/**
	 * Wraps the translated text in a td with a background color: red for UNINITIALIZED and unknown
	 * codes, cyan while waiting for confirmation, yellow while starting, and green in OP_MODE.
	 */
	public String getStatusAsHtmlTdData() {
		String statusHtmlString = getStatusAsString();
		
		String tdDataString;
		
		if (status == UNINITIALIZED)
			tdDataString = "<td bgcolor=\"#ff0000\">" + statusHtmlString + "</td>";
		else
			if (status == WAIT_NETWORK_CONFIRMATION)
				tdDataString = "<td bgcolor=\"#00ffff\">" + statusHtmlString + "</td>";
			else
				if (status == STARTING)
					tdDataString = "<td bgcolor=\"#ffff00\">" + statusHtmlString + "</td>";
				else
					if (status == OP_MODE)
						tdDataString = "<td bgcolor=\"#00ff00\">" + statusHtmlString + "</td>";
					else
						tdDataString = "<td bgcolor=\"#ff0000\">" + statusHtmlString + "</td>";
		
		return tdDataString;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}
