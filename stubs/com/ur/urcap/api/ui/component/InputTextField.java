// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

public interface InputTextField {
	void setText(String text);

	String getText();

	void setEnabled(boolean enabled);

	boolean isEnabled();

	void setVisible(boolean visible);
}
