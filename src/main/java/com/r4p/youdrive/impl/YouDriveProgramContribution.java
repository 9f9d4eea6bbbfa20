/*
 * Provides a URCap program node that configures and runs one motion command for a drive axis,
 * chosen from six functionalities: move to position, move at velocity, wait on position, wait on
 * velocity, homing and stop. Edits in the view are written at once into the node's data model
 * through DataModelInterface wrappers, with positions kept in pulses and shown in millimetres
 * through the installation's current instance. openView rebuilds the view from the model, makes
 * sure an XML-RPC client exists and starts a timer that polls axis and program state to drive the
 * LEDs and the enabled controls. closeView stops that timer. generateScript reads the stored
 * functionality index and writes URScript calls to youdrive_server, each wrapped in a
 * state-polling loop and a return-code check.
 */
package com.r4p.youdrive.impl;

import com.r4p.youdrive.language.LanguagePack;
import com.r4p.youdrive.language.TextResource;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Objects;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class YouDriveProgramContribution implements ProgramNodeContribution {

	private final URCapAPI api;
	/**
	 * Index into FUNCTIONALITIES of the command this node runs; refreshGui writes it and getTitle
	 * and generateScript read it, defaulting to 0.
	 */
	private DataModelInterface dmiFunctionalityIdx;
	/**
	 * Target position stored in pulses, not millimetres: the text handlers convert with
	 * getPositionPulsesFromMm, and every display converts back with getPositionMmFromPulses.
	 */
	private DataModelInterface dmiTargetPosVal;
	/**
	 * Target velocity as a percentage of the axis maximum; both the position-move and
	 * velocity-move text fields write this one key, so the two fields always share a value.
	 */
	private DataModelInterface dmiTargetVelVal;	
	/**
	 * Acceleration as a percentage of the axis maximum, shared by the position move, velocity move
	 * and stop axis scripts.
	 */
	private DataModelInterface dmiAccVal;	
	/**
	 * Index into WAIT_CONDITIONS picked in ddlWaitOption; 0 means the first condition.
	 */
	private DataModelInterface dmiWaitOption;
	/**
	 * Wait threshold shared by both wait modes: pulses when set from the position field or the
	 * actual position, a raw number when set from the velocity field.
	 */
	private DataModelInterface dmiWaitFirstVal;
	/**
	 * True when the target position is an offset from the actual position at run time, false when
	 * it is absolute.
	 */
	private DataModelInterface dmiTargetIsRelative;
	/**
	 * Jog values are stored for display, but the jog buttons read the text fields directly, not
	 * these keys.
	 */
	private DataModelInterface dmiJogVelVal;
	private DataModelInterface dmiJogAccVal;
	/**
	 * Axis index used by getTitle and generateScript; the GUI handlers use the axIdx field
	 * instead.
	 */
	private DataModelInterface dmiAxisIdx;
	/**
	 * True selects a negated velocity in appendMoveToTargetVelScript.
	 */
	private DataModelInterface dmiDirectionIsAntiClockWise;
	
	public static final int DEFAULT_FUNCTIONALITY_IDX = 0;
	public static final int DEFAULT_WAIT_OPTION = 0;
	public static final double DEFAULT_TARGET_POS = 0;
	public static final double DEFAULT_TARGET_VEL = 10.0;
	public static final double DEFAULT_ACC = 25;
	public static final double DEFAULT_DEC = 25;
	public static final double DEFAULT_WAIT_FIRST = 0;
	public static final double DEFAULT_HOMING_VEL = 30;
	public static final double DEFAULT_HOMING_ACC = 50;
	public static final double DEFAULT_HOMING_SWITCH_VEL = 30;	
	public static final boolean DEFAULT_WAIT_CHECKBOX = true;
	
	
	/**
	 * These translated labels are resolved when the object is built and also serve as identifiers:
	 * they are the functionalityMap keys and the values that refreshGui, generateScript and the
	 * wait script compare with contentEquals.
	 */
	private final String MOVE_TO_TARGET_POS = getTextResource().translate("MoveToPosFun");
	private final String MOVE_TO_TARGET_VEL = getTextResource().translate("MoveToVelFun");
	private final String WAIT_POSITION = getTextResource().translate("WaitPosFun");
	private final String WAIT_VELOCITY = getTextResource().translate("WaitVelFun");
	private final String STOP_AXIS = getTextResource().translate("StopAxisFun");
	private final String DO_HOMING = getTextResource().translate("DoHomingFun");
	private final String GREATER_THAN =  getTextResource().translate("GreaterThan");
	private final String LOWER_THAN = getTextResource().translate("LowerThan");
	/**
	 * Order fixes the stored index: position 0 is move to position, 1 move to velocity and so on,
	 * matching initializeFunctionalityMap exactly.
	 */
	private final String[] FUNCTIONALITIES = {MOVE_TO_TARGET_POS, MOVE_TO_TARGET_VEL, WAIT_POSITION,
            WAIT_VELOCITY, DO_HOMING, STOP_AXIS};
	/**
	 * Order matches the items openView adds to ddlWaitOption, so the stored dropdown index selects
	 * the same entry here.
	 */
	private final String[] WAIT_CONDITIONS = {GREATER_THAN, LOWER_THAN};
	/**
	 * Axis used by jogging, monitoring, isDefined and the converted labels; the shown code never
	 * assigns it after the initial 0.
	 */
	private int axIdx = 0;
	/**
	 * Maps each translated functionality name back to its index, so a menu button can find its
	 * index without searching FUNCTIONALITIES.
	 */
	private TreeMap<String, Integer> functionalityMap;

	/**
	 * Created in openView only once the installation is active, cancelled and cleared in
	 * closeView.
	 */
	private TimerWrapper refreshGUITimer;
	/**
	 * Builds the error text shown in lblDriveReady for fault, quick stop and limit switch states.
	 */
	private YouDriveError axError;
	/**
	 * Replaced by manageDriveStatusInfo on each poll with the program status read from the server.
	 */
	private YouDriveProgramStatus programStatus;

	@Div(id = "divHeader")
	private DivComponent divHeader;
	@Label(id = "imgHomingNode")
	private LabelComponent imgHomingNode;
	@Input(id = "btnHomingNode")
	private InputButton btnHomingNode;
	@Label(id = "imgGoToPosNode")
	private LabelComponent imgGoToPosNode;
	@Input(id = "btnGoToPosNode")
	private InputButton btnGoToPosNode;
	@Label(id = "imgGoToVelNode")
	private LabelComponent imgGoToVelNode;
	@Input(id = "btnGoToVelNode")
	private InputButton btnGoToVelNode;
	@Label(id = "imgWaitVelNode")
	private LabelComponent imgWaitVelNode;
	@Input(id = "btnWaitVelNode")
	private InputButton btnWaitVelNode;
	@Label(id = "imgWaitPosNode")
	private LabelComponent imgWaitPosNode;
	@Input(id = "btnWaitPosNode")
	private InputButton btnWaitPosNode;
	@Label(id = "imgStopAxisNode")
	private LabelComponent imgStopAxisNode;
	@Input(id = "btnStopAxisNode")
	private InputButton btnStopAxisNode;

	@Div(id = "divBody")
	private DivComponent divBody;

	@Div(id = "divHomingNode")
	private DivComponent divHomingNode;
	@Label(id = "lblDoHomingDescription")
	private LabelComponent lblDoHomingDescription;

	@Div(id = "divMoveToPosNode")
	private DivComponent divMoveToPosNode;
	@Label(id = "lblMovePosParam")
	private LabelComponent lblMovePosParam;
	@Label(id = "lblAbsRel")
	private LabelComponent lblAbsRel;
	@Label(id = "lblAbs")
	private LabelComponent lblAbs;
	@Label(id = "lblRel")
	private LabelComponent lblRel;
	@Label(id = "lblMovePosTargetPos")
	private LabelComponent lblMovePosTargetPos;
	@Label(id = "lblMovePosTargetVel")
	private LabelComponent lblMovePosTargetVel;
	@Label(id = "lblMovePosTargetVelConv")
	private LabelComponent lblMovePosTargetVelConv;
	@Label(id = "lblMovePosTargetAcc")
	private LabelComponent lblMovePosTargetAcc;
	@Label(id = "lblMovePosTargetAccConv")
	private LabelComponent lblMovePosTargetAccConv;

	@Input(id = "txfTargetPos")
	private InputTextField txfTargetPos;
	@Input(id = "txfTargetVel")
	private InputTextField txfTargetVel;
	@Input(id = "txfAcc")
	private InputTextField txfAcc;

	@Input(id = "cbAbsolute")
	private InputRadioButton cbAbsolute;
	@Input(id = "cbRelative")
	private InputRadioButton cbRelative;

	@Div(id = "divMoveToVelNode")
	private DivComponent divMoveToVelNode;
	@Label(id = "lblMoveVelParam")
	private LabelComponent lblMoveVelParam;
	@Label(id = "lblMoveVelTargetAcc")
	private LabelComponent lblMoveVelTargetAcc;
	@Label(id = "lblMoveVelTargetAccConv")
	private LabelComponent lblMoveVelTargetAccConv;
	@Label(id = "lblMoveVelTargetVel")
	private LabelComponent lblMoveVelTargetVel;
	@Label(id = "lblMoveVelRotSign")
	private LabelComponent lblMoveVelRotSign;
	@Label(id = "lblMoveVelTargetVelConv")
	private LabelComponent lblMoveVelTargetVelConv;

	@Input(id = "txfTargetVelMoveToVel")
	private InputTextField txfTargetVelMoveToVel;
	@Input(id = "txfAccMoveToVel")
	private InputTextField txfAccMoveToVel;

	@Input(id = "rbAntiClockWise")
	private InputRadioButton rbAntiClockWise;
	@Input(id = "rbClockWise")
	private InputRadioButton rbClockWise;

	@Label(id = "imgCWArrow")
	private LabelComponent imgCWArrow;	
	@Label(id = "imgACWArrow")
	private LabelComponent imgACWArrow;	
	
	@Label(id = "lblDriveReady")
	private LabelComponent lblDriveReady;
	
	@Label(id = "lblMonitorPos")
	private LabelComponent lblMonitorPos;
	@Label(id = "lblMonitorYoudriveStatus")
	private LabelComponent lblMonitorYoudriveStatus;
	@Label(id = "lblMonitorAxisStatus")
	private LabelComponent lblMonitorAxisStatus;
	
	@Label(id = "imgDriveReady")
	private LabelComponent imgDriveReady;
	@Label(id = "imgYoudriveStatus")
	private LabelComponent imgYoudriveStatus;
	
	@Div(id = "divWaitOption")
	private DivComponent divWaitOption;
	@Label(id = "lblWaitOption")
	private LabelComponent lblWaitOption;
	@Input(id = "txfOptThreasholdVel")
	private InputTextField txfOptThreasholdVel;
	@Input(id = "txfOptThreasholdPos")
	private InputTextField txfOptThreasholdPos;
	@Select(id = "ddlWaitOption")
	private SelectDropDownList ddlWaitOption;

	@Div(id = "divStatusRow")
	private DivComponent divStatusRow;
	@Div(id = "divStatusRowSetTargetPos")
	private DivComponent divStatusRowSetTargetPos;
	@Div(id = "divStatusRowBlankSpacer")
	private DivComponent divStatusRowBlankSpacer;

	@Input(id = "btnJogNeg")
	private InputButton btnJogNeg;
	@Input(id = "btnJogPos")
	private InputButton btnJogPos;

	@Div(id = "divFooter")
	private DivComponent divFooter;
	
	@Input(id = "btnSetTargetPos")
	private InputButton btnSetTargetPos;
	
	@Input(id = "txfJogVel")
	private InputTextField txfJogVel;
	@Input(id = "txfJogAcc")
	private InputTextField txfJogAcc;
	@Label(id = "lblJogVel")
	private LabelComponent lblJogVel;
	@Label(id = "lblJogVelConv")
	private LabelComponent lblJogVelConv;
	@Label(id = "lblJogAcc")
	private LabelComponent lblJogAcc;
	@Label(id = "lblJogAccConv")
	private LabelComponent lblJogAccConv;
	@Input(id = "btnEnableAxis")
	private InputButton btnEnableAxis;

	/**
	 * Used to ask whether a robot program is running, which blocks the jog footer.
	 */
	private Activator activator;
	
	/**
	 * Resolves the text resource through the LanguagePack singleton on every call, so field
	 * initializers and translated labels both depend on that singleton being ready when this
	 * object is constructed.
	 */
	public TextResource getTextResource() {
		return LanguagePack.getInstance().getTextResource();
	}

	/**
	 * Stores the chosen index only on ON_SELECT; other select event types are ignored.
	 */
	@Select(id = "ddlWaitOption") 
	public void onDdlWaitOption(SelectEvent event){
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT){
			int idx = ddlWaitOption.getSelectedIndex(); 		
			dmiWaitOption.setVal(idx);
		}
	}
	
	/**
	 * Accepts a typed position only inside the axis stroke and stores it in pulses; an
	 * out-of-range value puts the last stored value, converted back to mm, back into the field
	 * instead of saving it.
	 */
	@Input(id = "txfTargetPos")
	public void onTxfTargetPosValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			try {
				double targetPos = TextFieldValueManager.getDoubleVal(txfTargetPos);
				double actPos = 0;
				// Absolute mode allows 0 to the stroke; relative mode allows minus the stroke to
				// plus the stroke. With a 500 mm stroke, 600 is rejected in both modes, while -200
				// is rejected as absolute but accepted as relative.
				if(cbAbsolute.isSelected()) {
					if(targetPos < 0 || targetPos > getInstallation().getCurrentRollonStroke()) {
						actPos = getInstallation().getCurrentRollonInstance().getPositionMmFromPulses(dmiTargetPosVal.getVal(0));
						txfTargetPos.setText(Double.toString(actPos));
					}
					else dmiTargetPosVal.setVal(getInstallation().getCurrentRollonInstance().getPositionPulsesFromMm(targetPos));
				}
				else {
					if(targetPos < -getInstallation().getCurrentRollonStroke() || targetPos > getInstallation().getCurrentRollonStroke()) {
						actPos = getInstallation().getCurrentRollonInstance().getPositionMmFromPulses(dmiTargetPosVal.getVal(0));
						txfTargetPos.setText(Double.toString(actPos));
					}
					else dmiTargetPosVal.setVal(getInstallation().getCurrentRollonInstance().getPositionPulsesFromMm(targetPos));
				}
					
			} catch (Exception e) {
				dmiTargetPosVal.setVal(0);
				return;
			}
		}
	}

	/**
	 * Writes the shared velocity key and refreshes the mm/s labels, which also updates the copy
	 * shown in the velocity-move panel.
	 */
	@Input(id = "txfTargetVel")
	public void onTxfTargetVelValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetVel = TextFieldValueManager.getDoubleVal(txfTargetVel);
			dmiTargetVelVal.setVal(targetVel);
			updateConvertedLabels();
		}
	}
	
	/**
	 * Converts each stored percentage to physical units in two steps: getPercentValueOfVelMax or
	 * getPercentValueOfAccMax turns the percentage into drive units for the axis, then the current
	 * instance turns those units into mm/s or mm/s². The "#.##" pattern prints at most two
	 * decimals and drops trailing zeros, so 12.5 prints as "12.5" and 3.0 as "3".
	 */
	private void updateConvertedLabels() {
		YouDriveInstallationContribution instNode = getInstallation();
		DecimalFormat df = new DecimalFormat("#.##");
		double targetVel = dmiTargetVelVal.getVal(DEFAULT_TARGET_VEL);
		targetVel = instNode.getPercentValueOfVelMax(axIdx, targetVel);
		targetVel = instNode.getCurrentRollonInstance().getSpeedMmPerSecondFromPulsesPerSecond(targetVel);
		String targetVelString = "-> " + df.format(targetVel) + " [mm/s]";
		lblMovePosTargetVelConv.setText(targetVelString);
		lblMoveVelTargetVelConv.setText(targetVelString);
		
		double targetAcc = dmiAccVal.getVal(DEFAULT_ACC);
		targetAcc = instNode.getPercentValueOfAccMax(axIdx, targetAcc);
		targetAcc = instNode.getCurrentRollonInstance().getAccMmPerSecond2FromAccUnit(targetAcc);
		// The escape is the superscript two character, giving the unit mm/s².
		String targetAccString = "-> " + df.format(targetAcc) + " [mm/s"+ "\u00B2" +"]";
		lblMovePosTargetAccConv.setText(targetAccString);
		lblMoveVelTargetAccConv.setText(targetAccString);
		
		// Jog labels fall back to the same defaults as the move parameters when their keys are
		// unset.
		double jogVel = dmiJogVelVal.getVal(DEFAULT_TARGET_VEL);
		jogVel = instNode.getPercentValueOfVelMax(axIdx, jogVel);
		jogVel = instNode.getCurrentRollonInstance().getSpeedMmPerSecondFromPulsesPerSecond(jogVel);
		lblJogVelConv.setText("-> " + df.format(jogVel) + " [mm/s]");
		
		double jogAcc = dmiJogAccVal.getVal(DEFAULT_ACC);
		jogAcc = instNode.getPercentValueOfAccMax(axIdx, jogAcc);
		jogAcc = instNode.getCurrentRollonInstance().getAccMmPerSecond2FromAccUnit(jogAcc);
		lblJogAccConv.setText("-> " + df.format(jogAcc) + " [mm/s"+ "\u00B2" +"]");
	}

	
	/**
	 * Same shared velocity key as txfTargetVel; the two fields are two views of one value.
	 */
	@Input(id = "txfTargetVelMoveToVel")
	public void onTxfTargetVelMoveToVelValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetVel = TextFieldValueManager.getDoubleVal(txfTargetVelMoveToVel);
			dmiTargetVelVal.setVal(targetVel);
			updateConvertedLabels();
		}
	}
	
	/**
	 * Same shared acceleration key as txfAcc.
	 */
	@Input(id = "txfAccMoveToVel")
	public void onTxfAccMoveToVelValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetAcc = TextFieldValueManager.getDoubleVal(txfAccMoveToVel);
			dmiAccVal.setVal(targetAcc);
			updateConvertedLabels();
		}
	}

	@Input(id = "txfAcc")
	public void onTxfAccValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetAcc = TextFieldValueManager.getDoubleVal(txfAcc);
			dmiAccVal.setVal(targetAcc);
			updateConvertedLabels();
		}
	}

	/**
	 * Stores the value typed in the jog velocity field and refreshes the converted labels.
	 */
	@Input(id = "txfJogVel")
	public void onTxfJogVelValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetVel = TextFieldValueManager.getDoubleVal(txfJogVel);			
			dmiJogVelVal.setVal(targetVel);			
			updateConvertedLabels();
		}
	}
	
	@Input(id = "txfJogAcc")
	public void onTxfJogAccValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetAcc = TextFieldValueManager.getDoubleVal(txfJogAcc);
			dmiJogAccVal.setVal(targetAcc);			
			updateConvertedLabels();
		}
	}

	/**
	 * Press starts a continuous velocity move and release commands velocity 0.0, so the axis only
	 * moves while the button is held. Both read the jog text fields directly, convert the
	 * percentages into drive units, and pass the acceleration as both acceleration and
	 * deceleration.
	 */
	@Input(id = "btnJogPos")
	public void onJogPosClick(final InputEvent event) {
		YouDriveInstallationContribution instNode = getInstallation();
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			// With no XML-RPC client the press and release do nothing.
			if(instNode.xmlRpc != null) {
				try {
					double vel = Double.parseDouble(txfJogVel.getText());
					vel = instNode.getPercentValueOfVelMax(axIdx, vel);					
					
					// The int cast truncates the converted acceleration, so 12.9 becomes 12.
					int acc = (int) instNode.getPercentValueOfAccMax(axIdx, Double.parseDouble(txfJogAcc.getText()));
					
					instNode.xmlRpc.moveToTargetVel(this.axIdx, vel, acc, acc); 
				}
				catch(Exception e) {
					e.printStackTrace(); 
				}
			}
		}
		else if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			if(instNode.xmlRpc != null) {
				try {
					// Release reparses the acceleration field so the stop ramp uses the value
					// shown at release time.
					int acc = (int) instNode.getPercentValueOfAccMax(axIdx, Double.parseDouble(txfJogAcc.getText()));
					
					instNode.xmlRpc.moveToTargetVel(this.axIdx, 0.0, acc, acc);
				}
				catch(Exception e) { 
					e.printStackTrace();
				} 
			}
		}
	}
	
	/**
	 * Mirror of the positive jog: the only difference is the negated velocity on press.
	 */
	@Input(id = "btnJogNeg")
	public void onJogNegClick(final InputEvent event) {
		YouDriveInstallationContribution instNode = getInstallation();
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			if(instNode.xmlRpc != null) {
				try {
					double vel = Double.parseDouble(txfJogVel.getText());
					vel = instNode.getPercentValueOfVelMax(axIdx, vel);					
					
					int acc = (int) instNode.getPercentValueOfAccMax(axIdx, Double.parseDouble(txfJogAcc.getText()));
					
					instNode.xmlRpc.moveToTargetVel(this.axIdx, -vel, acc, acc); 
				} catch (Exception e) {
					e.printStackTrace(); 
				} 
			}
		}
		else if(event.getEventType() == InputEvent.EventType.ON_RELEASED) {
			if(instNode.xmlRpc != null) {
				try {
					int acc = (int) instNode.getPercentValueOfAccMax(axIdx, Double.parseDouble(txfJogAcc.getText()));
					
					instNode.xmlRpc.moveToTargetVel(this.axIdx, 0.0, acc, acc);
				} catch (Exception e) {
					e.printStackTrace();
				} 
			} 
		}
	}
	
	/**
	 * The button text is the toggle state: while it reads the translated JogEnable, a press resets
	 * the axes when the axis status is 0 or below, otherwise removes torque, and then shows
	 * JogDisable. Any other text removes torque and shows JogEnable again.
	 */
	@Input(id = "btnEnableAxis")
	public void onEnableAxisClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			YouDriveInstallationContribution instNode = getInstallation();
			
			if(Objects.equals(btnEnableAxis.getText(), getTextResource().translate("JogEnable"))) {
				AxStatus axStatus;
				try {
					// If the status cannot be read, including when there is no client, the handler
					// returns and the label stays unchanged.
					axStatus = instNode.xmlRpc.getAxStatus(this.axIdx);
				} catch (Exception e) { return;}
				if(axStatus.getStatus() <= 0) { try{instNode.xmlRpc.resetAxes();} catch(Exception e) {}} 
				else { try{instNode.xmlRpc.detorqueAxes();}	catch(Exception e) {} }
				btnEnableAxis.setText(getTextResource().translate("JogDisable"));
			}
			else {
				// This call has no catch, so if it throws, the label is not switched back.
				instNode.xmlRpc.detorqueAxes();
				btnEnableAxis.setText(getTextResource().translate("JogEnable"));
			}
		}
		
	}
	
	/**
	 * Velocity threshold is stored as typed, with no unit conversion.
	 */
	@Input(id = "txfOptThreasholdVel")
	public void onTxfOptThreasholdVelValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetVel = TextFieldValueManager.getDoubleVal(txfOptThreasholdVel);
			dmiWaitFirstVal.setVal(targetVel);
		}
	}
	
	/**
	 * Position threshold is typed in mm and stored in pulses, as a double, in the same key the
	 * velocity threshold uses.
	 */
	@Input(id = "txfOptThreasholdPos")
	public void onTxfOptThreasholdPosValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			double targetPos = TextFieldValueManager.getDoubleVal(txfOptThreasholdPos);
			dmiWaitFirstVal.setVal((double) getInstallation().getCurrentRollonInstance().getPositionPulsesFromMm(targetPos));
		}
	}

	/**
	 * Both states are derived from cbAbsolute's selection: selected stores absolute, otherwise
	 * relative, and the matching radio button is selected again.
	 */
	@Input(id = "cbAbsolute")
	public void oncbAbsoluteValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			boolean isAbsolute = cbAbsolute.isSelected();
			if (isAbsolute) {
				dmiTargetIsRelative.setVal(false);
				cbAbsolute.setSelected();
				
			} else {
				dmiTargetIsRelative.setVal(true);
				cbRelative.setSelected();
				System.out.println("Open View dmiTargetIsRelative");
			}
		}
	}

	/**
	 * Clockwise stores false in the direction key; any other state stores true and selects the
	 * anticlockwise button.
	 */
	@Input(id = "rbClockWise")
	public void onrbClockWiseValueChange(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_CHANGE) {
			boolean isClockWise = rbClockWise.isSelected();
			if (isClockWise) {
				dmiDirectionIsAntiClockWise.setVal(false);
				rbClockWise.setSelected();
			} else {
				dmiDirectionIsAntiClockWise.setVal(true);
				rbAntiClockWise.setSelected();
			}

		}
	}

	/**
	 * Each menu button looks up its functionality index by translated name and lets refreshGui
	 * switch the panels and persist the choice.
	 */
	@Input(id = "btnHomingNode")
	public void onbtnHomingNodeClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			refreshGui(functionalityMap.get(DO_HOMING));
		}
	}

	@Input(id = "btnGoToPosNode")
	public void onbtnGoToPosNodeClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			refreshGui(functionalityMap.get(MOVE_TO_TARGET_POS));
		}
	}

	@Input(id = "btnGoToVelNode")
	public void onbtnGoToVelNodeClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			refreshGui(functionalityMap.get(MOVE_TO_TARGET_VEL));
		}
	}

	@Input(id = "btnStopAxisNode")
	public void onbtnStopAxisNodeClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			refreshGui(functionalityMap.get(STOP_AXIS));
		}
	}

	@Input(id = "btnWaitVelNode")
	public void onbtnWaitVelNodeClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			refreshGui(functionalityMap.get(WAIT_VELOCITY));
		}
	}

	@Input(id = "btnWaitPosNode")
	public void onbtnWaitPosNodeClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			refreshGui(functionalityMap.get(WAIT_POSITION));
		}
	}
	
	/**
	 * Copies the axis's actual position, in pulses, into both the move target and the wait
	 * threshold, and shows it in mm in both fields. If there is no client or the read fails, both
	 * values stay 0, so 0 is stored and shown.
	 */
	@Input(id = "btnSetTargetPos")
	public void onbtnSetTargetPosClick(final InputEvent event) {
		if (event.getEventType() == InputEvent.EventType.ON_PRESSED) {
			double actPos = 0;
			double actualPosFromDriver = 0;
			YouDriveInstallationContribution instNode = getInstallation();			
			if(instNode.xmlRpc != null) {
				try {
					actualPosFromDriver = instNode.xmlRpc.getActualPos(axIdx);
					actPos = getInstallation().getCurrentRollonInstance().getPositionMmFromPulses(actualPosFromDriver);
				} catch (Exception e) {
					e.printStackTrace(); 
				}	
			}
			dmiTargetPosVal.setVal(actualPosFromDriver);
			txfTargetPos.setText(Double.toString(actPos));
			txfOptThreasholdPos.setText(Double.toString(actPos));
			dmiWaitFirstVal.setVal(actualPosFromDriver);
		}
	}

	/**
	 * Field initializers, including the translated labels, run before this body, so the
	 * functionality map built here sees the resolved names. Each wrapper is bound to its own fixed
	 * data model key, which is what the stored program node keeps.
	 */
	public YouDriveProgramContribution(URCapAPI api, DataModel model, Activator activator) {
		this.api = api;
		this.activator = activator;
		dmiFunctionalityIdx = new DataModelInterface("youDriveProgNodeFunctIdx", model);
		dmiAccVal = new DataModelInterface("youDriveProgNodeAccVal", model);
		dmiTargetPosVal = new DataModelInterface("youDriveProgNodeTargetPosVal", model);
		dmiTargetVelVal = new DataModelInterface("youDriveProgNodeTargetVelVal", model);
		dmiWaitOption = new DataModelInterface("youDriveProgNodeWaitOption", model);
		dmiWaitFirstVal = new DataModelInterface("youDriveProgNodeWaitFirstVal", model);
		dmiTargetIsRelative = new DataModelInterface("youDriveProgNodeTargetIsRel", model);
		dmiJogVelVal = new DataModelInterface("youDriveProgNodeJogVel", model);
		dmiJogAccVal = new DataModelInterface("youDriveProgNodeJogAcc", model);
		dmiAxisIdx = new DataModelInterface("youDriveAxisIdx", model);
		dmiDirectionIsAntiClockWise = new DataModelInterface("youDriveMovementDirection", model);
		functionalityMap = new TreeMap<String, Integer>();
		initializeFunctionalityMap();
	}

	/**
	 * Indices must stay aligned with the FUNCTIONALITIES order, because refreshGui stores these
	 * values and later uses them to index that array.
	 */
	private void initializeFunctionalityMap() {
		functionalityMap.put(MOVE_TO_TARGET_POS, 0);
		functionalityMap.put(MOVE_TO_TARGET_VEL, 1);
		functionalityMap.put(WAIT_POSITION, 2);
		functionalityMap.put(WAIT_VELOCITY, 3);
		functionalityMap.put(DO_HOMING, 4);
		functionalityMap.put(STOP_AXIS, 5);
	}
	
	/**
	 * Builds the title from a fixed prefix, the axis name and the functionality label; for
	 * example, a stored index of 1 yields the prefix, the bracketed axis name and the translated
	 * velocity-move label. A stored index outside 0 to 5 would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	@Override
	public String getTitle() {
		int idx = dmiFunctionalityIdx.getVal(0);
		int axIdx = dmiAxisIdx.getVal(0);
		YouDriveInstallationContribution instNode = getInstallation();
		String typeOfRollon = "Rollon";
		return typeOfRollon + ": ["+instNode.getAxisName(axIdx)+"] " + FUNCTIONALITIES[idx];
	}

	/**
	 * Rebuilds the whole view from the data model each time it opens: texts, icons and dropdown
	 * items first, then panel visibility through refreshGui, then the field values. After that it
	 * checks the installation and the XML-RPC link and, if the installation is active, starts the
	 * polling timer.
	 */
	@Override
	public void openView() {
		System.out.println("Open View Program Node");
		initializeGuiMenuElement();
		try {
			YouDriveInstallationContribution instNode = getInstallation();
			// The installation's software version picks the icon set; the CB3 branch also hides
			// the program status LED and its label.
			if (instNode.SoftwareVersion == instNode.eSeries) {
				imgHomingNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/icon-do-homing.png")));
				imgGoToPosNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/icona-move-to-target-position.png")));
				imgGoToVelNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/icona-velocity.png")));
				imgWaitVelNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/icona-wait-velocity.png")));
				imgWaitPosNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/icona-wait-position.png")));
				imgStopAxisNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/eSeries/icon_stop_axis.png")));
			}
			else {
				imgHomingNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/icon-do-homing.png")));
				imgGoToPosNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/icona-move-to-target-position.png")));
				imgGoToVelNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/icona-velocity.png")));
				imgWaitVelNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/icona-wait-velocity.png")));
				imgWaitPosNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/icona-wait-position.png")));
				imgStopAxisNode.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/CB3/icon_stop_axis.png")));
				
				lblMonitorYoudriveStatus.setVisible(false);
				imgYoudriveStatus.setVisible(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		YouDriveInstallationContribution instNode = getInstallation();
		
		// Items are added only when the list is empty, so reopening the view does not duplicate
		// the conditions.
		if(ddlWaitOption.getItemCount() == 0) {
			for (int i = 0; i < WAIT_CONDITIONS.length; i++) {
				ddlWaitOption.addItem(WAIT_CONDITIONS[i]);
			}
		}
		
		try {
			String cw = "plus_icon.png";
			String acw = "minus_icon.png";
	        
			imgCWArrow.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/" + cw)));
			imgACWArrow.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/" + acw)));
		} catch (Exception e) { e.printStackTrace(); }

		// Hides every panel first; refreshGui then shows only the one for the stored
		// functionality.
		divHomingNode.setVisible(false);
		divMoveToPosNode.setVisible(false);
		divMoveToVelNode.setVisible(false);
		divFooter.setVisible(false);
		divWaitOption.setVisible(false);
		divHeader.setVisible(true);
		divBody.setVisible(true);
		
		
		refreshGui(dmiFunctionalityIdx.getVal(0));
		// Both threshold fields are filled from the same key: the position field converts pulses
		// to mm, the velocity field shows the raw number.
		txfOptThreasholdPos.setText(String.valueOf(getInstallation().getCurrentRollonInstance().getPositionMmFromPulses(dmiWaitFirstVal.getVal(0.0))));
		txfOptThreasholdVel.setText(String.valueOf(dmiWaitFirstVal.getVal(0.0)));

		double defaultJogVel = dmiJogVelVal.getVal(DEFAULT_TARGET_VEL); 
		double defaultJogAcc = dmiJogAccVal.getVal(DEFAULT_ACC);

		txfJogVel.setText(String.valueOf(defaultJogVel));
		txfJogAcc.setText(String.valueOf(defaultJogAcc));
				
		// Restores the saved condition index, defaulting to 0, the first entry of WAIT_CONDITIONS.
		ddlWaitOption.selectItemAtIndex(dmiWaitOption.getVal(DEFAULT_WAIT_OPTION));
		
		if (dmiTargetIsRelative.getVal(false)) {
			cbRelative.setSelected();
		} else {
			cbAbsolute.setSelected();
		}

		if (dmiDirectionIsAntiClockWise.getVal(false)) {
			rbAntiClockWise.setSelected();
		} else {
			rbClockWise.setSelected();
		}
		
		// An inactive installation shows red LEDs and the disabled message and returns before the
		// timer is created, so no polling runs for this view.
		if(!instNode.isYouDriveActive()) {
			setRedLed();
			lblDriveReady.setText(" " + instNode.getErrorResource().translate("urcap_disabled"));
			disableAllElements();
			return;
		}
		else {
			enableAllElements();
		}
		
		int axesNumber = instNode.getAxesNumber();
		EthercatSlaveInfo eInfo[];
		// Reads slave info for axes 1 to axesNumber, one higher than the zero-based axis index; a
		// failed read disables the controls but the loop and the rest of the method still run.
		if(instNode.xmlRpc != null) {
			eInfo = new EthercatSlaveInfo[axesNumber];
			for(int i=0; i<axesNumber; i++) {
				try {
					eInfo[i] = instNode.xmlRpc.getSlaveInfo(i+1);
					
				} catch (Exception e) { 
					disableAllElements();
					System.out.println("xmlRpc not ready");
				}	
			}
		}
		else {
			try {
				// With no client yet, one is created for a local server and stored on the
				// installation node, so later handlers and nodes reuse it.
				instNode.xmlRpc = new YouDriveXmlRpcInterface("127.0.0.1", "44044");
				eInfo = new EthercatSlaveInfo[axesNumber];
				for(int i=0; i<axesNumber; i++) {
					eInfo[i] = instNode.xmlRpc.getSlaveInfo(i+1);
				}
			} catch (Exception e) { disableAllElements(); }
		}
		
		// Resets the program status and error helper each time the view opens.
		programStatus = new YouDriveProgramStatus(YouDriveProgramStatus.UNINITIALIZED);
		axError = new YouDriveError(instNode);
		// Each scheduled run refreshes state for the stored functionality and the position
		// readout; failures are printed inside the task.
		refreshGUITimer = new TimerWrapper("program refreshGUITimer", 0L, 1000L) {
			@Override
			public void scheduledTask() {
				try {					
					refreshGUIElements(dmiFunctionalityIdx.getVal(0));
					refreshMonitorParameters(axIdx);
				} catch (Exception e) { e.printStackTrace(); }
			}
		};
	}
	
	/**
	 * Sets every translated caption and unit suffix each time the view opens, so the texts follow
	 * the current language pack.
	 */
	private void initializeGuiMenuElement() {
		btnHomingNode.setText(getTextResource().translate("DoHoming"));
		btnGoToPosNode.setText(getTextResource().translate("MoveToTargetPosition"));
		btnWaitPosNode.setText(getTextResource().translate("WaitPosition"));
		btnGoToVelNode.setText(getTextResource().translate("MoveToTargetVelocity"));
		btnWaitVelNode.setText(getTextResource().translate("WaitVelocity"));
		btnStopAxisNode.setText(getTextResource().translate("StopAxis"));
		
		// Jog captions are fixed, not translated.
		btnJogPos.setText("JOG" + " +");
		btnJogNeg.setText("JOG" + " -");
		
		btnEnableAxis.setText(getTextResource().translate("JogEnable"));
		
		lblJogVel.setText(getTextResource().translate("JogVelocity") + " [% Vmax]");
		lblJogAcc.setText(getTextResource().translate("JogAcceleration") + " [% Amax]");
		
		lblMovePosParam.setText(getTextResource().translate("MoveParametersTitle"));
		lblAbsRel.setText(getTextResource().translate("MoveAbsRelChoice") + ":");
		
		lblAbs.setText(getTextResource().translate("MoveAbs"));
		lblRel.setText(getTextResource().translate("MoveRel"));
		
		lblMovePosTargetPos.setText(getTextResource().translate("TargetPosition") + " [mm]");
		lblMovePosTargetVel.setText(getTextResource().translate("TargetVelocity") + " [% Vmax]");
		lblMovePosTargetAcc.setText(getTextResource().translate("TargetAcceleration") + " [% Amax]");
		
		// The caption is wrapped in an HTML single-cell table before being set on the button.
		String message = "<html><table cellpadding=0><tr><td>" + getTextResource().translate("SetActualPosAsTarget") + "</td></tr></table></html>";		
		btnSetTargetPos.setText(message);
		
		lblMoveVelParam.setText(getTextResource().translate("MoveParametersTitle"));
		lblMoveVelRotSign.setText(getTextResource().translate("MotionDir"));
		lblMoveVelRotSign.setVisible(true);
		lblMoveVelTargetVel.setText(getTextResource().translate("TargetVelocity") + " [% Vmax]");
		lblMoveVelTargetAcc.setText(getTextResource().translate("TargetAcceleration") + " [% Amax]");
		
		lblDoHomingDescription.setText(getTextResource().translate("DoHomingDescription"));
		
		lblMonitorYoudriveStatus.setText(getTextResource().translate("RollonStatus") + ":");		
		lblMonitorAxisStatus.setText(getTextResource().translate("AxStatus") + ":");
		
		lblMonitorPos.setText(getTextResource().translate("AxPosition") + ":");
		
		// wait-for-axis-condition nodes are not offered
		btnWaitPosNode.setVisible(false);
		btnWaitVelNode.setVisible(false);
		imgWaitPosNode.setVisible(false);
		imgWaitVelNode.setVisible(false);
	}
	
	/**
	 * Shows the live axis position in mm with up to two decimals; a failure is logged and
	 * rethrown, and the timer task prints it.
	 */
	private void refreshMonitorParameters(int axIdx) throws Exception {
		try {
			YouDriveInstallationContribution instNode = getInstallation();
			double actualPosition = instNode.getCurrentRollonInstance().getPositionMmFromPulses(instNode.xmlRpc.getActualPosEx(axIdx));
			DecimalFormat df = new DecimalFormat("#.##");
			lblMonitorPos.setText(getTextResource().translate("AxPosition") + " : " + df.format(actualPosition) + " mm");
		} catch (Exception e) { 
			System.out.println("xmlRpc not ready: impossible to refresh monitor parameters"); 
			throw e; 
		}	
	}
	
	/**
	 * The timer may be null if openView returned early, hence the check; clearing the field lets
	 * the next openView build a new one.
	 */
	@Override
	public void closeView() {

		if (refreshGUITimer != null)
			refreshGUITimer.cancelTimer();
		refreshGUITimer = null;
	}

	/**
	 * Shows the panel for the given index, stores that index in the model, and disables the menu
	 * button of the current functionality so it cannot be chosen twice. The arguments to
	 * refreshMainButtonsEnabledState go in the order homing, go-to-position, wait-position,
	 * go-to-velocity, wait-velocity, stop.
	 */
	private void refreshGui(int functionalityIdx) {
		divStatusRow.setVisible(true);
		// The index is checked against the translated names in FUNCTIONALITIES, so only a value
		// from 0 to 5 can be matched.
		if (FUNCTIONALITIES[functionalityIdx].contentEquals(DO_HOMING)) {
			divHomingNode.setVisible(true);
			divMoveToPosNode.setVisible(false);
			divMoveToVelNode.setVisible(false);
			divWaitOption.setVisible(false);
			dmiFunctionalityIdx.setVal(functionalityMap.get(DO_HOMING));
			divStatusRowSetTargetPos.setVisible(false);
			refreshMainButtonsEnabledState(false, true, true, true, true, true);
		} else if (FUNCTIONALITIES[functionalityIdx].contentEquals(MOVE_TO_TARGET_POS)) {
			divHomingNode.setVisible(false);
			divMoveToVelNode.setVisible(false);
			divMoveToPosNode.setVisible(true);
			divWaitOption.setVisible(false);
			dmiFunctionalityIdx.setVal(functionalityMap.get(MOVE_TO_TARGET_POS));
			divStatusRowSetTargetPos.setVisible(true);
			refreshMainButtonsEnabledState(true, false, true, true, true, true);
		} else if (FUNCTIONALITIES[functionalityIdx].contentEquals(MOVE_TO_TARGET_VEL)) {
			// Move to velocity and stop axis share divMoveToVelNode, so this branch shows the
			// direction and velocity controls that the stop branch hides.
			lblMoveVelRotSign.setVisible(true);		
			rbAntiClockWise.setVisible(true);
			rbClockWise.setVisible(true);

			imgCWArrow.setVisible(true);
			imgACWArrow.setVisible(true);
			
			lblMoveVelTargetVel.setVisible(true);
			txfTargetVelMoveToVel.setVisible(true);
			lblMoveVelTargetVelConv.setVisible(true);
			divHomingNode.setVisible(false);
			divMoveToVelNode.setVisible(true);
			divMoveToPosNode.setVisible(false);
			divWaitOption.setVisible(false);
			dmiFunctionalityIdx.setVal(functionalityMap.get(MOVE_TO_TARGET_VEL));
			divStatusRowSetTargetPos.setVisible(false);
			refreshMainButtonsEnabledState(true, true, true, false, true, true);
		} else if (FUNCTIONALITIES[functionalityIdx].contentEquals(WAIT_POSITION) || FUNCTIONALITIES[functionalityIdx].contentEquals(WAIT_VELOCITY)) {
			// Both wait modes share divWaitOption; only the caption, the visible threshold field
			// and the set-to-actual-position row differ.
			if (FUNCTIONALITIES[functionalityIdx].contentEquals(WAIT_POSITION)) {
				lblWaitOption.setText(getTextResource().translate("WaitPositionToBe") + " [mm]");
				txfOptThreasholdPos.setVisible(true);
				txfOptThreasholdVel.setVisible(false);
				dmiFunctionalityIdx.setVal(functionalityMap.get(WAIT_POSITION));
				divStatusRowSetTargetPos.setVisible(true);
				refreshMainButtonsEnabledState(true, true, false, true, true, true);
			} else {
				lblWaitOption.setText(getTextResource().translate("WaitVelocityToBe") + " [mm/s]");
				txfOptThreasholdPos.setVisible(false);
				txfOptThreasholdVel.setVisible(true);
				dmiFunctionalityIdx.setVal(functionalityMap.get(WAIT_VELOCITY));
				divStatusRowSetTargetPos.setVisible(false);
				refreshMainButtonsEnabledState(true, true, true, true, false, true);
			}
			divHomingNode.setVisible(false);
			divMoveToVelNode.setVisible(false);
			divMoveToPosNode.setVisible(false);
			divWaitOption.setVisible(true);
		} else if (FUNCTIONALITIES[functionalityIdx].contentEquals(STOP_AXIS)) {
			
			// Stop axis keeps only the acceleration input of the shared velocity panel.
			lblMoveVelRotSign.setVisible(false);		
			rbAntiClockWise.setVisible(false);
			rbClockWise.setVisible(false);
			
			imgCWArrow.setVisible(false);
			imgACWArrow.setVisible(false);
			
			lblMoveVelTargetVel.setVisible(false);
			txfTargetVelMoveToVel.setVisible(false);
			lblMoveVelTargetVelConv.setVisible(false);
			divHomingNode.setVisible(false);
			divMoveToVelNode.setVisible(true);
			divMoveToPosNode.setVisible(false);
			divWaitOption.setVisible(false);
			dmiFunctionalityIdx.setVal(functionalityMap.get(STOP_AXIS));
			divStatusRowSetTargetPos.setVisible(false);
			refreshMainButtonsEnabledState(true, true, true, true, true, false);
		}
		
		YouDriveInstallationContribution instNode = getInstallation();
		// Only CB3 shows the jog footer; other versions show a blank spacer in the status row
		// instead.
		if(instNode.SoftwareVersion == instNode.CB3) {
			divFooter.setVisible(true);
			divStatusRowBlankSpacer.setVisible(false);
		}
		else {
			divFooter.setVisible(false);
			divStatusRowBlankSpacer.setVisible(true);
		}
	
		// Reloads every parameter field from the model on each switch, so the fields always match
		// the stored values, with the position shown in mm.
		double defaultTargetPos = getInstallation().getCurrentRollonInstance().getPositionMmFromPulses(dmiTargetPosVal.getVal(0.0));
		double defaultTargetVel = dmiTargetVelVal.getVal(DEFAULT_TARGET_VEL);
		double defaultAcc = dmiAccVal.getVal(DEFAULT_ACC);
				
		txfTargetPos.setText(String.valueOf(defaultTargetPos));
		txfTargetVel.setText(String.valueOf(defaultTargetVel));		
		txfAcc.setText(String.valueOf(defaultAcc));
		
		// Labels read the model, not the fields, so calling this before the velocity-panel fields
		// are filled does not change its output.
		updateConvertedLabels();
		
		txfTargetVelMoveToVel.setText(String.valueOf(defaultTargetVel));
		txfAccMoveToVel.setText(String.valueOf(defaultAcc));
		
	}

	/**
	 * Enables or disables each of the six menu buttons; the argument order differs from the order
	 * of the FUNCTIONALITIES array.
	 */
	private void refreshMainButtonsEnabledState(boolean enHoming, boolean enGoToPos, boolean enWaitPos,
			boolean enGoToVel, boolean enWaitVel, boolean enStopAxis) {

		btnHomingNode.setEnabled(enHoming);
		btnGoToPosNode.setEnabled(enGoToPos);
		btnWaitPosNode.setEnabled(enWaitPos);
		btnGoToVelNode.setEnabled(enGoToVel);
		btnWaitVelNode.setEnabled(enWaitVel);
		btnStopAxisNode.setEnabled(enStopAxis);
	}

	/**
	 * Runs once per timer tick. The footer is disabled while the axis is not ready; when it is
	 * ready, the enable button is first turned off and enableFooterElement turns it back on unless
	 * a robot program is running.
	 */
	private void refreshGUIElements(final int functionalityIdx) throws Exception {
		YouDriveInstallationContribution instNode = getInstallation();
		try { 
			AxStatus axStatus = instNode.xmlRpc.getAxStatusEx(axIdx);
			YouDriveProgramStatus programStatus = instNode.xmlRpc.getYouDriveProgramStatusEx();
			
			if(!instNode.isAxisReadyToUse(axIdx)) {
				disableFooterElement();
			}
			else {
				btnEnableAxis.setEnabled(false);
				// it disable footer commands when the Universal Robots Program is running (e.g.: test mode on).
				if(!activator.isRobotProgramRunning()) { enableFooterElement(axStatus); }
				else { disableFooterElement(); }
			}
			
			// Any program status other than OP_MODE is shown as an axis fault, whatever the axis
			// reported.
			if(programStatus.getStatus() != YouDriveProgramStatus.OP_MODE) { axStatus.setStatus(AxStatus.STATE_FAULT); }
				
			manageDriveStatusInfo(axStatus);
		} catch (Exception e) {
			setRedLed();
			lblDriveReady.setText(" " + instNode.getErrorResource().translate("communication_error"));
			disableAllElements();
			System.out.println("xmlRpc not ready: impossible to refresh GUI"); 
			throw e;
		}
	}

	/**
	 * Sets the axis LED and message from the first matching case: a negative status gives red and
	 * the error text once the program is initialized; below STATE_SWITCH_ON gives yellow; quick
	 * stop gives yellow with the error text; a detected limit switch gives yellow with the error
	 * text; anything else gives green. The program status then sets the second LED and may disable
	 * or re-enable the inputs, overriding the result of the axis check.
	 */
	private void manageDriveStatusInfo(AxStatus axStatus) {
		YouDriveInstallationContribution instNode = getInstallation();
		try {
			programStatus = instNode.xmlRpc.getYouDriveProgramStatusEx();
			
			boolean limit_switch_detected = instNode.xmlRpc.getIsLimitSwitchDetected();
			
			int status = axStatus.getStatus();
			
			// A detected limit switch replaces the plain status text with the error text before
			// the LED cases run.
			if(limit_switch_detected) lblDriveReady.setText(axError.getErrorString(axIdx));
			else lblDriveReady.setText(axStatus.getStatusAsString());
			
			if (status < 0) {
				setRedLed(imgDriveReady);
				if(programStatus.getStatus() != YouDriveProgramStatus.UNINITIALIZED) lblDriveReady.setText(axError.getErrorString(axIdx));
			} else if (status < AxStatus.STATE_SWITCH_ON) {
				setYellowLed(imgDriveReady);
			} else if(status == AxStatus.STATE_QUICK_STOP) {
				setYellowLed(imgDriveReady);
				lblDriveReady.setText(axError.getErrorString(axIdx));
			}else if (limit_switch_detected) {
				setYellowLed(imgDriveReady);
				lblDriveReady.setText(axError.getErrorString(axIdx));
			} else {
				setGreenLed(imgDriveReady);
			}
			
			// Below STARTING disables inputs with a red program LED; STARTING shows yellow on both
			// LEDs with the starting message; any higher status re-enables the parameter inputs
			// but not the footer, which refreshGUIElements manages.
			if (programStatus.getStatus() < YouDriveProgramStatus.STARTING) {
				setRedLed(imgYoudriveStatus);
				disableAllElements();
			}
			else if (programStatus.getStatus() == YouDriveProgramStatus.STARTING) {
				setYellowLed(imgYoudriveStatus);
				setYellowLed(imgDriveReady);
				lblDriveReady.setText(instNode.getTextResource().translate("ProgramStartingState"));
				disableAllElements();
			}
			else {
				setGreenLed(imgYoudriveStatus);
				enableAllElements();
			}
		} catch (Exception e) { 
			setRedLed();
			lblDriveReady.setText(instNode.getErrorResource().translate("communication_error"));
			e.printStackTrace(); 
		}
	}
	
	/**
	 * Sets both LEDs red; an image load failure is only printed.
	 */
	private void setRedLed() {
		try{
			setRedLed(imgYoudriveStatus); 
			setRedLed(imgDriveReady);
		} catch (Exception e) { e.printStackTrace();}
	}
	
	/**
	 * Each LED change reads the image from the classpath again; ImageIO.read throws IOException
	 * for unreadable data.
	 */
	private void setRedLed(LabelComponent lbl) throws IOException {
		lbl.setImage(ImageIO.read(getClass()
				.getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
	}

	private void setGreenLed(LabelComponent lbl) throws IOException {
		lbl.setImage(ImageIO.read(getClass()
				.getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
	}

	private void setYellowLed(LabelComponent lbl) throws IOException {
		lbl.setImage(ImageIO.read(getClass()
				.getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
	}
	
	/**
	 * Disables the enable button, both jog buttons and both jog fields.
	 */
	private void disableFooterElement() {
		btnEnableAxis.setEnabled(false);
		btnJogNeg.setEnabled(false);
		btnJogPos.setEnabled(false);
		txfJogVel.setEnabled(false);
		txfJogAcc.setEnabled(false);
	}
	
	/**
	 * Jog buttons are enabled only when the axis status is above 0; the jog fields and the enable
	 * button are enabled in every case.
	 */
	private void enableFooterElement(AxStatus axStatus) {
		btnEnableAxis.setEnabled(true);
			
		if(axStatus.getStatus() > 0) {
			btnJogNeg.setEnabled(true);
			btnJogPos.setEnabled(true);
		}
		else {
			btnJogNeg.setEnabled(false);
			btnJogPos.setEnabled(false);
		}
		txfJogVel.setEnabled(true);
		txfJogAcc.setEnabled(true);
	}
	
	/**
	 * Disables every parameter input and, through disableFooterElement, the jog footer;
	 * enableAllElements turns the parameter inputs back on but leaves the footer off.
	 */
	private void disableAllElements() {
		ddlWaitOption.setEnabled(false);
		cbRelative.setEnabled(false);
		cbAbsolute.setEnabled(false);
		rbAntiClockWise.setEnabled(false);
		rbClockWise.setEnabled(false);
		
		txfAcc.setEnabled(false);
		txfAccMoveToVel.setEnabled(false);
		txfOptThreasholdPos.setEnabled(false);
		txfOptThreasholdVel.setEnabled(false);
		txfTargetPos.setEnabled(false);
		txfTargetVel.setEnabled(false);
		txfTargetVelMoveToVel.setEnabled(false);
		
		btnSetTargetPos.setEnabled(false);
		
		disableFooterElement();
	}
	
	private void enableAllElements() {
		ddlWaitOption.setEnabled(true);
		cbRelative.setEnabled(true);
		cbAbsolute.setEnabled(true);
		rbAntiClockWise.setEnabled(true);
		rbClockWise.setEnabled(true);
		
		txfAcc.setEnabled(true);
		txfAccMoveToVel.setEnabled(true);
		txfOptThreasholdPos.setEnabled(true);
		txfOptThreasholdVel.setEnabled(true);
		txfTargetPos.setEnabled(true);
		txfTargetVel.setEnabled(true);
		txfTargetVelMoveToVel.setEnabled(true);
		
		btnSetTargetPos.setEnabled(true);
	}

	/**
	 * Depends only on the installation's live state for axIdx, not on the parameters saved in this
	 * node.
	 */
	@Override
	public boolean isDefined() {

		YouDriveInstallationContribution instNode = getInstallation();
		
		return instNode.isAxisReadyToUseAndErrorFree(axIdx);		
	}

	/**
	 * Dispatches on the stored functionality index; an index matching no branch writes no script.
	 */
	@Override
	public void generateScript(ScriptWriter writer) {
		YouDriveInstallationContribution instNode = getInstallation();
		int idx = dmiFunctionalityIdx.getVal(0);
		int axisIdx = dmiAxisIdx.getVal(0);
		
		if(FUNCTIONALITIES[idx].contentEquals(MOVE_TO_TARGET_POS)) {
			appendMoveToTargetPosScript(writer, instNode, axisIdx);
		}
		else if(FUNCTIONALITIES[idx].contentEquals(MOVE_TO_TARGET_VEL)) {
			appendMoveToTargetVelScript(writer, instNode, axisIdx);
		}
		else if(FUNCTIONALITIES[idx].contentEquals(WAIT_POSITION) || 
				FUNCTIONALITIES[idx].contentEquals(WAIT_VELOCITY)) {
			appendWaitPosOrVelScript(writer, idx, axisIdx, instNode);
		}
		else if(FUNCTIONALITIES[idx].contentEquals(STOP_AXIS)) {
			appendStopAxisScript(writer, instNode, axisIdx);
		}
		else if(FUNCTIONALITIES[idx].contentEquals(DO_HOMING)) {
			appendHomingScript(writer, instNode, axisIdx);	
		}
	}
	
	/**
	 * Homing sends the current instance's homing method with velocity, acceleration and switch
	 * velocity all 0.0, then a fixed URScript sleep of 0.4 seconds after the standard command
	 * block.
	 */
	private void appendHomingScript(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx) {
		int homMethod = instNode.getCurrentRollonInstance().homingMethod; 
		double homVel = 0.0; double homAcc = 0.0; double homSwVel = 0.0;
	
		String commandString = "youdrive_server.program_do_homing("+ axIdx +","+ homMethod +","+ 
															homVel +","+ homAcc +","+ homSwVel +")";
	
		appendStandardCommand(writer, instNode, axIdx, commandString);
		writer.appendLine("sleep(0.4)");
	}
	
	/**
	 * Emits a loop that polls until the condition holds, so the loop test is the inverse of the
	 * chosen condition: with a threshold of 1000.0 and the greater-than choice, the loop runs
	 * while youdrive_val_tmp <= 1000.0 and exits once the value exceeds it. The threshold is
	 * written as stored, so position waits compare in pulses.
	 */
	private void appendWaitPosOrVelScript(ScriptWriter writer, int idx, int axIdx, YouDriveInstallationContribution instNode) {
		if(FUNCTIONALITIES[idx].contentEquals(WAIT_POSITION)) {
			writer.appendLine("youdrive_val_tmp = youdrive_server.get_actual_pos(" + axIdx + ")");
		}
		else {
			writer.appendLine("youdrive_val_tmp = youdrive_server.get_actual_vel("+ axIdx +")");
		}
		String scriptLine = "while (youdrive_val_tmp ";
		int conditionIdx = dmiWaitOption.getVal(0);
		if(WAIT_CONDITIONS[conditionIdx].contentEquals(GREATER_THAN)) {
			scriptLine += "<= "+dmiWaitFirstVal.getVal(0.0)+"):";
		}
		else if(WAIT_CONDITIONS[conditionIdx].contentEquals(LOWER_THAN)){
			scriptLine += ">= "+dmiWaitFirstVal.getVal(0.0)+"):";
		}
		writer.appendLine(scriptLine);
			// Inside the loop the value is read again and the axis is checked for fault on each
			// pass.
			if(FUNCTIONALITIES[idx].contentEquals(WAIT_POSITION)) {
				writer.appendLine("youdrive_val_tmp = youdrive_server.get_actual_pos("+ axIdx +")");
			}
			else {
				writer.appendLine("youdrive_val_tmp = youdrive_server.get_actual_vel("+ axIdx +")");
			}
			appendCheckAxisInFaultScript(writer, instNode, axIdx);
		writer.appendLine("end"); 
	}
	
	/**
	 * The stored pulse target is written as is; in relative mode the script adds it to the actual
	 * position read at run time. Velocity and acceleration are converted from percentages when the
	 * script is generated, not at run time.
	 */
	private void appendMoveToTargetPosScript(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx) {
		String targetPos = String.valueOf(dmiTargetPosVal.getVal(0.0));
		String targetVel = String.valueOf(instNode.getPercentValueOfVelMax(axIdx, dmiTargetVelVal.getVal(DEFAULT_TARGET_VEL)));
		String acc = String.valueOf(instNode.getPercentValueOfAccMax(axIdx, dmiAccVal.getVal(DEFAULT_ACC)));
			
		if(dmiTargetIsRelative.getVal(false)) {
			writer.appendLine("youdrive_target_pos = youdrive_server.get_actual_pos("+ axIdx +") + " + targetPos);
		}
		else {
			writer.appendLine("youdrive_target_pos = " + targetPos);
		}

		String commandString = "youdrive_server.program_move_to_target_position("+ axIdx +",youdrive_target_pos,"+ targetVel +","
																								+ acc +")";
		appendStandardCommand(writer, instNode, axIdx, commandString);
	}
	
	/**
	 * Anticlockwise negates the converted velocity; otherwise it is written positive.
	 */
	private void appendMoveToTargetVelScript(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx) {
		String targetVel = dmiDirectionIsAntiClockWise.getVal(false) ? 
				String.valueOf(-instNode.getPercentValueOfVelMax(axIdx, dmiTargetVelVal.getVal(DEFAULT_TARGET_VEL))) :
				String.valueOf(instNode.getPercentValueOfVelMax(axIdx, dmiTargetVelVal.getVal(DEFAULT_TARGET_VEL)));

		String acc = String.valueOf(instNode.getPercentValueOfAccMax(axIdx, dmiAccVal.getVal(DEFAULT_ACC)));

		String commandString = "youdrive_server.program_move_to_target_velocity("+ axIdx +","+ targetVel +","+acc+")";
		appendStandardCommand(writer, instNode, axIdx, commandString);
	}

	/**
	 * Stop axis is a velocity move to 0.0 using the node's acceleration.
	 */
	private void appendStopAxisScript(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx) {
		String acc = String.valueOf(instNode.getPercentValueOfAccMax(axIdx, dmiAccVal.getVal(DEFAULT_ACC)));

		String commandString = "youdrive_server.program_move_to_target_velocity("+ axIdx +",0.0,"+ acc +")";
		appendStandardCommand(writer, instNode, axIdx, commandString);
	}

	/**
	 * Wraps one server call: clear is_program_move_to_vel_active, run the call, poll
	 * program_get_state while the return code is 3, 1, 4 or 7, then handle errors. The text before
	 * the first "(" names the called function, so both the velocity move and stop axis set the
	 * flag to True afterwards.
	 */
	private void appendStandardCommand(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx, String commandString) {
		String[] string_segments = commandString.split("\\(");
		System.out.println(string_segments[0]);
		writer.appendLine("is_program_move_to_vel_active = False");
		String scriptLine = "youdrive_return_code="+commandString;
		writer.appendLine(scriptLine);		
		scriptLine = "while(youdrive_return_code == 3 or youdrive_return_code == 1 or youdrive_return_code == 4 or youdrive_return_code == 7):";
		writer.appendLine(scriptLine);
			scriptLine = "youdrive_return_code=youdrive_server.program_get_state()";
			writer.appendLine(scriptLine);
		writer.appendLine("end");
		appendCheckAxisYouDriveReturnCode(writer, instNode, axIdx);
		
		
		if(string_segments[0].equals("youdrive_server.program_move_to_target_velocity")) {
			writer.appendLine("is_program_move_to_vel_active = True");
		}
	}

	/**
	 * Writes URScript that reacts to the final return code: -1 reads the special communication
	 * error, shows a popup and halts; 5 reads the last error and any additional info, shows a
	 * popup and halts; 6 shows a blocking warning and lets the program continue. Other codes write
	 * nothing. The locale id and the translated stop message are put into the script as quoted
	 * literals when it is generated.
	 */
	private void appendCheckAxisYouDriveReturnCode(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx) {
		String ax_name = "\"yaskawa\"";
		
		String locale_id_as_string = LanguagePack.getInstance().getTextResource().get_locale_id();
		String locale_id = "\"" + locale_id_as_string + "\"";
		String program_stopped_string = LanguagePack.getInstance().getTextResource().translate("ProgramWillBeStopped");

		writer.appendLine("if(youdrive_return_code==-1):");
			writer.appendLine("error_code = youdrive_server.read_special_error_string("+ axIdx +","+ ax_name +","+locale_id+ ","+ "\"communication_error\"" + ")");
			writer.appendLine("popup(\"<html>"+instNode.getAxisName(axIdx)+" : \" + error_code + \"<br>\"" + "+ \""+ program_stopped_string +"\" +"
					+ "\"</html>\", title=\"Rollon URCap\", warning=False, error=True, blocking=False)");
			writer.appendLine("halt"); 
		writer.appendLine("elif(youdrive_return_code==5):");
			writer.appendLine("error_code = youdrive_server.read_last_error_string("+axIdx + ","+ ax_name +","+ locale_id +")");
			writer.appendLine("additional_info = youdrive_server.read_add_info_string("+axIdx + ","+ ax_name +","+ locale_id +")");
			// The additional info line is added only when the server returns a non-empty string.
			writer.appendLine("if(additional_info != \"\"):");
			writer.appendLine("popup(\"<html>"+instNode.getAxisName(axIdx)+" : \" + error_code + \"<br>\" + additional_info + \"<br>\"" + "+ \""+ program_stopped_string +"\" +"
					+ "\"</html>\", title=\"Rollon URCap\", warning=False, error=True, blocking=False)");
			writer.appendLine("else:");
			writer.appendLine("popup(\"<html>"+instNode.getAxisName(axIdx)+" : \" + error_code + \"<br>\"" + "+ \""+ program_stopped_string +"\" +"
					+ "\"</html>\", title=\"Rollon URCap\", warning=False, error=True, blocking=False)");
			writer.appendLine("end");
			writer.appendLine("halt");
		writer.appendLine("elif(youdrive_return_code==6):");
			writer.appendLine("error_code = youdrive_server.read_last_error_string("+ axIdx +","+ ax_name +","+ locale_id +")");
			writer.appendLine("popup(\""+instNode.getAxisName(axIdx)+" : \" + error_code, title=\"Rollon URCap\", "
					+ "warning=True, error=False, blocking=True)");
		writer.appendLine("end");
	}
	/**
	 * Writes a blocking error popup when the axis status is below 0; it is used inside the wait
	 * loop, so the check repeats on every pass.
	 */
	private void appendCheckAxisInFaultScript(ScriptWriter writer, YouDriveInstallationContribution instNode, int axIdx) {
		writer.appendLine("if(youdrive_server.get_ax_status("+ axIdx +")<"+ 0 +"):");
		writer.appendLine("popup(\"Axis "+ instNode.getAxisName(axIdx) +" in fault\", title=\"Rollon URCap\", "
				+ "warning=False, error=True, blocking=True)");
		writer.appendLine("end");				
	}
	 
	/**
	 * Looks up the installation node on each call rather than keeping it, so every use sees the
	 * installation's current state.
	 */
	private YouDriveInstallationContribution getInstallation() {
		return (YouDriveInstallationContribution) api.getInstallationAPIProvider().getInstallationAPI()
				.getInstallationNode(YouDriveInstallationContribution.class);
	}
}
