// Stand-in for PolyScope's URCap API: only the members that the Rollon URCap calls.
package com.ur.urcap.api.ui.component;

public interface SelectEvent {
	enum EventType { ON_SELECT }

	EventType getEvent();
}
