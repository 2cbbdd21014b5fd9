/*
 * Runs a loopback HTTP server on its own thread that answers a player's range requests with
 * plaintext. Connections are handled one at a time. For each one, the Range header is parsed, the
 * source is opened and sized, and headers are sent. The body then comes from plaintext the shared
 * Decryptor already holds, or from streaming the source into onData, which decrypts each chunk and
 * writes it to the current socket. stop closes the sockets to end blocked accepts and writes.
 */
package com.belrefen.media.crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpException;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;

import com.belrefen.media.adapter.MediaItem;

public final class ProxyServer implements DataSink,Runnable {

	private MediaItem config;
	private ServerSocket serverSocket=null;
	/**
	 * One instance serves every request, so its caches carry plaintext from one request to the
	 * next.
	 */
	private Decryptor decryptor; //解密器
	private boolean stopped; //用于标记服务器实例状态
	private OutputStream output;	
	private long rangeStart,rangeEnd;
	private Socket socket;
	private DefaultHttpServerConnection connection;
	private DataSource source;

	public ProxyServer(MediaItem config){	
		// The port, between 10239 and 14334, is written into the caller's item before the copy is
		// taken, so the caller can build its URL from it.
		config.keyIndex = 10239 + (new Random().nextInt() & 4095);
		this.config = new MediaItem();//建立配置副本
		this.config.copyFrom(config);
		stopped = false;
		//启动服务器线程
		new Thread(this).start();
	}
	
	/**构建匹配的HTTP 响应*/
	private final HttpResponse buildResponse(boolean success){
		DefaultHttpResponseFactory factory = new DefaultHttpResponseFactory();
		HttpResponse response=null;
		if(success){
			response = factory.newHttpResponse(HttpVersion.HTTP_1_1, 206, null);
			response.addHeader("Accept-Ranges","bytes");
			response.addHeader("Content-Type","video/mp4");
			response.addHeader("Connection","keep-alive");
		}else{
			response = factory.newHttpResponse(HttpVersion.HTTP_1_1, 404, null);
		}
		return response;
	}
	
	/**
	 * 分析HTTP请求中的 Range 信息，以决定开始字节和结束字节的位置
	 * */
	private final void parseRangeHeader(HttpRequest request){			
		if(config==null) config = new MediaItem();
		Header[] headers = request.getAllHeaders();
		rangeStart=rangeEnd=0;
		// The last header named exactly "Range" wins; without one, both bounds stay 0.
		for(int i=0;i<headers.length;i++){
			if(headers[i].getName().equals("Range")){
				String str = headers[i].getValue();
				int pos = str.indexOf('=');
				long[] rangemarks = parseRangeValues(str.substring(pos+1));
				rangeStart = rangemarks[0];
				rangeEnd = rangemarks[1];
			}
		}
	}
	
	/**
	 * 解析range字符串中的字节数值
	 * */
	private final long[] parseRangeValues(String rangeStr){
		// Every non-digit closes the current number into the next slot. So "100-199" gives 100 and
		// 199, while an open end such as "100-" leaves the second slot 0.
		long[] values = new long[3];
		int offset = 0;
		int ch;
		long value;
		value=0;
		for(int i=0;i<rangeStr.length();i++){
			ch = rangeStr.charAt(i);
			if(ch>=48 && ch<=57){
				ch -= 48;
				value *= 10;
				value += ch;				
			}else{
				values[offset++]=value;
				value=0;
			}
		}
		if(value>0){
			values[offset]=value;
		}
		return values;
	}
	
