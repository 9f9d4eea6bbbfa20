// Stand-in for PolyScope, the program of Universal Robots that loads this URCap: the host's part and no more.
// It starts the bundle's Activator, keeps the registered services, plays the daemon runner, creates the installation
// node (from an optional key=value installation file) and the program nodes, binds their HTML views, and turns typed
// commands into the user's actions. It also plays the robot controller's ports 30002 and 30003 (see Robot).
package polyscope;

import com.r4p.youdrive.impl.Activator;
import com.ur.urcap.api.contribution.DaemonContribution;
import com.ur.urcap.api.contribution.DaemonService;
import com.ur.urcap.api.contribution.InstallationNodeContribution;
import com.ur.urcap.api.contribution.InstallationNodeService;
import com.ur.urcap.api.contribution.ProgramNodeContribution;
import com.ur.urcap.api.contribution.ProgramNodeService;
import com.ur.urcap.api.contribution.toolbar.ToolbarConfiguration;
import com.ur.urcap.api.contribution.toolbar.ToolbarContext;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarContribution;
import com.ur.urcap.api.contribution.toolbar.swing.SwingToolbarService;
import com.ur.urcap.api.domain.InstallationAPI;
import com.ur.urcap.api.domain.InstallationAPIProvider;
import com.ur.urcap.api.domain.SoftwareVersion;
import com.ur.urcap.api.domain.SystemAPI;
import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.URCapAPIFacade;
import com.ur.urcap.api.domain.data.DataModel;
import com.ur.urcap.api.domain.script.ScriptWriter;
import com.ur.urcap.api.ui.component.InputEvent;

import org.osgi.framework.BundleContext;

import java.awt.EventQueue;
import java.awt.GraphicsEnvironment;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.text.JTextComponent;

public class PolyScope {
	public final int majorVersion;
	public final Robot robot;
	public final Activator activator = new Activator();
	private final BundleContext bundleContext;
	private final Map<Class<?>, Object> services = new HashMap<Class<?>, Object>();
	public final Daemon daemon = new Daemon();
	private final URCapAPI api;

	private final InstallationNodeContribution installation;
	private final View installationView;
	private final List<View> programViews = new ArrayList<View>();
	private View currentView;

	private SwingToolbarContribution toolbar;
	private JPanel toolbarPanel;
	private JFrame toolbarFrame;
	int toolbarHeight;

