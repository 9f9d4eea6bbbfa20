/*
 * Holds the identity of one EtherCAT slave: its vendor ID, its product code and a type code taken
 * from the constants below. It also turns that type code into a display label, and the class
 * offers no setters for any of the three fields.
 */
package com.r4p.youdrive.impl;

public class EthercatSlaveInfo {
    public final static int UNKNOWN = -1;
    public final static int YOUDRIVE_ETH_ADAPTER = 0;
    public final static int SCHNEIDER_BRUSHLESS = 1;
    public final static int INFRANOR_BRUSHLESS = 2;
    public final static int FESTO_CMMT_AS = 3;
    public final static int YASKAWA_BRUSHLESS = 4;
    public final static int HIWIN_BRUSHLESS = 5;
	
    private int type;

    private int vendorId;
    private int productCode;
  
    public EthercatSlaveInfo(int type, int vendorId, int productCode) {
    	this.type = type;
        this.vendorId = vendorId;
        this.productCode = productCode;
    }
    
    public int getType() {
    	return type;
    }
    
    public int getVendorId() {
    	return vendorId;
    }
    
    public int getProductCode() {
    	return productCode;
    }
    
    /**
     * Compares type against each constant in turn, so 3 gives "Festo CMMT-AS"; UNKNOWN and any
     * code outside -1..5, such as 7, end in "Unknown".
     */
    public String getTypeAsString() {
    	if (type == UNKNOWN) {
    		return "Unknown";
    	} else if (type == YOUDRIVE_ETH_ADAPTER){
    		return "Controller Box";
    	} else if (type == SCHNEIDER_BRUSHLESS){
    		return "Schneider Brushless";
    	} else if (type == INFRANOR_BRUSHLESS){
    	    return "Infranor Brushless";
    	} else if (type == FESTO_CMMT_AS){
    	    return "Festo CMMT-AS";
    	} else if (type == YASKAWA_BRUSHLESS){
    	    return "Yaskawa Brushless";
    	} else if (type == HIWIN_BRUSHLESS){
    	    return "Hiwin Brushless";
    	} else {
    		return "Unknown";
    	}
    }
    
}
