// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.domain;

public interface SoftwareVersion {
	int getMajorVersion();
}
