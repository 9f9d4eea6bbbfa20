/*
 * Turns an axis's last drive error code, read over XML-RPC, into a translated message whose
 * resource key depends on the axis vendor. Both methods index axConfiguration by the axis number,
 * so it must be in range.
 */
package com.r4p.youdrive.impl;

public class YouDriveError {

    private YouDriveInstallationContribution ic;

    public static final int SCHNEIDER_POSITIVE_LIMIT_SWITCH_REACHED = 41730;
    public static final int SCHNEIDER_NEGATIVE_LIMIT_SWITCH_REACHED = 41731;

    public YouDriveError(YouDriveInstallationContribution ic) {
        this.ic = ic;
    }

    // Ricevo l'errore generato da YouDrive
    public String getErrorString(final int idx) {
        int ret;
        int vendorType = ic.axConfiguration[idx].getVendor();

        // This needs ic.xmlRpc to have been created beforehand.
        ret = ic.xmlRpc.readLastError(idx);
        // Schneider and Festo keys use the decimal code, so for example 41730 gives
        // "schneider_error_41730".
        if (vendorType == EthercatSlaveInfo.SCHNEIDER_BRUSHLESS)
            return ic.getErrorResource().translate("schneider_error_" + ret);
        else if (vendorType == EthercatSlaveInfo.YASKAWA_BRUSHLESS) {
            // Yaskawa keys use lowercase hex with an "h" suffix, so for example 3346 gives
            // "yaskawa_error_d12h".
            String retStr = ic.getErrorResource().translate("yaskawa_error_" + Integer.toHexString(ret) + "h");
            // The extra-information text is appended after " - " only when its key exists.
            if (ic.getErrorResource().hasKey("yaskawa_error_add_info_" + Integer.toHexString(ret) + "h"))
                retStr = retStr + " - " + ic.getErrorResource().translate("yaskawa_error_add_info_" + Integer.toHexString(ret) + "h");
            return retStr;
        }
        else if (vendorType == EthercatSlaveInfo.FESTO_CMMT_AS)
            return ic.getErrorResource().translate("festo_error_" + ret);
        else {
            // Not Implemented yet
            return ic.getErrorResource().translate("" +  ret);
        }
    }

    /**
     * For Yaskawa axes this returns a fixed message without reading the drive's error. Every other
     * vendor falls back to getErrorString.
     */
    public String getWrongLimitSwitchError(final int idx) {
        int vendorType = ic.axConfiguration[idx].getVendor();

        if (vendorType == EthercatSlaveInfo.YASKAWA_BRUSHLESS)
            return ic.getErrorResource().translate( "schneider_error_41764");
        else
            return getErrorString(idx);
    }
}
