/*
 * Sorts contact entries by their whole firstPinyin string, with "#" after every other value, and
 * breaks ties by nick_name in String.compareTo order.
 */
package com.example.uhou.helper;

import java.util.Comparator;

import com.example.uhou.bean.ContactList;

/**
 * Orders friends by the initial letter in firstPinyin with "#" last, then by nick_name.
 */
public class PinyinComparatorForContactList implements Comparator<ContactList.ContactListInfo> {

	@Override
	public int compare(ContactList.ContactListInfo lhs, ContactList.ContactListInfo rhs) {
		if (lhs.firstPinyin.equals(rhs.firstPinyin)) {
			return lhs.nick_name.compareTo(rhs.nick_name);
		} else if ("#".equals(lhs.firstPinyin)) {
			return 1;
		} else if ("#".equals(rhs.firstPinyin)) {
			return -1;
		}
		// Other values compare as plain strings, so "A" comes before "B".
		return lhs.firstPinyin.compareTo(rhs.firstPinyin);
	}
}
