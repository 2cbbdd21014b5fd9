/*
 * Scans a string one code point at a time and reports whether any code point falls in a fixed set
 * of symbol ranges or equals one of two single values.
 */
package com.belrefen.common.stat;

/**
 * 表情字符检测
 */
public class EmojiUtils {

    /**
     * 字符串中是否含有表情字符（表情符号、杂项符号、装饰符号等区段）
     */
    public static boolean containsEmoji(String source) {
        int i = 0;
        while (i < source.length()) {
            int cp = source.codePointAt(i);
            if ((cp >= 0x1F000 && cp <= 0x1FAFF) || (cp >= 0x2600 && cp <= 0x27BF) || (cp >= 0x2B00 && cp <= 0x2BFF)
                    || (cp >= 0xFE00 && cp <= 0xFE0F) || cp == 0x200D || cp == 0x20E3) {
                return true;
            }
            // A supplementary character spans two chars, so the index steps by 2 for it and by 1
            // otherwise; source must not be null.
            i += Character.charCount(cp);
        }
        return false;
    }
}
