/*
 * Lists the display names of a circle's members, leaving out the current chat user, and returns
 * the tapped name as the userId result. Members come from DemoDBManager by the groupId extra, in a
 * map keyed by chat id.
 */
package com.example.uhou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.easeui.model.UserDetail;
import com.example.uhou.R;
import com.example.uhou.db.DemoDBManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 选择要@的圈成员：返回"名字[(white-space)]"（"@"已在输入框里），ChatFragment发送时按名字匹配成员
 */
public class PickAtMemberActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_at_member);
		((TextView) findViewById(R.id.tv_text_title)).setText("选择提醒的人");
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The map's keys are compared with this chat id to leave the picker out of the list.
		String me = EMChatManager.getInstance().getCurrentUser();
		final List<String> names = new ArrayList<String>();
		for (Map.Entry<String, UserDetail> entry : DemoDBManager.getInstance().getGroupUsers(getIntent().getStringExtra("groupId")).entrySet()) {
			if (!entry.getKey().equals(me)) {
				UserDetail user = entry.getValue();
				// A group alias wins over the nick name; an empty or null alias falls back to
				// nick_name.
				names.add(TextUtils.isEmpty(user.group_alias) ? user.nick_name : user.group_alias);
			}
		}
		ListView listView = (ListView) findViewById(R.id.list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The result holds the display name with "[(white-space)]" appended, not the
				// member's chat id.
				setResult(RESULT_OK, new Intent().putExtra("userId", names.get(position) + "[(white-space)]"));
				finish();
			}
		});
	}
}
