// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.domain;

/** Static access to the API of the PolyScope that runs the URCap; the host hands its API in with setURCapAPI. */
public final class URCapAPIFacade {
	private static URCapAPI urCapAPI;

	private URCapAPIFacade() {
	}

	public static void setURCapAPI(URCapAPI api) {
		urCapAPI = api;
	}

	public static URCapAPI getURCapAPI() {
		return urCapAPI;
	}

	public static SystemAPI getSystemAPI() {
		return urCapAPI.getInstallationAPIProvider().getSystemAPI();
	}
}
