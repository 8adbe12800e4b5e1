/*
 * Turns Chinese characters into lower-case pinyin using HanziToPinyin3 tokens, and builds initials
 * by converting one character at a time.
 */
package cn.obtezo.utils;

import java.util.ArrayList;

public class Hanzi2PinYinUtil {

    /**
     * 将字符串中的中文转化为拼音,其他字符不变
     */
    public static String getPinYin(String inputString) {
        ArrayList<HanziToPinyin3.Token> tokens = HanziToPinyin3.getInstance().get(inputString);
        StringBuilder sb = new StringBuilder();
        // A null or empty token list gives an empty string.
        if (tokens != null && tokens.size() > 0) {
            for (HanziToPinyin3.Token token : tokens) {
                // 类型2的token取拼音，其余保留原字符
                if (HanziToPinyin3.Token.PINYIN == token.type) {
                    sb.append(token.target);
                } else {
                    sb.append(token.source);
                }
            }
        }
        return sb.toString().toLowerCase();
    }

    /**
     * Keeps the first letter of each character's converted text; a character that converts to an
     * empty string adds nothing, and null or empty input gives an empty string.
     */
    public static String getFirstChar(String names) {
        if(names==null || names.isEmpty()){
            return "";
        }
        String key = "";
        for (int i = 0; i < names.length(); i++) {
            String temp = getPinYin("" + names.charAt(i));

            if(temp != null && !temp.isEmpty()) {
                key += temp.charAt(0);
            }
        }
        return key;
    }
}