	/** Starts the bundle for a robot of this software major version, with an installation file or none. */
	public PolyScope(int majorVersion, File installationFile) throws Exception {
		this.majorVersion = majorVersion;
		this.robot = new Robot();
		this.api = createApi();
		URCapAPIFacade.setURCapAPI(api);
		// Every call on this proxy answers null, so registerService gives null where OSGi returns
		// a ServiceRegistration, and getBundle, getServiceReference and the rest give null too; a
		// service is recorded only when the first argument is a Class, so the String-keyed OSGi
		// registerService forms record nothing.
		bundleContext = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { BundleContext.class }, new InvocationHandler() {
					@Override
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("registerService") && args[0] instanceof Class) {
							services.put((Class<?>) args[0], args[1]);
						}
						return null;
					}
				});
		onEventThread(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				activator.start(bundleContext);
				return null;
			}
		});
		service(DaemonService.class).init(daemon);
		service(SwingToolbarService.class).configureContribution(new ToolbarConfiguration() {
			@Override
			public void setToolbarHeight(int height) {
				toolbarHeight = height;
			}
		});
		final InstallationNodeService installationService = service(InstallationNodeService.class);
		final DataModel model = new Model(installationFile);
		installation = onEventThread(new Callable<InstallationNodeContribution>() {
			@Override
			public InstallationNodeContribution call() {
				return installationService.createInstallationNode(api, model);
			}
		});
		installationView = new View(installation, installationService.getHTML());
		report(installationView);
	}

	@SuppressWarnings("unchecked")
	public <T> T service(Class<T> type) {
		return (T) services.get(type);
	}

	private URCapAPI createApi() {
		final SystemAPI systemApi = new SystemAPI() {
			@Override
			public SoftwareVersion getSoftwareVersion() {
				return new SoftwareVersion() {
					@Override
					public int getMajorVersion() {
						return majorVersion;
					}
				};
			}
		};
		final InstallationAPI installationApi = new InstallationAPI() {
			@Override
			public InstallationNodeContribution getInstallationNode(Class<? extends InstallationNodeContribution> type) {
				return type.isInstance(installation) ? installation : null;
			}
		};
		return new URCapAPI() {
			@Override
			public InstallationAPIProvider getInstallationAPIProvider() {
				return new InstallationAPIProvider() {
					@Override
					public SystemAPI getSystemAPI() {
						return systemApi;
					}

					@Override
					public InstallationAPI getInstallationAPI() {
						return installationApi;
					}
				};
			}

			@Override
			public InstallationNodeContribution getInstallationNode(Class<? extends InstallationNodeContribution> type) {
				return installationApi.getInstallationNode(type);
			}
		};
	}

	private static void report(View view) {
		for (String id : view.missing) {
			System.out.println("[PolyScope] :: " + view.contribution.getClass().getSimpleName() + ": no element for id " + id + " in the HTML view");
		}
	}

	// ---------------------------------------------------------------- the screens

	public InstallationNodeContribution installation() {
		return installation;
	}

	public ProgramNodeContribution program(int number) {
		return (ProgramNodeContribution) programViews.get(number - 1).contribution;
	}

	/** Opens a node's view, closing the one shown before; a view with unbound ids does not open. */
	private boolean open(final View view) throws Exception {
		if (!view.missing.isEmpty()) {
			System.out.println("[PolyScope] :: the view does not open: " + view.missing.size() + " ids are missing");
			return false;
		}
		final View before = currentView;
		currentView = view;
		onEventThread(new Callable<Object>() {
			@Override
			public Object call() {
				if (before != null) {
					close(before);
				}
				if (view.contribution instanceof InstallationNodeContribution) {
					((InstallationNodeContribution) view.contribution).openView();
				} else {
					((ProgramNodeContribution) view.contribution).openView();
				}
				return null;
			}
		});
		return true;
	}

	private static void close(View view) {
		if (view.contribution instanceof InstallationNodeContribution) {
			((InstallationNodeContribution) view.contribution).closeView();
		} else {
			((ProgramNodeContribution) view.contribution).closeView();
		}
	}

	public boolean openInstallation() throws Exception {
		return open(installationView);
	}

	public boolean addProgram() throws Exception {
		final ProgramNodeService programService = service(ProgramNodeService.class);
		ProgramNodeContribution node = onEventThread(new Callable<ProgramNodeContribution>() {
			@Override
			public ProgramNodeContribution call() throws IOException {
				return programService.createNode(api, new Model(null));
			}
		});
		View view = new View(node, programService.getHTML());
		report(view);
		programViews.add(view);
		return open(view);
	}

	public boolean openProgram(int number) throws Exception {
		return open(programViews.get(number - 1));
	}

	public void openToolbar() throws Exception {
		onEventThread(new Callable<Object>() {
			@Override
			public Object call() {
				toolbar = service(SwingToolbarService.class).createToolbar(new ToolbarContext() {
				});
				toolbarPanel = new JPanel();
				toolbar.buildUI(toolbarPanel);
				if (!GraphicsEnvironment.isHeadless()) {
					toolbarFrame = new JFrame("Rollon toolbar");
					toolbarFrame.add(toolbarPanel);
					toolbarFrame.setSize(600, toolbarHeight);
					toolbarFrame.setVisible(true);
				}
				toolbar.openView();
				return null;
			}
		});
	}

	/** The component of an id in the view shown now; actions reach it even when it is hidden (as btnGoToConfiguration is). */
	public Component component(String id) {
		return currentView == null ? null : currentView.component(id);
	}

	/** A widget of the toolbar, by the name of its field in the toolbar contribution. */
	public JComponent widget(String name) {
		if (toolbar == null) {
			return null;
		}
		try {
			Field field = toolbar.getClass().getDeclaredField(name);
			field.setAccessible(true);
			Object value = field.get(toolbar);
			return value instanceof JComponent ? (JComponent) value : null;
		} catch (ReflectiveOperationException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- the user's actions

	/** Runs one typed command and answers what it prints. */
	public String execute(String line) throws Exception {
		String[] words = line.trim().split("\\s+", 3);
		String command = words[0];
		String argument = words.length > 1 ? words[1] : "";
		if (command.equals("open") && argument.equals("installation")) {
			return openInstallation() ? "" : "not opened";
		} else if (command.equals("open") && argument.equals("program")) {
			return openProgram(Integer.parseInt(words[2])) ? "" : "not opened";
		} else if (command.equals("open") && argument.equals("toolbar")) {
			openToolbar();
			return "";
		} else if (command.equals("add") && argument.equals("program")) {
			return addProgram() ? "" : "not opened";
		} else if (command.equals("show")) {
			return show();
		} else if (command.equals("script")) {
			return script();
		} else if (command.equals("robot")) {
			robot.setProgramState(argument.equals("play") ? Robot.PROGRAM_PLAYING
					: argument.equals("pause") ? Robot.PROGRAM_PAUSED : Robot.PROGRAM_STOPPED);
			return "";
		} else if (command.equals("wait")) {
			Thread.sleep((long) (Double.parseDouble(argument) * 1000));
			return "";
		} else if (command.equals("quit")) {
			quit();
			return "";
		} else if (words.length >= 2) {
			return act(command, argument, words.length > 2 ? words[2] : "");
		}
		return "unknown command: " + line;
	}

	private String act(final String command, final String id, final String value) throws Exception {
		final Component component = component(id);
		if (component == null) {
			JComponent widget = widget(id);
			return widget == null ? "no component " + id : actOnWidget(command, widget, value);
		} else if (!component.isEnabled()) {
			return id + " is disabled";
		}
		final View view = currentView;
		final String note = component.isShown() ? "" : "(" + id + " is not shown)";
		return onEventThread(new Callable<String>() {
			@Override
			public String call() {
				if (command.equals("press") || command.equals("release")) {
					view.fire(id, command.equals("press") ? InputEvent.EventType.ON_PRESSED : InputEvent.EventType.ON_RELEASED);
				} else if (command.equals("check")) {
					component.setSelected(!component.isSelected());
					view.fire(id, InputEvent.EventType.ON_CHANGE);
				} else if (command.equals("choose")) {
					for (Component changed : component.chooseRadio()) {
						view.fire(changed.id, InputEvent.EventType.ON_CHANGE);
					}
				} else if (command.equals("type")) {
					component.setText(value);
					view.fire(id, InputEvent.EventType.ON_CHANGE);
				} else if (command.equals("select")) {
					component.selectItemAtIndex(Integer.parseInt(value));
					view.fireSelect(id);
				} else {
					return "unknown command: " + command;
				}
				return note;
			}
		});
	}

	/** press arms and presses a toolbar button, release lets it go (a click is both); type sets a slider or field. */
	private String actOnWidget(final String command, final JComponent widget, final String value) throws Exception {
		if (!widget.isEnabled()) {
			return "the widget is disabled";
		}
		return onEventThread(new Callable<String>() {
			@Override
			public String call() {
				if (widget instanceof AbstractButton && command.equals("press")) {
					((AbstractButton) widget).getModel().setArmed(true);
					((AbstractButton) widget).getModel().setPressed(true);
				} else if (widget instanceof AbstractButton && command.equals("release")) {
					((AbstractButton) widget).getModel().setPressed(false);
					((AbstractButton) widget).getModel().setArmed(false);
				} else if (widget instanceof JSlider && command.equals("type")) {
					((JSlider) widget).setValue(Integer.parseInt(value));
				} else if (widget instanceof JTextComponent && command.equals("type")) {
					((JTextComponent) widget).setText(value);
				} else {
					return "cannot " + command + " this widget";
				}
				return "";
			}
		});
	}

	public String show() throws Exception {
		return onEventThread(new Callable<String>() {
			@Override
			public String call() {
				StringBuilder out = new StringBuilder();
				if (currentView != null) {
					if (currentView.contribution instanceof ProgramNodeContribution) {
						ProgramNodeContribution node = (ProgramNodeContribution) currentView.contribution;
						out.append("title: ").append(node.getTitle()).append("\ndefined: ").append(node.isDefined()).append("\n");
					}
					for (Component component : currentView.components) {
						if (component.isShown() && !component.kind.equals("div")) {
							out.append(component.describe()).append("\n");
						}
					}
				}
				if (toolbar != null) {
					out.append("toolbar:\n");
					for (Field field : toolbar.getClass().getDeclaredFields()) {
						JComponent widget = widget(field.getName());
						if (widget != null) {
							out.append(field.getName()).append(" [").append(widget.getClass().getSimpleName()).append("]");
							String text = widget instanceof AbstractButton ? ((AbstractButton) widget).getText()
									: widget instanceof JLabel ? ((JLabel) widget).getText()
									: widget instanceof JTextComponent ? ((JTextComponent) widget).getText()
									: widget instanceof JSlider ? String.valueOf(((JSlider) widget).getValue()) : "";
							out.append(text == null || text.isEmpty() ? "" : " \"" + text + "\"").append(widget.isEnabled() ? "" : " disabled")
									.append("\n");
						}
					}
				}
				return out.toString();
			}
		});
	}

	/** The installation's script, then each program node's. */
	public String script() throws Exception {
		return onEventThread(new Callable<String>() {
			@Override
			public String call() {
				final StringBuilder out = new StringBuilder();
				ScriptWriter writer = new ScriptWriter() {
					@Override
					public void appendLine(String line) {
						out.append(line).append("\n");
					}
				};
				installation.generateScript(writer);
				for (int i = 0; i < programViews.size(); i++) {
					out.append("# program node ").append(i + 1).append("\n");
					((ProgramNodeContribution) programViews.get(i).contribution).generateScript(writer);
				}
				return out.toString();
			}
		});
	}

	/** Closes the views and stops the bundle. */
	public void quit() throws Exception {
		onEventThread(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				if (currentView != null) {
					close(currentView);
					currentView = null;
				}
				if (toolbar != null) {
					toolbar.closeView();
					toolbar = null;
				}
				if (toolbarFrame != null) {
					toolbarFrame.dispose();
				}
				activator.stop(bundleContext);
				return null;
			}
		});
		robot.close();
	}

	private static <T> T onEventThread(Callable<T> task) throws Exception {
		FutureTask<T> future = new FutureTask<T>(task);
		if (EventQueue.isDispatchThread()) {
			future.run();
		} else {
			EventQueue.invokeAndWait(future);
		}
		try {
			return future.get();
		} catch (java.util.concurrent.ExecutionException e) {
			throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
		}
	}

	// ---------------------------------------------------------------- the daemon runner and the data model

	/** Runs the URCap's daemon as PolyScope does: start asks the service for its executable. */
	public class Daemon implements DaemonContribution {
		private volatile State state = State.STOPPED;
		public URL resource;

		@Override
		public void installResource(URL url) {
			resource = url;
		}

		@Override
		public void start() {
			URL executable = service(DaemonService.class).getExecutable();
			System.out.println("[PolyScope] :: daemon started: " + executable);
			state = executable == null ? State.ERROR : State.RUNNING;
		}

		@Override
		public void stop() {
			// The state turns STOPPED at once, and there is no process to end.
			System.out.println("[PolyScope] :: daemon stopped");
			state = State.STOPPED;
		}

		@Override
		public State getState() {
			return state;
		}
	}

	/** A node's data model: values kept as text, read back as the type asked for. */
	public static class Model implements DataModel {
		private final Map<String, String> values = new LinkedHashMap<String, String>();

		public Model(File file) throws IOException {
			if (file != null) {
				for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
					int equals = line.indexOf('=');
					if (equals > 0 && !line.startsWith("#")) {
						values.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
					}
				}
			}
		}

		private synchronized String text(String key) {
			return values.get(key);
		}

		private synchronized void put(String key, Object value) {
			values.put(key, String.valueOf(value));
		}

		@Override
		public void set(String key, int value) {
			put(key, value);
		}

		@Override
		public void set(String key, double value) {
			put(key, value);
		}

		@Override
		public void set(String key, boolean value) {
			put(key, value);
		}

		@Override
		public void set(String key, String value) {
			put(key, value);
		}

		@Override
		public int get(String key, int defaultValue) {
			return (int) get(key, (double) defaultValue);
		}

		@Override
		public double get(String key, double defaultValue) {
			try {
				return Double.parseDouble(text(key));
			} catch (NullPointerException e) {
				return defaultValue;
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}

		@Override
		public boolean get(String key, boolean defaultValue) {
			String text = text(key);
			return "true".equals(text) || (!"false".equals(text) && defaultValue);
		}

		@Override
		public String get(String key, String defaultValue) {
			String text = text(key);
			return text == null ? defaultValue : text;
		}
	}

	// ---------------------------------------------------------------- typed commands

	/** java polyscope.PolyScope MAJOR_VERSION [INSTALLATION_FILE], then commands on standard input. */
	public static void main(String[] args) throws Exception {
		if (System.getProperty("youdrive.box.address") == null) {
			System.setProperty("youdrive.box.address", "127.0.0.1");
		}
		PolyScope host = new PolyScope(args.length > 0 ? Integer.parseInt(args[0]) : 5, args.length > 1 ? new File(args[1]) : null);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		System.out.println("PolyScope stand-in, software version " + host.majorVersion + ": type a command");
		for (String line; (line = in.readLine()) != null;) {
			if (line.trim().isEmpty()) {
				continue;
			}
			try {
				String out = host.execute(line);
				System.out.print(out.isEmpty() || out.endsWith("\n") ? out : out + "\n");
			} catch (Exception e) {
				System.out.println("[PolyScope] :: " + line + " failed:");
				e.printStackTrace(System.out);
			}
			if (line.trim().equals("quit")) {
				break;
			}
		}
		System.exit(0);
	}
}
