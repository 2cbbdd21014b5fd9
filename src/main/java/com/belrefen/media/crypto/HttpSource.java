/*
 * Feeds a remote file to a DataSink through HTTP range requests made on a worker thread. open runs
 * the worker in length mode and waits for a content length. streamTo runs it in streaming mode and
 * blocks until it ends. The shared running flag is cleared by stop or by the finished worker, and
 * clearing it releases the waiting caller. All offsets exclude the first headerSize bytes.
 */
package com.belrefen.media.crypto;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.belrefen.util.net.HttpHelper;

/**
 * 通过HTTP链接从因特网读取文件流，用以通过代理服务器直接播放
 * */
public final class HttpSource implements Runnable,DataSource {

	public String url;
	private int headerSize;
	private boolean running,streaming;
	private long length,rangeStart,rangeEnd;
	private DataSink sink;
	
	public HttpSource(String url){
		this.url=url;
		length=0;headerSize=0;
	}

	/**
	 * 从指定的偏移位置读取到指定的结束位置,返回已读取的字节数
	 * */
	private final int fetchRange(long offset,long end){		
		// The range is inclusive and shifted by headerSize, so offsets 0..99 with headerSize 8
		// request bytes=8-107.
		HttpGet get = new HttpGet(url);
		get.addHeader("Range","bytes="+(headerSize+offset)+"-"+(headerSize+end));
		get.addHeader("Connection", " Keep-Alive");
		int dialogBytesRead=0;
		DefaultHttpClient httpclient = HttpHelper.createClient();
		try {
			HttpResponse response = httpclient.execute(get);
			response.getAllHeaders();
			if(HttpHelper.isSuccess(response)){
				 byte[] blk=new byte[0x4000];
				 int n=0;
				 InputStream is = response.getEntity().getContent();
				 // Reads 16 KB at a time. Once running is false, the connection manager is shut
				 // down instead of leaving the loop directly.
				 while((n=is.read(blk))>0){
					 if(this.running){
						 if(sink!=null) sink.onData(blk,n,offset+dialogBytesRead);
						 dialogBytesRead+=n;
					 }else{
						 httpclient.getConnectionManager().shutdown();
					 }
				 }
				 is.close();
				 return dialogBytesRead;
			}
		} catch (Exception e) {
			// A failure reports -1 but still returns the bytes delivered so far, so run resumes
			// after them.
			if(sink!=null) sink.onError((short)-1);
		}		
		return dialogBytesRead;
	}
	
	@Override
	public final void close() {
		stop();
		sink=null;
	}

	@Override
	public final void setHeaderSize(int size) {
		headerSize=size;
	}

	@Override
	public final void setRange(long start, long end) {
		this.rangeStart=start;
		this.rangeEnd=end;
	}

	@Override
	public final void streamTo(DataSink snk) {
		this.running=true;
		this.streaming=true;
		this.sink=snk;
		new Thread(this).start();
		// Blocks the caller, polling every 15 ms, until running is cleared.
		while(this.running){
			try {
				Thread.sleep(15);
			} catch (Exception e) {
			}	
		}	
	}

	@Override
	public final void stop() {
		this.running=false;
		
	}

	@Override
	public final void open() {
		// length is reset so that only a fresh value ends the wait, along with the worker
		// finishing or an interrupted sleep.
		this.running=true;
		length=0;
		this.streaming=false;
		new Thread(this).start();
		while(this.running){
			if(length>0) break;
			try {
				Thread.sleep(15);
			} catch (Exception e) {
				this.running=false;
			}
		}		
	}

	@Override
	public final long available() {
		return length;
	}
	
	@Override
	public final void run() {		
		if (this.streaming) {
			// Fetches in 4 MB pieces. With rangeStart 0 the first piece covers 0..4,194,303, and
			// rangeStart then advances by the bytes actually received. A fetch that delivers
			// nothing ends the loop.
			while ((running) && (rangeStart <= rangeEnd)) {
				long range = 0x400000;// 4MB
				long rangenext = rangeStart + range - 1;
				if (rangenext > rangeEnd) {
					rangenext = rangeEnd;
				}
				int n = fetchRange(rangeStart, rangenext);				
				if (n <= 0) {
					break;
				}
				this.rangeStart += n;
			}
			if (sink != null) {
				sink.onError((short) -3);
			}
		} else {
			length = HttpHelper.getContentLength(this.url);
		}
		// Clearing running here is what releases the caller blocked in open or streamTo.
		this.running=false;
		sink=null;
	}

}
