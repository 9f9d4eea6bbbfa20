/*
 * Builds a Swing toolbar panel for jogging one axis through the installation node's XML-RPC
 * client, and keeps it in step with the axis. buildUI creates every widget. openView then looks up
 * the installation node, copies the slider values into the readouts and starts a timer task. Each
 * run of that task reads position and axis status, enables or disables the controls, and refreshes
 * the enable caption, position readout and LED status panel. The jog buttons send a signed target
 * velocity when pressed and zero when released. closeView cancels the timer and may detorque the
 * axes. The widget fields are shared by the build code, the timer task and the listeners, so
 * buildUI must run before openView.
 */
package com.r4p.youdrive.impl;

import com.r4p.youdrive.language.LanguagePack;
import com.r4p.youdrive.language.TextResource;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DecimalFormat;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps the axis index used for polling and jogging, plus the widget references that the timer
 * task and listeners update.
 */
class YouDriveToolbarContribution implements SwingToolbarContribution {
	
	private static final int HEADER_FONT_SIZE = 24;
	/**
	 * Starting value of axIdx, and the fixed index passed to getAxStatusEx.
	 */
	private static final int ACTUAL_AX_INDEX = 0;
    private static final int VERTICAL_SPACE = 10;
    private static final int SPACE_BETWEEN_ROWS = 20;
	/**
	 * Classpath resource paths that setLedImage loads into the LED label.
	 */
	private static final String LED_RED_IMAGE = "/com/r4p/youdrive/impl/images/G5_led_red.png";
	private static final String LED_YELLOW_IMAGE = "/com/r4p/youdrive/impl/images/G5_led_yellow.png";
	private static final String LED_GREEN_IMAGE = "/com/r4p/youdrive/impl/images/G5_led_green.png";

	private URCapAPI api;
	private YouDriveInstallationContribution instNode;
	/**
	 * Created in openView and cancelled in closeView.
	 */
	private TimerWrapper toolbarStatusTimer;
	/**
	 * Last raw value from getActualPosEx; refreshActualPosition converts it to mm for display.
	 */
	private double axActualPosition;
	private int axIdx = ACTUAL_AX_INDEX;
	/**
	 * Built in openView from the installation node; supplies the error text shown in the status
	 * panel.
	 */
	private YouDriveError axError;
	
	// Widgets
	private JButton enableButton;
	private JLabel velocityLabel;
	private JLabel accelerationLabel;
	private JButton jogMinusButton;
	private JButton jogPlusButton;
	private JSlider velSlider;
	private JSlider accSlider;
	private JTextField actualPositionTextField;
	private JTextField targetVelocityTextField;
	private JTextField targetAccelerationTextField;
	private Activator activator;
	private JLabel ledImage;
	private JLabel statusString;
	private JLabel addInfoString;

