/*
 * Turns a stream of a plain header, an AES-CBC encrypted region and an XOR-masked tail back into
 * plaintext as the chunks arrive. decrypt takes successive chunks with their absolute offsets. The
 * first chunk sets the layout fields and allocates two caches indexed from the end of the header.
 * decryptBlock works in whole 16-byte blocks and takes each IV from the cached ciphertext just
 * before it. readPlain and canRead let later requests replay plaintext that is already cached.
 */
package com.belrefen.media.crypto;

import java.io.ByteArrayOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Decryptor {
	private byte[] key;
	/**
	 * Must hold at least 16 bytes, since it is the IV of the first block.
	 */
	private byte[] iv;
	private byte[] header;
	private byte[] encrypted;
	private byte[] decrypted;
	private int blockSize,decryptedLength,decryptedCount;
	/**
	 * These are absolute offsets: the end of the header, the end of the last whole 16-byte block,
	 * and the end of the encrypted region.
	 */
	private long headerEnd,alignedEnd,dataEnd;
	private long chunkSize;

	public Decryptor(String key_,String iv){
		this.key = hexToBytes(key_);
		this.iv = hexToBytes(iv);
	}
	
	/**
	 * Two characters make one byte, high nibble first, so the length must be even; "1f" gives
	 * 0x1F.
	 */
	private static final byte[] hexToBytes(String src){
		byte[] bytes = new byte[src.length() / 2];
		int j = 0;
		for (int i = 0; i < src.length(); i += 2) {
			int highValue=hexValue(src.charAt(i));
			int lowValue=hexValue(src.charAt(i+1));
			bytes[j++]=(byte)((highValue<<4)|lowValue);
		}
		return bytes;
	}
	
	private final static int hexValue(char ch){
		int rtn;
		// The low four bits of a-f and A-F are 1..6, so 'c' (0x63) gives 3 + 9 = 12. Digits give
		// 0..9, and other characters are not rejected.
		if (ch >= 'a' && ch <= 'f'){
			ch = (char) (ch & 0x0f);
			rtn = ch + 9;
		}else if(ch >= 'A' && ch <= 'F'){
			ch = (char) (ch & 0x0f);
			rtn = ch + 9;
		}else{
			rtn = ch & 0x0f;
		}
		return rtn;
	}
	
	/**
	 * offset is relative to headerEnd. The start and the length are rounded down to 16-byte
	 * blocks, so offset 20 with size 30 decrypts 16..48 and leaves 48..50 for later. The result
	 * begins at the rounded start, or is null on failure.
	 */
	private final byte[] decryptBlock(long offset, int size) {
		// Resetting first means a failure leaves 0, which makes decrypt skip the null result.
		this.decryptedLength = 0;
		int head = (int)(offset & 0x0f);
		long disalignedOffset = offset - head;
		int disalignedLength = (head + size) >> 4 << 4;
		//取将要解密区的初始矢量
		byte[] ciphervec=new byte[16];
		// In CBC mode every later block uses the 16 ciphertext bytes before it as its IV, so those
		// bytes must already be cached.
		if (disalignedOffset < 16) {
			System.arraycopy(iv, 0, ciphervec, 0, 16);
		}else{
			System.arraycopy(encrypted, (int)(disalignedOffset - 16), ciphervec, 0, 16);
		}
		//相应的左边末尾16B作为矢量，右边不对齐的数据丢弃
		try { 
			byte[] buf=new byte[disalignedLength + 16];
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			IvParameterSpec ivParameterSpec = new IvParameterSpec(ciphervec);
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec, ivParameterSpec);
			this.decryptedLength = cipher.doFinal(encrypted, (int) disalignedOffset, disalignedLength,buf);					
			System.arraycopy(buf, 0, this.decrypted, (int) disalignedOffset, this.decryptedLength);
			this.decryptedCount += this.decryptedLength;
			return buf;
		} catch (Exception ex) {
		}		
		return null;
	}
	
	private final int readInt(byte[] data,long offset){
		int rtn=((data[(int)offset+0]&0xff)<<8| (data[(int)offset+1]&0xff))<<8;
		rtn=((rtn | (data[(int)offset+2]&0xff))<<8) |(data[(int)offset+3]&0xff);
		return  rtn;
	}

	/**
	 * offset counts from the stream start. A read inside the header stops at the header's end, and
	 * a read past it is capped at decryptedCount. header must already have been set by decrypt.
	 */
	public final int readPlain(byte[] buf, int offset) {
		int count=0;
		if (offset < this.header.length) {
			count = Math.min(this.header.length - offset, buf.length);
			System.arraycopy(this.header, offset, buf, 0, count);
		} else {
			offset -= this.header.length;
			count = buf.length;
			if (count + offset > this.decryptedCount) {
				count = this.decryptedCount - offset;
			}
			System.arraycopy(this.decrypted, offset, buf, 0, count);
		}
		return count;
	}
	
	/**
	 * Only the start is checked, and the result is false until something has been decrypted.
	 */
	public final boolean canRead(long offset_start, long offset_end) {
		return offset_start < this.decryptedCount ;
	}
	
	/**
	 * data holds size valid bytes starting at absolute offset offset. pos walks through the
	 * header, aligned ciphertext, plain remainder and masked tail in that order, and every step
	 * appends its output to one array.
	 */
	public final byte[] decrypt(byte[] data, int size, long offset) {
		// 分析格式，把解密分为明文和密文两部分
		// 文件格式＝明文头（plain_len[4]+plain）＋密文（encrypted_len[4]＋encrypted）
		// ->明文头＝明文头长度[4]
		ByteArrayOutputStream buff = new ByteArrayOutputStream();//动态数组
		byte[] plain;
		int pos=0,aline;
		if (offset < 4) {
			// The header spans chunkSize + 4 bytes and must fit inside this first chunk.
			this.chunkSize = this.readInt(data, 0);
			if (this.chunkSize < 0 || this.chunkSize + 4 > size) {
				throw new IllegalStateException("invalid header length: " + this.chunkSize);
			}
			this.headerEnd = this.chunkSize + 4;
			if (this.header == null) {
				this.header = new byte[(int) this.headerEnd];
				System.arraycopy(data, 0, this.header, 0, (int) this.headerEnd);
			}
			buff.write(data,0,(int) this.chunkSize);
			pos += this.chunkSize;
		}
		if ((pos + offset) < this.headerEnd) { //偏移量不能定位头文件大小跳过头文件
			// The last four header bytes hold the region length plus 4. For example, chunkSize 100
			// with a stored 1004 gives headerEnd 104, blockSize 1000, alignedEnd 1096 and dataEnd
			// 1104.
			int len = this.readInt(data, pos) - 4;
			if (len < 0) {
				throw new IllegalStateException("invalid block length: " + len);
			}
			this.blockSize = len;
			this.dataEnd = this.headerEnd + len;
			aline = this.blockSize >> 4 << 4;
			this.alignedEnd = this.headerEnd + aline;
			// The caches are allocated only once, so later requests reuse them.
			if (this.encrypted == null) {
				try {
					this.encrypted = new byte[this.blockSize];
					this.decrypted = new byte[this.blockSize];
				} catch (OutOfMemoryError e) {
					this.encrypted = null;
					this.decrypted = null;
					throw new IllegalStateException("block length too large: " + this.blockSize);
				}
				this.decryptedCount = 0;
			}
			buff.write(data, pos, 4);
			pos += 4;
		}
		// 解密方块			
		if (((pos + offset) < this.alignedEnd) && (pos < size)){
			int count;
			int reach = (int) (size + offset);
			if (reach >= this.alignedEnd) {//下载量大于加密区
				count = (int) (this.alignedEnd - (pos + offset));
			} else {
				count = (int) (reach - (pos + offset));
			}			
			// This piece is already covered by the caches, so it is copied instead of decrypted
			// again.
			if (this.decryptedCount >= (count + (pos + offset - this.headerEnd))) {//已解密部分,直接复制
				plain = new byte[count];
				System.arraycopy(this.decrypted, (int) (pos + offset - this.headerEnd), plain, 0, count);
				this.decryptedLength = count;
				pos += count;
			} else {//不足部分取本地切割解密
				System.arraycopy(data, pos, this.encrypted, (int) (pos + offset - this.headerEnd), count);
				//解密指定长度
				plain = this.decryptBlock(pos + offset - this.headerEnd, count);				
				pos += count;
			}
			if (this.decryptedLength > 0) {
				buff.write(plain,0,this.decryptedLength);
			}
		}
		// 复制未加密部分
		if (((pos + offset) < this.dataEnd) && (pos < size)) {
			// Bytes between alignedEnd and dataEnd are stored unencrypted, so both caches receive
			// them unchanged.
			int count = (int) Math.min(this.dataEnd - (pos + offset), size - pos);
			System.arraycopy(data, pos, this.encrypted,(int) (pos + offset - this.headerEnd), count);
			System.arraycopy(data, pos, this.decrypted,(int) (pos + offset - this.headerEnd), count);
			this.decryptedCount += count;
			buff.write(data, pos, count);
			pos += count;
		}
		// 解密尾部加密部分
		if (((pos + offset) >= this.dataEnd) && (pos < size)) {
			int p;
			// Each byte is XORed with the complement of a cached encrypted byte, cycling over
			// blockSize entries. For example, a chunk 1005 bytes past dataEnd with blockSize 1000
			// starts at entry 5.
			p= (int) ((pos + offset - this.dataEnd) % this.blockSize);
			while(pos<size){				
				int chksum=~this.encrypted[p];
				int tmp=data[pos] ^ chksum;
				p++;
				if (p >= this.blockSize) {
					p = 0;
				}
				buff.write(tmp);
				++pos;
			}
		}
		return buff.toByteArray();
	}

}
