// Stand-in for the Rollon controller box and the robot-side daemon (r4p_youdrive_interface.py): an Apache XML-RPC
// server on <address>:44044 that answers the methods YouDriveXmlRpcInterface sends, with the types its wrapper casts
// to (void methods answer 0), simulating one axis (see Axis); a listener on <address>:8888 for the box-robot address
// message; and the daemon's log, whose path it writes to /tmp/r4p_daemon_log_path.txt, with a line per call.
package rollon;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.XmlRpcHandler;
import org.apache.xmlrpc.XmlRpcRequest;
import org.apache.xmlrpc.server.XmlRpcHandlerMapping;
import org.apache.xmlrpc.webserver.WebServer;

public class RollonController implements XmlRpcHandler {
	public static final int XMLRPC_PORT = 44044;
	public static final int ADDRESS_PORT = 8888;
	public static final File DETECTED_FILE = new File("/tmp/rollon_detected.txt");
	public static final File LOG_PATH_FILE = new File("/tmp/r4p_daemon_log_path.txt");
	public static final File LOG_FILE = new File("/tmp/r4p_daemon_stand_in.log");

	/** program status: 0 stopped, 2 starting, 3 operational */
	private static final double STOPPED_SECONDS = 1;
	private static final double STARTING_SECONDS = 3;
	private static final int CONTROLLER_BOX = 0;
	private static final int YASKAWA_DRIVE = 4;
	private static final int YASKAWA_OVERTRAVEL = 0x9A0;
	private static final Pattern XML_NAME = Pattern.compile("(\\d+)_(\\d+)\\.xml_(\\d+)\\s*$");

	private final long startNanos = System.nanoTime();
	private final Axis axis = new Axis(0);
	private double startedAt;
	private double stoppedSeconds;
	private final WebServer webServer;
	private final ServerSocket addressListener;
	private final PrintWriter log;

	public RollonController(String address) throws IOException {
		log = new PrintWriter(new FileWriter(LOG_FILE), true);
		Files.write(LOG_PATH_FILE.toPath(), LOG_FILE.getPath().getBytes(StandardCharsets.UTF_8));
		InetAddress inetAddress = InetAddress.getByName(address);
		webServer = new WebServer(XMLRPC_PORT, inetAddress);
		webServer.getXmlRpcServer().setHandlerMapping(new XmlRpcHandlerMapping() {
			@Override
			public XmlRpcHandler getHandler(String handlerName) {
				return RollonController.this;
			}
		});
		webServer.start();
		addressListener = new ServerSocket(ADDRESS_PORT, 50, inetAddress);
		Thread listener = new Thread("box-robot address listener") {
			@Override
			public void run() {
				listenForAddresses();
			}
		};
		listener.setDaemon(true);
		listener.start();
		log("controller started on " + address + ":" + XMLRPC_PORT);
	}

	private double now() {
		return (System.nanoTime() - startNanos) / 1e9;
	}

