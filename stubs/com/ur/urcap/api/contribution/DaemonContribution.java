// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.contribution;

import java.net.URL;

public interface DaemonContribution {
	enum State { RUNNING, STOPPED, ERROR }

	void installResource(URL url);

	void start();

	void stop();

	State getState();
}
