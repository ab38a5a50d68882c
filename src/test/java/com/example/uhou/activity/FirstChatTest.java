/*
 * A Robolectric test sends a chat text between two friends: a opens b's profile, and the send
 * button leads to the chat screen, where the sent text must appear as the single message row.
 * After a logs out of chat and b signs in, b's conversation with a's chat id must end with the
 * same text. This shows the message went through the chat service and did not stay only on a's
 * screen.
 */
package com.example.uhou.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.example.uhou.Host;
import com.example.uhou.R;
import com.example.uhou.backend.Backend;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FirstChatTest {

    @Rule
    public Host host = new Host();

    @Test
    public void friendSendsATextFromTheProfileAndTheOtherFindsIt() {
        Backend.User a = host.backend.newUser("13800000001", "secret1", "小明");
        Backend.User b = host.backend.newUser("13800000002", "secret2", "小红");
        host.backend.befriend(a, b);
        host.signIn(a, "secret1");
        Activity profile = host.start(new Intent(RuntimeEnvironment.getApplication(), AddFriendAcceptInfo.class)
                .putExtra("hx_uid", b.hx_uid));
        profile.findViewById(R.id.button_send).performClick();
        Activity chat = host.follow();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("你好");
        chat.findViewById(R.id.btn_send).performClick();
        host.settle();
        ListView list = chat.findViewById(R.id.message_list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("你好", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.tv_chatcontent)).getText().toString());

        // Logging out first lets the following sign-in switch the chat session over to b.
        EMChatManager.getInstance().logout();
        host.signIn(b, "secret2");
        assertEquals("你好", ((TextMessageBody) EMChatManager.getInstance().getConversation(a.hx_uid)
                .getLastMessage().getBody()).getMessage());
    }
}
