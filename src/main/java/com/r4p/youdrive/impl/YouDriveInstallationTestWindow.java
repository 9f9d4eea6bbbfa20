/*
 * Runs the commissioning test panel for one drive axis. show() resets the panel and enables only
 * the first test step. GUITimerTasks() is called repeatedly, polls the drive through ic.xmlRpc,
 * and locks or restores the controls as the axis leaves or reaches operation. A test button sets
 * one test flag and shows its description. Apply then starts the motion and a status timer that
 * decides when Confirm may be pressed. Each confirm unlocks the next step: linear axes go homing,
 * negative limit, positive limit, position, speed; otherwise homing is followed by position, then
 * speed.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.LabelComponent;

import java.io.IOException;
import java.util.TreeMap;

import javax.imageio.ImageIO;

/**
 * Keeps no widgets of its own. Every component, the XML-RPC client, the axis configuration and the
 * translations are reached through the contribution passed to the constructor.
 */
public class YouDriveInstallationTestWindow {
	
	/**
	 * Owner of all UI components and of the xmlRpc link to the drive; every method reads or writes
	 * through it.
	 */
	private YouDriveInstallationContribution ic;
	
	/**
	 * Test flags are set by the test buttons and cleared by show() or the matching confirm helper.
	 * The if/else chains below test them in differing fixed orders, so when several are set the
	 * first match in that chain wins.
	 */
	private boolean positionTest = false;
	private boolean speedTest = false;
	private boolean homingTest = false;
	private boolean negLimTest = false;
	private boolean posLimTest = false;
	
	/**
	 * Defaults copied into the text fields when a test is chosen: acceleration and speed in
	 * percent of the maximum (see the [%Amax] and [%Vmax] titles), position in usr_p units.
	 */
	private int DEFAULT_SPEED_VALUE = 25;
	private int DEFAULT_ACC_VALUE = 25;
	private int DEFAULT_POSITION_VALUE = 1000;
	
	/**
	 * Added to the current axis type index to pick the big picture from bigImgResourceArray: 0 on
	 * e-Series, 4 otherwise, so type index 1 on a non e-Series robot reads entry 5.
	 */
	private int imageIdxOffset;
	
	/**
	 * Prefixed to every description message so the description label renders the HTML body with
	 * this label style.
	 */
	private String htmlStyleHeader = "<html>" +
										"<style type='text/css'>" +
											"label{display:block; font:12px/150%;}" +
										"</style>";
	/**
	 * Created by Apply through createCheckStatusTimer and cancelled through
	 * deleteCheckStatusTimer; null whenever no motion is being watched.
	 */
	private TimerWrapper checkStatusTimer;
	/**
	 * Snapshot of the enabled state of the test controls, keyed by each component's toString();
	 * written by saveGuiElementEnableState and read back by restoreGuiElementEnableState.
	 */
	private TreeMap<String, Boolean> enableMap;
	private YouDriveError axError;
	private YouDriveProgramStatus programStatus;
	/**
	 * True once a snapshot was taken for the current period of the axis not being ready, so later
	 * ticks do not overwrite it with the all-disabled state.
	 */
	private boolean elementSaved;
	/**
	 * Set when Enable is pressed so refreshGUIElements stops disabling the controls while the
	 * drive powers up; cleared once the axis reports a positive status in OP_MODE.
	 */
	private boolean axisIsEnabling;
	/**
	 * Countdown of status ticks used by showLastErrorTimer before it inspects limit switches or
	 * the last error; reset to 5.
	 */
	private int timeoutTimer;

	
	/**
	 * Set by show() and cleared by both close methods.
	 */
	public boolean testInProgress = false;
	
