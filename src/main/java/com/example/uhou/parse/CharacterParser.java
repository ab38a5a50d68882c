/*
 * Converts a text to pinyin spelling, character by character, through HanziToPinyin.
 */
package com.example.uhou.parse;

import com.easemob.util.HanziToPinyin;

/**
 * Spells a text in pinyin for the friend search: each Chinese character becomes its lower-case
 * pinyin, every other character stays as it is ("张Tom" gives "zhangTom").
 */
public class CharacterParser {
	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	public String getSelling(String chs) {
		StringBuilder spelling = new StringBuilder();
		for (HanziToPinyin.Token token : HanziToPinyin.getInstance().get(chs)) {
			// Only PINYIN tokens are lower-cased; all other tokens keep their original text and
			// case.
			spelling.append(token.type == HanziToPinyin.Token.PINYIN ? token.target.toLowerCase() : token.target);
		}
		return spelling.toString();
	}
}
