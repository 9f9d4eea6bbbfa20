// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

public interface SelectDropDownList {
	void addItem(Object item);

	int getItemCount();

	void selectItemAtIndex(int index);

	int getSelectedIndex();

	void setEnabled(boolean enabled);

	void setVisible(boolean visible);
}
