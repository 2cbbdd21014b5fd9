/*
 * Defines the single callback through which a dialog returns its result code, its type and its
 * opening timestamp to the host.
 */
package com.belrefen.util.ui.dialog;

/**
 * Receives the result of a DefaultDialogView: the result code, the dialog type and the timestamp
 * the dialog was opened with, so the host can match the result to its request.
 */
public interface DialogCallback {

	void onDialogResult(int code, int dialogType, long timestamp);
}
