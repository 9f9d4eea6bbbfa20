// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

public interface InputEvent {
	enum EventType { ON_CHANGE, ON_PRESSED, ON_RELEASED }

	EventType getEventType();
}
