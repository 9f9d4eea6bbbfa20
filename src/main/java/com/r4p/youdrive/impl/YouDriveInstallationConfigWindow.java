/*
 * Drives the axis configuration screen: it fills labels, images and fields from the contribution
 * ic and from XML-RPC commissioning values, and reacts to the screen's buttons, text fields and
 * drop-downs. init sets up the screen and ends by calling refresh, which picks the axis in focus
 * and hands off to refreshUpdateOperation. That method enables controls by whether the axis
 * already has a type and a verified test. The type buttons and the type drop-down only stage a
 * type and its image; onbtnApproveConfigurationClick stores it in ic.axConfiguration or clears it,
 * and the same button flips between approve and cancel. ethStatusTimer and setTestVerifiedLed keep
 * the two status LEDs in step with the daemon, the EtherCAT index and the stored test result.
 */
package com.r4p.youdrive.impl;

import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.imageio.ImageIO;

public class YouDriveInstallationConfigWindow {
	/**
	 * Shared contribution that owns every widget, the per-axis configuration array and the XML-RPC
	 * client this window reads and writes.
	 */
	private YouDriveInstallationContribution ic;
	/**
	 * Zero-based index into ic.axConfiguration and the commissioning calls; slave info for the
	 * same axis is read at this index plus one.
	 */
	private int currentAxIdxInTest = 0;
	/**
	 * Axis type staged by the three select-type buttons; in single-axis mode the approve handler
	 * stores this value.
	 */
	public int  currentAxTypeInTest = 0;
	/**
	 * Shift added to an axis type index to pick its image in YoudriveAxisTypes.imgResourceArray: 0
	 * on eSeries, 4 otherwise. It stays 0 until init runs.
	 */
	private int imageIdxOffset;
	
	public YouDriveInstallationConfigWindow(YouDriveInstallationContribution ic) {
		this.ic = ic;
	}
	
