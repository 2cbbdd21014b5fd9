/*
 * Declares the event callback, a short code plus varargs parameters, that custom views use to
 * reach their host.
 */
package com.belrefen.util.ui.listener;

/**
 * UI events sent from a view, adapter or fragment to its host, as a code and its parameters.
 */
public interface CalendarListener {

	void onEvent(short code, Object... params);
}
