/*
 * Runs a URCap installation node for a single axis. The constructor detects the controller family,
 * creates the helper windows and the string-keyed DataModelInterface wrappers, and passes the
 * stored enable flag to the daemon manager. openView builds the home view. When the node is
 * enabled, it also starts a repeating timer whose task polls the daemon over xmlRpc, updates the
 * LEDs and labels, and then lets the config, debug and test windows run their periodic work;
 * closeView cancels that timer. Annotated handlers receive HTML events and mostly forward them to
 * the helper windows, which read this object's shared fields: xmlRpc, youDriveProgramStatus,
 * axConfiguration and the dmi wrappers. Query methods answer readiness questions from stored
 * settings, and generateScript emits a diagnostic thread into the robot program.
 */
package com.r4p.youdrive.impl;

import com.r4p.youdrive.language.LanguagePack;
import com.r4p.youdrive.language.TextResource;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.annotation.Div;
import com.ur.urcap.api.ui.annotation.Input;
import com.ur.urcap.api.ui.annotation.Label;
import com.ur.urcap.api.ui.annotation.Select;
import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputEvent;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;
import com.ur.urcap.api.ui.component.SelectEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;

import javax.imageio.ImageIO;

public class YouDriveInstallationContribution implements InstallationNodeContribution {
	
	// software version
	public final static String SW_VERSION = "1.3.2";
	
	// Enable advanced functionalities:
	//  - AxesManager configuration test
	//  - Debug mode for daemon
	public boolean ENABLE_AX_MNGR_TEST = false;
	/**
	 * When true, every status poll in statusTimer first calls xmlRpc.activateDebugMode before
	 * reading the program status and EtherCAT index.
	 */
	public boolean ENABLE_DAEMON_DEBUG_MODE = false;
	
	// ROBOT SOFTWARE VERSION
	public int SoftwareVersion;
	/**
	 * Plain int codes compared against SoftwareVersion; eSeries is 0 and CB3 is 1.
	 */
	public int eSeries = 0;
	public int CB3 = 1;
	
	// normal attributes
	private Activator activator;
	YouDriveDaemonManager youDriveDaemonManager; /* Pointer of the daemon interface instance */
	public YouDriveInstallationDebugWindow youDriveInstallationDebugWindow;  /* Installation Debug Window */
	private YouDriveInstallationConfigWindow youDriveInstallationConfigWindow;
	private YouDriveInstallationTestWindow youDriveInstallationTestWindow;
	private AxesManagerTestWindow axesManagerTestWindow;
	
	/**
	 * Link to the daemon. Calls through it in statusTimer, isYouDriveOperational and
	 * isAxisReadyToUseAndErrorFree sit in try blocks, so any failure there counts as not connected
	 * or not ready. stopAllAxes tests it for null first.
	 */
	YouDriveXmlRpcInterface xmlRpc;
	/**
	 * Last status read by statusTimer. It starts as UNINITIALIZED and is reset to that on any poll
	 * failure, and updateLedStatus picks the device LED colour from it.
	 */
	YouDriveProgramStatus youDriveProgramStatus;
	EthercatSlaveInfo[] ethercatInfo;
	/**
	 * -1 means no EtherCAT configuration index has been read yet. refreshMenuWindow shows the
	 * network LED steadily green only when this differs from -1.
	 */
	private int xmlIndex = -1;
	
	private String htmlStyleHeader = "<html><style type='text/css'>label{display:block; font:12px/150%;}</style>";
	/**
	 * Built once when the field is initialised, from the current language; initializeMenuWindow
	 * rebuilds it from the RollonDisclaimer key each time the home view is set up.
	 */
	private String disclaimerMessage = htmlStyleHeader + "<label><br>"+ LanguagePack.getInstance().getTextResource()
			.translate("DisclaimerText") + "</label>";
	
	/**
	 * Flip-flop toggled on each call of refreshInitializationLabel, refreshMenuWindow (no index
	 * branch) and updateLedStatus (STARTING branch), giving two- and three-dot label animation and
	 * LED blinking. One tick that runs two of these flips it twice, so the phases of the two
	 * animations are linked.
	 */
	private boolean cycleOn = true;
	/**
	 * Number of restoreCBURCap ticks to wait before cbURCap is enabled again. onCBURCap resets it
	 * to 5 only on the enabling path, and restoreTimer counts it down.
	 */
	private int enableCheckBoxCounter = 5;
	/**
	 * Periodic UI task started by startCBUrcapTimer; closeView and the disabling path of onCBURCap
	 * cancel it.
	 */
	private TimerWrapper UIStatusTimerWrapper;
	private TimerWrapper restoreCBURCap;
	/**
	 * Per-axis wrappers indexed by axis number, each sized MAX_AXES_NUM, with keys suffixed by
	 * that index.
	 */
	private DataModelInterface[] dmiConversionParam;
	private DataModelInterface[] dmiHomingMethod;
	private DataModelInterface[] dmiMaxVel;
	private DataModelInterface[] dmiMaxAcc;
	
	/**
	 * Stored index into YouDriveRollonOptManager.rollonConfigurations, matching the position in
	 * ddlOptConf1; getCurrentRollonInstance reads it with default 0.
	 */
	private DataModelInterface dmiRollonConf1Idx;
	/**
	 * Stored index into YouDriveRollonOptManager.strokes, matching the position in ddlOptConf2.
	 */
	private DataModelInterface dmiRollonConf2Idx;	
	/**
	 * Persisted enable flag for the node. isDefined, isYouDriveActive, openView and the
	 * constructor read it, and only onCBURCap writes it.
	 */
	private DataModelInterface dmiURcapCheckBoxIsSelected;
	private DataModelInterface dmiAutoResetAckCbIsSelected;
	/**
	 * When this flag is stored true, getCurrentRollonStroke returns dmiRollonExtraStrokeValue
	 * instead of the stroke selected from the list.
	 */
	private DataModelInterface dmiRollonExtraStrokeActive;
	private DataModelInterface dmiRollonExtraStrokeValue;
		
	// Network configuration data
	public DataModelInterface dmiNetworkConfIsStd;
	/**
	 * One wrapper per address octet, with keys youDriveIpAddr_0 to youDriveIpAddr_3.
	 */
	public DataModelInterface[] dmiYouDriveIpAddr;
	public DataModelInterface dmiRobotIpAddr;
	
	/**
	 * With the value 1, every per-axis loop runs once, and axis index 0 is the only valid argument
	 * to the methods that index axConfiguration.
	 */
	public final static int MAX_AXES_NUM = 1;
	
	/**
	 * One AxConfiguration per axis, built from the data model in the constructor. onCBURCap
	 * rewrites entry 0 from the selected configuration.
	 */
	public AxConfiguration[] axConfiguration;
	
	/* Main window html components declarations */
	@Div(id = "divHome") DivComponent divHome;
	/**
	 * The URCap API fills these annotated fields from the node's HTML elements with the given ids;
	 * the handler methods further down are bound by the same ids.
	 */
	@Label(id="lblDisclaimerTitle") LabelComponent lblDisclaimerTitle;
	@Label(id="lblYouDriveEthCATStatus") LabelComponent lblYouDriveEthCATStatus;
	@Label(id="lblYouDriveStatus") LabelComponent lblYouDriveStatus;
	@Input(id="btnGoToConfiguration") InputButton btnGoToConfiguration;
	@Select(id="ddlOptConf1") SelectDropDownList ddlOptConf1;
	@Select(id="ddlOptConf2") SelectDropDownList ddlOptConf2;
	@Input(id="btnDebug") InputButton btnDebug;
	@Label(id="youdriveLogoTitle") LabelComponent youdriveLogoTitle;
	@Label(id="lblYouDriveEnableURCap") LabelComponent lblYouDriveEnableURCap;
	@Label(id="alumotionLogoTitle") LabelComponent alumotionLogoTitle;
	@Label(id="ethercatDisabled") LabelComponent ethercatDisabled;
	@Label(id="youdriveDisabled") LabelComponent youdriveDisabled;
	@Label(id="youdriveStructureImage") LabelComponent youdriveStructureImage;
	@Input(id="cbURCap") InputCheckBox cbURCap;
	@Label(id="lblDisclaimer") LabelComponent lblDisclaimer;	
	@Label(id="lblAutoResetAck") LabelComponent lblAutoResetAck;
	@Input(id="cbAutoResetAck") InputCheckBox cbAutoResetAck;
	@Label(id="lblInitialization") LabelComponent lblInitialization;
	@Label(id="lblOptDesc1") LabelComponent lblOptDesc1;
	@Label(id="lblOptDesc2") LabelComponent lblOptDesc2;
	@Input(id="cbExtraStroke") InputCheckBox cbExtraStroke;
	@Label(id="lblExtraStroke") LabelComponent lblExtraStroke;
	@Input(id="txfExtraStroke") InputTextField txfExtraStroke;
	
