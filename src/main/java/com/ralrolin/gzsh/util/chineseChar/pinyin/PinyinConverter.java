/*
 * Turns Chinese characters into tone-free lower-case pinyin through one shared pinyin4j output
 * format. It then shapes the result as a capitalised word for a single character, or as an
 * upper-case, space-separated sort key for a whole name. Characters with no reading pass through
 * unchanged.
 */
package com.ralrolin.gzsh.util.chineseChar.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese characters for sorting and searching contacts; the lookup is pinyin4j's. A
 * character with several readings takes the first.
 */
public class PinyinConverter {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/** Pinyin without tone in lower case, or null when the character has none. */
	private static String toPinyin(char c) {
		try {
			String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
			// pinyin4j gives null for a character that is not Chinese, and any reading beyond the
			// first is dropped.
			return readings == null || readings.length == 0 ? null : readings[0];
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			return null;
		}
	}

	/**
	 * The pinyin with its first letter in upper case and the rest in lower case ('张' gives
	 * "Zhang"); a character without pinyin comes back as itself.
	 */
	public static String getPinYinUpMin(char c) {
		String py = toPinyin(c);
		if (py == null) {
			return Character.toString(c);
		}
		return Character.toUpperCase(py.charAt(0)) + py.substring(1);
	}

	/**
	 * Sort key of a name: each Chinese character becomes its pinyin in upper case, as a word of
	 * its own, other characters stay as they are ("张三" gives "ZHANG SAN", "小Tom" gives
	 * "XIAO Tom"). Null gives "".
	 */
	public static String getSortKey(String name) {
		StringBuilder sb = new StringBuilder();
		if (name == null) {
			return "";
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			String py = toPinyin(c);
			if (py == null) {
				sb.append(c);
			} else {
				// A space goes before a pinyin word only when the text so far does not already end
				// in one, so "Tom小" builds "Tom" and then " XIAO ".
				if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ' ') {
					sb.append(' ');
				}
				sb.append(py.toUpperCase()).append(' ');
			}
		}
		// trim drops the space after the last pinyin word, and also any leading or trailing spaces
		// of the name itself.
		return sb.toString().trim();
	}
}
