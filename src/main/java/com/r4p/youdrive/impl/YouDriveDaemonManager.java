/*
 * Starts, stops and restarts the YouDrive daemon contribution for the installation. refreshDaemon
 * builds an XML-RPC client on port 44044 from the four configured address parts. If the daemon is
 * already running, it stops the YouDrive program and the daemon, then hands the restart to a
 * repeating timer. The timer calls waitingReboot, whose first tick only sets daemonReadyToStart
 * and whose second tick starts the daemon and cancels the timer. needToReboot and
 * daemonReadyToStart are the state shared between refreshDaemon and that timer callback.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.DaemonContribution;

import java.io.IOException;
import java.net.UnknownHostException;

public class YouDriveDaemonManager {

    private YouDriveDaemonService youDriveDaemonService;
    private TimerWrapper rebootDaemonTimer;
    /**
     * Stays true while a reboot is pending. The timer is cancelled at the start of each refresh,
     * so a refresh during a pending reboot finds this still true and schedules a fresh timer
     * instead of starting directly.
     */
    private boolean needToReboot = false;
    /**
     * Reset to false before every new reboot timer, so each timer's first tick is spent waiting.
     */
    public boolean daemonReadyToStart = false;

    public YouDriveDaemonManager(YouDriveDaemonService youDriveDaemonService)
    {
        this.youDriveDaemonService = youDriveDaemonService;
    }

    public void refreshDaemon( boolean isCbUrCapSelected, YouDriveInstallationContribution youDriveInstallationContribution)
    {
        if(rebootDaemonTimer != null) rebootDaemonTimer.cancelTimer(); // a new refresh replaces a pending reboot
        if(isCbUrCapSelected == true)
        {
            // The four address parts are joined with dots into a dotted IPv4 host string.
            String hostAddr = youDriveInstallationContribution.dmiYouDriveIpAddr[0].getVal(YouDriveInstallationDebugWindow.STD_BOX_ADDRESS_PARTS[0]) + "."
                    + youDriveInstallationContribution.dmiYouDriveIpAddr[1].getVal(YouDriveInstallationDebugWindow.STD_BOX_ADDRESS_PARTS[1]) + "."
                    + youDriveInstallationContribution.dmiYouDriveIpAddr[2].getVal(YouDriveInstallationDebugWindow.STD_BOX_ADDRESS_PARTS[2]) + "."
                    + youDriveInstallationContribution.dmiYouDriveIpAddr[3].getVal(YouDriveInstallationDebugWindow.STD_BOX_ADDRESS_PARTS[3]);
            // Every selected refresh replaces the contribution's XML-RPC client with a new one for
            // the current address.
            youDriveInstallationContribution.xmlRpc = new YouDriveXmlRpcInterface(hostAddr, "44044");
            System.out.println("xml istanziato");

            if(getDaemonStatus() == DaemonContribution.State.RUNNING)
            {
                needToReboot = true;
                // Any exception from stopYouDrive is swallowed, so the daemon is still stopped and
                // marked not running even if the XML-RPC call fails.
                try {
                    youDriveInstallationContribution.xmlRpc.stopYouDrive();
                    System.out.println("Daemon already running --> Stop Youdrive");
                } catch(Exception e) {
                    // fa niente...
                }
                stopDaemon();
                youDriveInstallationContribution.daemonIsRunning = false;

                System.out.println("Daemon already running --> Stop");
            }

            if(needToReboot == false) {
                startDaemon(youDriveInstallationContribution);
                youDriveInstallationContribution.daemonIsRunning = true;

                System.out.println("Daemon Start");
            }
            else
            {
                System.out.println("Need to REBOOT Daemon");
                daemonReadyToStart = false;
                // The anonymous task captures the contribution, so the deferred restart uses the
                // same installation this refresh was called with.
                rebootDaemonTimer = new TimerWrapper("rebootDaemonTimer", 0L, 5000L) {

                    @Override
                    public void scheduledTask() {
                        System.out.println("[YouDriveDaemonManager][refreshDaemon] :: run rebootDaemonTimer");
                        waitingReboot(youDriveInstallationContribution);
                    }
                };
            }
        }
        else
        {
            // The deselected path clears any pending reboot; its timer was already cancelled
            // above.
            needToReboot = false;
            // xmlRpc is null until a selected refresh has created it.
            if(youDriveInstallationContribution.xmlRpc != null) {
                youDriveInstallationContribution.xmlRpc.stopYouDrive();
                System.out.println("Stop Youdrive");
            }
            stopDaemon();
        }
    }

    private void startDaemon(YouDriveInstallationContribution youDriveInstallationContribution)
    {
        try {
            // The IP files are sent before the daemon starts. I/O failures are only printed, and
            // the daemon is started anyway.
            youDriveInstallationContribution.youDriveInstallationDebugWindow.prepareIpFilesAndSendSocket(false);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        youDriveDaemonService.getDaemonContribution().start();
    }

    private void stopDaemon()
    {
        youDriveDaemonService.getDaemonContribution().stop();
    }

    /**
     * refreshDaemon compares this state with RUNNING to choose between a direct start and the
     * timed reboot.
     */
    public DaemonContribution.State getDaemonStatus()
    {
        return youDriveDaemonService.getDaemonContribution().getState();
    }

    // Al primo tick lascia al demone il tempo di fermarsi, al successivo lo riavvia
    private void waitingReboot(YouDriveInstallationContribution youDriveInstallationContribution)
    {
        if(daemonReadyToStart == false)
        {
            daemonReadyToStart = true;
            return;
        }

        startDaemon(youDriveInstallationContribution);
        youDriveInstallationContribution.daemonIsRunning = true;
        needToReboot = false;

        System.out.println("Daemon Start");

        // The timer cancels itself after a successful restart so it does not start the daemon
        // again on later ticks.
        rebootDaemonTimer.cancelTimer();
    }
}
