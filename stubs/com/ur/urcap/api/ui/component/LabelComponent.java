// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

import java.awt.image.BufferedImage;

public interface LabelComponent {
	void setText(String text);

	void setImage(BufferedImage image);

	void setVisible(boolean visible);
}
