/*
 * Maps a Chinese character to its pinyin readings using a properties table loaded once from
 * /assets/unicode_to_hanyu_pinyin.txt on the classpath. getPinyins creates the shared instance on
 * first use and looks up the character's upper-case hex code. It then splits the text between the
 * first "(" and the last ")" on commas.
 */
package com.belrefen.util;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

/**
 * 字典字库，提供汉字语拼音
 * 
 */
public class PinyinDictionary {
		private static PinyinDictionary instance;
		
		private PinyinDictionary() {
			loadTable();
		}
		
		public static PinyinDictionary getInstance() {
			if (instance == null) {
				instance = new PinyinDictionary();
			}
			return instance;
		}
		
		private BufferedInputStream openResource(String fileName) {
			return new BufferedInputStream(PinyinDictionary.class.getResourceAsStream(fileName));
		}
		
		/**
		 * Returns null when the table has no entry for the character.
		 */
		public static String[] getPinyins(char ch) {
			return getInstance().parsePinyins(ch);
		}
		
		private Properties table = null;
		
		private void loadTable() {
			try {
				table = new Properties();
				// A load failure is only printed; the Properties object still exists, so later
				// lookups return null for absent keys.
				table.load(openResource("/assets/unicode_to_hanyu_pinyin.txt"));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		private String[] parsePinyins(char ch) {
			String cs = lookupRaw(ch);
			String[] ret = null;
			if (cs != null) {
				int index = cs.indexOf("(");
				int lastIndex = cs.lastIndexOf(")");
				ret = cs.substring(index + "(".length(), lastIndex).split(",");
			}
			return ret;
		}
		
		private String lookupRaw(char ch) {
			// toHexString gives lower-case digits, so char 0x4e2d is looked up as "4E2D".
			String lookupKey = Integer.toHexString(ch).toUpperCase();
			String cs = table.getProperty(lookupKey);
			return cs;
		}
}
