/*
 * Shows a popup on the robot controller by opening a socket to local port 30002 and writing one
 * line of script that calls popup with the message, title and flags. All work happens in the
 * constructor, and connection or write failures are only printed.
 */
package com.r4p.youdrive.impl;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

public class PolyscopePopup {
	
	public PolyscopePopup(String title, String msg, boolean isWarningPopup, boolean isErrorPopup) {
		try(Socket socketClient = new Socket("127.0.0.1", 30002)){
			
			String w = isWarningPopup ? "True" : "False";
			String e = isErrorPopup ? "True" : "False";
			
			// For example, title Hi, message say "x", warning false and error true give popup("say
			// 'x'", title="Hi", warning=False, error=True) followed by a newline.
			String popupMsg = "popup(\"" + toScriptText(msg) + "\", " + "title=\"" + toScriptText(title) + "\", warning=" + w +", error=" + e + ")" + "\n";
			DataOutputStream dataOutputstream = new DataOutputStream(socketClient.getOutputStream()); 
			
			// The bytes use the platform's default charset, and try-with-resources closes the
			// socket after the write.
			dataOutputstream.write(popupMsg.getBytes());
		} catch (UnknownHostException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace(); 
		}
	}

	// Keeps text inside the script string literal: no quote or line break may end it
	private static String toScriptText(String text) {
		return String.valueOf(text).replace("\"", "'").replace("\r", " ").replace("\n", " ");
	}

}