	/**
	 * Only the activator is kept; the timer task and closeView ask it whether a robot program is
	 * running or paused.
	 */
	YouDriveToolbarContribution(ToolbarContext context, Activator activator) {
		this.activator = activator;
	}
	

	
	@Override
	public void openView() {
		
		// The API and installation node are looked up each time the view opens; closeView clears
		// api again.
		this.api = URCapAPIFacade.getURCapAPI();
		this.instNode = (YouDriveInstallationContribution)api.getInstallationNode(YouDriveInstallationContribution.class);
		// The position readout stays disabled until a poll finds the axis usable.
		actualPositionTextField.setEnabled(false);

		// Set initial values for target velocity and acceleration
		refreshJogValuesTextBoxes();
        axError = new YouDriveError(instNode);

		// Periodically refresh the toolbar status
		this.toolbarStatusTimer = new TimerWrapper("toolbarStatusTimer", 0, 1000) {
			
			@Override
			public void scheduledTask() {
				// Polling needs an active installation and an existing client; otherwise every
				// control is disabled and the status shows the "urcap_disabled" text.
				if (instNode.isYouDriveActive() && instNode.xmlRpc != null) {
					try {
						axActualPosition = instNode.xmlRpc.getActualPosEx(axIdx);
					} catch(Exception e) {
						// A failed position read disables the controls with the
						// "communication_error" text and ends this run before the status is read.
						disableAllElements(true, false);
						return;
					}
					
					AxStatus axStatus;
					try {
						// If the client is null the status falls back to a fault state. A failed
						// read ends the run and leaves the widgets as they were.
						axStatus = null != instNode.xmlRpc ? instNode.xmlRpc.getAxStatusEx(ACTUAL_AX_INDEX) : new AxStatus(AxStatus.STATE_FAULT); 
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
					
					// Controls open only when the axis is ready, no test is in progress, and no
					// program is running or the program is paused. Otherwise they are disabled but
					// the status text is left alone, because refreshStatusPanel below writes it.
					if (instNode.isAxisReadyToUse(axIdx) && (!activator.isRobotProgramRunning() || activator.isRobotProgramPaused()) && !instNode.isTestInProgress())
						enableAllElements(axStatus);
					else
						disableAllElements(false, false);

					// These refreshes run whichever branch was taken, so caption, position and
					// status still update while the controls are locked.
					refreshEnableLabel(axStatus);
					refreshActualPosition();
					refreshStatusPanel(axStatus);
				} else {
					disableAllElements(true, true);
				}
			}
		};
	}

	@Override
	public void closeView() {
		this.api = null;
	    try {
			// Any exception here, including a null timer when openView never ran, is swallowed so
			// the detorque step below is still attempted.
			this.toolbarStatusTimer.cancelTimer();	    	
	    }
	    catch (Exception ex){}
        try {
        	// Torque is removed only when neither a program nor a test is running, so closing the
        	// toolbar does not stop either one.
        	if (!this.activator.isRobotProgramRunning() && this.instNode.isTestInProgress() == false) {
        		this.instNode.xmlRpc.detorqueAxes();
        	}
        }
	    catch(Exception ex){}
	}
	
	@Override
	public void buildUI(JPanel toolbarPanel) {
		// Layout
	    toolbarPanel.setLayout(new BoxLayout(toolbarPanel, BoxLayout.Y_AXIS));
	    
	    // Header - the enable/disable button
	    toolbarPanel.add(createHeader());
	    
	    // Vertical space
	    toolbarPanel.add(createVerticalSpace());
	    
	    // Container for manual move actions
	    JPanel container = new JPanel();
	    
	    // 3 columns : one for row labels, one for slider and one for readout
	    GridLayout containerLayout = new GridLayout(3, 3);
	    // Pixel gap between the jog, velocity and acceleration rows.
	    containerLayout.setVgap(SPACE_BETWEEN_ROWS);
	    container.setLayout(containerLayout);
	    
	    // Rows setup
	    addJogRowToContainer(container);
	    addVelocityRowToContainer(container);
	    addAccelerationRowToContainer(container);
	    toolbarPanel.add(container);
	    
	    //Status panel;
	    toolbarPanel.add(createStatusPanel());
	}
	
	/**
	 * Lays out the LED in column 0 of row 0, the status text beside it, and the extra info line
	 * under the text. The 0.05/0.95 weights give nearly all spare width to the text.
	 */
	private JPanel createStatusPanel() {
		ledImage = new JLabel();
		// ledImage is assigned first because setLedImage writes into it.
		setLedImage(LED_RED_IMAGE);
		statusString = new JLabel("");
		addInfoString = new JLabel("");
		
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new GridBagLayout());
		
		GridBagConstraints c = new GridBagConstraints();

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.05;
		c.gridheight = 1;
		c.insets = new Insets(0,20,0,0);
		statusPanel.add(ledImage, c);
		
		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.95;
		c.gridheight = 1;
		c.insets = new Insets(0,0,0,0);
		statusPanel.add(statusString, c);
		
		// The constraints object is reused, so this cell keeps the 0.95 weight and zero insets set
		// for the cell above.
		c.gridx = 1;
		c.gridy = 1;
		statusPanel.add(addInfoString, c);
		
		return statusPanel;
	}
	
