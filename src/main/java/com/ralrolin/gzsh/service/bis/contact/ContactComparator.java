/*
 * Orders contacts by the first char of their sort key. A key starting with any non-ASCII-letter
 * char goes before keys starting with letters. Two non-letters compare by char code, and two
 * letters compare case-insensitively. When these first chars tie, the first char of the contact
 * name decides by its type: lowercase first, then uppercase, then anything else. Equal types give
 * 0.
 */
package com.ralrolin.gzsh.service.bis.contact;

import android.text.TextUtils;

import java.util.Comparator;

/**
 * 自定义联系人排序：排序字符为非英文的联系人排在英文之前，英文字母不区分大小写比较；
 * 排序字符相同时按姓名首字符的类型排序，小写在大写之前，其他字符在最后。
 */
public class ContactComparator implements Comparator<ContactModel> {

    @Override
    public int compare(ContactModel c1, ContactModel c2) {
        return compareContacts(c1, c2);
    }

    /**
     * 0代表两个相同  1代表前面的联系人排在后面的联系人之后
     */

    private int compareContacts(ContactModel c1, ContactModel c2) {

        // getSortChar gives ' ' for a contact with no sort key, which counts as a non-letter and
        // so sorts before every letter key.
        char lhs = ContactManager.getSortChar(c1);
        char rhs = ContactManager.getSortChar(c2);
        int difference;
        if (isNonLetter(lhs) && isNonLetter(rhs)) {// 当两个都是非英文字母时，调用默认的
            difference = lhs - rhs;
        } else if (isNonLetter(lhs) && !isNonLetter(rhs)) {// 当左边非英文而右边是英文时，左边始终在前面
            difference = -1;
        } else if (!isNonLetter(lhs) && isNonLetter(rhs)) {// 当左边英文而右边是非英文时，左边始终在后面
            difference = 1;
        } else {// 当两个都是英文时，忽略大小写比较
            // Example: 'b' and 'B' give 66 - 66 = 0 and go to the name tie-break; 'a' and 'C' give
            // 65 - 67 = -2.
            difference = Character.toUpperCase(lhs) - Character.toUpperCase(rhs);
        }
        int result;
        // Only the sign of the difference is kept; a zero is replaced below by the tie-break
        // result.
        if (difference <= 0) {
            result = -1;
        } else {
            result = 1;
        }
        if (difference == 0) { //当两个名字开头相同时，需要两个名字的第一个字符来综合判断
            char namelhs = firstCharOfName(c1);
            char namerhs = firstCharOfName(c2);
            // Example: names "li" and "Li" give types 3 and 2, a difference of 1, so the result is
            // -1 and the lowercase name comes first.
            int namedifference = getTypeOfCharacter(namelhs) - getTypeOfCharacter(namerhs);
            if (namedifference > 0) {
                result = -1;
            } else if (namedifference == 0) {
                result = 0;
            } else {
                result = 1;
            }

        }
        return result;
    }

    /**
     * @param ch 比较的特殊字符
     * @return 是否是非英文(包括字符)
     */
    private boolean isNonLetter(char ch) {

        if (!((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z'))) {
            return true;
        }
        return false;
    }

    private char firstCharOfName(ContactModel c) {
        String name = c.getContactName();
        // An empty or null name gives ' ', which getTypeOfCharacter types as other.
        return TextUtils.isEmpty(name) ? ' ' : name.charAt(0);
    }

    /**
     * A higher type value sorts earlier in the name tie-break.
     */
    final int otherType = 1;
    final int upperType = 2;
    final int lowerType = 3;

    public int getTypeOfCharacter(char ch) {

        if (ch >= 'A' && ch <= 'Z') {// 大写
            return upperType;
        } else if (ch >= 'a' && ch <= 'z') { // 小写
            return lowerType;
        }
        return otherType; // 其他
    }

}
