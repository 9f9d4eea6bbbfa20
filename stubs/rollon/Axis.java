// Stand-in for the Rollon controller box's one axis (a Yaskawa drive on a CTU belt axis): its state machine and its
// motion, computed from the commands and the time, in pulses and pulses/s, with a limit switch at each end.
package rollon;

public class Axis {
	public static final int STATUS_DISABLED = -2;
	public static final int STATUS_QUICK_STOP = 23;
	public static final int STATUS_READY = 27;
	public static final int STATUS_RUNNING = 29;
	/** the enabling steps: switch on disabled, ready to switch on, switched on, each for ENABLING_STEP_SECONDS */
	private static final int[] ENABLING_STATUSES = { 4, 5, 6 };
	private static final double ENABLING_STEP_SECONDS = 0.3;

	/** the switches: a little below 0, and far above the longest stroke (5500 mm is about 170 million pulses) */
	public static final double NEGATIVE_LIMIT_SWITCH = -100000;
	public static final double POSITIVE_LIMIT_SWITCH = 200000000;
	/** the drive's accelerations come in units of 10000 pulses/s2 */
	private static final double ACC_UNIT = 10000;
	private static final double STEP_SECONDS = 0.005;

	private enum Mode { IDLE, POSITION, VELOCITY }

	private boolean enabled;
	private double enabledAt;
	private boolean quickStop;
	private Mode mode = Mode.IDLE;
	private double position;
	private double velocity;
	private double targetPosition;
	private double targetVelocity;
	private double acceleration;
	private boolean targetReached = true;
	private double time;

	Axis(double now) {
		this.time = now;
	}

	/** Moves the axis on to the time now. */
	synchronized void update(double now) {
		while (time < now) {
			double dt = Math.min(STEP_SECONDS, now - time);
			time += dt;
			step(dt);
		}
	}

	private void step(double dt) {
		if (mode == Mode.POSITION) {
			double distance = targetPosition - position;
			double speed = Math.abs(targetVelocity);
			if (Math.abs(distance) <= speed * dt) {
				position = targetPosition;
				stop();
				targetReached = true;
			} else {
				velocity = Math.signum(distance) * speed;
				position += velocity * dt;
			}
		} else if (mode == Mode.VELOCITY) {
			double change = targetVelocity - velocity;
			double maxChange = acceleration * dt;
			velocity = acceleration <= 0 || Math.abs(change) <= maxChange ? targetVelocity : velocity + Math.signum(change) * maxChange;
			position += velocity * dt;
			targetReached = velocity == targetVelocity;
			if (velocity == 0 && targetVelocity == 0) {
				mode = Mode.IDLE;
			}
		}
		if ((position <= NEGATIVE_LIMIT_SWITCH && velocity < 0) || (position >= POSITIVE_LIMIT_SWITCH && velocity > 0)) {
			position = Math.max(NEGATIVE_LIMIT_SWITCH, Math.min(POSITIVE_LIMIT_SWITCH, position));
			stop();
			quickStop = true;
		}
	}

	private void stop() {
		mode = Mode.IDLE;
		velocity = 0;
	}

	synchronized int status() {
		if (!enabled) {
			return STATUS_DISABLED;
		}
		int step = (int) ((time - enabledAt) / ENABLING_STEP_SECONDS);
		if (step < ENABLING_STATUSES.length) {
			return ENABLING_STATUSES[step];
		} else if (quickStop) {
			return STATUS_QUICK_STOP;
		}
		return mode == Mode.IDLE ? STATUS_READY : STATUS_RUNNING;
	}

	synchronized void reset() {
		if (!enabled) {
			enabled = true;
			enabledAt = time;
		}
		quickStop = false;
	}

	synchronized void disable() {
		enabled = false;
		quickStop = false;
		stop();
	}

	synchronized void quickStop() {
		if (enabled) {
			stop();
			quickStop = true;
		}
	}

	synchronized void halt() {
		stop();
		targetReached = true;
	}

	/** A motion command: taken only by an enabled drive; it clears the quick stop. */
	private boolean startMotion(Mode newMode) {
		if (status() < STATUS_QUICK_STOP) {
			return false;
		}
		quickStop = false;
		targetReached = false;
		mode = newMode;
		return true;
	}

	synchronized void moveToPosition(double target, double speed, boolean relative) {
		double from = position;
		if (startMotion(Mode.POSITION)) {
			targetPosition = relative ? from + target : target;
			targetVelocity = speed;
		}
	}

	synchronized void moveAtVelocity(double target, double accUnits) {
		if (startMotion(Mode.VELOCITY)) {
			targetVelocity = target;
			acceleration = accUnits * ACC_UNIT;
		}
	}

	/** Homing ends at position 0. */
	synchronized void home(double speed) {
		moveToPosition(0, speed, false);
	}

	synchronized double position() {
		return position;
	}

	synchronized double velocity() {
		return velocity;
	}

	synchronized boolean isTargetReached() {
		return targetReached;
	}

	synchronized boolean isQuickStopActive() {
		return status() == STATUS_QUICK_STOP;
	}

	synchronized boolean isOnNegativeSwitch() {
		return position <= NEGATIVE_LIMIT_SWITCH;
	}

	synchronized boolean isOnPositiveSwitch() {
		return position >= POSITIVE_LIMIT_SWITCH;
	}
}