	/* Debug window html components declarations */
	@Div(id="divDebug") DivComponent divDebug; 
	@Input(id="txfDebug") InputTextField txfDebug;
	@Input(id="btnBackToMenuFromDebug") InputButton btnBackToMenuFromDebug;
	@Input(id="btnUpdateDriver") InputButton btnUpdateDriver;
	@Input(id="btnExportLogs") InputButton btnExportLogs;
	@Input(id="btnGoToLog") InputButton btnGoToLog;
	@Label(id="lblYouDriveBoxVersNum") LabelComponent lblYouDriveBoxVersNum;
	@Label(id="lblEthercatInfo") LabelComponent lblEthercatInfo;
	@Label(id="lblNetworkSettings") LabelComponent lblNetworkSettings;
	@Label(id="lblNetworkStd") LabelComponent lblNetworkStd;
	@Label(id="lblNetworkOpt") LabelComponent lblNetworkOpt;
	@Label(id="lblIpAddress") LabelComponent lblIpAddress;
	@Label(id="lblRobIpAddress") LabelComponent lblRobIpAddress;
	@Label(id="lblPingStatus") LabelComponent lblPingStatus;
	@Input(id="btnSetIpAddr") InputButton btnSetIpAddr;
	@Input(id="rbNetworkConfStd") InputRadioButton rbNetworkConfStd;
	@Input(id="rbNetworkConfOpt") InputRadioButton rbNetworkConfOpt;
	@Input(id="txfIp0") InputTextField txfIp0;
	@Input(id="txfIp1") InputTextField txfIp1;
	@Input(id="txfIp2") InputTextField txfIp2;
	@Input(id="txfIp3") InputTextField txfIp3;
	@Input(id="txfRobIp0") InputTextField txfRobIp0;
	@Input(id="txfRobIp1") InputTextField txfRobIp1;
	@Input(id="txfRobIp2") InputTextField txfRobIp2;
	@Input(id="txfRobIp3") InputTextField txfRobIp3;
	
	/* Log window html components declarations */
	@Div(id="divLog") DivComponent divLog; 
	@Input(id="txfLog") InputTextField txfLog;
	@Input(id="btnBackToDebugFromLog") InputButton btnBackToDebugFromLog;
	
	/* Configuration menu html components declarations */
	@Div(id="divConfigurationMenu") DivComponent divConfigurationMenu;
	@Label(id="lblConfigurationTitle") LabelComponent lblConfigurationTitle;
	@Label(id="lblConfigurationSubTitle") LabelComponent lblConfigurationSubTitle;
	@Input(id="btnBackToHome") InputButton btnBackToHome;
	@Input(id="btnGoToTest") InputButton btnGoToTest;
	@Input(id="btnApproveConfiguration") InputButton btnApproveConfiguration;
	@Input(id="txfMaxAcceleration") InputTextField txfMaxAcceleration;
	@Input(id="txfMaxSpeed") InputTextField txfMaxSpeed;
	@Input(id="txfConversionParam") InputTextField txfConversionParam;
	@Input(id="txfHomingType") InputTextField txfHomingType;
	@Div(id="divMultiAxisSelection") DivComponent divMultiAxisSelection;
	@Select(id="ddlAxisIdTest") SelectDropDownList ddlAxisIdTest;
	/**
	 * The field name differs from its HTML id ddlAxisIdNum, and onDdlAxisIdNumChange is bound by
	 * that id. Index 0 holds the "Select Axis" placeholder.
	 */
	@Select(id="ddlAxisIdNum") SelectDropDownList ddlConfigurationAxisIdx;
	@Div(id="divMonoAxisSelection") DivComponent divMonoAxisSelection;
	@Input(id="btnSelectLinearAxis") InputButton btnSelectLinearAxis;
	@Input(id="btnSelectRotatingTable") InputButton btnSelectRotatingTable;
	@Input(id="btnSelectConveyorBelt") InputButton btnSelectConveyorBelt;
	/**
	 * Field names here drop or change the HTML id, so search by id when editing the HTML.
	 */
	@Label(id="configurationBackground") LabelComponent imgConfigurationBackground;
	@Label(id="DataVerified") LabelComponent imgDataVerified;
	@Label(id="TestVerified") LabelComponent imgTestVerified;
	@Label(id="menuConfigurationImage") LabelComponent imgMenuConfiguration;
	@Label(id="QRCodeImage") LabelComponent imgQRCodeImage;
	@Label(id="lblTestVerified") LabelComponent lblTestVerified;
	@Label(id="lblMaxAcc") LabelComponent lblMaxAcc;
	@Label(id="lblMaxSpeed") LabelComponent lblMaxSpeed;
	@Label(id="lblConvParam") LabelComponent lblConvParam;
	@Label(id="lblHomingType") LabelComponent lblHomingType;
	
	/* Axis test window html components declarations */
	@Div(id="divTestLinearAxis") DivComponent divTestLinearAxis;
	@Label(id="lblTestTitle") LabelComponent lblTestTitle;
	@Label(id="lblTestSubTitle") LabelComponent lblTestSubTitle;
	@Input(id="btnEnable") InputButton btnEnable;
	@Input(id="btnHoming") InputButton btnHoming;
	@Input(id="btnNegLimit") InputButton btnNegLimit;
	@Input(id="btnPosLimit") InputButton btnPosLimit;
	@Input(id="btnPosition") InputButton btnPosition;
	@Input(id="btnSpeed") InputButton btnSpeed;
	@Input(id="btnAllVerified") InputButton btnAllVerified;
	@Input(id="btnBackToConfiguration") InputButton btnBackToConfiguration;
	@Input(id="txfTestPosition") InputTextField txfTestPosition;
	@Input(id="txfTestSpeed") InputTextField txfTestSpeed;
	@Input(id="txfTestAcc") InputTextField txfTestAcc;
	@Label(id="lblDriveReady") LabelComponent lblDriveReady;
	@Label(id="testLinearAxisImage") LabelComponent testLinearAxisImage;
	@Input(id="cbEnableTest") InputCheckBox cbEnableTest;
	@Label(id="imgHomingTest") LabelComponent imgHomingTest;
	@Label(id="imgNegLimTest") LabelComponent imgNegLimTest;
	@Label(id="imgPosLimTest") LabelComponent imgPosLimTest;
	@Label(id="imgPositionTest") LabelComponent imgPositionTest;
	@Label(id="imgSpeedTest") LabelComponent imgSpeedTest;
	@Div(id="image_test") DivComponent divImageTest;
	@Div(id="description_test") DivComponent divDescriptionTest;
	@Input(id="btnApplyTest") InputButton btnApplyTest;
	@Input(id="btnConfirmTest") InputButton btnConfirmTest;
	@Label(id="imgDriveReady") LabelComponent imgDriveReady;
	
	
	@Label(id="lblDescription") LabelComponent lblDescription;
	@Label(id="lblDescriptionTitle") LabelComponent lblDescriptionTitle;
	@Label(id="lblAxStatus") LabelComponent lblAxStatus;
	@Label(id="lblAxStatusTitle") LabelComponent lblAxStatusTitle;
	@Label(id="lblMonitorPos") LabelComponent lblMonitorPos;
	@Label(id="lblMonitorVel") LabelComponent lblMonitorVel;
	@Label(id="lblSpeedTitle") LabelComponent lblSpeedTitle;
	@Label(id="lblAccTitle") LabelComponent lblAccTitle;
	@Label(id="lblPosTitle") LabelComponent lblPosTitle;
	
	/**
	 * These div fields share ids with the homing, negative-limit and positive-limit buttons above,
	 * so the same element is reachable both as a button and as a div.
	 */
	@Div(id="btnHoming") DivComponent divBtnHoming;
	@Div(id="btnNegLimit") DivComponent divBtnNegLimit;
	@Div(id="btnPosLimit") DivComponent divBtnPosLimit;
	@Div(id="divSpeedTextBox") DivComponent divSpeedTextBox;
	@Div(id="divAccTextBox") DivComponent divAccTextBox;
	@Div(id="divPosTextBox") DivComponent divPosTextBox;
	@Label(id="imgWarning") LabelComponent imgWarning;
	@Label(id="lblTestVerifiedData") LabelComponent lblTestVerifiedData;
	
	
	/* Axis manager test window html components declarations */
	@Div(id="divTestAxMngr") DivComponent divTestAxMngr;
	@Input(id="btnBackToConfigurationAxMngr") InputButton btnBackToConfigurationAxMngr;
	@Input(id="txfDebugAxMngr") InputTextField txfDebugAxMngr;
	@Input(id="btnEnableAxMngr") InputButton btnEnableAxMngr;
	@Input(id="btnDisableAxMngr") InputButton btnDisableAxMngr;
	@Input(id="btnHomingAxMngr") InputButton btnHomingAxMngr;
	@Input(id="btnPositionAxMngr") InputButton btnPositionAxMngr;
	@Input(id="btnSpeedAxMngr") InputButton btnSpeedAxMngr;
	@Input(id="txfPositionAxMngr") InputTextField txfTestPositionAxMngr;
	@Input(id="txfSpeedAxMngr") InputTextField txfTestSpeedAxMngr;
	@Label(id="imgDriveReadyAxMngr") LabelComponent imgDriveReadyAxMngr;
	@Label(id="lblAxStatusAxMngr") LabelComponent lblAxStatusAxMngr;
	@Label(id="lblMonitorPosAxMngr") LabelComponent lblMonitorPosAxMngr;
	@Label(id="lblMonitorVelAxMngr") LabelComponent lblMonitorVelAxMngr;
	/**
	 * Shares its id with btnHomingAxMngr, giving div-level access to that button's element.
	 */
	@Div(id="btnHomingAxMngr") DivComponent divBtnHomingAxMngr;
	@Input(id="btnStopAxMngr") InputButton btnStopAxMngr;
	