	/**
	 * Adds the acceleration row: a 10 to 1000 slider starting at 500, mirrored into a read-only
	 * field labelled mm/s².
	 */
	private void addAccelerationRowToContainer(JPanel container) {
	    // First cell : Acceleration label
    	this.accelerationLabel = new JLabel(getTextResource().translate("JogAcceleration"), SwingConstants.RIGHT);
        this.setLabelTextBold(this.accelerationLabel);
        this.accelerationLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	    container.add(this.accelerationLabel);
	    
	    // Second cell : Acceleration slider
	    this.accSlider = new JSlider();
	    this.accSlider.setMinimum(10);
	    this.accSlider.setMaximum(1000);
	    this.accSlider.setValue(500);
	    this.accSlider.addChangeListener(new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				// This text, not the slider, is what the jog listeners parse.
				targetAccelerationTextField.setText(""+accSlider.getValue());
			}
		});
	    container.add(this.accSlider);
	    
	    // Third cell : Acceleration read out
	    this.targetAccelerationTextField = new JTextField();
	    this.targetAccelerationTextField.setEditable(false);
	    Box accBox = Box.createVerticalBox();
	    accBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	    accBox.add(this.targetAccelerationTextField);
	    JLabel acc = new JLabel("[mm/s\u00B2]");
	    acc.setAlignmentX(Component.CENTER_ALIGNMENT);
	    accBox.add(acc);
	    container.add(accBox);
	}

	/**
	 * Adds the velocity row: a 1 to 250 slider starting at 125, mirrored into a read-only field
	 * labelled mm/s.
	 */
	private void addVelocityRowToContainer(JPanel container) {
	    // First cell : Velocity label
    	this.velocityLabel = new JLabel(getTextResource().translate("JogVelocity"), SwingConstants.RIGHT);
        this.setLabelTextBold(this.velocityLabel);
        this.velocityLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
	    container.add(this.velocityLabel);
	    
	    // Second cell : Velocity slider
	    this.velSlider = new JSlider();
	    this.velSlider.setMinimum(1);
	    this.velSlider.setMaximum(250);
	    this.velSlider.setValue(125);
	    this.velSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				targetVelocityTextField.setText(""+velSlider.getValue());
			}
		});
	    container.add(this.velSlider);
	    
	    // Third cell : Velocity read out
	    this.targetVelocityTextField = new JTextField();
	    this.targetVelocityTextField.setEditable(false);
	    Box velBox = Box.createVerticalBox();
	    velBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	    velBox.add(this.targetVelocityTextField);
	    JLabel vel = new JLabel("[mm/s]");
	    vel.setAlignmentX(Component.CENTER_ALIGNMENT);
	    velBox.add(vel);
	    container.add(velBox);
	}

	/**
	 * Adds the jog row: label, minus/plus buttons, and the actual position readout that the timer
	 * fills.
	 */
	private void addJogRowToContainer(JPanel container) {
		// First cell : Jog label
		//XXX use translation dictionary
		JLabel jogLabel = new JLabel("JOG", SwingConstants.RIGHT);
        this.setLabelTextBold(jogLabel);
        jogLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        container.add(jogLabel);
        
	    // Second cell : jog buttons [-][+]
        container.add(createControlsBox());
	    
	    // Third cell : Current pos
	    this.actualPositionTextField = new JTextField();
	    this.actualPositionTextField.setEditable(false);
	    Box actualPosBox = Box.createVerticalBox();
	    actualPosBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	    actualPosBox.add(this.actualPositionTextField);
	    JLabel position = new JLabel(getTextResource().translate("ToolbarJogPos"));
	    position.setAlignmentX(Component.CENTER_ALIGNMENT);
	    actualPosBox.add(position);
	    container.add(actualPosBox);
	}
	
	private void setLabelTextBold(JLabel label) {
	    Font labelFont = label.getFont();
	    // OR-ing keeps any existing style bits and adds bold.
	    label.setFont(labelFont.deriveFont(labelFont.getStyle() | Font.BOLD));
	}

	private Component createVerticalSpace() {
	    return Box.createRigidArea(new Dimension(0, VERTICAL_SPACE));
	}

	/**
	 * Builds the header button that toggles the axes. The timer's refreshEnableLabel also rewrites
	 * its caption each run from the axis status.
	 */
	private Box createHeader() {
	    Box headerBox = Box.createHorizontalBox();
	    headerBox.setAlignmentX(Component.CENTER_ALIGNMENT);
	    
	    enableButton = new JButton(getTextResource().translate("JogEnable"));
	    enableButton.setFont(enableButton.getFont().deriveFont(Font.BOLD, HEADER_FONT_SIZE));
	    enableButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// The current caption picks the action: with the enable caption it calls resetAxes
				// and shows the disable caption; otherwise it calls detorqueAxes and shows the
				// enable caption again.
				if (enableButton.getText() == getTextResource().translate("JogEnable")) {
					instNode.xmlRpc.resetAxes();
		    		enableButton.setText(getTextResource().translate("JogDisable"));
				} else {
					instNode.xmlRpc.detorqueAxes();
					enableButton.setText(getTextResource().translate("JogEnable"));
				}
			}
		});
	    
	    headerBox.add(enableButton);
	    
	    return headerBox;
	}
	
	/**
	 * Builds a one-row, two-column grid holding the minus and plus jog buttons.
	 */
	private JPanel createControlsBox() {
		JPanel plusMinusPosBox = new JPanel();
		
		plusMinusPosBox.setLayout(new GridLayout(1, 2));
		
		// Minus button
		jogMinusButton = new JButton();
		jogMinusButton.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		jogMinusButton.setIcon(new ImageIcon(getClass().getResource("/com/r4p/youdrive/impl/images/jog-minus-button.png")));
		plusMinusPosBox.add(jogMinusButton);

		
		// A ChangeListener fires on every button-model change, such as arm, press and release. The
		// pressed flag turns these into one start command per press: the first event with the
		// model pressed sends the negative velocity, and the next event while the flag is set,
		// such as the release, clears it and sends zero.
		jogMinusButton.addChangeListener(new ChangeListener() {
			private boolean pressed = false;
			@Override
		    public void stateChanged(ChangeEvent e) {

		        // read settings immediately, in case they change while motion is occurring
				double acc_perc=Double.parseDouble(targetAccelerationTextField.getText());
		        double vel_perc = Double.parseDouble(targetVelocityTextField.getText());
		        
		        double jog_vel_perc = scaleJogVel(vel_perc);
		        double jog_vel=0;
		        double acc=0;
				
		        jog_vel = instNode.getPercentValueOfVelMax(axIdx, jog_vel_perc);
		        acc = instNode.getPercentValueOfAccMax(axIdx, acc_perc);
		        // The velocity and acceleration sent come from these conversions of the mm/s and
		        // mm/s² readout values through the current instance.
		        jog_vel=instNode.getCurrentRollonInstance().getSpeedPulsesPerSecondFromMmPerSecond(vel_perc); 
		        acc=instNode.getCurrentRollonInstance().getAccUnitsFromMmPerSecond2(acc_perc);
		        
		        JButton btn = (JButton) e.getSource();
		        ButtonModel buttonModel = btn.getModel();
		        
		        try {							

					if (buttonModel.isPressed() && !pressed) {
				        pressed = true;
						// The minus button negates the converted velocity; acc is passed for both
						// acceleration arguments.
						instNode.xmlRpc.moveToTargetVel(axIdx, -jog_vel, acc, acc);
			        } else if ( pressed ) {
						pressed = false;
						instNode.xmlRpc.moveToTargetVel(axIdx, 0, acc, acc);
					}
				} catch (Exception ex) {
				}
		    }
		});
		
		// Plus button
		jogPlusButton = new JButton();
		jogPlusButton.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		jogPlusButton.setIcon(new ImageIcon(getClass().getResource("/com/r4p/youdrive/impl/images/jog-plus-button.png")));
		plusMinusPosBox.add(jogPlusButton);
		
		// Same one-start-per-press logic as the minus button, but with a positive velocity.
		jogPlusButton.addChangeListener(new ChangeListener() {
			private boolean pressed = false;
			@Override
		    public void stateChanged(ChangeEvent e) {
		        // read settings immediately, in case they change while motion is occurring
		        double acc_perc=Double.parseDouble(targetAccelerationTextField.getText());
		        double vel_perc = Double.parseDouble(targetVelocityTextField.getText());
		        
		        double jog_vel_perc = scaleJogVel(vel_perc);
		        double jog_vel=0;
		        double acc=0;
				
		        jog_vel = instNode.getPercentValueOfVelMax(axIdx, jog_vel_perc);
		        acc = instNode.getPercentValueOfAccMax(axIdx, acc_perc);
		        jog_vel=instNode.getCurrentRollonInstance().getSpeedPulsesPerSecondFromMmPerSecond(vel_perc); 
		        acc=instNode.getCurrentRollonInstance().getAccUnitsFromMmPerSecond2(acc_perc);

		        JButton btn = (JButton) e.getSource();
		        ButtonModel buttonModel = btn.getModel();

		        try {
					if (buttonModel.isPressed() && !pressed) {
				        pressed = true;
						instNode.xmlRpc.moveToTargetVel(axIdx, jog_vel, acc, acc);
					} else if (pressed) {
						pressed = false;
						instNode.xmlRpc.moveToTargetVel(axIdx, 0, acc, acc);	
					}
				} catch (Exception ex) {
				}
			}	
		});
		
		return plusMinusPosBox;
	}

	/**
	 * Locks every control and always shows the red LED. overrideStatusString decides whether the
	 * status text is replaced. URcapDisabled picks "urcap_disabled" over "communication_error",
	 * and the info line is cleared in that case.
	 */
	private void disableAllElements(boolean overrideStatusString, boolean URcapDisabled) {
		this.enableButton.setEnabled(false);
		this.jogMinusButton.setEnabled(false);
		this.jogPlusButton.setEnabled(false);
		this.actualPositionTextField.setEnabled(false);
		this.velSlider.setEnabled(false);
		this.targetVelocityTextField.setEnabled(false);
		this.accSlider.setEnabled(false);
		this.targetAccelerationTextField.setEnabled(false);
		if(overrideStatusString) {	
			this.statusString.setText(this.getErrorResource().translate(URcapDisabled ? "urcap_disabled" : "communication_error"));
			this.addInfoString.setText("");
		}
		setLedImage(LED_RED_IMAGE);
	}
	
	/**
	 * The enable button is always re-enabled so the axis can be powered. The jog widgets open only
	 * when the status value is above zero. The LED is left to refreshStatusPanel.
	 */
	private void enableAllElements(AxStatus axStatus) {
		this.enableButton.setEnabled(true);
		
		if ( axStatus.getStatus() > 0) {
			this.jogMinusButton.setEnabled(true);
			this.jogPlusButton.setEnabled(true);
			this.actualPositionTextField.setEnabled(true);
			this.velSlider.setEnabled(true);
			this.targetVelocityTextField.setEnabled(true);
			this.accSlider.setEnabled(true);
			this.targetAccelerationTextField.setEnabled(true);
		} else {
			this.jogMinusButton.setEnabled(false);
			this.jogPlusButton.setEnabled(false);
			this.actualPositionTextField.setEnabled(false);
			this.velSlider.setEnabled(false);
			this.targetVelocityTextField.setEnabled(false);
			this.accSlider.setEnabled(false);
			this.targetAccelerationTextField.setEnabled(false);
		}
	}
	
	private void refreshActualPosition() {
		double actualPosition = instNode.getCurrentRollonInstance().getPositionMmFromPulses(axActualPosition);
		// "#.##" shows at most two decimals and drops trailing zeros: 3.0 shows as "3" and 12.5 as
		// "12.5".
		DecimalFormat df = new DecimalFormat("#.##");
		actualPositionTextField.setText(""+df.format(actualPosition));
	}
	
	/**
	 * Keeps the caption matching the axis: a status above zero shows the disable caption, anything
	 * else shows the enable caption.
	 */
	private void refreshEnableLabel(AxStatus axStatus){
		if (axStatus.getStatus() > 0) {
    		if (enableButton.getText() == getTextResource().translate("JogEnable")) {
    			enableButton.setText(getTextResource().translate("JogDisable"));
    		}
    	} else {
    		if (enableButton.getText() == getTextResource().translate("JogDisable")) {
    			enableButton.setText(getTextResource().translate("JogEnable"));
    		}
    	}
	}
	
	/**
	 * Picks LED colour and text in order. STARTING gives yellow with the starting text. A negative
	 * status gives red and the split error text, unless the program is UNINITIALIZED. Below
	 * STATE_SWITCH_ON gives yellow. QUICK_STOP gives yellow with the split error. A detected limit
	 * switch gives yellow. Everything else gives green. Any exception gives red with the
	 * communication error.
	 */
	private void refreshStatusPanel(AxStatus axStatus) {
		YouDriveProgramStatus programStatus;
		
		try {
			programStatus = instNode.xmlRpc.getYouDriveProgramStatusEx();
			boolean limit_switch_detected = instNode.xmlRpc.getIsLimitSwitchDetected();
			
			// This changes the caller's status object, after refreshEnableLabel has already used
			// it this run.
			if (programStatus.getStatus() != YouDriveProgramStatus.OP_MODE)
				axStatus.setStatus(AxStatus.STATE_FAULT);
			
			if (limit_switch_detected) {
				statusString.setText(" " + axError.getErrorString(axIdx));
			}
			else {
				statusString.setText(" " + axStatus.getStatusAsString());
			}
			
			// Divido le stringhe: la prima parte va nella riga di stato,
			// la seconda parte nella riga sotto.
			String complete_error_string = axError.getErrorString(axIdx);
			// For "A - B - C" the first part is "A" and the second "B", and later parts are not
			// shown; a string with no separator gives an empty second part.
			String[] string_segments = complete_error_string.split(" - ");
			String first_part,second_part;
			if(string_segments.length>=2) {
				first_part = string_segments[0];
				second_part = string_segments[1];
			} else {
				first_part = string_segments[0];
				second_part = "";
			}
			
			// Clears the info line so branches that do not set it leave it blank.
			addInfoString.setText(" ");
			
			if (programStatus.getStatus() == YouDriveProgramStatus.STARTING) {
				setLedImage(LED_YELLOW_IMAGE);
				statusString.setText(" " + instNode.getTextResource().translate("ProgramStartingState"));
				addInfoString.setText(" ");
			}
			else if (axStatus.getStatus() < 0)
			{
				setLedImage(LED_RED_IMAGE);
				if (programStatus.getStatus() != YouDriveProgramStatus.UNINITIALIZED) {
					statusString.setText(" " + first_part);
					addInfoString.setText(" " + second_part);
				}
			}
			else if (axStatus.getStatus() < AxStatus.STATE_SWITCH_ON)
			{
				setLedImage(LED_YELLOW_IMAGE);
			}
			else if (axStatus.getStatus() == AxStatus.STATE_QUICK_STOP) {
				setLedImage(LED_YELLOW_IMAGE);
				statusString.setText(" " + first_part);
				addInfoString.setText(" " + second_part);
			}
			else if (limit_switch_detected) {
				setLedImage(LED_YELLOW_IMAGE);
				statusString.setText(" " + axError.getErrorString(axIdx));
			}
			else {
				setLedImage(LED_GREEN_IMAGE);
				addInfoString.setText(" ");
			}
		} catch (Exception e) {
			setLedImage(LED_RED_IMAGE);
			statusString.setText(" " + instNode.getErrorResource().translate("communication_error"));
			addInfoString.setText(" ");
			e.printStackTrace();
		}
	}

	private void setLedImage(String imagePath) {
		try {
			// An IOException is printed and the previous icon stays.
			ledImage.setIcon(new ImageIcon(ImageIO.read(this.getClass().getResource(imagePath))));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Copies the current slider values into the readouts, e.g. 125 and 500 with the default
	 * positions.
	 */
	private void refreshJogValuesTextBoxes() {
		this.targetVelocityTextField.setText(velSlider.getValue()+"");
		this.targetAccelerationTextField.setText(accSlider.getValue()+"");
	}
	
	private double scaleJogVel(double vel_perc) {
		// Returns its input unchanged: 125 stays 125.
		return vel_perc;
	}

	/**
	 * Fetched from the LanguagePack singleton on each call, so the text follows its current
	 * resource.
	 */
	public TextResource getTextResource() {
		return LanguagePack.getInstance().getTextResource();
	}
	
	public TextResource getErrorResource() {
		return LanguagePack.getInstance().getErrorResource();
	}
}
