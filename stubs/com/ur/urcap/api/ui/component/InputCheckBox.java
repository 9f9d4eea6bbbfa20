// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

public interface InputCheckBox {
	void setSelected(boolean selected);

	boolean isSelected();

	void setEnabled(boolean enabled);

	boolean isEnabled();

	void setVisible(boolean visible);
}
