package com.belrefen.util.net;

/**
 * Receives the completion signal of an AsyncRequest identified by the id it was created with.
 */
public interface ResultCallback {

	/**
	 * called on the main thread once the request has finished
	 * @param requestCode the id the request was created with
	 */
    public void onResult(short requestCode);
}
