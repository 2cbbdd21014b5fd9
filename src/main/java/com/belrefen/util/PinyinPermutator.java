/*
 * Expands a string into the set of initial-letter spellings it could have. Each Chinese character
 * becomes the first letters of its pinyin readings; ASCII letters, digits and '*' stay as they
 * are; anything else, including a character the dictionary lacks, becomes "null!".
 * cartesianProduct then joins one choice per position in every combination, and the set drops
 * duplicates.
 */
package com.belrefen.util;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * 根据汉字转化成其拼音的可能，根据这个来匹配输入字符 用以实现随输入相关结果
 * 
 * @see FilterableArrayAdapter
 */
public class PinyinPermutator {
	public static <T> Set<T> toSet(T[] objects) {
		return new HashSet<T>(Arrays.asList(objects));
	}
	
	private String[] cartesianProduct(String[][] input) {
		int product = 1;
		for (int i = 0; i < input.length; i++) {
			product *= input[i].length;
		}
		String[] out = new String[product];
		for (int i = 0; i < out.length; i++) {
			int _product = 1;
			String str = "";
			for (int j = 0; j < input.length; j++) {
				_product *= input[j].length;
				// For input {{"a","b"},{"c"},{"d","e"}} the product is 4. For i=3 the indices are
				// (3/2)%2=1, (3/2)%1=0 and (3/1)%2=1, giving "bce", so the first position varies
				// slowest. An empty string gives one empty result.
				str += input[j][(i / (product / _product)) % (input[j].length)];
			}
			out[i] = str;
		}
		return out;
	}
	
	public Set<String> pinyinVariants(String str) {
		char chars[] = str.toCharArray();
		String[][] ru = new String[str.length()][];
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (String.valueOf(c).matches("[\\u4E00-\\u9FA5]+")) {// 如果输入的是中文
				// The dictionary returns null for a character missing from the table, which then
				// gets the marker "null!".
				String[] pinyins = PinyinDictionary.getPinyins(c);
				if (pinyins == null) {
					ru[i] = new String[] {"null!"};
					continue;
				}
				ru[i] = new String[pinyins.length];
				for (int j = 0; j < pinyins.length; j++) {
					// Only the first letter is kept, so readings that share an initial yield
					// repeated strings, which the final set merges.
					ru[i][j] = pinyins[j].substring(0, 1);
				}
			} else if (c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '*') {
				ru[i] = new String[] {String.valueOf(chars[i])};
			} else {
				ru[i] = new String[] {"null!"};
			}
		}
		return toSet(this.cartesianProduct(ru));
	}
}
