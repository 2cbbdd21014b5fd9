/*
 * Feeds a local file to a DataSink, skipping the first headerSize bytes, by reading synchronously
 * on the caller's thread. open must run first; without an open file, streamTo returns at once.
 */
package com.belrefen.media.crypto;

import java.io.RandomAccessFile;

public final class LocalFileSource implements DataSource {
	public String path;
	private int headerSize;
	private long position;
	private long length;
	private boolean running;		
	public RandomAccessFile file=null;
	
	public LocalFileSource(String path){
		this.path=path;
		headerSize=0;
	}

	@Override
	public final void close() {
		stop();
		length=0;
		if(file!=null){
			try {
				file.close();
				file=null;
			} catch (Exception e) {
			}
		}		
	}

	@Override
	public final void setHeaderSize(int size) {
		headerSize=size;		
	}

	@Override
	public final void setRange(long start, long end) {
		// Only the start is kept, because streamTo always reads until end of file or until
		// stopped.
		this.position=start;
		
	}

	@Override
	public final void streamTo(DataSink snk) {
		this.running=true;
		if(file==null){
			return ;
		}
		byte[] rfile=new byte[0x20000];
		int i=0;
		long sum=0;
		try {
			// Offsets sent to the sink exclude headerSize and are taken from the file pointer
			// before each 128 KB read.
			file.seek(position+headerSize);
			long filedowntemp=0;
			while(true){
				if(file!=null){
					filedowntemp=file.getFilePointer()-headerSize;
					i=file.read(rfile);
					if(i>0){
						snk.onData(rfile, i, filedowntemp);
						sum+=i;
						// After more than 8 MB has been delivered, the loop pauses about a second.
						if(sum>0x800000){
							Thread.sleep(1023);
							sum=0;
						}
					}
				}			
				if(this.running){
					if(i<=0){
						break;
					}						
				}else{					
					break;
				}				
			}

		} catch (Exception e) {
		}		
	}

	@Override
	public final void stop() {
		running=false;
		
	}

	@Override
	public final void open() {
		try {
			// A failed open leaves file null and length 0.
			if(file==null){
				file=new RandomAccessFile(path, "r");
				length=file.length();
			}
		} catch (Exception e) {

		}
		
	}

	@Override
	public final long available() {
		return length-headerSize;
	}

}
