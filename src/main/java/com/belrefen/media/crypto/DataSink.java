/*
 * Callback that receives source bytes with their stream offset, or an error code.
 */
package com.belrefen.media.crypto;

public interface DataSink {
	void onData(byte[] buf,int size,long offset);
	void onError(short ecode);
}
