/*
 * Gives the URCap framework the folder of daemon resources to install and the URL of the Python
 * script to run as the daemon. While doing so it leaves a marker file in /tmp whenever the
 * controller's software major version is not 3.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.URCapAPIFacade;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class YouDriveDaemonService implements DaemonService {

    private DaemonContribution daemonContribution;

    @Override
    public void init(DaemonContribution daemonContribution) {
        // Kept so getDaemonContribution can hand it out later.
        this.daemonContribution = daemonContribution;

        try {
            // A malformed URL is ignored without any message.
            daemonContribution.installResource(new URL("file:com/r4p/youdrive/impl/daemon/"));
        } catch (MalformedURLException e) {
        }
    }

    @Override
    public URL getExecutable() {
        try {
            SoftwareVersion swVersion = URCapAPIFacade.getSystemAPI().getSoftwareVersion();
            try {
                int majorVersion = swVersion.getMajorVersion();
                // Creo un file vuoto che indica se il robot in questione sia un e-series
                File file = new File("/tmp/e_series_detected.txt");
                // createNewFile only makes the file when it is absent, so repeated calls leave one
                // empty file; on version 3 nothing is created or removed.
                if(majorVersion != 3)
                {
                    file.createNewFile();
                }
            }
            catch(Exception e) {
                System.out.println("getExecutable exception -> " + e.toString());
            }

            // Reached even when the marker step failed; null is returned only if reading the
            // version or building this URL throws.
            return new URL("file:com/r4p/youdrive/impl/daemon/r4p_youdrive_interface.py");
        }
        catch(Exception e) {
            System.out.println("getExecutable exception -> " + e.toString());
        }

        return null;
    }

    public DaemonContribution getDaemonContribution() {
        return daemonContribution;
    }
}