	/**
	 * statusTimer polls the daemon only while this is true, together with a RUNNING daemon state
	 * and a ticked cbURCap.
	 */
	public boolean daemonIsRunning = false;
		
	public YouDriveInstallationContribution(final YouDriveDaemonService youDriveDaemonService, final DataModel model, URCapAPI api, Activator activator) {
		System.out.println("YouDriveInstallationContribution object constructor.......................");		
		// A major version of exactly 5 counts as e-Series. Any other value falls back to CB3,
		// which then decides the image folder and the configuration image variant.
		int majorVersion = api.getInstallationAPIProvider().getSystemAPI().getSoftwareVersion().getMajorVersion();				
		if (majorVersion == 5) {
        	System.out.println("eSeries controller detected");
            SoftwareVersion = eSeries;
        } else {
        	System.out.println("CB3 controller detected");
            SoftwareVersion = CB3;
        }

		this.activator = activator;
		printGuiLogToFile(false);  /* If set true, prints a dedicated youdrive_GUI.log file  */
		// Each helper window gets this instance. The dmi wrappers and arrays below are still null
		// while those constructors run, so they must not read them there.
		youDriveDaemonManager = new YouDriveDaemonManager(youDriveDaemonService);
		youDriveInstallationDebugWindow = new YouDriveInstallationDebugWindow(this, true);
		youDriveInstallationConfigWindow = new YouDriveInstallationConfigWindow(this);
		youDriveInstallationTestWindow =  new YouDriveInstallationTestWindow(this);
		// Field initialisers run before this body, so the flag holds its declared value here and
		// decides whether axesManagerTestWindow exists at all.
		if(ENABLE_AX_MNGR_TEST)
			axesManagerTestWindow =  new AxesManagerTestWindow(this);
		
		
		// Keys get the axis index appended; for example, axis 0 reads and writes youDriveMaxVel_0
		// and youDrivePulsesPerUnit_0.
		dmiConversionParam = new DataModelInterface[MAX_AXES_NUM];
		dmiHomingMethod = new DataModelInterface[MAX_AXES_NUM];
		dmiMaxVel = new DataModelInterface[MAX_AXES_NUM];
		dmiMaxAcc = new DataModelInterface[MAX_AXES_NUM];
		axConfiguration = new AxConfiguration[MAX_AXES_NUM];
		// AxConfiguration entries are created for the same indices as the dmi arrays, so index i
		// always refers to the same axis in all of them.
		for(int i=0;i<MAX_AXES_NUM;i++){
			axConfiguration[i] = new AxConfiguration(i, model);
			dmiConversionParam[i] = new DataModelInterface("youDrivePulsesPerUnit_" +i,model);
			dmiHomingMethod[i] = new DataModelInterface("youDriveHomingMethod_" +i,model);
			dmiMaxVel[i] = new DataModelInterface("youDriveMaxVel_"+i, model);
			dmiMaxAcc[i] = new DataModelInterface("youDriveMaxAcc_"+i, model);
		}
		dmiRollonConf1Idx = new DataModelInterface("rollonConf1Idx", model);
		dmiRollonConf2Idx = new DataModelInterface("rollonConf2Idx", model);
		dmiRollonExtraStrokeActive = new DataModelInterface("rollonExtraStrokeActive", model);
		dmiRollonExtraStrokeValue = new DataModelInterface("rollonExtraStrokeValue", model);
		dmiURcapCheckBoxIsSelected = new DataModelInterface("youDriveCheckBoxIsSelected", model);
		dmiAutoResetAckCbIsSelected = new DataModelInterface("autoResetAckIsSelected",model);
		dmiNetworkConfIsStd = new DataModelInterface("youDriveNetworkConfType",model);
		dmiYouDriveIpAddr = new DataModelInterface[4];
		for(int i=0;i<4;i++)
			dmiYouDriveIpAddr[i] = new DataModelInterface("youDriveIpAddr_" + i,model);
		dmiRobotIpAddr = new DataModelInterface("youDriveRobotIpAddr", model);
		
		// The status stays UNINITIALIZED until the first successful poll in statusTimer replaces
		// it.
		youDriveProgramStatus = new YouDriveProgramStatus(YouDriveProgramStatus.UNINITIALIZED);
		
		//research youdrive daemon 
		youDriveDaemonManager.refreshDaemon(dmiURcapCheckBoxIsSelected.getVal(false), this);
		// The persisted flag, false when unset, is also what was passed to refreshDaemon just
		// above. A node saved as enabled therefore restarts its daemon and program monitor on
		// construction without anyone touching the checkbox.
		if (dmiURcapCheckBoxIsSelected.getVal(false))
			activator.startTimerWrapper(); // the robot program monitor, as onCBURCap starts it

	}
	
	
	
	/**
	 * Functions which implements the creation of a file which store the gui log informations
	 * @param printToFilePermitted : boolean
	 * 		   If false do not create the file		
	 */
	private void printGuiLogToFile(boolean printToFilePermitted)
	{
		// When allowed, System.out is redirected for the whole JVM to the file. If the file cannot
		// be opened, the stack trace is printed and output stays on the previous stream, which
		// then also receives the "Start log in file" line.
		if(printToFilePermitted == true)
		{
			PrintStream ps;
					
			try
			{
				ps = new PrintStream(new File("/tmp/youdrive_GUI.log"));
				System.setOut(ps);
				
			} catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			
			System.out.println("Start log in file");
		}
	}
	
	
	public TextResource getTextResource() {
		return LanguagePack.getInstance().getTextResource();
	}
	
