/*
 * A chat row for the red-envelope custom message. It uses the receive or send layout according to
 * the message's direction, and it is built only when the message carries a positive messageID
 * attribute. The title and greeting come from message attributes, with a fixed greeting used when
 * the text is empty. Tapping the bubble only shows a toast.
 */
package com.example.uhou.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.exceptions.EaseMobException;
import com.example.uhou.R;

/**
 * 自定义消息部分<红包消息>
 */
@SuppressLint("ViewConstructor") public class ChatRowRedMoney extends EaseChatRow{
	private TextView price;
	private TextView regards;
	private TextView title;
	
	public ChatRowRedMoney(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}
	
	@Override
	protected void onInflatView() {
		try {
			// If messageID is not positive, or reading it throws, nothing is inflated, and
			// onFindViewById will then find no views.
			if (message.getIntAttribute("messageID") > 0) {
				inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.custom_redmoney_message_receive : R.layout.custom_redmoney_message_send, this);
			} 
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		
    }

	@Override
	protected void onFindViewById() {
		price = (TextView) findViewById(R.id.price);
		regards = (TextView) findViewById(R.id.regards);
		title = (TextView) findViewById(R.id.evenlop_title);
	}

	@Override
	protected void onUpdateView() {
		// Asks the adapter to redraw the whole list, not just this row.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSetUpView() {
		try {
			if (message.getIntAttribute("messageID") > 0) {
				
				// An empty or missing text attribute falls back to the default greeting.
				String s_regards = TextUtils.isEmpty(message.getStringAttribute("text"))? "帮助别人 帮助自己" : message.getStringAttribute("text");
				
				regards.setText(s_regards);
				// Reading attributes can throw EaseMobException. The catch below then only logs
				// it, and views not yet set keep their old text.
				title.setText(message.getStringAttribute("title"));
			} 
		
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onBubbleClick() {
		Toast.makeText(getContext(), "点击事件", Toast.LENGTH_SHORT).show();
	}
	
}
