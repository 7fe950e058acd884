package com.tellania.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.TextMessageBody;
import com.tellania.R;
import com.tellania.Screens;
import com.tellania.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** I1: my conversations. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    private static void receive(int from, String text) throws InterruptedException {
        Thread.sleep(5);
        EMChatManager.getInstance().deliverMessage("mmuser_" + from, null, new TextMessageBody(text));
    }

    private static TextView rowText(ListView list, int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void newestFirstWithLastMessageTimeAndUnreadThenFilterAndOpen() throws InterruptedException {
        Screens.server();
        int lily = StandInServer.store().seedUser("13800000001", "secret1", 1, "Lily");
        int rose = StandInServer.store().seedUser("13800000002", "secret2", 1, "Rose");
        StandInServer.store().seedUser("13800000003", "secret3", 2, "Sam");
        Screens.signIn("13800000003", "secret3");
        EMChatManager.getInstance().getAllConversations().keySet().forEach(EMChatManager.getInstance()::clearConversation);
        receive(lily, "hi");
        receive(rose, "yo");
        receive(rose, "[ee_1] see you");

        // as the Mine tab's "my messages" entry opens it
        ActivityController<ChatAllHistoryActivity> screen = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup();
        ChatAllHistoryActivity history = screen.get();
        ListView list = (ListView) history.findViewById(R.id.list);
        Screens.waitUntil("the names", () -> rowText(list, 0, R.id.name).getText().toString().equals("Rose"));
        assertEquals("Lily", rowText(list, 1, R.id.name).getText().toString());
        Spanned last = (Spanned) rowText(list, 0, R.id.message).getText();
        assertEquals("[ee_1] see you", last.toString());
        assertEquals(1, last.getSpans(0, last.length(), ImageSpan.class).length);
        assertFalse(rowText(list, 0, R.id.time).getText().toString().isEmpty());
        assertEquals("2", rowText(list, 0, R.id.unread_msg_number).getText().toString());
        assertEquals(View.VISIBLE, rowText(list, 1, R.id.unread_msg_number).getVisibility());

        EditText query = (EditText) history.findViewById(R.id.query);
        query.setText("Li");
        Screens.waitUntil("the filter", () -> list.getAdapter().getCount() == 1);
        assertEquals("Lily", rowText(list, 0, R.id.name).getText().toString());
        query.setText("");
        Screens.waitUntil("all again", () -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        ChatSingActivity chat = Screens.openNext();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("yo", rowText(messages, 0, R.id.tv_chatcontent).getText().toString());

        // back on the list after a new message from Lily: she comes first, Rose's messages are read
        receive(lily, "later");
        screen.pause().resume();
        Screens.waitUntil("the names", () -> rowText(list, 0, R.id.name).getText().toString().equals("Lily"));
        assertEquals(View.INVISIBLE, rowText(list, 1, R.id.unread_msg_number).getVisibility());
    }
}
