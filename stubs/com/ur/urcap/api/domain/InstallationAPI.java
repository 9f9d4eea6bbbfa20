// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.domain;

import com.ur.urcap.api.contribution.InstallationNodeContribution;

public interface InstallationAPI {
	InstallationNodeContribution getInstallationNode(Class<? extends InstallationNodeContribution> type);
}