	/**
	 * Only stores the contribution; show() must run before GUITimerTasks because it creates
	 * axError, enableMap and programStatus, which the refresh path dereferences.
	 */
	public YouDriveInstallationTestWindow(YouDriveInstallationContribution ic){
		this.ic = ic;	
	}
	


	
	/**
	 * Prepares the panel for axis axIdx with type typeIdx: texts, the homing and limit rows from
	 * the type tables, check marks from the saved verification, and a snapshot of the resulting
	 * enable state. The big picture is chosen from ic.getCurrentAxTypeInTestIdx(), not from
	 * typeIdx.
	 */
	public void show(int axIdx, int typeIdx) {		
		
		testInProgress = true;
		// The offset has to be fixed before the picture lookup further down uses it.
		if(ic.SoftwareVersion == ic.eSeries)
			imageIdxOffset = 0;
		else
			imageIdxOffset = 4;
		
		ic.divTestLinearAxis.setVisible(true);
		ic.lblTestTitle.setText(ic.getTextResource().translate("TestTitle"));
		ic.lblTestSubTitle.setText(ic.getTextResource().translate("TestSubTitle"));
		
		ic.btnEnable.setText(ic.getTextResource().translate("BtnEnable"));
		ic.btnEnable.setVisible(true);
		ic.btnEnable.setEnabled(true);
		ic.cbEnableTest.setVisible(false);
		
		ic.btnHoming.setText(ic.getTextResource().translate("BtnHoming"));
		ic.btnNegLimit .setText(ic.getTextResource().translate("BtnNegLimit"));
		ic.btnPosLimit.setText(ic.getTextResource().translate("BtnPosLimit"));
		ic.btnPosition .setText(ic.getTextResource().translate("BtnPosition"));
		ic.btnSpeed.setText(ic.getTextResource().translate("BtnSpeed"));
		ic.btnBackToConfiguration.setText(ic.getTextResource().translate("Back"));
		ic.btnAllVerified.setText(ic.getTextResource().translate("AllVerified"));
		ic.btnApplyTest.setText(ic.getTextResource().translate("Apply"));
		ic.btnConfirmTest.setText(ic.getTextResource().translate("Confirm"));
		ic.btnAllVerified.setEnabled(false);
		
		ic.lblAxStatusTitle.setText(ic.getTextResource().translate("AxStatus"));
		
		// Rows are shown only if the axis type has homing or limit switches, e.g. a type whose
		// hasLimitSwitch entry is false hides both limit rows.
		ic.divBtnHoming.setVisible(YoudriveAxisTypes.hasHoming[typeIdx]);		
		ic.divBtnNegLimit.setVisible(YoudriveAxisTypes.hasLimitSwitch[typeIdx]);
		ic.divBtnPosLimit.setVisible(YoudriveAxisTypes.hasLimitSwitch[typeIdx]);
		
		// Every test button starts disabled; only the first step of the sequence is enabled again
		// below.
		ic.btnSpeed.setEnabled(false);
		ic.btnPosition.setEnabled(false);
		ic.btnHoming.setEnabled(false);
		ic.btnPosLimit.setEnabled(false);
		ic.btnNegLimit .setEnabled(false);
		
		// An already verified axis shows all green check marks and locks the three value fields;
		// otherwise every mark is reset to the blank image.
		if (!ic.axConfiguration[axIdx].getTestVerified()){
			System.out.println("TestNotVerified");
			setTestNotVerifiedImg();

		}
		else {
			System.out.println("TestVerified");
			setTestVerifiedImg();
			ic.txfTestAcc.setEnabled(false);
			ic.txfTestPosition.setEnabled(false);
			ic.txfTestSpeed.setEnabled(false);

		}
		ic.lblAccTitle.setText(ic.getTextResource().translate("AccelerationTest") + " [%Amax]");
		ic.lblPosTitle.setText(ic.getTextResource().translate("PositionTest") + " [usr_p]");
		ic.lblSpeedTitle.setText(ic.getTextResource().translate("SpeedTest") + " [%Vmax]");
		
		
		// Clears the selection left by a previous session so the flag chains in Apply and Confirm
		// start from no test.
		positionTest = false;
		speedTest = false;
		homingTest = false;
		posLimTest = false;
		negLimTest = false;
		elementSaved = false;
		axisIsEnabling = false;
		
		ic.divImageTest.setVisible(true);
		ic.divDescriptionTest.setVisible(false);
		
		// Placeholder until manageDriveStatusInfo stores the first polled status.
		programStatus = new YouDriveProgramStatus(YouDriveProgramStatus.UNINITIALIZED);
		
		
		try{	
			// set the correct iamge based on the SW version 
				String resource = YoudriveAxisTypes.bigImgResourceArray[ic.getCurrentAxTypeInTestIdx()+imageIdxOffset];
				// An IOException while reading the picture is printed and the panel opens without
				// it.
				ic.testLinearAxisImage.setImage(ImageIO.read(this.getClass().getResource(resource)));
		}
		catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
		
				
		// Also disables Apply and Confirm, so every control starts off before the first step is
		// chosen.
		disableGuiElements();
		
		// Conveyor belts begin with the position test, since the Enable button already homes them;
		// every other type begins with homing.
		if(typeIdx == YoudriveAxisTypes.CONVEYOR_BELT){
			ic.btnPosition.setEnabled(true);
			ic.txfTestPosition.setEnabled(true);
		}
		else
			ic.btnHoming.setEnabled(true);
		
		// Apply stays usable and Confirm stays off until a motion has finished.
		ic.btnApplyTest.setEnabled(true);
		ic.btnConfirmTest.setEnabled(false);
			
		// Both are rebuilt each time the panel opens, and the snapshot taken right after is what
		// refreshGUIElements restores once the axis is ready.
		axError = new YouDriveError(ic);	
		enableMap = new TreeMap<String, Boolean>();
		saveGuiElementEnableState();

	}
	

	
	/**
	 * Periodic entry point; does nothing while the test panel is hidden, otherwise refreshes
	 * control gating, drive status and the position and speed readouts.
	 */
	public void GUITimerTasks(int axIdx){
		if(ic.divTestLinearAxis.isVisible()){
			refreshGUIElements();
			refreshMonitorParameters(axIdx);
		}	
	}
	

	/**
	 * Places a green check next to the first set flag in the order negative limit, positive limit,
	 * position, speed, homing. Confirm calls it before the confirm helper clears that flag.
	 */
	private void setTestPassedImg() {
		
		String imageName = "check-mark-green.png";
		
		if(negLimTest)
			setImageToLabel(ic.imgNegLimTest, imageName);
		else if(posLimTest)
			setImageToLabel(ic.imgPosLimTest, imageName);
		else if(positionTest)
			setImageToLabel(ic.imgPositionTest, imageName);
		else if(speedTest)
			setImageToLabel(ic.imgSpeedTest, imageName);
		else if(homingTest)
			setImageToLabel(ic.imgHomingTest, imageName);
	}

	/**
	 * Marks all five tests as passed; used when the axis configuration is already verified.
	 */
	private void setTestVerifiedImg() {
		
		String imageName = "check-mark-green.png";
		
		setImageToLabel(ic.imgNegLimTest, imageName);
		setImageToLabel(ic.imgPosLimTest, imageName);
		setImageToLabel(ic.imgPositionTest, imageName);
		setImageToLabel(ic.imgSpeedTest, imageName);
		setImageToLabel(ic.imgHomingTest, imageName);		
	}

	/**
	 * Blanks all five check marks for an axis whose tests are not yet verified.
	 */
	private void setTestNotVerifiedImg() {
		
		String imageName = "blank_img.png";		
		
		setImageToLabel(ic.imgNegLimTest, imageName);
		setImageToLabel(ic.imgPosLimTest, imageName);
		setImageToLabel(ic.imgPositionTest, imageName);
		setImageToLabel(ic.imgSpeedTest, imageName);
		setImageToLabel(ic.imgHomingTest, imageName);		
	}
	
