/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex characters.
 */
package com.belrefen.common.stat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hash算法工具
 */
public class HashUtil {
	 /**
     * 计算指定字串的十六进制摘要值
     * @param text 待计算的字串
     * @return 指定字串的十六进制摘要值
     */
    public static String digestHex(String text) {
        
        String hexHash = new String();
        
        try {
            MessageDigest md = MessageDigest.getInstance("MD5"); // 实例化输出摘要对象
            
            md.update(text.getBytes());
            
            byte[] bytHash = md.digest();
            StringBuffer sb = new StringBuffer(""); // 存放结果的可变字串
            for (int i = 0; i < bytHash.length; i++) {
                int iDigit = bytHash[i]; // 获得字节表示
                // Bytes are signed, so -1 becomes 255 ("ff"); values below 16 get a leading zero,
                // e.g. 5 becomes "05", keeping two characters per byte.
                if (iDigit < 0)
                    iDigit += 256;
                if (iDigit < 16)
                    sb.append("0");
                sb.append(Integer.toHexString(iDigit));
            }
            hexHash = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        
        return hexHash;
    }
}
