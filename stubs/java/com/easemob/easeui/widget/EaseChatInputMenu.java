// Stand-in for EaseUI's EaseChatInputMenu: the text box with its send button, and a "+" button
// that opens the extend menu of registered items.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.uhou.R;

public class EaseChatInputMenu extends LinearLayout {

	public interface ExtendMenuItemClickListener {
		void onClick(int itemId, View view);
	}

	public interface ChatInputMenuListener {
		void onSendMessage(String content);
	}

	private final EditText editText;
	private final LinearLayout extendMenu;

	public EaseChatInputMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.ease_widget_chat_input_menu, this);
		editText = (EditText) findViewById(R.id.et_sendmessage);
		extendMenu = (LinearLayout) findViewById(R.id.extend_menu);
		findViewById(R.id.btn_more).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				extendMenu.setVisibility(extendMenu.getVisibility() == VISIBLE ? GONE : VISIBLE);
			}
		});
	}

	public EditText getEditText() {
		return editText;
	}

	/** The send button hands the box's text, when there is any, to the listener and clears the box. */
	public void setChatInputMenuListener(final ChatInputMenuListener listener) {
		findViewById(R.id.btn_send).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = editText.getText().toString();
				if (content.trim().length() > 0) {
					editText.setText("");
					listener.onSendMessage(content);
				}
			}
		});
	}

	public void registerExtendMenuItem(String name, int drawableRes, final int itemId, final ExtendMenuItemClickListener listener) {
		TextView item = new TextView(getContext());
		item.setText(name);
		item.setGravity(Gravity.CENTER);
		item.setCompoundDrawablesWithIntrinsicBounds(0, drawableRes, 0, 0);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		item.setPadding(padding, padding, padding, padding);
		item.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				extendMenu.setVisibility(GONE);
				listener.onClick(itemId, v);
			}
		});
		extendMenu.addView(item);
	}
}