	/**
	 * Works out which axis is in focus and updates the controls for it. When multi-axis selection
	 * is hidden, axis 0 is used. When drop-down entry n is selected (n > 0), axis n-1 is used.
	 * When entry 0 is selected, the placeholder row, every test control is switched off instead.
	 */
	public void refresh() {
		//preliminars conditions
		if ( !ic.divMultiAxisSelection.isVisible() ) {
			currentAxIdxInTest = 0;
			refreshUpdateOperation();
		} else if ( ic.ddlConfigurationAxisIdx.getSelectedIndex() != 0 ){
			// Drop-down entry 0 is a placeholder, so entry 2 maps to axis index 1.
			currentAxIdxInTest = ic.ddlConfigurationAxisIdx.getSelectedIndex()-1;
			refreshUpdateOperation();
		} else if (ic.ddlConfigurationAxisIdx.getSelectedIndex() == 0 || ic.axConfiguration[currentAxIdxInTest].getTestVerified() ) {
			// disabled all but add axis if necessary
			ic.ddlAxisIdTest.setEnabled(false);
			ic.btnGoToTest.setEnabled(false);
			ic.btnApproveConfiguration.setEnabled(false);
			setTestVerifiedLed(false);
			try {
				// Logo with no axis chosen; the eSeries and CB3 builds use different image
				// folders.
				if (ic.SoftwareVersion == ic.eSeries)
					ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/youdrive-logo.png")));
				else 
					ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/youdrive-logo.png")));
			} catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();
			}
		}	
	}
	
		
	/**
	 * Syncs the type drop-down, the homing text and the button states with the stored
	 * configuration of currentAxIdxInTest. The drop-down is set before the early return, so it is
	 * updated even in axis-manager test mode.
	 */
	private void refreshUpdateOperation() {
		//update the ddlAxisIdTest with the configuration of the current selectedAxis
		ic.ddlAxisIdTest.selectItemAtIndex(ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx());
		//update the homming
		System.out.println("homingMethod  " + ic.xmlRpc.getCommissioningHomingMethod( currentAxIdxInTest) );
		int homingMethod = ic.xmlRpc.getCommissioningHomingMethod( currentAxIdxInTest);		
		String HM_prefix = "HM_";
		// Slave numbers start one above the axis index, so axis 0 is slave 1.
		int ax_type = ic.xmlRpc.getSlaveInfo( currentAxIdxInTest + 1 ).getType();
		if ( ax_type == EthercatSlaveInfo.FESTO_CMMT_AS) HM_prefix="HM_FESTO_"; // Homing methods for Festo slaves
		// Builds the translation key from the prefix and the method number. For method 35 it shows
		// "35 - " plus the text for HM_35, or for HM_FESTO_35 on a Festo CMMT-AS slave.
		ic.txfHomingType.setText(homingMethod + " - " + ic.getTextResource().translate(HM_prefix + homingMethod));
		
		// With the axis-manager test flag set, only the test button is enabled and the type, LED
		// and approve logic below is skipped.
		if ( ic.ENABLE_AX_MNGR_TEST ) {
			ic.btnGoToTest.setEnabled(true);
			return;	
		}
		//si no s'ha definit la axis
		if ( ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx() == 0) {
			// enabled ddlAxisIdTest
			ic.ddlAxisIdTest.setEnabled(true);
			//disabled btnGoToTest
			ic.btnGoToTest.setEnabled(false);
			// An axis with no type cannot be tested or approved until a type is picked.
			ic.btnApproveConfiguration.setEnabled(false);
			//selected image = youdrive-logo
			try {
				if (ic.SoftwareVersion == ic.eSeries)
					ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/youdrive-logo.png")));
				else 
					ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/youdrive-logo.png")));
				setTestVerifiedLed(false);
			} catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();
			}
			
		} 
		//si s'ha definit la Axis
		else {
			//set the TestVerifiedLed enabled or disabled 
			setTestVerifiedLed(ic.axConfiguration[currentAxIdxInTest].getTestVerified());
			//disabled ddlAxisIdTest
			ic.ddlAxisIdTest.setEnabled(false);
			//if TestVerified disabled btnGoToTest
			if (ic.axConfiguration[currentAxIdxInTest].getTestVerified()) {
				// A verified axis needs no new test, so its test button stays off.
				ic.btnGoToTest.setEnabled(false);
			}
			else {
				ic.btnGoToTest.setEnabled(true);
			}
			//enabled btnCancelConfiguration
			ic.btnApproveConfiguration.setEnabled(true);
			// A typed axis is in its cancellable state: the approve button shows the cancel label
			// and stays enabled so the type can be cleared.
			enableCancelConfigurationButton();
			//display image associated to axis.getAxTypeIdx()
			setAxisTypeImg( ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx() );
		}
	}
	/**
	 * Shows the green data LED; ethStatusTimer calls it when the daemon reports a valid EtherCAT
	 * XML index.
	 */
	private void enableDataVerifiedLed() {
		//selected image = green led
		try {
			ic.imgDataVerified.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
		} catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows the red data LED, used when the daemon is down, the URCap box is unchecked or no XML
	 * index is set.
	 */
	private void disableDataVerifiedLed() {	
		try {
			ic.imgDataVerified.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
		} catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
	}
	
	/**
	 * Turns the approve button into its cancel form by putting HTML into its text: the translated
	 * label beside a red X icon loaded by URL from the class path.
	 */
	private void enableCancelConfigurationButton() {		
		String approveImg = getClass().getResource("/com/r4p/youdrive/impl/images/red-x-icon.png").toString();
		ic.btnApproveConfiguration.setText( "<html><table cellpadding=0><tr><td>" + ic.getTextResource().translate("CancelConfiguration") + "</td><td><img src='" + approveImg + "'></td></tr></table></html>");
	}
	
		
	/**
	 * Restores the approve form of the same button, with the green check icon.
	 * onbtnApproveConfigurationClick chooses its action from the stored type, not from this label.
	 */
	private void enableApproveConfigurationButton() {		
		String approveImg = getClass().getResource("/com/r4p/youdrive/impl/images/check-mark-green.png").toString();
		ic.btnApproveConfiguration.setText( "<html><table cellpadding=0><tr><td>" + ic.getTextResource().translate("ApproveConfiguration") + "</td><td><img src='" + approveImg + "'></td></tr></table></html>");
		System.out.println("image path" + approveImg);
	}
	
	
	/**
	 * Loads the image for an axis type into the main picture. The parameter shadows the field of
	 * the same name. For example, type 2 on a non-eSeries system reads entry 6 of the image table.
	 */
	private void setAxisTypeImg(int currentAxTypeInTest) {
		String resource = YoudriveAxisTypes.imgResourceArray[ currentAxTypeInTest + imageIdxOffset ];
		try {
			ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource(resource)));
		} catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Sets up the whole screen. It must run before the image helpers, since it sets
	 * imageIdxOffset, and it ends by calling refresh so the control states match the selected
	 * axis.
	 */
	public void init() {
		//init configuration image
		try {
		//on eSeries set logos with the eSeries option
			if (ic.SoftwareVersion == ic.eSeries) {
				imageIdxOffset = 0;
				// Only the eSeries branch sets a configuration background image.
				ic.imgConfigurationBackground.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/youdrive-configuration.png")));
				ic.imgQRCodeImage.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/QRCode.png")));
			}
			else {
				imageIdxOffset = 4;
				ic.imgQRCodeImage.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/QRCode.png")));
			}
				
		} catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
		
		//init configuration labels translated
		ic.lblConfigurationTitle.setText(ic.getTextResource().translate("ConfigurationTitle"));
		ic.lblConfigurationSubTitle.setText(ic.getTextResource().translate("ConfigurationSubTitle"));
		ic.lblDriveReady.setText(ic.getTextResource().translate("DriveReady") + " :");
		ic.btnBackToHome.setText(ic.getTextResource().translate("Back"));
		ic.btnGoToTest.setText( ic.getTextResource().translate("Test"));
		
		ic.lblMaxAcc.setText(ic.getTextResource().translate("MaxAcc") + " [usr_a]");
		ic.lblMaxSpeed.setText(ic.getTextResource().translate("MaxSpeed") + " [usr_v]");
		
		ic.lblConvParam.setText(ic.getTextResource().translate("ConvParam") + " [R.O.]");
		ic.lblHomingType.setText(ic.getTextResource().translate("HomingType") + " [R.O.]");
		//enabled or disabled the multiAxisSelection and its objects
		if (ic.divMultiAxisSelection.isVisible() ) {
			// In multi-axis mode the limit fields show the commissioning values directly, without
			// going through the stored configuration.
			enableApproveConfigurationButton();
			//init text into txfMaxAcceleration
			ic.txfMaxAcceleration.setText(String.valueOf((int)ic.xmlRpc.getCommissioningAcc( currentAxIdxInTest)));
			//txfMaxSpeed	
			ic.txfMaxSpeed.setEnabled(true);
			ic.txfMaxSpeed.setText(String.valueOf((int)ic.xmlRpc.getCommissioningVel( currentAxIdxInTest)));

		} else {
			//if it has been taught a valid value => setCancelConfigurationButton else setApproveConfigurationButton 
			if (ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx() != YoudriveAxisTypes.TYPE_AXIS_NOT_DEFINED) {
				// A typed axis is locked: the type buttons and the limit fields are disabled, and
				// only cancel is offered.
				enableCancelConfigurationButton();
				//disabled Tx select ConveyorBeltAxis
				ic.btnSelectConveyorBelt.setEnabled(false);
				//disabled Tx select Rotating table
				ic.btnSelectRotatingTable.setEnabled(false);
				//disabled Tx select Linear Axis 
				ic.btnSelectLinearAxis.setEnabled(false);
				//enabled btnCancelConfiguration
				ic.btnApproveConfiguration.setEnabled(true);
				//disabled maxAcc and maxSpeed 
				ic.txfMaxAcceleration.setEnabled(false);
				ic.txfMaxSpeed.setEnabled(false);
				currentAxTypeInTest =ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx();
				System.out.println("getAxTypeIdx = " + ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx());
				// Shows the image for the stored type and also stages that type in
				// currentAxTypeInTest.
				setAxisTypeImg(currentAxTypeInTest);
			}
			else {
				enableApproveConfigurationButton();
				//enabled Tx select ConveyorBeltAxis
				ic.btnSelectConveyorBelt.setEnabled(true);
				//enabled Tx select Rotating table
				ic.btnSelectRotatingTable.setEnabled(true);
				//enabled Tx select Linear Axis 
				ic.btnSelectLinearAxis.setEnabled(true);
				//enabled MaxAcceleration and MaxSpeed
				ic.txfMaxAcceleration.setEnabled(true);
				ic.txfMaxSpeed.setEnabled(true);
				// An untyped axis starts from the drive's commissioning limits, cast to int, so
				// the fields below show them.
				ic.axConfiguration[currentAxIdxInTest].setAxisMaxVel( (int) ic.xmlRpc.getCommissioningVel( currentAxIdxInTest) );
				ic.axConfiguration[currentAxIdxInTest].setAxisMaxAcc( (int) ic.xmlRpc.getCommissioningAcc( currentAxIdxInTest) );
			}
			ic.txfMaxAcceleration.setText(String.valueOf(ic.axConfiguration[ currentAxIdxInTest ].getAxisMaxAcc()));
			ic.txfMaxSpeed.setText(String.valueOf(ic.axConfiguration[ currentAxIdxInTest ].getAxisMaxVel()));
		}
		// enabled ConfigurationAxisIdx, first item selected in both combo boxes
		ic.ddlConfigurationAxisIdx.setEnabled(true);
		// Entry 0 in both drop-downs is the placeholder, so refresh at the end of init takes its
		// placeholder branch when multi-axis selection is visible.
		ic.ddlConfigurationAxisIdx.selectItemAtIndex(0);
		ic.ddlAxisIdTest.selectItemAtIndex(0);
		//enabled btnBackToHome
		ic.btnBackToHome.setEnabled(true);
		//update txfConversionParam
		ic.txfConversionParam.setEnabled(false);
		try {
					// Shows the scaling parameter divided by the position scaling numerator; if
					// computing this throws, the raw scaling parameter is shown instead.
					ic.txfConversionParam.setText(String.valueOf( ic.xmlRpc.getCommissioningScalingParam( currentAxIdxInTest)  /  ic.xmlRpc.getPosScalingNum( currentAxIdxInTest) ) );
		} catch (Exception e) {
					ic.txfConversionParam.setText(String.valueOf( ic.xmlRpc.getCommissioningScalingParam( currentAxIdxInTest) ) );
		}
		ic.txfHomingType.setEnabled(false);
		// -> reset the TestVerified label and its date
		ic.lblTestVerified.setText(ic.getTextResource().translate("TestVerified") + " :");
		// The verified date is cleared here; refresh, through refreshUpdateOperation, puts the
		// stored one back for a verified axis.
		ic.lblTestVerifiedData.setText("");
		
		refresh();		
	}
	
	
	/**
	 * On a change event, reads the acceleration field and clamps it to 1 through the drive's
	 * commissioning maximum before storing it for axIdx. Text that fails to parse becomes 1000
	 * before clamping. For example, 5000 against a limit of 3000 is stored and shown as 3000. The
	 * limit is read for currentAxIdxInTest, while the value is stored for axIdx.
	 */
	public void ontxfMaxAccelerationChange(InputEvent event, int axIdx) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			int inputMaxAcc = 1000;
			try {
				inputMaxAcc = Integer.parseInt(ic.txfMaxAcceleration.getText());	
			} catch (Exception e) {
				ic.txfMaxAcceleration.setText("1000");
				inputMaxAcc = Integer.parseInt(ic.txfMaxAcceleration.getText());	
			}
			int systemMaxAcc = (int) ic.xmlRpc.getCommissioningAcc( currentAxIdxInTest);
			System.out.println("getAccValue :: inputMaxAcc = " + inputMaxAcc + " systemMaxAcc = " + systemMaxAcc);
			//if acc > system max => set acc = max
			if (inputMaxAcc > systemMaxAcc) {
				inputMaxAcc = systemMaxAcc;
				ic.txfMaxAcceleration.setText(String.valueOf( systemMaxAcc) );
			}
			// if max acc < 1, acc = 1
			if (inputMaxAcc < 1) {
				inputMaxAcc = 1;
				ic.txfMaxAcceleration.setText( "1" );
			}
			ic.axConfiguration[ axIdx ].setAxisMaxAcc( inputMaxAcc );
		}
	}
	
	/**
	 * Same clamp as for acceleration, but the limit is read for axIdx. Text that fails to parse is
	 * replaced by "100" in the field and keeps the default of 100 in the value, so 100 goes
	 * through the clamp.
	 */
	public void ontxfMaxVelChange(InputEvent event, int axIdx) {
			if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
				int inputMaxVel = 100;
				try {
					inputMaxVel = Integer.parseInt(ic.txfMaxSpeed.getText());	
				} catch (Exception e) {
					ic.txfMaxSpeed.setText("100");
				}
				int systemMaxVel = (int) ic.xmlRpc.getCommissioningVel( axIdx);
				System.out.println("getAccValue :: inputMaxVel = " + inputMaxVel + " systemMaxVel = " + systemMaxVel);
				//if vel > system max => set vel = max
				if (inputMaxVel > systemMaxVel) {
					ic.txfMaxSpeed.setText(String.valueOf( systemMaxVel) );
					inputMaxVel = systemMaxVel;
				}
				// if max vel < 1, vel = 1
				if (inputMaxVel < 1) {
					ic.txfMaxSpeed.setText( "1" );
					inputMaxVel = 1;
				}
				ic.axConfiguration[ axIdx ].setAxisMaxVel( inputMaxVel );
			}
	}


	/**
	 * On a select event, reacts to the type drop-down: a real type restores the approve label, and
	 * the image follows the chosen index. Index 0 shows table entry imageIdxOffset.
	 */
	public void onDdlAxisIdTestChange(SelectEvent evt) {
		if (evt.getEvent() == SelectEvent.EventType.ON_SELECT) {
			//update Tx ddlAxisIdTest options
			if (ic.ddlAxisIdTest.getSelectedIndex() != 0) {
				enableApproveConfigurationButton();
			} else {
				//disabled apply cancel button
				ic.btnApproveConfiguration.setEnabled(false);
			}
			//update img current selection  into applyConfiguration comboBox
			setAxisTypeImg(  ic.ddlAxisIdTest.getSelectedIndex() );
			ic.btnApproveConfiguration.setEnabled(true);
		}
	}
	
	/**
	 * Stages the conveyor belt type and its image without touching the stored configuration; the
	 * choice is kept only when approve is pressed. The limit fields open only if the axis test is
	 * not verified.
	 */
	public void onbtnSelectConveyorBeltClick(InputEvent event) {
		// set current axTypeIdx in test
		currentAxTypeInTest = YoudriveAxisTypes.CONVEYOR_BELT;
		//update the currentConfigurationImg
		String resource = YoudriveAxisTypes.imgResourceArray[ YoudriveAxisTypes.CONVEYOR_BELT + imageIdxOffset ];
		try {
			ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource(resource)));
		} catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
		//enabled maxAcc and maxSpeed 
		if (! ic.axConfiguration[currentAxIdxInTest].getTestVerified()) {
			ic.txfMaxAcceleration.setEnabled(true);
			ic.txfMaxSpeed.setEnabled(true);
		}
		ic.btnApproveConfiguration.setEnabled(true);
	}
	
	/**
	 * Same staging as the conveyor button, for the linear axis type.
	 */
	public void onbtnSelectLinearAxisClick(InputEvent event) {
		// set current axTypeIdx in test
				currentAxTypeInTest = YoudriveAxisTypes.LINEAR_AXIS;
		//update the currentConfigurationImg
				String resource = YoudriveAxisTypes.imgResourceArray[ YoudriveAxisTypes.LINEAR_AXIS + imageIdxOffset ];
				try {
					ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource(resource)) );
				} catch (IOException e) {
					System.out.println("Exception...");
					e.printStackTrace();
				}
		//enabled maxAcc and maxSpeed 
				if (! ic.axConfiguration[currentAxIdxInTest].getTestVerified()) {
					ic.txfMaxAcceleration.setEnabled(true);
					ic.txfMaxSpeed.setEnabled(true);
				}
				ic.btnApproveConfiguration.setEnabled(true);
	}
	
	/**
	 * Same staging as the conveyor button, for the rotating table type.
	 */
	public void onbtnSelectRotatingTableClick(InputEvent event) {
		// set current axTypeIdx in test
		currentAxTypeInTest = YoudriveAxisTypes.ROTATING_TABLE;
		//update the currentConfigurationImg
		String resource = YoudriveAxisTypes.imgResourceArray[ YoudriveAxisTypes.ROTATING_TABLE + imageIdxOffset ];
		try {
			ic.imgMenuConfiguration.setImage(ImageIO.read(getClass().getResource(resource)) );
		} catch (IOException e) {
			System.out.println("Exception...");
			e.printStackTrace();
		}
		//enabled maxAcc and maxSpeed 
		if ( ! ic.axConfiguration[currentAxIdxInTest].getTestVerified()) {
			ic.txfMaxAcceleration.setEnabled(true);
			ic.txfMaxSpeed.setEnabled(true);
		}
		ic.btnApproveConfiguration.setEnabled(true);
	}
	
	/**
	 * One button with two roles, chosen on a press from the stored type of currentAxIdxInTest. A
	 * non-zero type is cancelled and the axis is unlocked. Type 0 is approved and the axis is
	 * locked. Other event types do nothing.
	 */
	public void onbtnApproveConfigurationClick(InputEvent event) {
		System.out.println("getAxTypeIdx = " +ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx() );
		//if defined in the status of cancelation
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED && (ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx() != 0) ) {
			//disabled goTo Test button
			ic.btnGoToTest.setEnabled(false);
			//disabled ApproveConfiguration button
			ic.btnApproveConfiguration.setEnabled(false);
			//reset Combo box selection
			ic.ddlAxisIdTest.selectItemAtIndex(0);
			// Shows the image at index 0 plus the offset, the image used for no axis type.
			setAxisTypeImg(0);
			
			//cancel the configuration
			int axIdx = ic.ddlConfigurationAxisIdx.getSelectedIndex();	
			// The drop-down was reset to 0 just above, so this reads 0 and the axis is stored as
			// untyped.
			int axTypeIdx = ic.ddlAxisIdTest.getSelectedIndex();	
			String axName = "Axis 1";
			System.out.println("axIdx = "+axIdx + " axTypeIdx = " + axTypeIdx);
			//proceed with the cancelation process
			ic.axConfiguration[currentAxIdxInTest].setConfiguration( axName, axTypeIdx , -1);
			ic.axConfiguration[currentAxIdxInTest].setTestVerified( false );
			//enabled Combo box
			ic.ddlAxisIdTest.setEnabled(true);
			
			setTestVerifiedLed(false);
			enableApproveConfigurationButton();
			
			//enabled Tx select ConveyorBeltAxis
			ic.btnSelectConveyorBelt.setEnabled(true);
			//enabled Tx select Rotating table
			ic.btnSelectRotatingTable.setEnabled(true);
			//enabled Tx select Linear Axis 
			ic.btnSelectLinearAxis.setEnabled(true);
			//enabled MaxAcceleration and MaxSpeed
			ic.txfMaxAcceleration.setEnabled(true);
			ic.txfMaxSpeed.setEnabled(true);
			// Cancelling resets the limits to the drive's commissioning values, cast to int, and
			// shows them.
			ic.axConfiguration[currentAxIdxInTest].setAxisMaxVel( (int) ic.xmlRpc.getCommissioningVel( currentAxIdxInTest) );
			ic.axConfiguration[currentAxIdxInTest].setAxisMaxAcc( (int) ic.xmlRpc.getCommissioningAcc( currentAxIdxInTest) );
			ic.txfMaxAcceleration.setText(String.valueOf(ic.axConfiguration[ currentAxIdxInTest ].getAxisMaxAcc()));
			ic.txfMaxSpeed.setText(String.valueOf(ic.axConfiguration[ currentAxIdxInTest ].getAxisMaxVel()));
		} 
		//if defined in the status of approve configuration
		else if(event.getEventType() == InputEvent.EventType.ON_PRESSED && (ic.axConfiguration[currentAxIdxInTest].getAxTypeIdx() == 0) ){
			
			int axIdx;
			int axTypeIdx;
			
			// Single-axis mode always uses slave 1 and the type staged by the select buttons;
			// multi-axis mode takes both from the drop-downs.
			if (!ic.divMultiAxisSelection.isVisible()) {
				axIdx = 1;									// slave 1
				axTypeIdx = currentAxTypeInTest;
			}else  {
				axIdx = ic.ddlConfigurationAxisIdx.getSelectedIndex();
				axTypeIdx = ic.ddlAxisIdTest.getSelectedIndex();	
			}
			String axName = "Axis 1";
			
			// Nothing is staged yet, so approving does nothing and the screen stays unchanged.
			if (axTypeIdx == 0) {
				return;  // no axis type selected
			}
			
			// The slave's type is stored as the vendor, the same value refreshUpdateOperation
			// checks for Festo homing texts.
			int axVendor = ic.xmlRpc.getSlaveInfo( axIdx ).getType();
			
			//proceed with the approve configuration process
			ic.axConfiguration[currentAxIdxInTest].setConfiguration( axName, axTypeIdx , axVendor );
			//enabled Tx goTo Test
			ic.btnGoToTest.setEnabled(true);
			//disabled Combo box
			ic.ddlAxisIdTest.setEnabled(false);
			//disabled Tx select ConveyorBeltAxis
			ic.btnSelectConveyorBelt.setEnabled(false);
			//disabled Tx select Rotating table
			ic.btnSelectRotatingTable.setEnabled(false);
			//disabled Tx select Linear Axis 
			ic.btnSelectLinearAxis.setEnabled(false);
			//disabled MaxAcceleration and MaxSpeed
			ic.txfMaxAcceleration.setEnabled(false);
			ic.txfMaxSpeed.setEnabled(false);
			enableCancelConfigurationButton();
		}
	}
	
	
	/**
	 * On a press, brings back the configuration menu and hides both test panels.
	 */
	public void onbtnBackToConfigurationClick(InputEvent evt) {
		if(evt.getEventType() == InputEvent.EventType.ON_PRESSED) {
			ic.divConfigurationMenu.setVisible(true);
			ic.divTestLinearAxis.setVisible(false);
			ic.divTestAxMngr.setVisible(false);
		}
	}
	
	
	/**
	 * On a press, marks the current axis as tested, with today's date as "[yyyy-MM-dd]". The
	 * stored text is what setTestVerifiedLed shows later; the label here gets an extra leading
	 * space. Only the linear axis panel is hidden here, not the axis manager panel.
	 */
	public void onbtnAllVerifiedClick(InputEvent evt) {
		if (evt.getEventType() == InputEvent.EventType.ON_PRESSED) {
			ic.divConfigurationMenu.setVisible(true);
			ic.divTestLinearAxis.setVisible(false);	
			//capture the validation date
			String timeStamp = new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime());
			System.out.println("timestamp: "+timeStamp);
			// set current ax info
			ic.axConfiguration[currentAxIdxInTest].setTestVerified(true);
			ic.axConfiguration[currentAxIdxInTest].setTestVerifiedData("[" + timeStamp + "]");
		//set to true the Led
			try {
				// An image that fails to load is ignored and leaves the LED as it was.
				ic.imgTestVerified.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
			} catch (Exception e) {
				
			}
			ic.lblTestVerified.setText(ic.getTextResource().translate("TestVerified") + " :");
		
			ic.lblTestVerifiedData.setText(" [" + timeStamp + "]");
		}
		
	}

	/**
	 * Refreshes the data LED, and only while the configuration menu is visible. The LED is red
	 * unless the daemon is RUNNING, the URCap checkbox is selected and the daemon reports an
	 * EtherCAT XML index other than -1.
	 */
	public void ethStatusTimer() {
		//update the data verified led from the EtherCAT xml index
		
		if (!ic.divConfigurationMenu.isVisible() ) { return; }
		
		if ( ! (ic.youDriveDaemonManager.getDaemonStatus() == DaemonContribution.State.RUNNING) || !ic.cbURCap.isSelected() ) { 
			disableDataVerifiedLed();
			return;
		}
		
		int xmlIndex = ic.xmlRpc.getEthercatXmlIdx();

		if (xmlIndex != -1) {
			enableDataVerifiedLed();
		} else {
			disableDataVerifiedLed();
		}
	}
	
	/**
	 * Sets the test LED and its date label for currentAxIdxInTest. True shows green with the
	 * stored date; false shows red with an empty date. Errors while loading the LED image are
	 * ignored, but both labels are still updated.
	 */
	private void setTestVerifiedLed(boolean status) {
		String testVerified = ic.getTextResource().translate("TestVerified") + " : ";
		String testVerifiedData = "";
		if (status) {
			try {
				ic.imgTestVerified.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
			} catch (Exception e) {
				
			}
			testVerifiedData = ic.axConfiguration[currentAxIdxInTest].getTestVerifiedData();
		}
		else {
			try {
				ic.imgTestVerified.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
			} catch (Exception e) {
				
			}
		}
		ic.lblTestVerified.setText(testVerified);
		ic.lblTestVerifiedData.setText(testVerifiedData);
	}

}
