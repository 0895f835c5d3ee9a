/*
 * Regex helpers for splitting and tidying mixed Latin and Chinese text.
 */
package com.sytetec.yyssdk.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

    /**
     * <pre>
     * 分离字符串,将中文与英文字母分离
     * </pre>
     *
     * @param str
     * @return
     */
    public static String[] cutCharDiff(String str) {
        // Finds a Latin letter next to a CJK ideograph in either order, optionally separated by
        // spaces, slashes or apostrophes. Pieces split between the two and drop the separators:
        // "ab 中" gives ["ab","中"], and "a中b" gives ["a","中","b"].
        String re = "[a-zA-Z]([' ']*|['/']*)[\u4e00-\u9fa5]|[\u4e00-\u9fa5]([' ']*|['/']*)[a-zA-Z]";
        Pattern p = Pattern.compile(re);
        Matcher m = p.matcher(str);
        List<String> list1 = new ArrayList<String>();
        int temp = 0;
        while (m.find(temp)) {
            list1.add(str.substring(temp, m.start() + 1));
            temp = m.end() - 1;
        }
        list1.add(str.substring(temp));
        return list1.toArray(new String[list1.size()]) ;
    }

    /**
     * 替换字符串中的多个空格为自定义的字符串
     * @param str
     * @param newStr
     * @return
     */
    public static String replaceSpace(String str,String newStr){
        // Runs of two or more class characters become newStr, then the ends are trimmed, so "a
        // b" with "_" gives "a_b".
        Pattern p = Pattern.compile("[   ]{2,}");
        Matcher m = p.matcher(str);
        return m.replaceAll(newStr).trim();
    }
}
