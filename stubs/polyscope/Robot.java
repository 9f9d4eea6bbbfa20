// Stand-in for the robot controller's client interfaces on this machine: the realtime port 30003 sends one packet per
// connection (an int length, then doubles; the 132nd double is the program state) and the secondary port 30002
// prints each script line it receives (the URCap's popup(...) lines).
package polyscope;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Robot {
	public static final double PROGRAM_STOPPED = 1;
	public static final double PROGRAM_PLAYING = 2;
	public static final double PROGRAM_PAUSED = 4;

	private static final int REALTIME_DOUBLES = 138;
	private static final int PROGRAM_STATE_INDEX = 132;

	private volatile double programState = PROGRAM_STOPPED;
	/** the lines received on the secondary port */
	public final List<String> scriptLines = new CopyOnWriteArrayList<String>();
	private final ServerSocket realtime;
	private final ServerSocket secondary;
	private final List<Thread> acceptors = new CopyOnWriteArrayList<Thread>();

	public Robot() throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		realtime = new ServerSocket(30003, 50, loopback);
		secondary = new ServerSocket(30002, 50, loopback);
		serve(realtime, false);
		serve(secondary, true);
	}

	public void setProgramState(double state) {
		programState = state;
	}

	private void serve(final ServerSocket server, final boolean readsLines) {
		Thread acceptor = new Thread("robot port " + server.getLocalPort()) {
			@Override
			public void run() {
				while (!server.isClosed()) {
					try {
						Socket client = server.accept();
						if (readsLines) {
							readLines(client);
						} else {
							sendPacket(client);
						}
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		acceptors.add(acceptor);
	}

	private void sendPacket(Socket client) throws IOException {
		double[] values = new double[REALTIME_DOUBLES + 1];
		values[PROGRAM_STATE_INDEX] = programState;
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		out.writeInt(4 + REALTIME_DOUBLES * 8);
		for (int i = 1; i <= REALTIME_DOUBLES; i++) {
			out.writeDouble(values[i]);
		}
		out.flush();
		client.close();
	}

	private void readLines(final Socket client) {
		Thread reader = new Thread("robot secondary client") {
			@Override
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
					for (String line; (line = in.readLine()) != null;) {
						scriptLines.add(line);
						System.out.println("[Robot][30002] :: " + line);
					}
					client.close();
				} catch (IOException e) {
					// client gone
				}
			}
		};
		reader.setDaemon(true);
		reader.start();
	}

	/** Closes the ports, and waits until they are free for another start. */
	public void close() throws IOException, InterruptedException {
		realtime.close();
		secondary.close();
		for (Thread acceptor : acceptors) {
			acceptor.join(2000);
		}
	}
}
