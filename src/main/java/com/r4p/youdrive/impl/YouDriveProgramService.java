/*
 * Registers the program node type with the URCap framework. It fixes the node's id and title,
 * forbids child nodes, and creates a YouDriveProgramContribution for each node, handing it the
 * activator given at construction. getHTML picks the node page by the robot software's major
 * version, 3 for CB3 and anything else for e-Series, and falls back to a generic page if reading
 * the version throws.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public class YouDriveProgramService implements ProgramNodeService {
	private Activator activator;
		
	public YouDriveProgramService(Activator activator) {
		this.activator = activator;
	}
	
	@Override
	public String getId() {
		// The framework uses this id to tell this node type apart from the others.
		return "YouDriveNode";
	}

	@Override
	public boolean isDeprecated() {
		return false;
	}

	@Override
	public boolean isChildrenAllowed() {
		return false;
	}

	@Override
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
				ret = getClass().getResourceAsStream("/com/r4p/youdrive/impl/" + "programnode_CB3_rollon.html");
			}
			else {
				ret = getClass().getResourceAsStream("/com/r4p/youdrive/impl/" + "programnode_eseries_rollon.html");
			}
	    }
	    catch (Exception e) {
	    	System.out.println("getExecutable exception -> " + e.toString());
	    	ret = getClass().getResourceAsStream("/com/r4p/youdrive/impl/programnode.html");
	    }
	    
	    return ret;
	}

	@Override
	public ProgramNodeContribution createNode(URCapAPI api, DataModel model) {
		return new YouDriveProgramContribution(api, model, activator);
	}
}
