/*
 * Exposes the named remote procedures of a drive controller as typed Java methods over XML-RPC,
 * with connection handling left to the inherited XmlRpcWrapper helpers. Each method passes a
 * procedure name, plus any axis index, slave index or motion parameters, to the helper that
 * matches the expected return type. Several methods wrap the raw int result in a status object,
 * and some print their own name to standard output before calling. The class keeps no state of its
 * own beyond what the superclass holds.
 */
package com.r4p.youdrive.impl;

/**
 * Methods ending in Ex call the Ex helpers and declare throws Exception, so their callers must
 * catch or propagate failures; the plain variants of the same procedures declare nothing.
 */
public class YouDriveXmlRpcInterface extends XmlRpcWrapper{
	
	/**
	 * The address and port are passed to the superclass unchanged, as strings.
	 */
	public YouDriveXmlRpcInterface(String serverAddress, String serverPort) {
		super(serverAddress, serverPort);
	}
	
	public AxesManagerStatus getAxesManagerStatus(){
		int status = super.intReturnMethod("get_axes_manager_status");
		return new AxesManagerStatus(status);
	}
	
	
	public String getVersionNumber(){
		String version = super.stringReturnMethod("get_version_number");
		String result = "";
		
		// Only these two exact strings are relabelled; compareTo returning 0 means an exact match,
		// and any other version text is returned as received, so a null reply would throw at
		// compareTo.
		if(version.compareTo("255.0.0")==0)
			result = "Acme Demo Test v1";
		else if(version.compareTo("255.2.0")==0)
			result = "Acme Demo Test v2";
		else
			result = version;
		
		return result;
	}
	
	public String getYouDriveId(){
		
		String id = super.stringReturnMethod("get_youdrive_id");
		return id;
	}
	
	public int getEthercatOnlineSlavesNumber(){
		return super.intReturnMethod("get_ethercat_online_slaves_number");
	}
	
	/**
	 * The cast keeps only the low 8 bits of the int, so 44 stays 44, 200 becomes -56 and 300
	 * becomes 44.
	 */
	public byte getEthercatXmlIdx(){
		return (byte)super.intReturnMethod("get_ethercat_xml_idx");
	}
	
	/**
	 * Three separate remote calls are made with the same slaveIdx, one each for type, vendor id
	 * and product code, so the three values are read at slightly different moments.
	 */
	public EthercatSlaveInfo getSlaveInfo(int slaveIdx){
		int type = super.intReturnMethod("get_ethercat_slave_type", slaveIdx);
		int vendorId = super.intReturnMethod("get_ethercat_slave_vendor_id", slaveIdx);
		int productCode = super.intReturnMethod("get_ethercat_slave_product_code", slaveIdx);
		return new EthercatSlaveInfo(type, vendorId, productCode);
	}
	
	public void resetAxes(){
		System.out.println("resetAxes");
		super.voidReturnMethod("reset_axes");
	}
	
	public void detorqueAxes(){
		System.out.println("detorqueAxes");
		super.voidReturnMethod("detorque_axes");
	}
	
	/**
	 * Homing first makes the same send_quick_stop_request call as sendQuickStopRequest and only
	 * then starts do_homing; the stop request takes no axis index, so it is not limited to axIdx.
	 */
	public void doHoming(int axIdx, int homingMethod, double homingVel, double homingAcc, double homingSwitchVel){
		System.out.println("doHoming");
		super.voidReturnMethod("send_quick_stop_request");
		super.voidReturnMethod("do_homing", axIdx, homingMethod, homingVel, homingAcc, homingSwitchVel);
	}
	
	public void moveToTargetVel(int axIdx, double targetVel, double acc, double dec){
		super.voidReturnMethod("move_to_target_vel", axIdx, targetVel, acc, dec);
	}
	
	/**
	 * isRelative is forwarded as a boolean argument next to targetPos, so one procedure serves
	 * both absolute and relative moves.
	 */
	public void moveToTargetPos(int axIdx, double targetPos, double targetVel, double acc, double dec, boolean isRelative){
		super.voidReturnMethod("move_to_target_pos", axIdx, targetPos, targetVel, acc, dec, isRelative);
	}
	
	public void moveToPosLimSwitch(int axIdx,double targetVel, double acc, double dec){
		super.voidReturnMethod("move_to_pos_limit_switch", axIdx, targetVel, acc, dec);
	}
	
	public void moveToNegLimSwitch(int axIdx,double targetVel, double acc, double dec){
		super.voidReturnMethod("move_to_neg_limit_switch", axIdx, targetVel, acc, dec);
	}
	
	public double getActualPos(int axIdx){
		return super.doubleReturnMethod("get_actual_pos", axIdx);
	}
	
	/**
	 * Same remote procedure as getActualPos, but it uses the Ex helper that declares Exception.
	 */
	public double getActualPosEx(int axIdx) throws Exception{
		return super.doubleReturnMethodEx("get_actual_pos", axIdx);
	}
	
	public double getActualVel(int axIdx){
		return super.doubleReturnMethod("get_actual_vel", axIdx);
	}
	