	/**
	 * While quick stop is active, a negative limit test that hit the positive switch, or a
	 * positive test that hit the negative switch, gets the wrong-limit-switch text; any other case
	 * gets the drive's current error string.
	 */
	private String getErrorStringDuringQuickStopActive(){
		
		int axIdx = ic.getCurrentAxInTestIdx();
		
		String str = "";
		if( (negLimTest && ic.axConfiguration[axIdx].isPositiveLimitSwitchDetected(ic.xmlRpc)) ||
				(posLimTest && ic.axConfiguration[axIdx].isNegativeLimitSwitchDetected(ic.xmlRpc)))
			str = axError.getWrongLimitSwitchError(axIdx);
		else
			str = axError.getErrorString(axIdx);					
		return str;
	}
	
	/**
	 * Repaints the LED image and status text. A program status other than OP_MODE forces axStatus
	 * to fault first. The checks run in this order: STARTING (yellow, starting text), negative
	 * status (red, error text unless UNINITIALIZED), below SWITCH_ON (yellow), quick stop (yellow,
	 * error), limit switch (yellow, error), otherwise green.
	 */
	private void manageDriveStatusInfo(AxStatus axStatus) {
		try {	
			programStatus = ic.xmlRpc.getYouDriveProgramStatusEx(); 
			System.out.println("axStatus: " + axStatus.getStatus());
			
			// Read once here and used twice, for the default text and later for the LED branch.
			boolean limit_switch_detected = ic.xmlRpc.getIsLimitSwitchDetected();
			
			if(programStatus.getStatus() != YouDriveProgramStatus.OP_MODE ){
				axStatus.setStatus(AxStatus.STATE_FAULT);
			}

			// Sets the default text; the branches below may overwrite it.
			if(limit_switch_detected){
				ic.lblAxStatus.setText(" "+axError.getErrorString(ic.getCurrentAxInTestIdx()));
			}	
			else {	
				ic.lblAxStatus.setText(" " + axStatus.getStatusAsString());
			}
			
			if(programStatus.getStatus()  == YouDriveProgramStatus.STARTING){
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
				ic.lblAxStatus.setText(" " + ic.getTextResource().translate("ProgramStartingState"));
			}
			else if(axStatus.getStatus() < 0){
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_red.png"))); 	
				if(programStatus.getStatus() != YouDriveProgramStatus.UNINITIALIZED)
					ic.lblAxStatus.setText(" " + axError.getErrorString(ic.getCurrentAxInTestIdx()));				
			}					
			else if(axStatus.getStatus() < AxStatus.STATE_SWITCH_ON){
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));	
			}	
			else if(axStatus.getStatus() == AxStatus.STATE_QUICK_STOP){
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
				ic.lblAxStatus.setText(" " + axError.getErrorString(ic.getCurrentAxInTestIdx()));
			}
			else if(limit_switch_detected){
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
				ic.lblAxStatus.setText(" "+ axError.getErrorString(ic.getCurrentAxInTestIdx()));
			}
			else {
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
			}
		} catch (Exception e) {
			try {
				ic.imgDriveReady.setImage(ImageIO.read(this.getClass()
						.getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
			} catch (Exception e1) {}
			ic.lblAxStatus.setText(" "+ic.getErrorResource().translate("communication_error"));
			System.out.println(e.toString());
		}		
	}
	
	
	/**
	 * Records nine controls. Confirm is not among them, so restoring never changes it.
	 */
	private void saveGuiElementEnableState() {
		enableMap.put(ic.btnHoming.toString(), ic.btnHoming.isEnabled());
		enableMap.put(ic.btnPosition.toString(), ic.btnPosition.isEnabled());
		enableMap.put(ic.btnSpeed.toString(), ic.btnSpeed.isEnabled());
		enableMap.put(ic.txfTestAcc.toString(), ic.txfTestPosition.isEnabled());
		enableMap.put(ic.txfTestPosition.toString(), ic.txfTestPosition.isEnabled());
		enableMap.put(ic.txfTestSpeed.toString(), ic.txfTestSpeed.isEnabled());
		enableMap.put(ic.btnApplyTest.toString(), ic.btnApplyTest.isEnabled());
		enableMap.put(ic.btnPosLimit.toString(), ic.btnPosLimit.isEnabled());
		enableMap.put(ic.btnNegLimit.toString(), ic.btnNegLimit.isEnabled());
	}

	/**
	 * Unboxes each stored Boolean, so every key must have been saved before; show() guarantees
	 * this. Clears elementSaved so the next loss of readiness takes a fresh snapshot.
	 */
	private void restoreGuiElementEnableState() {
		ic.btnHoming.setEnabled(enableMap.get(ic.btnHoming.toString()));
		ic.btnPosition.setEnabled(enableMap.get(ic.btnPosition.toString()));
		ic.btnSpeed.setEnabled(enableMap.get(ic.btnSpeed.toString()));
		ic.txfTestAcc.setEnabled(enableMap.get(ic.txfTestPosition.toString()));
		ic.txfTestPosition.setEnabled(enableMap.get(ic.txfTestPosition.toString()));
		ic.txfTestSpeed.setEnabled(enableMap.get(ic.txfTestSpeed.toString()));
		ic.btnApplyTest.setEnabled(enableMap.get(ic.btnApplyTest.toString()));
		ic.btnPosLimit.setEnabled(enableMap.get(ic.btnPosLimit.toString()));
		ic.btnNegLimit.setEnabled(enableMap.get(ic.btnNegLimit.toString()));		
		elementSaved = false;
	}

	/**
	 * Turns off every test control including Apply and Confirm; Enable is left alone.
	 */
	private void disableGuiElements() {
		ic.btnHoming.setEnabled(false);
		ic.btnPosLimit.setEnabled(false);
		ic.btnNegLimit .setEnabled(false);
		ic.btnPosition.setEnabled(false);
		ic.btnSpeed.setEnabled(false);
		ic.txfTestAcc.setEnabled(false);
		ic.txfTestPosition.setEnabled(false);
		ic.txfTestSpeed.setEnabled(false);
		ic.btnApplyTest.setEnabled(false);
		ic.btnConfirmTest.setEnabled(false);		
	}

	/**
	 * Turns on every test control including Confirm; only the daemon debug mode path calls it.
	 */
	private void enableGuiElements() {
		ic.btnHoming.setEnabled(true);
		ic.btnPosLimit.setEnabled(true);
		ic.btnNegLimit .setEnabled(true);
		ic.btnPosition.setEnabled(true);
		ic.btnSpeed.setEnabled(true);
		ic.txfTestAcc.setEnabled(true);
		ic.txfTestPosition.setEnabled(true);
		ic.txfTestSpeed.setEnabled(true);
		ic.btnApplyTest.setEnabled(true);
		ic.btnConfirmTest.setEnabled(true);		
	}

	/**
	 * Gates the controls on drive readiness, meaning an axis status above 0 with the program in
	 * OP_MODE. Example: the axis falls to status 0 while Speed is enabled. The first tick saves
	 * Speed as enabled and disables everything; a later tick with status 2 in OP_MODE restores
	 * Speed.
	 */
	private void refreshGUIElements() {

		// Debug mode skips all polling and leaves every control usable.
		if(ic.ENABLE_DAEMON_DEBUG_MODE){
			enableGuiElements();
			return;	
		}
		
		
		AxStatus axStatus = ic.xmlRpc.getAxStatus(ic.getCurrentAxInTestIdx());		
		YouDriveProgramStatus programStatus = ic.xmlRpc.getYouDriveProgramStatus(); 

		// While axisIsEnabling is set and the axis is not yet ready, neither branch runs, so the
		// controls keep their current state during power-up.
		if( !(axStatus.getStatus() > 0 && programStatus.getStatus() == YouDriveProgramStatus.OP_MODE) &&	!axisIsEnabling ){
			// Saves only once per not-ready period; a second save would record the disabled state
			// just applied.
			if(!elementSaved){
				saveGuiElementEnableState();
				elementSaved = true;
				System.out.println("Save GUI elements");
			}
			
			ic.btnEnable.setEnabled(true);
			disableGuiElements();
			
		}				
		else if(axStatus.getStatus() > 0 && programStatus.getStatus() == YouDriveProgramStatus.OP_MODE){					
			
				restoreGuiElementEnableState();
				
				ic.btnEnable.setEnabled(false);
						 
				// When Apply shows its idle text, no motion is running, so the value fields are
				// reopened and included in a new snapshot.
				if(ic.btnApplyTest.isEnabled() && ic.btnApplyTest.getText() == ic.getTextResource().translate("Apply")){
					ic.txfTestAcc.setEnabled(true);
					ic.txfTestPosition.setEnabled(true);
					ic.txfTestSpeed.setEnabled(true);
					saveGuiElementEnableState();			
				}

				axisIsEnabling = false;
		}
		
		// Enable stays off outside OP_MODE and for axes whose tests are already verified,
		// regardless of the branches above.
		if(programStatus.getStatus() != YouDriveProgramStatus.OP_MODE && ic.btnEnable.isEnabled())
			ic.btnEnable.setEnabled(false);
		
		if(ic.axConfiguration[ic.getCurrentAxInTestIdx()].getTestVerified())
			ic.btnEnable.setEnabled(false);
			
		// Same forcing as in manageDriveStatusInfo, so the LED logic sees a fault whenever the
		// program is not in OP_MODE.
		if(programStatus.getStatus() != YouDriveProgramStatus.OP_MODE){
			axStatus.setStatus(AxStatus.STATE_FAULT);
		}
		
		manageDriveStatusInfo(axStatus);		
 
	}

	/**
	 * Closing from the panel also asks the drive to detorque the axes; an exception from that call
	 * is printed only.
	 */
	public void closeViewReaction() {
		System.out.println("Close TestWindow");
		testInProgress = false;
		deleteCheckStatusTimer();
		try	{
			ic.xmlRpc.detorqueAxes();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Variant for closing from outside: stops the status timer without detorquing.
	 */
	public void closeViewReactionFromExt() {
		System.out.println("Close TestWindow");
		testInProgress = false;
		deleteCheckStatusTimer();
	}
	/**
	 * The actual position and velocity are cast to int, which drops the fraction, e.g. 12.9 is
	 * shown as 12.
	 */
	private void refreshMonitorParameters(int axIdx) {
		int actualPosition = (int)ic.xmlRpc.getActualPos(axIdx);
		int actualSpeed = (int)ic.xmlRpc.getActualVel(axIdx);
		
		ic.lblMonitorPos.setText(ic.getTextResource().translate("AxPosition") + ": " + actualPosition);
		ic.lblMonitorVel.setText(ic.getTextResource().translate("AxSpeed") + ": " + actualSpeed);
	}

	/**
	 * Reacts only to presses. It sets axisIsEnabling so the refresh stops locking controls. With
	 * the Enable text it resets the axes and, for a conveyor belt, starts homing with the standard
	 * method, the commissioning velocities and acceleration 100.0. Any other button text detorques
	 * the axes.
	 */
	public void onbtnEnableTestClick(InputEvent event) {
		
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			
			axisIsEnabling = true;
			if(ic.btnEnable.getText() == ic.getTextResource().translate("BtnEnable")){	
				ic.xmlRpc.resetAxes();
				
				int curAxInTest = ic.getCurrentAxInTestIdx();
				
				if(ic.axConfiguration[curAxInTest].getAxTypeIdx() == YoudriveAxisTypes.CONVEYOR_BELT){
					int homMethod = ic.axConfiguration[curAxInTest].getConveyorBeltStandardHomingMethod();
					double homVel = ic.xmlRpc.getCommissioningHomingVel(curAxInTest);
					double homSwVel = ic.xmlRpc.getCommissioningHomingSwitchVel(curAxInTest);
					ic.xmlRpc.doHoming(curAxInTest, homMethod, homVel, 100.0, homSwVel);					
				}
				
			}
			else {
				ic.xmlRpc.detorqueAxes();
			}
					
			
		 }
	}

	/**
	 * Selects the speed test: shows the acceleration and speed boxes, hides position, fills the
	 * defaults and the description. No motion starts until Apply.
	 */
	public void onbtnSpeedTestClick(InputEvent event, int curAxInTest) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			ic.divImageTest.setVisible(false);
			ic.divDescriptionTest.setVisible(true);
			ic.divAccTextBox.setVisible(true);
			ic.divSpeedTextBox.setVisible(true);
			ic.divPosTextBox.setVisible(false);
			speedTest = true;
			ic.txfTestAcc.setText(DEFAULT_ACC_VALUE + "");
			ic.txfTestSpeed.setText(DEFAULT_SPEED_VALUE + "");
			ic.lblDescriptionTitle.setText(ic.getTextResource().translate("Speed"));
			String message = htmlStyleHeader;
			message += getSpeedDescription(ic.axConfiguration[curAxInTest].getAxTypeIdx());
			ic.lblDescription.setText(message);						
		}
		
	}
	/**
	 * Conveyor belts get an extra leading paragraph; both branches open the same label, which the
	 * shared tail closes.
	 */
	private String getSpeedDescription(int axTypeIdx) {
		
		String message = "";
		if(axTypeIdx == YoudriveAxisTypes.CONVEYOR_BELT){
			message += "<label><br>";
			message += ic.getTextResource().translate("SpeedDescriptionConveyorBelt") + "<br><br>";
		}
		else
			message += "<label><br>";
		message += ic.getTextResource().translate("SpeedDescription") + "<br><br>" + ic.getTextResource().translate("TestDisclaimerString") + "</label>";
		
		return message;
	}

	/**
	 * Selects the position test with all three value boxes and their defaults; motion waits for
	 * Apply.
	 */
	public void onbtnPositionTestClick(InputEvent event, int curAxInTest) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			ic.divImageTest.setVisible(false);
			ic.divDescriptionTest.setVisible(true);
			ic.divAccTextBox.setVisible(true);
			ic.divSpeedTextBox.setVisible(true);
			ic.divPosTextBox.setVisible(true);
			positionTest = true;
			ic.txfTestAcc.setText(DEFAULT_ACC_VALUE + "");
			ic.txfTestSpeed.setText(DEFAULT_SPEED_VALUE + "");
			ic.txfTestPosition.setText(DEFAULT_POSITION_VALUE + "");
			ic.lblDescriptionTitle.setText(ic.getTextResource().translate("Position"));
			String message = htmlStyleHeader;
			message += getPositionDescription(ic.axConfiguration[curAxInTest].getAxTypeIdx());
			ic.lblDescription.setText(message);
			
		}
		
	}
	/**
	 * Same layout as the speed description, with the position texts.
	 */
	private String getPositionDescription(int axTypeIdx) {
		String message = "";
		if(axTypeIdx == YoudriveAxisTypes.CONVEYOR_BELT){
			message += "<label><br>";
			message += ic.getTextResource().translate("PositionDescriptionConveyorBelt") + "<br><br>";
		}
		else 
			message += "<label><br>";
		message += ic.getTextResource().translate("PositionDescription") + "<br><br>" + ic.getTextResource().translate("TestDisclaimerString") + "</label>";
		
		return message;
	}

	/**
	 * Selects the negative limit test: acceleration and speed boxes only, defaults filled; Apply
	 * later drives at negative speed.
	 */
	public void onbtnNegLimTestClick(InputEvent event, int curAxInTest) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			ic.divImageTest.setVisible(false);
			ic.divDescriptionTest.setVisible(true);
			ic.divAccTextBox.setVisible(true);
			ic.divSpeedTextBox.setVisible(true);
			ic.divPosTextBox.setVisible(false);
			negLimTest = true;
			ic.txfTestAcc.setText(DEFAULT_ACC_VALUE + "");
			ic.txfTestSpeed.setText(DEFAULT_SPEED_VALUE + "");
			ic.lblDescriptionTitle.setText(ic.getTextResource().translate("NegativeLimitSwitch"));
			String message = htmlStyleHeader;
			message += getNegLimDescription(ic.axConfiguration[curAxInTest].getAxTypeIdx());
			ic.lblDescription.setText(message);
		}
		
	}
	
	/**
	 * Selects the positive limit test, the mirror of the negative one; Apply later drives at
	 * positive speed.
	 */
	public void onbtnPosLimTestClick(InputEvent event, int curAxInTest) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			ic.divImageTest.setVisible(false);
			ic.divDescriptionTest.setVisible(true);
			ic.divAccTextBox.setVisible(true);
			ic.divSpeedTextBox.setVisible(true);
			ic.divPosTextBox.setVisible(false);
			posLimTest = true;
			ic.txfTestAcc.setText(DEFAULT_ACC_VALUE + "");
			ic.txfTestSpeed.setText(DEFAULT_SPEED_VALUE + "");
			ic.lblDescriptionTitle.setText(ic.getTextResource().translate("PositiveLimitSwitch"));
			String message = htmlStyleHeader;
			message += getPosLimDescription(ic.axConfiguration[curAxInTest].getAxTypeIdx());
			ic.lblDescription.setText(message);
		}
		
	}
	
	/**
	 * The type index is not used; every axis type gets the same text.
	 */
	private String getNegLimDescription(int axTypeIdx) {

		String message = "<label><br>" + ic.getTextResource().translate("NegLimDescription") +
		"<br><br>" + ic.getTextResource().translate("TestDisclaimerString")	+ "</label>";
		
		return message;
	}
	
	private String getPosLimDescription(int axTypeIdx) {

		String message = "<label><br>" + ic.getTextResource().translate("PosLimDescription") +
		"<br><br>" + ic.getTextResource().translate("TestDisclaimerString") + "</label>";
		
		return message;
	}

	/**
	 * Selects homing; all value boxes are hidden because homing takes its method and speeds from
	 * the commissioning settings.
	 */
	public void onbtnHomingTestClick(InputEvent event, int curAxInTest) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			ic.divImageTest.setVisible(false);
			ic.divDescriptionTest.setVisible(true);
			ic.divAccTextBox.setVisible(false);
			ic.divSpeedTextBox.setVisible(false);
			ic.divPosTextBox.setVisible(false);

			homingTest = true;
			ic.lblDescriptionTitle.setText(ic.getTextResource().translate("Homing"));
			String message = htmlStyleHeader;
			message += getHomingDescription(ic.axConfiguration[curAxInTest].getAxTypeIdx());
			ic.lblDescription.setText(message);
		}
		
	}
	
	private String getHomingDescription(int axTypeIdx) {
		String message = "<label><br>" + ic.getTextResource().translate("HomingDescription") +
		"<br><br>" + ic.getTextResource().translate("TestDisclaimerString") + "</label>";
		
		return message;
	}

	/**
	 * Behaves as a three-state button keyed on its translated text. Stop halts a speed test, Abort
	 * cancels a running test, Apply starts the selected test. The acceleration field is parsed
	 * first, so non-numeric text throws NumberFormatException before any branch. maxVel is only
	 * printed.
	 */
	public void onbtnApplyTestClick(InputEvent event, int curAxInTest, double targetVel, double targetPos) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			
				int maxVel = (int)ic.xmlRpc.getCommissioningVel(curAxInTest);
				double targetAcc = ic.getPercentValueOfAccMax(curAxInTest, Double.parseDouble(ic.txfTestAcc.getText()));
				// A running homing is halted by quick stop; every other test is commanded to
				// velocity 0, using targetAcc as both acceleration and deceleration. Only the
				// speed test may then be confirmed.
				if(ic.btnApplyTest.getText() == ic.getTextResource().translate("Stop")){
					if(homingTest)
						ic.xmlRpc.sendQuickStopRequest();
					else
						ic.xmlRpc.moveToTargetVel(curAxInTest, 0, targetAcc, targetAcc);
					ic.btnApplyTest.setText(ic.getTextResource().translate("Apply"));
					if(speedTest)
						ic.btnConfirmTest.setEnabled(true);
					deleteCheckStatusTimer();
				}
				else if(ic.btnApplyTest.getText() == ic.getTextResource().translate("Abort")){
					if(homingTest)
						ic.xmlRpc.sendQuickStopRequest();
					else
						ic.xmlRpc.moveToTargetVel(curAxInTest, 0, targetAcc, targetAcc);
					ic.btnApplyTest.setText(ic.getTextResource().translate("Apply"));
					ic.txfTestAcc.setEnabled(true);
					ic.txfTestSpeed.setEnabled(true);
					ic.txfTestPosition.setEnabled(true);
					
					if(negLimTest)
						setImageToLabel(ic.imgNegLimTest, "blank_img.png");
					else if (posLimTest)
						setImageToLabel(ic.imgPosLimTest,"blank_img.png");
					else if(homingTest)
						setImageToLabel(ic.imgHomingTest, "blank_img.png");
					deleteCheckStatusTimer();	
				}
		
				else if (ic.btnApplyTest.getText() == ic.getTextResource().translate("Apply")){
					double target_vel = ic.getPercentValueOfVelMax(curAxInTest, Double.parseDouble(ic.txfTestSpeed.getText()));		
					
					if(positionTest){
						double target_pos = Double.parseDouble(ic.txfTestPosition.getText());
						ic.xmlRpc.moveToTargetPos(curAxInTest, target_pos, target_vel, targetAcc, targetAcc, false);
					}
					
					else if(speedTest){
						ic.xmlRpc.moveToTargetVel(curAxInTest, target_vel, targetAcc, targetAcc);
					}
					
					else if(homingTest){
						int homMethod = ic.xmlRpc.getCommissioningHomingMethod(curAxInTest);
						double homVel = ic.xmlRpc.getCommissioningHomingVel(curAxInTest);
						targetAcc = ic.getPercentValueOfAccMax(curAxInTest, 25);
						double homSwVel = ic.xmlRpc.getCommissioningHomingSwitchVel(curAxInTest);
						
						ic.xmlRpc.doHoming(curAxInTest, homMethod, homVel, targetAcc, homSwVel);
						System.out.println("Homing Parameters: HomMethod = " + homMethod + " HomVel = " + homVel + " HomAcc = " + targetAcc + " HomSwVel = " + homSwVel + " maxVel = " + maxVel);
					}
					
					else if(negLimTest){
						// The negative limit test drives at the negated speed, toward the negative
						// end.
						ic.xmlRpc.moveToTargetVel(curAxInTest, -target_vel, targetAcc, targetAcc);					
					}
					else if(posLimTest){
						
						ic.xmlRpc.moveToTargetVel(curAxInTest, target_vel, targetAcc, targetAcc);
					}
					// Locks the fields while moving and turns the button into Abort. The status
					// timer then decides when Confirm is allowed.
					ic.txfTestAcc.setEnabled(false);
					ic.txfTestSpeed.setEnabled(false);
					ic.txfTestPosition.setEnabled(false);
					ic.btnApplyTest.setText(ic.getTextResource().translate("Abort"));
					ic.btnConfirmTest.setEnabled(false);
					createCheckStatusTimer();				
				}
		}
	}

	/**
	 * Checks flags in the order position, speed, homing, negative limit, positive limit; the
	 * matching helper unlocks the next step and clears the flag. The lines after the if run for
	 * every event type, not only presses.
	 */
	public void onbtnConfirmTestClick(InputEvent event, int axIdx) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			if(positionTest){
				setTestPassedImg();
				confirmPositionClick();
			}
			else if (speedTest){
				setTestPassedImg();
				confirmSpeedClick();
			}
			else if(homingTest){
				setTestPassedImg();
				confirmHomingClick(axIdx);
			}
			else if(negLimTest){
				setTestPassedImg();
				confirmNegLimTestClick();
			}
			else if(posLimTest){
				setTestPassedImg();
				confirmPosLimTestClick();
			}
		}
		ic.txfTestAcc.setEnabled(true);
		ic.txfTestSpeed.setEnabled(true);
		ic.txfTestPosition.setEnabled(true);
		ic.btnConfirmTest.setEnabled(false);
		
		// Snapshot includes the newly unlocked step, so a later loss of readiness restores it.
		saveGuiElementEnableState();
	}


	/**
	 * Linear axes go on to the negative limit test; any other type goes straight to the position
	 * test.
	 */
	private void confirmHomingClick(int curAxInTest) {
		
		if(ic.axConfiguration[curAxInTest].getAxTypeIdx() == YoudriveAxisTypes.LINEAR_AXIS)
			ic.btnNegLimit.setEnabled(true);
		else{// CONVEYOR_BELT case
			ic.btnPosition.setEnabled(true);
			ic.txfTestPosition.setEnabled(true);
		}
		ic.divImageTest.setVisible(true);
		ic.divDescriptionTest.setVisible(false);
		ic.btnHoming.setEnabled(false);
		homingTest = false;
	}


	/**
	 * Position leads to the speed test; its own button and field are locked.
	 */
	private void confirmPositionClick() {
		

		ic.btnSpeed.setEnabled(true);
		ic.divImageTest.setVisible(true);
		ic.txfTestSpeed.setEnabled(true);
		ic.divDescriptionTest.setVisible(false);
		ic.btnPosition.setEnabled(false);
		ic.txfTestPosition.setEnabled(false);
		positionTest = false;
	}


	/**
	 * Speed is the last step, so Confirm here enables All Verified.
	 */
	private void confirmSpeedClick() {

		ic.btnAllVerified.setEnabled(true);
		ic.divImageTest.setVisible(true);
		ic.divDescriptionTest.setVisible(false);
		ic.btnSpeed.setEnabled(false);
		ic.txfTestSpeed.setEnabled(false);
		speedTest = false;
	}	
	
	/**
	 * Negative limit leads to positive limit. Apply is re-enabled because the status timer
	 * disabled it when the switch was found.
	 */
	private void confirmNegLimTestClick() {

		ic.divImageTest.setVisible(true);
		ic.divDescriptionTest.setVisible(false);
		
		ic.btnPosLimit.setEnabled(true);
		ic.btnNegLimit.setEnabled(false);
		ic.btnApplyTest.setEnabled(true);
		negLimTest = false;
	}
	/**
	 * Positive limit leads to the position test, re-enabling Apply as in the negative case.
	 */
	private void confirmPosLimTestClick() {

		ic.divImageTest.setVisible(true);
		ic.divDescriptionTest.setVisible(false);
		ic.btnPosition.setEnabled(true);
		ic.txfTestPosition.setEnabled(true);
		ic.btnPosLimit.setEnabled(false);
		ic.btnApplyTest.setEnabled(true);
		posLimTest = false;
	}

	/**
	 * Any edit turns Confirm off, so a changed value must be run again before it can be confirmed.
	 */
	public void ontxfNegLimitChange(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			ic.btnConfirmTest.setEnabled(false);
		}
		
	}

	public void ontxfPosLimitChange(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			ic.btnConfirmTest.setEnabled(false);
		}		
	}

	/**
	 * Only logs the change; Confirm is left as it is.
	 */
	public void ontxfTestPositionChange(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			System.out.println("ontxfTestPositionChange :: ");
		}
	}
	
	/**
	 * Arms the countdown at 5 and creates the timer whose task runs statusTimerTasks;
	 * deleteCheckStatusTimer is the only place it is cancelled.
	 */
	private void createCheckStatusTimer(){
		timeoutTimer = 5;
		checkStatusTimer = new TimerWrapper("test checkStatusTimer", 0L, 100L){	
			@Override
			public void scheduledTask(){				
				statusTimerTasks();				
			}
		};
	}

	/**
	 * One status tick: reads axis status, target reached and quick stop, then takes the first
	 * matching case below. Every tick ends with a new snapshot of the control states.
	 */
	private void statusTimerTasks() {

		int axIdx = ic.getCurrentAxInTestIdx();
		int status = ic.xmlRpc.getAxStatus(axIdx).getStatus();
		boolean isTargetReached = ic.xmlRpc.getIsTargetReached(axIdx);
		boolean isQuickStopActive = ic.xmlRpc.getIsQuickStopActive(axIdx);

		// movement finished or drive disconnected: the test can be confirmed
		if(status == AxStatus.STATE_FAULT || (isTargetReached && !speedTest && (!negLimTest && !posLimTest))) {	
			ic.btnApplyTest.setText(ic.getTextResource().translate("Apply"));
			ic.btnConfirmTest.setEnabled(true); 
			deleteCheckStatusTimer();
		}	
		else if(isQuickStopActive && homingTest){
			showLastErrorTimer(); 
		}
		else if(isQuickStopActive && negLimTest){
			System.out.println("isQuickStopActive && negLimTest");
			if(ic.axConfiguration[axIdx].isNegativeLimitSwitchDetected(ic.xmlRpc)){
				ic.btnApplyTest.setText(ic.getTextResource().translate("Apply"));
				ic.btnApplyTest.setEnabled(false);
				ic.btnConfirmTest.setEnabled(true);
				setImageOnLabelAndWarning(ic.imgNegLimTest, "blank_img.png", true, true);						
			}				
			showLastErrorTimer();
		}
		else if(isQuickStopActive && posLimTest){
			// Mirror of the negative case for the positive switch.
			if(ic.axConfiguration[axIdx].isPositiveLimitSwitchDetected(ic.xmlRpc)){
				ic.btnApplyTest.setText(ic.getTextResource().translate("Apply"));
				ic.btnApplyTest.setEnabled(false);
				ic.btnConfirmTest.setEnabled(true);
				setImageOnLabelAndWarning(ic.imgPosLimTest, "blank_img.png", true, true);	
			}				
			showLastErrorTimer();		
		}
		else if(isQuickStopActive && speedTest){
			if(isQuickStopActive && (ic.axConfiguration[axIdx].isPositiveLimitSwitchDetected(ic.xmlRpc) || 
					ic.axConfiguration[axIdx].isNegativeLimitSwitchDetected(ic.xmlRpc))){
				//we have not to activate btnConfirmTest, but putting Abort instead Apply.
				ic.btnApplyTest.setText(ic.getTextResource().translate("Abort"));	
				ic.btnConfirmTest.setEnabled(false);
				deleteCheckStatusTimer();
			}
			else{
				showLastErrorTimer();
			}
		}
		else if((isTargetReached && speedTest) && ic.btnApplyTest.getText() != ic.getTextResource().translate("Apply")){
			ic.btnApplyTest.setText(ic.getTextResource().translate("Stop"));
		}			

		saveGuiElementEnableState();
	}

	/**
	 * Each call decrements the countdown; it acts when the value is 0 or below. From 5, calls see
	 * 5, 4, 3, 2 and 1, and the sixth sees 0. Then it checks for the wrong limit switch or a
	 * specific homing error, shows Abort and an attention image, resets to 5 and stops the timer.
	 */
	private void showLastErrorTimer() {

	
		int axIdx = ic.getCurrentAxInTestIdx();
		if(timeoutTimer <= 0){
			System.out.println("showLastErrorTimer timeout expired");			
			if(negLimTest){
				if(ic.axConfiguration[axIdx].isPositiveLimitSwitchDetected(ic.xmlRpc)){
					ic.btnApplyTest.setText(ic.getTextResource().translate("Abort"));
					ic.btnConfirmTest.setEnabled(false);
					System.out.println("Wrong limit switch");
					setImageOnLabelAndWarning(ic.imgNegLimTest, "attention.png",true,false);
				}
			}
			else if(posLimTest){
				if(ic.axConfiguration[axIdx].isNegativeLimitSwitchDetected(ic.xmlRpc)
						&& ic.btnApplyTest.getText() != ic.getTextResource().translate("Apply")){
					ic.btnApplyTest.setText(ic.getTextResource().translate("Abort"));
					ic.btnConfirmTest.setEnabled(false);
					System.out.println("Wrong limit switch");
					setImageOnLabelAndWarning(ic.imgPosLimTest, "attention.png",true,false);
				}
			}
			else if(homingTest){
				// The homing case reacts only to this one fixed code from the drive's last error
				// register.
				if(ic.xmlRpc.readLastError(axIdx) == 41764){
					ic.btnApplyTest.setText(ic.getTextResource().translate("Abort"));
					ic.btnConfirmTest.setEnabled(false);
					setImageOnLabelAndWarning(ic.imgHomingTest,"attention.png", true, false);
				}
			}
			timeoutTimer = 5;
			deleteCheckStatusTimer();
		}
		timeoutTimer --;
	}
	
	/**
	 * The warning label changes only when the flag for the current platform is set: isWarning on
	 * e-Series, isWarningCB3 on CB3. E.g. (true, false) on CB3 leaves it untouched.
	 */
	private void setImageOnLabelAndWarning(LabelComponent label, String imageName,boolean isWarning, boolean isWarningCB3){
		setImageToLabel(label, imageName);
		if((isWarning && ic.SoftwareVersion == ic.eSeries)||
				(isWarningCB3 && ic.SoftwareVersion == ic.CB3))
			setImageToLabel(ic.imgWarning, imageName);
	}
	
	/**
	 * Builds the path from the platform folder, e.g. "attention.png" on a non e-Series robot reads
	 * /com/r4p/youdrive/impl/images/CB3/attention.png. An IOException is printed and the label
	 * keeps its old image.
	 */
	private void setImageToLabel(LabelComponent label, String imageName){
		String imagePath = "/com/r4p/youdrive/impl/images/";
		imagePath += ic.SoftwareVersion == ic.eSeries ? "eSeries/"+imageName:"CB3/"+imageName;
		try {
			label.setImage(ImageIO.read(this.getClass()
					.getResource(imagePath))); 
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}
	

	/**
	 * Does nothing when no timer exists and always leaves the field null, so a later Apply starts
	 * from a new timer.
	 */
	private void deleteCheckStatusTimer() {
		
		if (checkStatusTimer != null)
			checkStatusTimer.cancelTimer();		
		checkStatusTimer = null;
	}


}