	/**
	 * 服务器线程工作
	 * */
	private final void serve() throws IOException, InterruptedException, HttpException {
		long fileSize;
		serverSocket = new ServerSocket(config.keyIndex, 0, InetAddress.getByName("127.0.0.1"));
		while (!stopped) {
			socket = serverSocket.accept();
			if (socket == null || socket.isClosed()) {
				output = null;
				socket = null;
				continue;
			}
			connection = new DefaultHttpServerConnection();
			BasicHttpParams params = new BasicHttpParams();
			
			connection.bind(socket, params);
			// 分析请求中的Range信息
			parseRangeHeader(connection.receiveRequestHeader());
			// 打开本地或网络源
			source.open();
			if (stopped) {
				break;
			}
			// 计算文件长度
			fileSize = source.available();
			// 文件不存在
			if (fileSize <= 0) {
				// A source with no length ends the whole server after the 404, not just this
				// request.
				HttpResponse response = buildResponse(false);
				connection.sendResponseHeader(response);
				connection.flush();
				break;
			}
			// For example, fileSize 1000 with bytes=100-199 gives len 900, capped to 100, and end
			// 199. With bytes=100- rangeEnd is 0, so len stays 900 and end is 999.
			long len = fileSize - rangeStart;
			if ((len > 0) && (rangeEnd > rangeStart)) {
				// 如果请求的范围小于剩余长度
				if (len > (rangeEnd - rangeStart + 1)) {
					len = rangeEnd - rangeStart + 1;// 则使用rangeEnd确定发送中传送的字节数
				}
			}
			long end=(rangeStart + len - 1);
			// 将需要传送的范围发回
			HttpResponse response = buildResponse(true);
			if(config.isLocal){
				response.addHeader("Content-Length",String.valueOf(-1));				
			}else{
				response.addHeader("Content-Length", String.valueOf(len));
			}
			if(len>0) response.addHeader("Content-Range", "bytes "+rangeStart+"-"+end+"/"+fileSize);
			connection.sendResponseHeader(response);
			connection.flush();
			if (stopped) {
				break;
			}
			try {
			output = socket.getOutputStream();
			if (len > 4) {
				long rangeCount = rangeStart;
				if (config.usesCipher()) { //解密
					// Cached plaintext is replayed first in 128 KB pieces, and the source then
					// supplies the rest from where the replay stopped.
					if (decryptor.canRead(rangeStart,end)) {
						byte[] buffer = new byte[131072];
						int n;
						do {
							// 用解密后的数据填充缓冲区
							n = decryptor.readPlain(buffer, (int) rangeCount);
							if (n > 0) {
								if (output != null) {
									output.write(buffer, 0, n);
									output.flush();
									Thread.sleep(10);
								}
								rangeCount += n;
							}
						} while ((n > 0) && (rangeCount < end));
					}
				}
				if (rangeCount <= end) {
					source.setRange(rangeCount, end);
					// Blocks until the source finishes or is stopped; data arrives through onData
					// on whichever thread the source reads on.
					source.streamTo(this);
				}
			} else {
				// A range of four bytes or fewer gets that many zero bytes without touching the
				// source.
				byte[] fb;
				fb = new byte[(int) len];
				output.write(fb);
				output.flush();				
			}
			} catch (IOException e) {
				// 客户端已断开，继续等待下一个请求
			}
                        
			// Cleanup runs after every request, including one where the client disconnected, so
			// the loop can accept the next request.
			if (source != null) {
				source.stop();
			}
			if (connection != null) {
				connection.close();
				connection = null;
			}
			output = null;
			socket = null;
		}
	}
	
	public final void closeSocket(){
		if(source!=null) source.stop();
		if(socket!=null){
			try{	
				socket.shutdownInput();
				socket.shutdownOutput();
				socket.close();
				socket=null;
			}catch(Exception e){
				
			}
		}
	}
	
	/**
	 * Error codes from sources are ignored, including the end signal -3.
	 */
	@Override
	public final void onError(short ecode) {		
	}

	/**
	 * offset is the header-excluded source position, which decrypt needs to place the chunk in the
	 * stream layout. A failed decrypt or write stops the source, so streamTo returns.
	 */
	@Override
	public final void onData(byte[] data, int size, long offset) {
		if (stopped) return;
		if (output!=null) {			
			try {
				byte[] buff;
				if (config.usesCipher()) {
					buff = decryptor.decrypt(data, size, offset);
				}
				else {
					buff = new byte[size];
					System.arraycopy(data, 0, buff, 0, size);
				}
				if (output!=null) {
					output.write(buff);
					output.flush();
				}
				
			} catch (Exception e) {
				if(source!=null) source.stop();
			}
		}
	}
	
	/**
	 * 关闭服务器
	 * */
	public final void stop(){
		// Setting stopped first makes serve and onData exit at their next check. Closing the
		// server socket ends a pending accept.
		stopped = true;
		closeSocket();
		
		if(serverSocket!=null){
			try {
				serverSocket.close();
			} catch (Exception e) {
				
			}
			serverSocket = null;
		}
	}

	@Override
	public final void run() {
		try {
			Thread.sleep(127);
		} catch (Exception e) {
		}		
		if(config.isLocal){ //判断是否本地文件
			source=new LocalFileSource(config.rawUrl);
		}else{
			source=new HttpSource(config.rawUrl);
		}
		// The value of getSourceType is used as the number of leading bytes the source skips.
		source.setHeaderSize(config.getSourceType()); //设置播放头占位符
		if (config.usesCipher()) { //启用解密器
			decryptor = new Decryptor(config.key, config.iv);
		}
		try {
			// Any exception ends the server, including the one a closed server socket raises in
			// accept; the finally block then releases the sockets and the source.
			serve();
		} catch (Exception ex) {
		}  finally {
			try {
				if (socket != null) {
					if (!socket.isClosed()) {
						socket.close();
					}
					socket = null;
				}
				if (serverSocket != null) {
					if (!serverSocket.isClosed()) {
						serverSocket.close();
					}
					serverSocket = null;
				}
				if (source != null) {
					source.close();
					source = null;
				}
			} catch (Exception e) {
			
			}
		}
		
	}
}
