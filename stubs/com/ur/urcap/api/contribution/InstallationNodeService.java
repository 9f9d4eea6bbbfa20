// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.contribution;

import com.ur.urcap.api.domain.URCapAPI;
import com.ur.urcap.api.domain.data.DataModel;

import java.io.InputStream;

public interface InstallationNodeService {
	InstallationNodeContribution createInstallationNode(URCapAPI api, DataModel model);

	InputStream getHTML();
}
