/*
 * Contract for a byte source: open, report its length, skip a header, set a range, then stream to
 * a sink.
 */
package com.belrefen.media.crypto;

public interface DataSource {
	void open();// 打开底层存储
	void close();// 关闭
	void streamTo(DataSink snk);
	void stop();// 终止
	long available();
	void setHeaderSize(int size);// 跳过前面的部分字节
	void setRange(long start,long end);
}
