// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.contribution.toolbar.swing;

import javax.swing.JPanel;

public interface SwingToolbarContribution {
	void buildUI(JPanel panel);

	void openView();

	void closeView();
}
