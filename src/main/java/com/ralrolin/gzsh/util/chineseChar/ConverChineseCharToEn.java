/*
 * Maps letters to phone keypad digits, and wraps one character of a name with its pinyin and that
 * pinyin's digit form for the contact search.
 */
package com.ralrolin.gzsh.util.chineseChar;

/**
 * Pinyin nodes of a name for the contact search, and letters turned into phone keypad digits.
 */
public class ConverChineseCharToEn {

	/** Keypad digit of each letter a..z. */
	private static final String KEYPAD = "22233344455566677778889999";

	/**
	 * One character of a name with its pinyin (py) and the pinyin's keypad form (pyNumber). The
	 * hit fields are the search's working state for this node.
	 */
	public static class PyEntity {
		public char ch;
		public String py;
		public String pyNumber;
		public int hitIndex;
		public boolean hitShort;
		public boolean hitWhole;
		public boolean wholeUsed;

		public PyEntity(char ch, String py) {
			this.ch = ch;
			this.py = py;
			// pyNumber is fixed from py here and is not updated if py changes later; a null py
			// gives a null pyNumber.
			this.pyNumber = converEnToNumber(py);
		}
	}

	/**
	 * Letters become their keypad digit (a, b, c give 2 ... w, x, y, z give 9), any other character
	 * stays. Null gives null.
	 */
	public static String converEnToNumber(String en) {
		if (en == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(en.length());
		for (int i = 0; i < en.length(); i++) {
			char c = Character.toLowerCase(en.charAt(i));
			// Upper-case letters are lowered first so that c - 'a' indexes KEYPAD, and "Zhang"
			// gives "94264"; other characters are appended unchanged.
			sb.append(c >= 'a' && c <= 'z' ? KEYPAD.charAt(c - 'a') : en.charAt(i));
		}
		return sb.toString();
	}
}
