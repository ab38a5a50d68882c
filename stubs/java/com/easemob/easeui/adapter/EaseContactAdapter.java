// Stand-in for EaseUI's EaseContactAdapter: contact rows (layout ease_row_contact when the resource
// is 0) with avatar, nick and a letter header over the first row of each initial letter; its
// sections are those letters, in the order of the rows, and a section's position counts the
// ListView's header rows, as the sidebar expects.
package com.easemob.easeui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.easeui.domain.EaseUser;
import com.easemob.easeui.utils.EaseUserUtils;
import com.example.uhou.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EaseContactAdapter extends ArrayAdapter<EaseUser> implements SectionIndexer {
	private final int layoutRes;
	private int headerCount;
	private final List<String> sections = new ArrayList<String>();
	private final List<Integer> sectionPositions = new ArrayList<Integer>();

	public EaseContactAdapter(Context context, int resource, List<EaseUser> objects) {
		super(context, resource, objects);
		layoutRes = resource == 0 ? R.layout.ease_row_contact : resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (parent instanceof ListView) {
			headerCount = ((ListView) parent).getHeaderViewsCount();
		}
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutRes, parent, false);
		EaseUser user = getItem(position);
		String letter = user.getInitialLetter();
		TextView header = (TextView) view.findViewById(R.id.header);
		header.setText(letter);
		header.setVisibility(position == 0 || !letter.equals(getItem(position - 1).getInitialLetter()) ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.name)).setText(user.getNick());
		EaseUserUtils.setUserAvatar(getContext(), user.getUsername(), (ImageView) view.findViewById(R.id.avatar));
		return view;
	}

	@Override
	public Object[] getSections() {
		sections.clear();
		sectionPositions.clear();
		for (int i = 0; i < getCount(); i++) {
			String letter = getItem(i).getInitialLetter();
			if (!sections.contains(letter)) {
				sections.add(letter);
				sectionPositions.add(i);
			}
		}
		return sections.toArray(new String[sections.size()]);
	}

	@Override
	public int getPositionForSection(int section) {
		return headerCount + sectionPositions.get(section);
	}

	@Override
	public int getSectionForPosition(int position) {
		return Arrays.asList(getSections()).indexOf(getItem(position).getInitialLetter());
	}
}
