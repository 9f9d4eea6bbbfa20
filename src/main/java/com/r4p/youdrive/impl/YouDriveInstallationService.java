/*
 * Registers the installation node with the URCap framework and supplies its page. Each node it
 * creates receives the daemon service and activator given to this service's constructor, along
 * with the API and data model passed in by the framework. getHTML chooses the page by the robot
 * software's major version: 3 loads the CB3 page, any other value the e-Series page, and an
 * exception while reading the version falls back to the generic page.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public class YouDriveInstallationService implements InstallationNodeService {
	private YouDriveDaemonService youdriveDaemonService;
	private Activator activator;
	
	public YouDriveInstallationService(YouDriveDaemonService service, Activator activator) {
		this.youdriveDaemonService = service;
		this.activator = activator;
	}

	@Override
	public InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model) {
		return new YouDriveInstallationContribution(youdriveDaemonService, model, api, activator);
	}
	
	public String getTitle() {
		return "Rollon";
	}
	
	@Override
	public InputStream getHTML() {
		
	    SoftwareVersion swVersion = URCapAPIFacade.getSystemAPI().getSoftwareVersion();
		
	    InputStream ret = null;
	    
	    try {
			int majorVersion = swVersion.getMajorVersion();
			
			if (majorVersion == 3) {
				ret = getClass().getResourceAsStream("/com/r4p/youdrive/impl/installation_cb3.html");
			}
			else {
				ret = getClass().getResourceAsStream("/com/r4p/youdrive/impl/installation_eseries.html");
			}
	    }
	    catch (Exception e) {
	    	System.out.println("getExecutable exception -> " + e.toString());
	    	ret = getClass().getResourceAsStream("/com/r4p/youdrive/impl/installation.html");
	    }
	    
	    // May be null if the chosen resource is not on the classpath, since getResourceAsStream
	    // returns null for a missing resource.
	    return ret;
	}
}
