/*
 * Provides a Swing toolbar to the URCap framework: an icon loaded from the classpath, a fixed
 * toolbar height, and a new YouDriveToolbarContribution for each context, sharing one Activator.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class YouDriveToolbarService implements SwingToolbarService {
 
	/**
	 * Kept only to hand to each toolbar built in createToolbar.
	 */
	private Activator activator;
 
	public YouDriveToolbarService(Activator activator) {
		super();
		this.activator = activator;		
	}

	@Override
	public Icon getIcon() {
        String imagePath = "/com/r4p/youdrive/impl/images/";
        imagePath += "rollon-logo-toolbar.png";
	    // The path starts with a slash, so it is resolved from the classpath root.
	    return new ImageIcon(getClass().getResource(imagePath));
	}

	@Override
	public void configureContribution(ToolbarConfiguration designerConfiguration) {
		designerConfiguration.setToolbarHeight(380);
	}

	@Override
	public SwingToolbarContribution createToolbar(ToolbarContext context) {
		return new YouDriveToolbarContribution(context, activator);
	}

}