	public AxStatus getAxStatus(int axIdx){
		int axStatusVal = super.intReturnMethod("get_ax_status", axIdx);
		return new AxStatus(axStatusVal);
	}
	
	public AxStatus getAxStatusEx(int axIdx) throws Exception{
		int axStatusVal = super.intReturnMethodEx("get_ax_status", axIdx);
		return new AxStatus(axStatusVal);
	}
	
	public YouDriveProgramStatus getYouDriveProgramStatus(){
		int status = super.intReturnMethod("get_youdrive_program_status");
		return new YouDriveProgramStatus(status);
	}
	
	public YouDriveProgramStatus getYouDriveProgramStatusEx() throws Exception{
		int status = super.intReturnMethodEx("get_youdrive_program_status");
		return new YouDriveProgramStatus(status);
	}
	
	public void stopYouDrive(){
		super.voidReturnMethod("stop_youdrive");
	}
	
	public int readLastError(int axIdx){
		return super.intReturnMethod("read_last_error", axIdx);
	}
	
	public int readLastWarning(int axIdx){
		return super.intReturnMethod("read_last_warning", axIdx);
	}

	public void sendHaltRequest() {
		super.voidReturnMethod("send_halt_request");
	}
	
	public void sendQuickStopRequest(){
		System.out.println("sendQuickStopRequest");
		super.voidReturnMethod("send_quick_stop_request");
	}
	
	public double getCommissioningVel(int axIdx){
		System.out.println("getCommissioningVel");
		return super.doubleReturnMethod("get_commissioning_vel", axIdx);
	}
	
	public double getCommissioningAcc(int axIdx){
		System.out.println("getCommissioningAcc");
		return super.doubleReturnMethod("get_commissioning_acc", axIdx);
	}
	
	public int getCommissioningHomingMethod(int axIdx){
		System.out.println("getCommissioningHomingMethod");
		return super.intReturnMethod("get_commissioning_homing_method", axIdx);
	}
	
	public double getCommissioningHomingVel(int axIdx){
		System.out.println("getCommissioningHomingVel");
		return super.doubleReturnMethod("get_commissioning_homing_vel", axIdx);
	}
	
	public double getCommissioningHomingAcc(int axIdx){
		return super.doubleReturnMethod("get_commissioning_homing_acc", axIdx);
	}
	
	public double getCommissioningHomingSwitchVel(int axIdx){
		return super.doubleReturnMethod("get_commissioning_homing_switch_vel", axIdx);
	}

	public int getCommissioningScalingParam(int axIdx) {
		return super.intReturnMethod("get_commissioning_scaling_param", axIdx);
	}
	
	public int getPosScalingNum(int axIdx) {
		return super.intReturnMethod("get_pos_scaling_num", axIdx);
	}
	
	public int getVelScalingDenom(int axIdx) {
		return super.intReturnMethod("get_vel_scaling_denom", axIdx);
	}
	
	public int getVelScalingNum(int axIdx) {
		return super.intReturnMethod("get_vel_scaling_num", axIdx);
	}
	
	public int getAccScalingDenom(int axIdx) {
		return super.intReturnMethod("get_acc_scaling_denom", axIdx);
	}
	
	public int getAccScalingNum(int axIdx) {
		return super.intReturnMethod("get_acc_scaling_num", axIdx);
	}
	
	public boolean getIsTargetReached(int axIdx){
		return super.boolReturnMethod("get_is_target_reached", axIdx);
	}
	
	public boolean getIsQuickStopActive(int axIdx){
		return super.boolReturnMethod("get_is_quick_stop_active", axIdx);
	}
	
	public boolean getIsSafetyActive(){
		return super.boolReturnMethod("get_is_safety_active");
	}

	public void activateDebugMode() {
		super.voidReturnMethod("activate_debug_mode");
	}

	/**
	 * Unlike the per-axis limit-switch queries below, this takes no axis index and reads the reply
	 * directly as a boolean.
	 */
	public boolean getIsLimitSwitchDetected() {
		return super.boolReturnMethod("get_limit_switch_detected");
	}
	
	public boolean getIsPositiveLimitSwitchDetected(int axIdx) {
		// The reply is read as an int, and any nonzero value counts as detected, so 1, 2 and -1
		// all give true and only 0 gives false.
		int ret = super.intReturnMethod("get_positive_limit_switch_detected",axIdx);
		if(ret!=0)
			return true;
		else
			return false;
	}

	public boolean getIsNegativeLimitSwitchDetected(int axIdx) {
		// This uses the same nonzero test as the positive switch, so for example a reply of 4
		// gives true.
		int ret = super.intReturnMethod("get_negative_limit_switch_detected",axIdx);
		if(ret!=0)
			return true;
		else
			return false;
	}

	/**
	 * The raw int is returned without decoding, so callers must pick out the individual input and
	 * output bits themselves.
	 */
	public int getDigitalInputsOutputs(int axIdx) {
		return super.intReturnMethod("get_digital_inputs_outputs",axIdx);
	}
	
}
