/*
 * Splits text into tokens for pinyin matching. Consecutive ASCII characters form one LATIN token,
 * each Han character becomes a PINYIN token whose target is its ICU transliteration, and any other
 * character becomes an UNKNOWN token mapped to itself. One shared instance holds the
 * transliterator.
 */
package cn.obtezo.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a string into tokens: runs of Latin text, single Han characters with their pinyin
 * (upper case, no tones), and other characters.
 */
public class HanziToPinyin3 {
	private static HanziToPinyin3 instance;
	/**
	 * Applies the name readings of Han characters, strips the marks to ASCII, then upper-cases the
	 * result.
	 */
	private final Transliterator mToLatin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");

	public static class Token {
		public static final int LATIN = 1;
		public static final int PINYIN = 2;
		public static final int UNKNOWN = 3;
		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	public static synchronized HanziToPinyin3 getInstance() {
		if (instance == null)
			instance = new HanziToPinyin3();
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<>();
		if (input == null)
			return tokens;
		StringBuilder latin = new StringBuilder();
		for (int i = 0; i < input.length(); i++) {
			char c = input.charAt(i);
			// All ASCII, including spaces and digits, stays in the current Latin run.
			if (c < 0x80) {
				latin.append(c);
				continue;
			}
			// The run is emitted before the next non-ASCII token, so token order follows the
			// input: "ab张c" gives LATIN "ab", PINYIN 张 "ZHANG", then LATIN "c".
			if (latin.length() > 0) {
				tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
				latin.setLength(0);
			}
			String s = String.valueOf(c);
			if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN)
				tokens.add(new Token(Token.PINYIN, s, mToLatin.transliterate(s).trim()));
			else
				tokens.add(new Token(Token.UNKNOWN, s, s));
		}
		if (latin.length() > 0)
			tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
		return tokens;
	}
}
