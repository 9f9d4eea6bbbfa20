// Stand-in for PolyScope's HTML components: one element of a node's HTML view (div, label, input or select),
// with the state that the URCap sets and a user changes through the host's commands.
package polyscope;

import com.ur.urcap.api.ui.component.DivComponent;
import com.ur.urcap.api.ui.component.InputButton;
import com.ur.urcap.api.ui.component.InputCheckBox;
import com.ur.urcap.api.ui.component.InputRadioButton;
import com.ur.urcap.api.ui.component.InputTextField;
import com.ur.urcap.api.ui.component.LabelComponent;
import com.ur.urcap.api.ui.component.SelectDropDownList;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class Component implements DivComponent, LabelComponent, InputButton, InputCheckBox, InputRadioButton,
		InputTextField, SelectDropDownList {
	public final String id;
	/** div, label, select, or the type of an input: button, checkbox, radio, text */
	public final String kind;
	/** radio group name */
	final String name;
	private final Component parent;
	/** the radios of this one's group, itself included */
	List<Component> group = new ArrayList<Component>();

	private String text;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean selected;
	private BufferedImage image;
	private final List<Object> items = new ArrayList<Object>();
	private int selectedIndex = -1;

	Component(String id, String kind, String name, String value, Component parent) {
		this.id = id;
		this.kind = kind;
		this.name = name;
		this.text = value == null ? "" : value;
		this.parent = parent;
	}

	/** Visible on screen: itself and every div around it. */
	public boolean isShown() {
		return visible && (parent == null || parent.isShown());
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setImage(BufferedImage image) {
		this.image = image;
	}

	public BufferedImage getImage() {
		return image;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Selects this radio and deselects the others of its group; answers the radios whose state changed. */
	@Override
	public void setSelected() {
		chooseRadio();
	}

	List<Component> chooseRadio() {
		List<Component> changed = new ArrayList<Component>();
		for (Component radio : group) {
			if (radio != this && radio.selected) {
				radio.selected = false;
				changed.add(radio);
			}
		}
		if (!selected) {
			selected = true;
			changed.add(0, this);
		}
		return changed;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void addItem(Object item) {
		items.add(item);
		if (selectedIndex < 0) {
			selectedIndex = 0;
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public List<Object> getItems() {
		return items;
	}

	/** As a Swing combo box: an index outside the list throws. */
	@Override
	public void selectItemAtIndex(int index) {
		if (index < -1 || index >= items.size()) {
			throw new IllegalArgumentException("setSelectedIndex: " + index + " out of bounds");
		}
		selectedIndex = index;
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/** One line of the host's 'show'. */
	String describe() {
		StringBuilder line = new StringBuilder(id).append(" [").append(kind).append("]");
		if (!text.isEmpty()) {
			line.append(" \"").append(text.replace("\n", "\\n")).append("\"");
		}
		if (!enabled) {
			line.append(" disabled");
		}
		if ((kind.equals("checkbox") || kind.equals("radio")) && selected) {
			line.append(" selected");
		}
		if (kind.equals("select")) {
			line.append(" index=").append(selectedIndex).append(" items=").append(items);
		}
		if (image != null) {
			line.append(" image=").append(image.getWidth()).append("x").append(image.getHeight());
		}
		return line.toString();
	}
}