	private synchronized void log(String line) {
		log.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line);
	}

	private void listenForAddresses() {
		while (!addressListener.isClosed()) {
			try (Socket client = addressListener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
				StringBuilder message = new StringBuilder();
				for (String line; (line = in.readLine()) != null;) {
					message.append(line);
				}
				log("box-robot address message: " + message);
				System.out.println("[RollonController] :: box-robot address message: " + message);
			} catch (IOException e) {
				// closed
			}
		}
	}

	/** 0 for a moment after stop_youdrive, then starting (2) for a few seconds, then operational (3). */
	private synchronized int programStatus() {
		double elapsed = now() - startedAt;
		if (elapsed < stoppedSeconds) {
			return 0;
		}
		return elapsed < stoppedSeconds + STARTING_SECONDS ? 2 : 3;
	}

	/** The vendor id, product code and index of the drive's EtherCAT file named in /tmp/rollon_detected.txt. */
	private int[] detectedDrive() {
		try {
			Matcher name = XML_NAME.matcher(new String(Files.readAllBytes(DETECTED_FILE.toPath()), StandardCharsets.UTF_8));
			if (name.find()) {
				return new int[] { Integer.parseInt(name.group(1)), Integer.parseInt(name.group(2)), Integer.parseInt(name.group(3)) };
			}
		} catch (IOException e) {
			// no file: no valid network configuration
		}
		return new int[] { 0, 0, -1 };
	}

	@Override
	public Object execute(XmlRpcRequest request) throws XmlRpcException {
		Object[] params = new Object[request.getParameterCount()];
		for (int i = 0; i < params.length; i++) {
			params[i] = request.getParameter(i);
		}
		Object result = answer(request.getMethodName(), params);
		log(request.getMethodName() + Arrays.toString(params) + " -> " + result);
		return result;
	}

	private static double number(Object[] params, int index) {
		return ((Number) params[index]).doubleValue();
	}

	private Object answer(String method, Object[] params) throws XmlRpcException {
		axis.update(now());
		boolean operational = programStatus() == 3;
		int slave = params.length > 0 && params[0] instanceof Integer ? (Integer) params[0] : 0;
		switch (method) {
		case "get_youdrive_program_status":
			return programStatus();
		case "get_axes_manager_status":
			return operational ? 1 : -1;
		case "stop_youdrive":
			synchronized (this) {
				startedAt = now();
				stoppedSeconds = STOPPED_SECONDS;
			}
			axis.disable();
			return 0;
		case "get_version_number":
			return "2.1.0";
		case "get_youdrive_id":
			return "RLN-STAND-IN-0001";
		case "get_ethercat_online_slaves_number":
			return 2;
		case "get_ethercat_xml_idx":
			return detectedDrive()[2];
		case "get_ethercat_slave_type":
			return slave == 0 ? CONTROLLER_BOX : slave == 1 ? YASKAWA_DRIVE : -1;
		case "get_ethercat_slave_vendor_id":
			return slave == 1 ? detectedDrive()[0] : 0;
		case "get_ethercat_slave_product_code":
			return slave == 1 ? detectedDrive()[1] : 0;
		case "get_commissioning_vel":
			return 1500.0;
		case "get_commissioning_acc":
			return 3000.0;
		case "get_commissioning_homing_method":
			return 11;
		case "get_commissioning_homing_vel":
			return 5000000.0;
		case "get_commissioning_homing_acc":
			return 1000.0;
		case "get_commissioning_homing_switch_vel":
			return 1000000.0;
		case "get_commissioning_scaling_param":
			return 1048576;
		case "get_pos_scaling_num":
		case "get_vel_scaling_num":
		case "get_vel_scaling_denom":
		case "get_acc_scaling_num":
		case "get_acc_scaling_denom":
			return 1;
		case "get_ax_status":
			return operational ? axis.status() : -4;
		case "get_actual_pos":
			return axis.position();
		case "get_actual_vel":
			return axis.velocity();
		case "get_is_target_reached":
			return axis.isTargetReached();
		case "get_is_quick_stop_active":
			return axis.isQuickStopActive();
		case "get_is_safety_active":
			return false;
		case "get_limit_switch_detected":
			return axis.isOnNegativeSwitch() || axis.isOnPositiveSwitch();
		case "get_positive_limit_switch_detected":
			return axis.isOnPositiveSwitch() ? 1 : 0;
		case "get_negative_limit_switch_detected":
			return axis.isOnNegativeSwitch() ? 1 : 0;
		case "get_digital_inputs_outputs":
			// bit 0 the positive, bit 1 the negative limit switch input: 0 while the switch is pressed
			return (axis.isOnPositiveSwitch() ? 0 : 1) | (axis.isOnNegativeSwitch() ? 0 : 2);
		case "read_last_error":
			return axis.isOnNegativeSwitch() || axis.isOnPositiveSwitch() ? YASKAWA_OVERTRAVEL : 0;
		case "read_last_warning":
			return 0;
		case "reset_axes":
			if (operational) {
				axis.reset();
			}
			return 0;
		case "detorque_axes":
			axis.disable();
			return 0;
		case "send_quick_stop_request":
			axis.quickStop();
			return 0;
		case "send_halt_request":
			axis.halt();
			return 0;
		case "activate_debug_mode":
			return 0;
		case "do_homing":
			axis.home(number(params, 2) > 0 ? number(params, 2) : 5000000.0);
			return 0;
		case "move_to_target_pos":
			axis.moveToPosition(number(params, 1), number(params, 2), (Boolean) params[5]);
			return 0;
		case "move_to_target_vel":
			axis.moveAtVelocity(number(params, 1), number(params, 2));
			return 0;
		case "move_to_pos_limit_switch":
			axis.moveAtVelocity(Math.abs(number(params, 1)), number(params, 2));
			return 0;
		case "move_to_neg_limit_switch":
			axis.moveAtVelocity(-Math.abs(number(params, 1)), number(params, 2));
			return 0;
		default:
			throw new XmlRpcException("no method " + method);
		}
	}

	public void stop() throws IOException {
		webServer.shutdown();
		addressListener.close();
		log("controller stopped");
		log.close();
	}

	/** java rollon.RollonController [ADDRESS]: serves until it is ended. */
	public static void main(String[] args) throws Exception {
		String address = args.length > 0 ? args[0] : "127.0.0.1";
		new RollonController(address);
		System.out.println("Rollon controller stand-in on " + address + ":" + XMLRPC_PORT + ", log " + LOG_FILE);
	}
}
