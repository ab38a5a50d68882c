/*
 * Shows contacts as rows with an avatar, a display name, a motto and a letter header, and tells a
 * sidebar where each letter starts. getView compares each row's initial with the row above. The
 * three SectionIndexer methods rebuild sections and starts from the current items on every call,
 * so they follow data changes without a separate refresh.
 */
package com.example.uhou.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.easemob.easeui.model.UserDetail;
import com.example.uhou.R;
import com.example.uhou.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact rows sorted by initial: avatar, alias (else nick name), motto, and the initial as a
 * header on the first row of each initial. Resource 0 means R.layout.row_uhou_contact; any other
 * row layout needs the same ids (header, avatar, name, signature).
 * Sections are the initials in list order; a section's position includes the ListView's header
 * rows, so a sidebar can pass it straight to setSelection.
 */
public class UHouContactAdapter extends ArrayAdapter<UserDetail> implements SectionIndexer {
	private int resource;
	private int headerCount;
	private List<String> sections = new ArrayList<String>();
	private List<Integer> starts = new ArrayList<Integer>();

	public UHouContactAdapter(Context context, int resource, List<UserDetail> objects) {
		super(context, resource, objects);
		this.resource = resource == 0 ? R.layout.row_uhou_contact : resource;
	}

	private static String initial(UserDetail u) {
		// Only the first character of firstPinyin counts, upper-cased, so "zhang" and "Zhao" both
		// give "Z". An empty one is grouped under "#".
		return StringUtils.isEmpty(u.firstPinyin) ? "#" : u.firstPinyin.substring(0, 1).toUpperCase();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent instanceof ListView) {
			// Read here on each row drawn, so positions from getPositionForSection leave out the
			// ListView headers until a row has been drawn.
			headerCount = ((ListView) parent).getHeaderViewsCount();
		}
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		}
		UserDetail u = getItem(position);
		String letter = initial(u);
		TextView header = (TextView) convertView.findViewById(R.id.header);
		header.setText(letter);
		// Initials A, A, B show the header on rows 0 and 2 only; the items must be sorted so that
		// equal initials are adjacent.
		header.setVisibility(position == 0 || !letter.equals(initial(getItem(position - 1))) ? View.VISIBLE : View.GONE);
		((TextView) convertView.findViewById(R.id.name)).setText(StringUtils.isEmpty(u.alias) ? u.nick_name : u.alias);
		((TextView) convertView.findViewById(R.id.signature)).setText(u.motto);
		Glide.with(getContext()).load(u.photo_url).placeholder(R.drawable.uhou_default_avatar)
				.into((ImageView) convertView.findViewById(R.id.avatar));
		return convertView;
	}

	@Override
	public Object[] getSections() {
		sections.clear();
		starts.clear();
		for (int i = 0; i < getCount(); i++) {
			String s = initial(getItem(i));
			if (sections.isEmpty() || !s.equals(sections.get(sections.size() - 1))) {
				sections.add(s);
				starts.add(i);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		getSections();
		// Example: starts 0 and 2 with one ListView header give 1 for section 0, and 3 for section
		// 1 or any later one.
		return starts.isEmpty() ? headerCount : starts.get(Math.min(section, starts.size() - 1)) + headerCount;
	}

	@Override
	public int getSectionForPosition(int position) {
		getSections();
		int s = 0;
		// position is an adapter index without headerCount; starts 0, 2, 5 and position 4 give
		// section 1.
		while (s + 1 < starts.size() && starts.get(s + 1) <= position) {
			s++;
		}
		return s;
	}
}
