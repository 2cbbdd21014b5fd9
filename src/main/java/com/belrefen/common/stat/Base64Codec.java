/*
 * Two separate static helpers: one decodes standard Base64 text into bytes, the other decrypts
 * AES-CBC data. decode removes whitespace and checks that what remains forms whole 4-character
 * groups. It converts every group but the last through a lookup table built in the static block,
 * then handles the last group with its optional '=' padding. Invalid input makes decode return
 * null, and decryptAes also returns null when decryption fails.
 */
package com.belrefen.common.stat;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Base64Codec {


	private static char padding = '=';
	/**
	 * Indexed by character code below 128; entries left at 0xFF, which read as -1 as a byte, mark
	 * characters outside the alphabet, '=' among them.
	 */
	private static byte[] decodeTable = new byte[128];
	// 解码查询表
	static {
		for (int i = 0; i < 128; ++i) {
			decodeTable[i] = (byte) 0xFF;
		}
		// Upper-case letters map to 0-25, lower-case to 26-51, digits to 52-61, '+' to 62 and '/'
		// to 63; e.g. 'c' becomes 2+26=28.
		for (int i = 'Z'; i >= 'A'; --i) {
			decodeTable[i] = (byte) (i - 'A');
		}
		for (int i = 'z'; i >= 'a'; --i) {
			decodeTable[i] = (byte) (i - 'a' + 26);
		}
		for (int i = '9'; i >= '0'; --i) {
			decodeTable[i] = (byte) (i - '0' + 52);
		}
		decodeTable['+'] = 0x3E;
		decodeTable['/'] = 0x3F;
	}

	private static boolean isWhitespace(char ch) {
		return (ch == ' ') || (ch == '\r') || (ch == '\n') || (ch == '\t');
	}

	/**
	 * Compacts the array in place and returns the new logical length; characters past that length
	 * are leftovers and must be ignored.
	 */
	private static int stripWhitespace(char[] characterSet) {
		int count = 0;
		if (characterSet != null) {
			for (int i = 0, length = characterSet.length; i < length; i++) {
				if (!isWhitespace(characterSet[i])) {
					characterSet[count++] = characterSet[i];
				}
			}
		}
		return count;
	}

	/*
	 * 是否为填充字符'='
	 */
	private static boolean isPadding(char ch) {
		return ch == padding;
	}

	/*
	 * 只解码有效字符。Base64编码用 “A-Z、a-z”、“0-9”和“+”、“/”组成，非法字符无效
	 */
	private static boolean isBase64Char(char c) {
		// The c < 128 test keeps the table lookup in bounds for any other character.
		return (c < 128 && decodeTable[c] != -1);
	}

	public static byte[] decode(String encoded) {
		byte[] decodedBytes = null;
		if (encoded != null) {
			char[] characterSet = encoded.toCharArray();
			int length = stripWhitespace(characterSet);
			// Input whose non-whitespace length is not a multiple of 4 gives null; blank or empty
			// input gives an empty array.
			if ((length % 4) == 0) {
				length = length / 4;
				if (length == 0) {
					// empty
					decodedBytes = new byte[0];
				} else {
					// Sized for full groups; when the last group is padded, the result is copied
					// into a shorter array.
					byte[] rawBytes = new byte[length * 3];
					int index = 0;
					int iOff = 0;
					int jOff = 0;
					// Decodes every group except the last; all four characters must be in the
					// alphabet, so an '=' in an earlier group makes the result null.
					while (index < length - 1) {
						char ch0 = characterSet[iOff++];
						if (!isBase64Char(ch0)) {
							return decodedBytes;
						}
						char ch1 = characterSet[iOff++];
						if (!isBase64Char(ch1)) {
							return decodedBytes;
						}
						char ch2 = characterSet[iOff++];
						if (!isBase64Char(ch2)) {
							return decodedBytes;
						}
						char ch3 = characterSet[iOff++];
						if (!isBase64Char(ch3)) {
							return decodedBytes;
						}
						byte b0 = decodeTable[ch0];
						byte b1 = decodeTable[ch1];
						byte b2 = decodeTable[ch2];
						byte b3 = decodeTable[ch3];
						// Four 6-bit values become three bytes: e.g. values 19, 22, 5 and 46 give
						// 77, 97 and 110.
						rawBytes[jOff++] = (byte) ((b0 << 2) | (b1 >> 4));
						rawBytes[jOff++] = (byte) (((b1 & 0x0F) << 4)
								| ((b2 >> 2) & 0x0F));
						rawBytes[jOff++] = (byte) ((b2 << 6) | b3);
						index++;
					}
					/*
					 * 处理结尾的4个字符,必须考虑'='的情况
					 */
					char ch1 = characterSet[iOff++];
					// The first two characters of the last group are required in every case.
					if (!isBase64Char(ch1)) {
						return decodedBytes;
					}
					char ch2 = characterSet[iOff++];
					if (!isBase64Char(ch2)) {
						return decodedBytes;
					}
					byte d1 = decodeTable[ch1];
					byte d2 = decodeTable[ch2];

					char ch3 = characterSet[iOff++];
					char ch4 = characterSet[iOff++];
					/*
					 * 编码的质量就看这里检测的详尽否
					 */
					if (isBase64Char(ch3) && isBase64Char(ch4)) {
						// With no padding the last group yields three bytes, and the full buffer
						// is returned.
						byte d3 = decodeTable[ch3];
						byte d4 = decodeTable[ch4];
						rawBytes[jOff++] = (byte) ((d1 << 2) | (d2 >> 4));
						rawBytes[jOff++] = (byte) (((d2 & 0x0F) << 4)
								| ((d3 >> 2) & 0x0F));
						rawBytes[jOff++] = (byte) ((d3 << 6) | d4);
						return rawBytes;
					}
					if (isPadding(ch3) && isPadding(ch4)) {
						// With two '=' one byte remains, and the low 4 bits of d2 must be zero;
						// e.g. d1=16 and d2=16 give (16<<2)|(16>>4)=65. jOff equals index*3 here,
						// the slot just after the copied bytes.
						if ((d2 & 0x0F) == 0) {
							decodedBytes = new byte[(index * 3) + 1];
							System.arraycopy(rawBytes, 0, decodedBytes, 0,
									index * 3);
							decodedBytes[jOff] = (byte) ((d1 << 2) | (d2 >> 4));
						}
						return decodedBytes;
					}
					if (!isPadding(ch3) && isPadding(ch4)) {
						byte d3 = decodeTable[ch3];
						// With a single '=' two bytes remain, and the low 2 bits of d3 must be
						// zero; otherwise, and also for '=' followed by a non-padding character,
						// the result stays null.
						if ((d3 & 0x03) == 0) {
							decodedBytes = new byte[(index * 3) + 2];
							System.arraycopy(rawBytes, 0, decodedBytes, 0,
									index * 3);
							decodedBytes[jOff] = (byte) ((d1 << 2) | (d2 >> 4));
							decodedBytes[jOff + 1] = (byte) (((d2 & 0x0F) << 4) | ((d3 >> 2) & 0x0F));
						}
					}
				}
			}
		}

		return decodedBytes;
	}

	// aes 解密
	public final static String decryptAes(byte[] str, String seed, String iV) {
		String result = null;
		try {
			// Key and IV bytes come from the platform default charset; init throws unless the key
			// is 16, 24 or 32 bytes and the IV is 16 bytes.
			SecretKeySpec skeyspec = new SecretKeySpec(seed.getBytes(),
					"AES");
			IvParameterSpec IvParamsSpec = new IvParameterSpec(iV
					.getBytes());
			// NoPadding requires an input length that is a multiple of 16, and the output keeps
			// any fill bytes the encrypting side added.
			Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, skeyspec, IvParamsSpec);
			// The buffer is twice the input size; len is the number of bytes actually written, and
			// only those are turned into the string.
			byte[] original = new byte[str.length * 2];
			int len = cipher.doFinal(str, 0, str.length, original);
			result = new String(original, 0, len);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
