// Stand-in for a type of the URCap API, which no registry serves: only the members this project calls.
package com.ur.urcap.api.ui.component;

public interface InputEvent {

	enum EventType { ON_CHANGE }

	EventType getEventType();
}
