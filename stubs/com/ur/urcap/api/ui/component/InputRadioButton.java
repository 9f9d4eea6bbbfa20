// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

public interface InputRadioButton {
	void setSelected();

	boolean isSelected();

	void setEnabled(boolean enabled);

	void setVisible(boolean visible);
}