	public TextResource getErrorResource() {
		return LanguagePack.getInstance().getErrorResource();
	}
	
	
	public void openView(){
		System.out.println("OpenView");	
		// Runs first so the home div is visible and the configuration and stroke dropdowns are
		// filled and selected before the state below is applied.
		initializeMenuWindow();
		/*Initialize the combo boxes*/
		if(ddlConfigurationAxisIdx.getItemCount() == 0){
			// Filled only while empty, so reopening the view adds nothing. The placeholder sits at
			// index 0, so axis n appears at index n, which getCurrentAxInTestIdx undoes by
			// subtracting 1.
			ddlConfigurationAxisIdx.addItem("Select Axis");
			for(int i = 0; i < MAX_AXES_NUM; i++){
				ddlConfigurationAxisIdx.addItem(i+1);
			}
		}
		// Lists the axis type descriptions once, in YoudriveAxisTypes.descriptionArray order;
		// getCurrentAxTypeInTestIdx subtracts 1 from the selected index.
		if(ddlAxisIdTest.getItemCount() == 0){
			for(int i = 0; i < YoudriveAxisTypes.descriptionArray.length; i++){
				ddlAxisIdTest.addItem(YoudriveAxisTypes.descriptionArray[i]);
			}
		}
		
		// Hiding the multi-axis selection here makes getCurrentAxInTestIdx return 0 and
		// getCurrentAxTypeInTestIdx read the configuration window's current type.
		divMultiAxisSelection.setVisible(false);
		divMonoAxisSelection.setVisible(true);
		btnSelectConveyorBelt.setText(getTextResource().translate("SelectConveyorBelt"));
		btnSelectLinearAxis.setText(getTextResource().translate("SelectLinearAxis"));
		btnSelectRotatingTable.setText(getTextResource().translate("SelectRotatingTable"));	
		
		/*Set checkbox components*/
		btnGoToConfiguration.setVisible(false);
		// btnGoToConfiguration was just hidden, while the model, stroke and extra-stroke controls
		// are always shown on the home view.
		ddlOptConf1.setVisible(true);
		ddlOptConf2.setVisible(true);
		lblOptDesc1.setVisible(true);
		lblOptDesc2.setVisible(true);
		cbExtraStroke.setVisible(true);
		lblExtraStroke.setVisible(true);
		txfExtraStroke.setVisible(true);			
		lblOptDesc1.setText(getTextResource().translate("RollonModel"));
		lblOptDesc2.setText(getTextResource().translate("RollonStroke") + " [mm]");
		
		// The stored flag, not the checkbox, decides the layout. When disabled, the checkbox is
		// brought in line, Debug and configuration are locked, the model and stroke controls are
		// unlocked, and both LEDs are shown red. When enabled, those controls are locked and the
		// periodic UI timer starts.
		if (!dmiURcapCheckBoxIsSelected.getVal(false)){
			if (cbURCap.isSelected())
				cbURCap.setSelected(false);
			btnDebug.setEnabled(false);
			btnGoToConfiguration.setEnabled(false);
			ddlOptConf1.setEnabled(true);
			ddlOptConf2.setEnabled(true);
			cbExtraStroke.setEnabled(true);
			txfExtraStroke.setEnabled(true);
			try {
				ethercatDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
				youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));	
			} catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();
			}
		}
		else {
			if (!cbURCap.isSelected())
				cbURCap.setSelected(true);
			ddlOptConf1.setEnabled(false);
			ddlOptConf2.setEnabled(false);
			cbExtraStroke.setEnabled(false);
			txfExtraStroke.setEnabled(false);	
			// Starts a new timer on every open of an enabled node; closeView cancels whichever
			// timer the field holds.
			startCBUrcapTimer();
		}
		
		// Restores the auto reset acknowledge checkbox from the stored flag, false when unset.
		cbAutoResetAck.setSelected(dmiAutoResetAckCbIsSelected.getVal(false));
		
		cbExtraStroke.setSelected(dmiRollonExtraStrokeActive.getVal(false));
		// The text field is editable only when its checkbox is both enabled (node disabled) and
		// ticked. With the node enabled, the field stays locked even if extra stroke is active.
		if(cbExtraStroke.isEnabled() && cbExtraStroke.isSelected()) {		
			txfExtraStroke.setEnabled(true);
		} else {
			txfExtraStroke.setEnabled(false);
		}
	}
	
	private void startCBUrcapTimer() {
		// Each tick runs the anonymous scheduledTask built with the same 0L and 1000L arguments as
		// restoreCBURCap, so the label dots and LED blinking advance once per tick.
		UIStatusTimerWrapper = new TimerWrapper("UIStatusTimerWrapper", 0L, 1000L) { // inizializza il timer con un wrapper della classe TimerWrapper
			public void scheduledTask() {
				// This method scheduledTask overrides the one in TimerWrapper
				statusTimer();
				youDriveInstallationConfigWindow.ethStatusTimer();
				youDriveInstallationDebugWindow.debugWindowScheduler();
				youDriveInstallationTestWindow.GUITimerTasks(0);
			}
		};
	}
	
	public void statusTimer() {
		//status tasks
		if(youDriveDaemonManager.getDaemonStatus() == DaemonContribution.State.RUNNING && cbURCap.isSelected() && daemonIsRunning){
			// Polling needs a RUNNING daemon, a ticked cbURCap and daemonIsRunning; otherwise the
			// else branch only animates the initializing label. With the home div enabled, the
			// daemon is polled; if instead the configuration div is enabled, only its window
			// refreshes.
			if(divHome.isEnabled()){
				//refresh informations
				try{
					if(ENABLE_DAEMON_DEBUG_MODE)
						xmlRpc.activateDebugMode();
					// Both values are replaced on every successful poll, and refreshMenuWindow
					// reads them right after.
					youDriveProgramStatus = xmlRpc.getYouDriveProgramStatusEx();
					xmlIndex = xmlRpc.getEthercatXmlIdx();
				}catch (Exception e){
					System.out.println("statusTimer exception = " + e.toString());
					// Any exception from the RPC calls resets both values to their not-connected
					// state. refreshMenuWindow then shows the blinking network LED, and
					// updateLedStatus shows a red device LED.
					xmlIndex = -1;
					youDriveProgramStatus.setStatus(YouDriveProgramStatus.UNINITIALIZED);
				}
				refreshMenuWindow();
			}
			else if(divConfigurationMenu.isEnabled())
				youDriveInstallationConfigWindow.refresh();
		
		}
		else{
			refreshInitializationLabel();
			System.out.println("Daemon is dying ...");
		}
	}
	
	/* Display the percentage of the Initialization label */
	private void refreshInitializationLabel() {
		// Alternates between three and two dots on each call and shares cycleOn with
		// refreshMenuWindow and updateLedStatus.
		if(cycleOn){
			lblInitialization.setText(getTextResource().translate("Initializing") + "...");
			cycleOn = false;
		}
		else{
			lblInitialization.setText(getTextResource().translate("Initializing") + "..");
			cycleOn = true;
		}
	}
	
	public void closeView(){
		System.out.println("CloseView");

		// timer to stop refresh the content of the installation node
		if(UIStatusTimerWrapper != null)
			UIStatusTimerWrapper.cancelTimer();
			
		// The open test window takes the closeViewReaction path, and any other view takes
		// closeViewReactionFromExt, so the test window always learns the node was closed.
		if(divTestLinearAxis.isVisible()){
			youDriveInstallationTestWindow.closeViewReaction();
			System.out.println("... and disable axes");
		}else{ 
			youDriveInstallationTestWindow.closeViewReactionFromExt();
		}
	}
	
	public void initializeMenuWindow(){
		// Only the home div stays visible, so opening the node always lands on the home view
		// whatever view was open before.
		divHome.setVisible(true);
		divConfigurationMenu.setVisible(false);
		divTestLinearAxis.setVisible(false);
		divDebug.setVisible(false);
		divLog.setVisible(false);
		divTestAxMngr.setVisible(false);
		// Fixed to true here, so the logo, the configuration dropdowns, the stroke field and the
		// disclaimer key are always the rollon variants.
		boolean isRollonBuild = true;
		
		String imagePath = "/com/r4p/youdrive/impl/images/";
		// For example, SoftwareVersion 0 gives the folder /com/r4p/youdrive/impl/images/eSeries/,
		// and 1 gives the CB3 folder.
		imagePath += SoftwareVersion == eSeries ? "eSeries/" : "CB3/";
		
		try {
			if (isRollonBuild){
				youdriveLogoTitle.setImage(ImageIO.read(getClass().getResource(imagePath+"rollon-logo-small.png")));
			} else {
				youdriveLogoTitle.setImage(ImageIO.read(getClass().getResource(imagePath+"youdrive-logo-small.png")));
				alumotionLogoTitle.setImage(ImageIO.read(getClass().getResource(imagePath+"alumotion_logo.png")));

			}
			
			if (isRollonBuild){
				// Items follow rollonConfigurations order, so a dropdown index equals an array
				// index; dmiRollonConf1Idx, onDdlOptConf1Change and getCurrentRollonInstance rely
				// on this.
				if(ddlOptConf1.getItemCount() == 0){
					for(int i = 0; i < YouDriveRollonOptManager.rollonConfigurations.length; i++){
						ddlOptConf1.addItem(YouDriveRollonOptManager.rollonConfigurations[i].name);
					}
				}
				
				// Stored index, 0 when nothing is stored. It selects the dropdown item and the
				// structure image, whose variant depends on whether the controller is CB3.
				int idx = dmiRollonConf1Idx.getVal(0);
				ddlOptConf1.selectItemAtIndex(idx);
				youdriveStructureImage.setImage(ImageIO.read(getClass().getResource(
						YouDriveRollonOptManager.rollonConfigurations[idx].getImagePath(SoftwareVersion == CB3))));
				
				// Filled in strokes order, so the stored dmiRollonConf2Idx maps straight to
				// strokes[idx] in getCurrentRollonStroke.
				if(ddlOptConf2.getItemCount() == 0){
					for(int i = 0; i < YouDriveRollonOptManager.strokes.length; i++){
						ddlOptConf2.addItem(YouDriveRollonOptManager.strokes[i]);
					}
				}
				idx = dmiRollonConf2Idx.getVal(0);
				ddlOptConf2.selectItemAtIndex(idx);
				// Shows the stored extra stroke as an integer, 0 when unset.
				txfExtraStroke.setText(Integer.toString(dmiRollonExtraStrokeValue.getVal(0)));
			} else {
				youdriveStructureImage.setImage(ImageIO.read(getClass().getResource(imagePath+"youdrive-structure.png")));
			}
			lblYouDriveEnableURCap.setText(getTextResource().translate("EnableUrCap"));
			lblAutoResetAck.setText(getTextResource().translate("AutoResetAck"));
			lblExtraStroke.setText(getTextResource().translate("ExtraStroke"));
			
			btnGoToConfiguration.setText(getTextResource().translate("GoToConfiguration"));
			lblDisclaimerTitle.setText(getTextResource().translate("Disclaimer"));
			lblYouDriveEthCATStatus.setText(" " + getTextResource().translate("EthercatNetworkStatus") + " ");
			
			if (isRollonBuild){
				lblYouDriveStatus.setText(" " + getTextResource().translate("RollonStatus"));
				// Rebuilt with the current language each time, replacing the value made when the
				// field was initialised.
				disclaimerMessage = htmlStyleHeader + "<label><br>"+ LanguagePack.getInstance().getTextResource()
						.translate("RollonDisclaimer") + "</label>";
			} else {
				lblYouDriveStatus.setText(" " + getTextResource().translate("YouDriveStatus"));
			}
			
			btnDebug.setText(getTextResource().translate("Debug"));
			btnBackToMenuFromDebug.setText(getTextResource().translate("Back"));
			btnUpdateDriver.setText(getTextResource().translate("UpdateDriver"));
			btnExportLogs.setText(getTextResource().translate("ExportLogs"));
			btnGoToLog.setText(getTextResource().translate("MoreLog"));
			btnBackToDebugFromLog.setText(getTextResource().translate("Back"));
			
			
			// Set only after the rollon branch above may have rebuilt the message.
			lblDisclaimer.setText(disclaimerMessage);
			/*Network configuration debug window*/
			lblNetworkSettings.setText(getTextResource().translate("NetworkSettings"));
			lblNetworkStd.setText(getTextResource().translate("NetworkStd"));
			lblNetworkOpt.setText(getTextResource().translate("NetworkOpt"));			
			lblIpAddress.setText("Controller " + getTextResource().translate("IpAddress") + ":");
			lblRobIpAddress.setText("Robot " + getTextResource().translate("IpAddress") + ":");
			lblPingStatus.setText(getTextResource().translate("PingStatus") + ":");
			btnSetIpAddr.setText(getTextResource().translate("SetIpAddr"));
			/*Initialize network configuration settings*/
			if(dmiNetworkConfIsStd.getVal(true))
				rbNetworkConfStd.setSelected();
			else
				rbNetworkConfOpt.setSelected();
			
			// Uses the same stored value as the radio buttons, default true; false is passed as
			// the second argument here, while onrbNetworkConfStdChange passes whether the debug
			// div is visible.
			youDriveInstallationDebugWindow.manageNetworkConf(dmiNetworkConfIsStd.getVal(true), false);
			}
			catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();		
			}		


	}
	
	/************************ Installation/ConfigurationNode Reactions ************************/
	
	/* Menu Windows Reactions */
	@Select (id = "ddlAxisIdNum")
	public void onDdlAxisIdNumChange(SelectEvent event) {
		// Only the ON_SELECT event type refreshes the configuration window.
		if(event.getEvent() == SelectEvent.EventType.ON_SELECT){
			youDriveInstallationConfigWindow.refresh();
		}
	}
	
	@Select (id = "ddlAxisIdTest")
	public void onDdlAxisIdTestChange(SelectEvent event) {
		// Forwards every event type; the configuration window does its own filtering.
		youDriveInstallationConfigWindow.onDdlAxisIdTestChange(event);
	}

	@Input(id = "btnApproveConfiguration")
	public void onbtnApproveConfigurationClick(InputEvent event) {
		youDriveInstallationConfigWindow.onbtnApproveConfigurationClick(event);
	}
	
	@Input(id = "btnSelectConveyorBelt")
	public void onbtnSelectConveyorBeltClick(InputEvent event) {
		youDriveInstallationConfigWindow.onbtnSelectConveyorBeltClick(event);
	}

	@Input(id = "btnSelectLinearAxis")
	public void onbtnSelectLinearAxisClick(InputEvent event) {
		youDriveInstallationConfigWindow.onbtnSelectLinearAxisClick(event);
	}

	@Input(id = "btnSelectRotatingTable")
	public void onbtnSelectRotatingTableClick(InputEvent event) {
		youDriveInstallationConfigWindow.onbtnSelectRotatingTableClick(event);
	}

	@Input(id = "btnBackToHome")
	public void onbtnBackToHomeClick(InputEvent event) {
		// Only a press switches the view back to home; other event types are ignored.
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			divHome.setVisible(true);
			divConfigurationMenu.setVisible(false);
		}
	}
	
	@Input(id = "txfMaxAcceleration")
	public void ontxfMaxAccelerationChange(InputEvent event) {
		// The axis index comes from getCurrentAxInTestIdx, which is 0 while the mono-axis
		// selection is shown.
		int axIdx = getCurrentAxInTestIdx();
		youDriveInstallationConfigWindow.ontxfMaxAccelerationChange(event, axIdx);
	}
	
	@Input(id = "txfMaxSpeed")
	public void ontxfMaxSpeedChange(InputEvent event) {
		System.out.println("ontxfMaxVelChange :: ");
		int axIdx = getCurrentAxInTestIdx();
		youDriveInstallationConfigWindow.ontxfMaxVelChange(event, axIdx);
	}

	@Input(id = "cbURCap")
	public void onCBURCap(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			// Runs on every change, ticking or unticking. It starts the program monitor, enables
			// Debug and writes the configuration file for the selected model before the branches
			// below decide the rest.
			activator.startTimerWrapper();
			btnDebug.setEnabled(true);
			
				// Uses the dropdown's current selection, not dmiRollonConf1Idx; the two agree
				// because initializeMenuWindow selects the stored index and onDdlOptConf1Change
				// stores each change.
				int ddlIdx = ddlOptConf1.getSelectedIndex();
				YouDriveRollonOptManager.rollonOptConfiguration configuration = YouDriveRollonOptManager.rollonConfigurations[ddlIdx];
						
				configuration.writeConfigurationFile(true);
				
			// Axis 0 always gets the limits and name of the selected configuration and is marked
			// test-verified, so isAxisTested(0) is true after any toggle.
			axConfiguration[0].setAxisMaxVel(YouDriveRollonOptManager.rollonConfigurations[ddlIdx].maxVel_mm_s);
			axConfiguration[0].setAxisMaxAcc(YouDriveRollonOptManager.rollonConfigurations[ddlIdx].maxAcc_mm_s2);
			axConfiguration[0].setConfiguration(YouDriveRollonOptManager.rollonConfigurations[ddlIdx].name, YoudriveAxisTypes.LINEAR_AXIS, EthercatSlaveInfo.YASKAWA_BRUSHLESS);
			axConfiguration[0].setTestVerified(true);
					
			System.out.println("[onCBURCap] :: isSelected is " + cbURCap.isSelected() + " dmi val is " + dmiURcapCheckBoxIsSelected.getVal(false) );	
			// The daemon is refreshed only when the checkbox differs from the stored flag. The
			// stored flag is updated later in the branches below, so this comparison must stay
			// before those setVal calls.
			if( cbURCap.isSelected() != dmiURcapCheckBoxIsSelected.getVal(false) )
				youDriveDaemonManager.refreshDaemon(cbURCap.isSelected(), this);
			
			if(!cbURCap.isSelected())
			{
				// Disabling stores false, cancels the UI timer and locks the checkbox until
				// restoreCBURCap enables it again.
				dmiURcapCheckBoxIsSelected.setVal(false);
				UIStatusTimerWrapper.cancelTimer();
				cbURCap.setEnabled(false);
				// Ticks run restoreTimer until enableCheckBoxCounter has counted down.
				restoreCBURCap = new TimerWrapper("restoreCBURCap", 0L, 1000L) { // inizializza il timer con un wrapper della classe TimerWrapper
					public void scheduledTask() {
						System.out.println("[YouDriveInstallationContribution][onCBURCap] :: run restoreCBURCap");
						restoreTimer();
					}
				};
				try
				{
					ethercatDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
					youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
					// Clears the initializing text so no connection message remains after
					// disabling.
					lblInitialization.setText("");
				} catch (IOException e)
				{
					System.out.println("Exception...");
					e.printStackTrace();
				}
				// The node is off, so Debug and configuration are locked and the model and stroke
				// controls are editable again.
				btnDebug.setEnabled(false);
				btnGoToConfiguration.setEnabled(false);
				ddlOptConf1.setEnabled(true);
				ddlOptConf2.setEnabled(true);
				cbExtraStroke.setEnabled(true);			
				// The extra stroke field follows its checkbox, since that checkbox was just
				// enabled.
				if(cbExtraStroke.isSelected()) {		
					txfExtraStroke.setEnabled(true);
				} else {
					txfExtraStroke.setEnabled(false);
				}
			}
			else
			{
				// Enabling stores true and locks the model and stroke controls, so the
				// configuration file written above matches what is shown.
				dmiURcapCheckBoxIsSelected.setVal(true);
				ddlOptConf1.setEnabled(false);
				ddlOptConf2.setEnabled(false);
				cbExtraStroke.setEnabled(false);
				txfExtraStroke.setEnabled(false);			
				// Resetting the counter only on enabling means a later disable waits the full
				// count before the checkbox can be used again.
				enableCheckBoxCounter = 5; /* To enable cbURCap after EnableCheckBoxCounter*sec */
				lblInitialization.setText(getTextResource().translate("EstablishingNetworkConnection") + " .");
				// The UI timer drives the status polling and replaces the single dot shown here
				// with the animated label.
				startCBUrcapTimer();
			}
		}
	}
	
	@Input(id = "cbAutoResetAck")
	public void onCBAutoResetAck(InputEvent event) {
		// The stored flag mirrors the checkbox on each change, and isAxisReadyToUseAndErrorFree
		// and isResetCheckBoxSelected read it.
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			if(cbAutoResetAck.isSelected())
				dmiAutoResetAckCbIsSelected.setVal(true);
			else
				dmiAutoResetAckCbIsSelected.setVal(false);
		}
	}


	private void restoreTimer()
	{
		System.out.println("restoreCBURCap counter...");
		// The check runs before the decrement. Starting from 5, ticks see 5, 4, 3, 2 and 1; the
		// sixth sees 0, enables cbURCap and cancels the timer, leaving the counter at -1.
		if(enableCheckBoxCounter <= 0)
		{
			cbURCap.setEnabled(true);
			restoreCBURCap.cancelTimer();	
		}
		enableCheckBoxCounter--;
	}

	
	public void refreshMenuWindow(){
		// Everything below runs only while the node is ticked; otherwise both LEDs turn red and
		// the buttons are locked.
		if (cbURCap.isSelected()){
			/* Check if the Urcap is enabled or not */
			try {
				// While a robot program runs, the checkbox is locked so the node cannot be
				// disabled mid-program. An exception from the query leaves the checkbox in its
				// current state.
				if(activator.isRobotProgramRunning())
					cbURCap.setEnabled(false);
				else
					cbURCap.setEnabled(true);
			}
			catch (Exception e) {
				e.printStackTrace();		
			}		

			// A known EtherCAT index gives a steady green network LED; without one, the LED
			// alternates yellow and red with two or three dots on each tick.
			if (xmlIndex != -1){
				/* ETHERCAT information window*/
				try {
					ethercatDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
				} catch (IOException e) {
					System.out.println("Exception...");
					e.printStackTrace();		
				}
				updateLedStatus();
			} else {
				if(cycleOn){
					try {
						System.out.println("xmlIndex = -1");
						ethercatDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
						lblInitialization.setText(getTextResource().translate("EstablishingNetworkConnection") + " ..");
					} catch (IOException e) {
						System.out.println("Exception...");
						e.printStackTrace();
					}
					cycleOn = false;
				}
				else{
					try {
						System.out.println("xmlIndex = -1");
						ethercatDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
						lblInitialization.setText(getTextResource().translate("EstablishingNetworkConnection") + " ...");
					} catch (IOException e) {
						System.out.println("Exception...");
						e.printStackTrace();
					}
					cycleOn = true;
				}
				// The device LED is updated in both branches, so it reflects youDriveProgramStatus
				// even before the network index is known.
				updateLedStatus();
			}
		} else{
			btnGoToConfiguration.setEnabled(false);
			btnDebug.setEnabled(false);
			try {
				ethercatDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
				youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
			} catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();
			}
		}
	}
	
	private void updateLedStatus(){
		// status 2: starting, status 3: operational
		if(youDriveProgramStatus.getStatus() == YouDriveProgramStatus.STARTING)
		{
			// STARTING blinks the device LED yellow and red with the connection label, using the
			// cycleOn flag also toggled by the caller.
			if (cycleOn){
				try {	
					System.out.println("YouDriveProgramStatus.STARTING");
					youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_yellow.png")));
					String strToTranslate = "EstablishingRollonConnection";
					lblInitialization.setText(getTextResource().translate(strToTranslate) + " ...");
				} catch (IOException e) {
					System.out.println("Exception...");
					e.printStackTrace();
				}	
				cycleOn = false;
			}
			else{
				try {	
					System.out.println("YouDriveProgramStatus.STARTING");
					youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
					String strToTranslate = "EstablishingRollonConnection";
					lblInitialization.setText(getTextResource().translate(strToTranslate) + " ..");
				} catch (IOException e) {
					System.out.println("Exception...");
					e.printStackTrace();
				}	
				cycleOn = true;
			}
		} else if (youDriveProgramStatus.getStatus() == YouDriveProgramStatus.OP_MODE)
		{
			try{
				youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_green.png")));
				lblInitialization.setText("");
			} catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();
			}
			// In OP_MODE the configuration button is usable only while no robot program runs, so
			// settings are not changed under a running program.
			if(!activator.isRobotProgramRunning())
				btnGoToConfiguration.setEnabled(true);
			else
				btnGoToConfiguration.setEnabled(false);
		}
		else {
			// Any other status, including the UNINITIALIZED set after a failed poll, shows red and
			// locks configuration.
			try{
				System.out.println("YouDriveProgramStatus.NOT_OP_MODE");
				youdriveDisabled.setImage(ImageIO.read(getClass().getResource("/com/r4p/youdrive/impl/images/G5_led_red.png")));
				btnGoToConfiguration.setEnabled(false);
			} catch (IOException e) {
				System.out.println("Exception...");
				e.printStackTrace();
			}
		}
	}
	
	
	/*Go to Debug window*/
	@Input(id = "btnDebug")
	public void onbtnDebug(InputEvent event) {
		// Only a press opens the debug window; the window helper receives the event as well.
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			youDriveInstallationDebugWindow.onbtnDebug(event);
		}
	}
	
	/*Go to Configuration Menu window*/
	@Input(id = "btnGoToConfiguration")
	public void onbtnGoToConfigurationClick(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			// The home view is hidden before the configuration window initialises its own
			// contents.
			divHome.setVisible(false);
			divConfigurationMenu.setVisible(true);
			youDriveInstallationConfigWindow.init();
		}
	}
	
	@Select (id = "ddlOptConf1")
	public void onDdlOptConf1Change(SelectEvent event) {
		try {
			// Stores the new index and swaps the structure image, whose variant depends on whether
			// the controller is CB3.
			int idx = ddlOptConf1.getSelectedIndex();
			dmiRollonConf1Idx.setVal(idx);
			youdriveStructureImage.setImage(	ImageIO.read(getClass()
					.getResource(
					YouDriveRollonOptManager.rollonConfigurations[idx].getImagePath(SoftwareVersion == CB3)
					)
				)
			);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Select (id = "ddlOptConf2")
	public void onDdlOptConf2Change(SelectEvent event) {
		int idx = ddlOptConf2.getSelectedIndex();
		// Stores the stroke index used by getCurrentRollonStroke when extra stroke is off.
		dmiRollonConf2Idx.setVal(idx);
	}

	// Callback for cbExtraStroke check box
	@Input(id = "cbExtraStroke")
	public void onCbExtraStrokeChange(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			// The active flag is always stored. The value from the text field is stored, and the
			// field unlocked, only when the box is ticked and enabled, which is the case while the
			// node is disabled.
			boolean isActive = cbExtraStroke.isSelected();
			dmiRollonExtraStrokeActive.setVal(isActive);
			
			if(isActive && cbExtraStroke.isEnabled()) {
				dmiRollonExtraStrokeValue.setVal(TextFieldValueManager.getIntVal(txfExtraStroke));
				txfExtraStroke.setEnabled(true);
			} else {
				txfExtraStroke.setEnabled(false);
			}
		}
	}
	
	// Callback for txfExtraStroke texfield	
	@Input(id = "txfExtraStroke")
	public void onTxfExtraStrokeValueChange(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			// Every change stores the parsed integer, which getCurrentRollonStroke returns while
			// extra stroke is active.
			int extraStroke = TextFieldValueManager.getIntVal(txfExtraStroke);
			dmiRollonExtraStrokeValue.setVal(extraStroke);									
		}
	}	
	
	/* Go to test window */
	@Input(id = "btnGoToTest")
	public void onbtnGoToTestClick(InputEvent event) {
		// A press hides the configuration view. With the axes manager test enabled, that window
		// opens directly; otherwise the axes are detorqued first and the normal test window opens
		// for the current axis and type.
		if(event.getEventType() == InputEvent.EventType.ON_PRESSED){
			divConfigurationMenu.setVisible(false);
			if(ENABLE_AX_MNGR_TEST)
				axesManagerTestWindow.initialize(getCurrentAxInTestIdx());
			else{
				try{
					// A failed detorque is only printed, and the test window still opens.
					xmlRpc.detorqueAxes();
				}catch (Exception e){
					e.printStackTrace();
				}
				youDriveInstallationTestWindow.show(getCurrentAxInTestIdx(), getCurrentAxTypeInTestIdx());
			}
		}
	}

	/* Test Windows reactions */
	@Input(id = "btnEnable")
	public void onbtnEnableTestClick(InputEvent event) {
		youDriveInstallationTestWindow.onbtnEnableTestClick(event);
	}
	
	@Input(id = "btnHoming")
	public void onbtnHomingTestClick(InputEvent event) {
		youDriveInstallationTestWindow.onbtnHomingTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnSpeed")
	public void onbtnSpeedTestClick(InputEvent event) {
		youDriveInstallationTestWindow.onbtnSpeedTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnPosition")
	public void onbtnPositionTestClick(InputEvent event) {
		youDriveInstallationTestWindow.onbtnPositionTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnNegLimit")
	public void onbtnNegLimTestClick(InputEvent event) {
		youDriveInstallationTestWindow.onbtnNegLimTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnPosLimit")
	public void onbtnPosLimTestClick(InputEvent event) {
		youDriveInstallationTestWindow.onbtnPosLimTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnApplyTest")
	public void onbtnApplyTestClick(InputEvent event) {
		int axIdx = getCurrentAxInTestIdx();
		// Both texts are parsed before forwarding; an empty or non-numeric field throws
		// NumberFormatException out of the handler, and the test window is not called.
		double vel = Double.parseDouble(txfTestSpeed.getText());
		double pos= Double.parseDouble(txfTestPosition.getText());
		youDriveInstallationTestWindow.onbtnApplyTestClick(event, axIdx, vel, pos);
	}
	
	@Input(id = "btnConfirmTest")
	public void onbtnConfirmTestClick(InputEvent event) {
		int axIdx = getCurrentAxInTestIdx();
		youDriveInstallationTestWindow.onbtnConfirmTestClick(event, axIdx);
	}
	
	/* return back to main menu */
	@Input(id = "btnAllVerified")
	public void onbtnAllVerifiedClick(InputEvent event) {
		// The test window reacts to closing before the configuration window handles the click, for
		// both the verified and the back path.
		youDriveInstallationTestWindow.closeViewReaction();
		youDriveInstallationConfigWindow.onbtnAllVerifiedClick(event);
	}
	/* return back to configuration menu*/
	@Input(id = "btnBackToConfiguration")
	public void onbtnBackToConfigurationClick(InputEvent event) {
		youDriveInstallationTestWindow.closeViewReaction();
		youDriveInstallationConfigWindow.onbtnBackToConfigurationClick(event);
	}

	
	@Input(id = "txfTestSpeed")
	public void ontxfTestSpeedChange(InputEvent event) {
		
	}

	@Input(id = "txfTestPosition")
	public void ontxfTestPositionChange(InputEvent event) {
		youDriveInstallationTestWindow.ontxfTestPositionChange(event);
	}
	
	@Input(id = "txfTestAcc")
	public void ontxfTestAccChange(InputEvent event) {
	}
	
	
	/* Test Window Axis Manager Reactions */
	@Input(id = "btnEnableAxMngr")
	public void onbtnEnableTestAxMngrClick(InputEvent event) {
		axesManagerTestWindow.onbtnEnableTestClick(event);
	}
	
	@Input(id = "btnDisableAxMngr")
	public void onbtnDisableTestAxMngrClick(InputEvent event) {
		axesManagerTestWindow.onbtnDisableTestClick(event);
	}
	
	@Input(id = "btnStopAxMngr")
	public void onbtnStopAxMngrClick(InputEvent event) {
		axesManagerTestWindow.onbtnStopAxMngrClick(event);
	}
	
	@Input(id = "btnHomingAxMngr")
	public void onbtnHomingTestAxMngrClick(InputEvent event) {
		axesManagerTestWindow.onbtnHomingTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnSpeedAxMngr")
	public void onbtnSpeedTestAxMngrClick(InputEvent event) {
		axesManagerTestWindow.onbtnSpeedTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnPositionAxMngr")
	public void onbtnPositionAxMngrTestClick(InputEvent event) {
		axesManagerTestWindow.onbtnPositionTestClick(event, getCurrentAxInTestIdx());
	}
	
	@Input(id = "btnBackToConfigurationAxMngr")
	public void onbtnBackToConfigurationAxMngrClick(InputEvent event) {
		// The axes manager window closes before the shared back-to-configuration handling, as with
		// the normal test window.
		axesManagerTestWindow.closeViewReaction();
		youDriveInstallationConfigWindow.onbtnBackToConfigurationClick(event);
	}
	
	
	/* Log window reactions */
	@Input(id = "btnGoToLog")
	public void onbtnGoToLogClick(InputEvent event) {
		youDriveInstallationDebugWindow.onbtnGoToLogClick(event);
	}
	
	@Input(id = "btnExportLogs")
	public void onbtnExportLogsClick(InputEvent event) {
		youDriveInstallationDebugWindow.onbtnExportLogsClick(event);
	}
	
	@Input(id = "btnUpdateDriver")
	public void onbtnUpdateDriverClick(InputEvent event) {
		youDriveInstallationDebugWindow.onbtnUpdateDriverClick(event);
	}
	
	@Input(id = "btnBackToMenuFromDebug")
	public void onbtnBackToMenuFromDebugClick(InputEvent event) {
		youDriveInstallationDebugWindow.onbtnBackToMenuFromDebugClick(event);
	}
	
	@Input(id = "btnBackToDebugFromLog")
	public void onbtnBackToDebugFromLogClick(InputEvent event) {
		youDriveInstallationDebugWindow.onbtnBackToDebugFromLogClick(event);
	}
	
	
	/* Network configuration debug window reactions */
	@Input(id = "rbNetworkConfStd")
	public void onrbNetworkConfStdChange(InputEvent event) {
		// The stored flag follows the standard radio button, and manageNetworkConf is told whether
		// the debug view is currently visible.
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			boolean isStandard = rbNetworkConfStd.isSelected();
			if(isStandard){
				dmiNetworkConfIsStd.setVal(true);
			}else{
				dmiNetworkConfIsStd.setVal(false);
			}

			youDriveInstallationDebugWindow.manageNetworkConf(isStandard, divDebug.isVisible());
		}
	}
	
	@Input(id = "txfIp0")
	public void ontxfIp0Change(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			// The octet number passed (0 to 3) matches the field's suffix and the
			// dmiYouDriveIpAddr index.
			youDriveInstallationDebugWindow.ipAddrChange(0, txfIp0.getText());
		}	
	}

	@Input(id = "txfIp1")
	public void ontxfIp1Change(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			youDriveInstallationDebugWindow.ipAddrChange(1, txfIp1.getText());
		}
	}

	@Input(id = "txfIp2")
	public void ontxfIp2Change(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			youDriveInstallationDebugWindow.ipAddrChange(2, txfIp2.getText());
		}	
	}

	@Input(id = "txfIp3")
	public void ontxfIp3Change(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			youDriveInstallationDebugWindow.ipAddrChange(3, txfIp3.getText());
		}	
	}

	@Input(id = "txfRobIp3")
	public void ontxfRobIp3Change(InputEvent event) {
		if(event.getEventType() == InputEvent.EventType.ON_CHANGE){
			youDriveInstallationDebugWindow.robIpAddrChange(txfRobIp3.getText());
		}	
	}

	@Input(id = "btnSetIpAddr")
	public void onBtnSetIpAddrClick(InputEvent event) {
		// Only the event type is passed, so the debug window decides which event types act.
		youDriveInstallationDebugWindow.onBtnSetIpAddrClick(event.getEventType());
	}
	
	/************************** Others methods *****************************/
	
	int getCurrentAxInTestIdx(){
		// openView hides the multi-axis div, so this returns 0. When the div is shown, dropdown
		// index 1 (the first axis after the placeholder) maps to axis 0, and the placeholder
		// itself gives -1.
		if(divMultiAxisSelection.isVisible())
			return ddlConfigurationAxisIdx.getSelectedIndex() - 1;
		else
			return 0;
	}
	
	/**
	 * Function which implements the search of the current axis Type in Test
	 * @return int : Axis type in test Index
	 *     			This value is the index of YoudriveAxisTypes	
	 */
	int getCurrentAxTypeInTestIdx(){
		// When the multi-axis div is shown, the placeholder shift is removed as for the axis
		// index; otherwise the configuration window's currentAxTypeInTest is used.
		if(divMultiAxisSelection.isVisible())
			return ddlAxisIdTest.getSelectedIndex() - 1;
		else
			return youDriveInstallationConfigWindow.currentAxTypeInTest;
	}		
	
	public void stopAllAxes(){
		// A quick stop is sent only when xmlRpc exists, the program is in OP_MODE and the axes
		// manager is past UNINIT.
		if(xmlRpc != null){
			YouDriveProgramStatus ydProgramStatus = xmlRpc.getYouDriveProgramStatus();
			AxesManagerStatus axesManagerStatus = xmlRpc.getAxesManagerStatus();
			if(ydProgramStatus.getStatus() == YouDriveProgramStatus.OP_MODE && axesManagerStatus.getStatus() != AxesManagerStatus.UNINIT)
				xmlRpc.sendQuickStopRequest();
		}
	}
	
	public boolean isAxisReadyToUse(int axIdx){
		// Ready means enabled, operational and test-verified, with no check of the axis fault
		// state.
		if(isDefined() == true &&
		    isYouDriveOperational() == true &&
			isAxisTested(axIdx) == true){
			return true;			
		}
		
		return false;
	}
	
	public boolean isAxisReadyToUseAndErrorFree(int axIdx){
		AxStatus axStatus;
		// A failed status read counts as STATE_FAULT. With auto reset acknowledge stored true, any
		// status passes; otherwise only a non-negative status code passes, on top of the same
		// three checks as isAxisReadyToUse.
		try{
			axStatus = xmlRpc.getAxStatusEx(axIdx);
		}catch(Exception e){
			axStatus = new AxStatus(AxStatus.STATE_FAULT);
		}
		int status = axStatus.getStatus();
		boolean error_ack  = false;
		
		if(dmiAutoResetAckCbIsSelected.getVal(false))
			error_ack = true;
		else
			error_ack = status >= 0? true:false;
		
		if(isDefined() &&
		    isYouDriveOperational() &&
			isAxisTested(axIdx) &&
			error_ack){
			return true;
		}
		
		return false;
	}
	
	public boolean isDefined(){
		// Defined means only that the stored enable flag is true; any exception while reading it
		// gives false.
		try{
			if(!dmiURcapCheckBoxIsSelected.getVal(false))
				return false;
			
			return true;
		}
		catch(Exception e){ 
			System.out.println("InstallationNode.isDefined() :: Exception");
			return false; 
		}
	}
	
	public double getPercentValueOfVelMax(int axIdx, double val){
		// The limit comes from the currently stored configuration, and val is clamped to 0..100
		// percent. For example, maxVel 20000 with val 25 gives 5000, and with val 150 gives 20000.
		double maxVel = getCurrentRollonInstance().getMaxSpeedPulsesPerSecond();			
		val = val < 0 ? 0 : val;
		val = val > 100 ? 100 : val;
		double retVal = maxVel * val / 100.0;
		System.out.println("getPercentValueOfVelMax, maxVel = " + maxVel +  " val = " + val + " retVal = " + retVal);
		return retVal;
	}
	
	public double getPercentValueOfAccMax(int axIdx, double val){
		// Same clamping as for velocity; for example, maxAcc 4000 with val -10 gives 0, and with
		// val 50 gives 2000.
		double maxAcc = getCurrentRollonInstance().getMaxAccAccUnits();			
		val = val < 0 ? 0 : val;
		val = val > 100 ? 100 : val;
		double retVal = maxAcc * val / 100.0;
		System.out.println("getPercentValueOfAccMax, maxAcc = " + maxAcc +  " val = " + val + " retVal = " + retVal);
		return retVal;
	}
	
	

	/*
	 * Insert automatically a text into the Program.
	 * It starts a diagnostic thread that polls the youdrive server during
	 * velocity moves and shows a popup and halts the program on errors
	 */
	public void generateScript(ScriptWriter writer) {
		
		System.out.println("generateScript called...");
		
		// The script opens an XML-RPC proxy to port 44999 on the local host and defines a global
		// flag; the thread below polls the server only while that flag is True.
		writer.appendLine("youdrive_server = rpc_factory(\"xmlrpc\",\"http://127.0.0.1:44999\")");
		writer.appendLine("is_program_move_to_vel_active = False");
		
		// Each block opened here (thread, while, if, if/elif chain) is closed by a matching end
		// appended later in the same order, so lines must be added or removed in pairs.
		writer.appendLine("thread diagnosticThread():");
		writer.appendLine("while(True):");
			
			writer.appendLine("if(is_program_move_to_vel_active):");
			// The return code picks the branch: -1 reports a communication error, 5 the last error
			// with optional extra info, and 6 a warning. Each branch shows a non-blocking popup
			// and then halts the program.
			writer.appendLine("youdrive_return_code=youdrive_server.program_get_state()");
			
			// Quoted so it goes into the generated calls as a script string literal.
			String ax_name = "\"yaskawa\"";
			
			
			// The locale id is sent to the server for its error strings, while the translated
			// texts are embedded when the script is generated, in the language active at that
			// moment.
			String locale_id_as_string = LanguagePack.getInstance().getTextResource().get_locale_id();
			String locale_id = "\"" + locale_id_as_string + "\"";
			String program_stopped_string = LanguagePack.getInstance().getTextResource().translate("ProgramWillBeStopped");
			String warning_during_vel_string = LanguagePack.getInstance().getTextResource().translate("WarningDuringVelocityMove");
			
			
			writer.appendLine("if(youdrive_return_code==-1):");
			
				writer.appendLine("error_code = youdrive_server.read_special_error_string(" + "0" + ","
									 + ax_name + ","
									 + locale_id +","
									 + "\"communication_error\"" + ")");
				
				// The axis name is fixed into the popup at generation time from
				// axConfiguration[0], while error_code is joined into the HTML when the script
				// runs.
				writer.appendLine("popup(\"<html>" + getAxisName(0) + " : \" + error_code + \"<br>\"" +
				"+ \"" + program_stopped_string + "\" +" + "\"</html>\", title=\"Rollon URCap\", warning=False, error=True, blocking=False)");
			
				writer.appendLine("halt");
			
			writer.appendLine("elif(youdrive_return_code==5):");
			
				writer.appendLine("error_code = youdrive_server.read_last_error_string(" + "0" + ","
									 + ax_name + ","
									 + locale_id +")");
				writer.appendLine("additional_info = youdrive_server.read_add_info_string(" + "0" + ","
									 + ax_name + ","
									 + locale_id +")");
				
				// The extra info line is added only when the server returns a non-empty string.
				writer.appendLine("if(additional_info != \"\"):");
				writer.appendLine("popup(\"<html>" + getAxisName(0) + " : \" + error_code + \"<br>\" + additional_info + \"<br>\"" + 
				"+ \"" + program_stopped_string + "\" +" + "\"</html>\", title=\"Rollon URCap\", warning=False, error=True, blocking=False)");	
				writer.appendLine("else:");
				writer.appendLine("popup(\"<html>" + getAxisName(0) + " : \" + error_code + \"<br>\"" +
				"+ \"" + program_stopped_string + "\" +" + "\"</html>\", title=\"Rollon URCap\", warning=False, error=True, blocking=False)");
				writer.appendLine("end");
				
				writer.appendLine("halt");
			
			writer.appendLine("elif(youdrive_return_code==6):");
			
				
				writer.appendLine("error_code = youdrive_server.read_last_error_string(" + "0" + ","
								 + ax_name + ","
								 + locale_id +")");
				
				// Code 6 shows a warning rather than an error popup but still halts the program.
				writer.appendLine("popup(\"<html>" + getAxisName(0) + " : \" + error_code + \"<br>\"" +
				"+ \"" + warning_during_vel_string + "\" +" + "\"<br>\"" + 
				"+ \"" + program_stopped_string + "\" +" + "\"</html>\", title=\"Rollon URCap\", warning=True, error=False, blocking=False)");
			
			
				writer.appendLine("halt");
			
			writer.appendLine("end");
			
			writer.appendLine("end");
			// sync() makes each loop pass take a controller cycle, so the polling loop does not
			// spin within one cycle.
			writer.appendLine("sync()");

		writer.appendLine("end");
		writer.appendLine("return False");
		writer.appendLine("end");
		
		// The thread starts when the script runs, and its handle is kept in thrd.
		writer.appendLine("thrd = run diagnosticThread()");
	}



	public int getAxesNumber(){
		return MAX_AXES_NUM;
	}
	
	public String getAxisName(int axIdx){
		// The index must lie within 0..MAX_AXES_NUM-1; with one axis, any index other than 0
		// throws ArrayIndexOutOfBoundsException.
		return axConfiguration[axIdx].getAxName();
	}

	public boolean isAxisTested(int axIdx){
		return axConfiguration[axIdx].getTestVerified();
	}
	
	public boolean isYouDriveOperational(){
		try{
			// Operational means a fresh status read returns OP_MODE; any exception, including a
			// failed call, gives false.
			YouDriveProgramStatus ydProgramStatus = xmlRpc.getYouDriveProgramStatus();
			if(ydProgramStatus.getStatus() != YouDriveProgramStatus.OP_MODE){
				return false;
			}
			return true;
		}
		catch(Exception e){
			return false;
		}	
	}
	
	public boolean isTestInProgress(){
		// Reads the flag kept by the test window, so it reflects that window's own state handling.
		return youDriveInstallationTestWindow.testInProgress;
	}
	
	public boolean isYouDriveActive(){
		return dmiURcapCheckBoxIsSelected.getVal(false);
	}
	
	// return the stored state of the auto reset acknowledge check box
	public boolean isResetCheckBoxSelected(){
		return dmiAutoResetAckCbIsSelected.getVal(false);
	}	
	
	public YouDriveRollonOptManager.rollonOptConfiguration getCurrentRollonInstance() {
		// Index 0 is used when nothing is stored, matching the first dropdown item.
		int ddlIdx = dmiRollonConf1Idx.getVal(0);
		return YouDriveRollonOptManager.rollonConfigurations[ddlIdx];	
	}
	
	public double getCurrentRollonStroke() {
		int ddlIdx = dmiRollonConf2Idx.getVal(0);
		boolean extraStrokeActive = dmiRollonExtraStrokeActive.getVal(false);
		// With extra stroke off, the value comes from the list; for example, stored index 2
		// returns strokes[2]. With it on, the stored integer is returned, so 1250 gives 1250.0.
		if(!extraStrokeActive) {
			return YouDriveRollonOptManager.strokes[ddlIdx];
		} else {
			return dmiRollonExtraStrokeValue.getVal(0);
		}
	}	
}
