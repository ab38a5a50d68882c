// Stand-in for the chat SDK's HanziToPinyin: splits a string into one token per character,
// giving each Chinese character its upper-case pinyin (ICU "Han-Latin") and any other character itself.
package com.easemob.util;

import android.icu.text.Transliterator;

import java.util.ArrayList;

public class HanziToPinyin {
	private static HanziToPinyin instance;
	private final Transliterator hanToLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");

	public static class Token {
		public static final int LATIN = 1, PINYIN = 2, UNKNOWN = 3;
		public int type;
		public String target;

		public Token(int type, String target) {
			this.type = type;
			this.target = target;
		}
	}

	public static synchronized HanziToPinyin getInstance() {
		if (instance == null) {
			instance = new HanziToPinyin();
		}
		return instance;
	}

	public synchronized ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		for (int i = 0; i < input.length(); i = input.offsetByCodePoints(i, 1)) {
			String c = new String(Character.toChars(input.codePointAt(i)));
			if (Character.UnicodeScript.of(c.codePointAt(0)) == Character.UnicodeScript.HAN) {
				tokens.add(new Token(Token.PINYIN, hanToLatin.transliterate(c).toUpperCase()));
			} else {
				tokens.add(new Token(c.matches("[A-Za-z]") ? Token.LATIN : Token.UNKNOWN, c));
			}
		}
		return tokens;
	}
}
