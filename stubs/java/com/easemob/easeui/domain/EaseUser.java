// Stand-in for EaseUI's EaseUser: a chat user's id, nick and avatar URL, as the contact lists show them.
package com.easemob.easeui.domain;

import com.easemob.util.HanziToPinyin;

import java.util.List;

public class EaseUser {
	private String username;
	private String nick;
	private String avatar;

	public EaseUser() {
	}

	public EaseUser(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The nick, or the user id when there is none. */
	public String getNick() {
		return nick == null || nick.length() == 0 ? username : nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/** The upper-case first letter of the nick's pinyin, or "#". */
	public String getInitialLetter() {
		String name = getNick();
		if (name == null || name.length() == 0) {
			return "#";
		}
		List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name.substring(0, name.offsetByCodePoints(0, 1)));
		String letter = tokens.get(0).target.toUpperCase();
		return letter.length() > 0 && letter.charAt(0) >= 'A' && letter.charAt(0) <= 'Z' ? letter.substring(0, 1) : "#";
	}
}
