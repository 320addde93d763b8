/*
 * Fixes the pinyin used for sorting and the keypad digits made from letters: one character comes
 * back capitalised (ü written as v), and a sort key upper-cases each syllable while keeping other
 * text as written.
 */
package com.ralrolin.gzsh.util.chineseChar.pinyin;

import static org.junit.Assert.assertEquals;

import com.ralrolin.gzsh.util.chineseChar.ConverChineseCharToEn;

import org.junit.Test;

public class PinyinConverterTest {

    @Test
    public void pinyinSortKeysAndKeypadDigits() {
        assertEquals("Zhang", PinyinConverter.getPinYinUpMin('张'));
        assertEquals("Lv", PinyinConverter.getPinYinUpMin('吕'));
        assertEquals("7", PinyinConverter.getPinYinUpMin('7'));
        assertEquals("ZHANG SAN", PinyinConverter.getSortKey("张三"));
        assertEquals("XIAO Tom", PinyinConverter.getSortKey("小Tom"));
        assertEquals("Tom 2", PinyinConverter.getSortKey("Tom 2"));
        // On a phone keypad w→9, a→2, n→6 and g→4; case is ignored and the hyphen in Am-W is kept.
        assertEquals("9264", ConverChineseCharToEn.converEnToNumber("wang"));
        assertEquals("26-9", ConverChineseCharToEn.converEnToNumber("Am-W"));
    }
}
