/*
 * Checks the chat-history list that the Mine tab opens. `send` signs in as one seeded user, posts
 * texts to another user on a fresh `ChatSingActivity`, then signs out. The test does this for Lily
 * (one text) and Rose (two texts), then signs in as Sam with `MainActivity` already on tab 2. It
 * checks the badge, the row order, the emoticon span, the unread numbers, the query filter and
 * opening a conversation. The badge goes from 2 to 1 once Rose's two messages are read, which fits
 * a count of conversations with unread messages rather than of messages.
 */
package com.tellania.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.MineFragment;
import com.tellania.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My conversations, with the messages that other users sent on this phone. */
@RunWith(RobolectricTestRunner.class)
public class ConversationsTest {

    /**
     * Signs in as user n (phone 1380000000n), sends the texts to the user on the chat screen that
     * the talk button opens, and signs out.
     */
    private static void send(int user, int to, String name, String... texts) {
        // The phone and password are built from the id, so they match the seeded account only when
        // the id equals the final digit of the seeded phone: id 2 gives 13800000002 and secret2.
        Screens.signIn("1380000000" + user, "secret" + user);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatSingActivity.class);
        intent.putExtra("chatType", 1);
        // The peer is addressed as "mmuser_" plus its numeric id, the same form the group tests
        // expect as a sender label.
        intent.putExtra("userId", "mmuser_" + to);
        intent.putExtra("ChatNameKey", name);
        // `setup()` drives the activity through create, start and resume, so its views are ready
        // before `Screens.say` types into them.
        ChatSingActivity chat = Robolectric.buildActivity(ChatSingActivity.class, intent).setup().get();
        for (String text : texts) {
            Screens.say(chat, text);
        }
        // The chat screen is finished before signing out, so it does not outlive the session that
        // sent its messages.
        chat.finish();
        Screens.signOut();
    }

    private static TextView rowText(ListView list, int position, int id) {
        // Each call builds a new row with a null convertView, so it reflects the adapter's current
        // data even without a layout pass.
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    @Test
    public void newestFirstWithUnreadBadgesThenFilterAndOpen() {
        Screens.server();
        int lily = StandInServer.store().seedUser("13800000001", "secret1", 1, "Lily");
        int rose = StandInServer.store().seedUser("13800000002", "secret2", 1, "Rose");
        int sam = StandInServer.store().seedUser("13800000003", "secret3", 2, "Sam");
        send(lily, sam, "Sam", "hi");
        // Rose sends last, so her conversation is the newest and must come first. The "[ee_1]"
        // token is later checked to render as one image span.
        send(rose, sam, "Sam", "yo", "[ee_1] see you");

        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabHost) main.get().findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Screens.signIn("13800000003", "secret3");
        View mine = MineFragment.getInstance().getView();
        TextView badge = (TextView) mine.findViewById(R.id.unread_count_txt);
        // Sign-in happens after the screen is built, so the badge only fills in later and must be
        // polled rather than read once.
        Screens.waitUntil("the Mine badge", () -> badge.isShown() && badge.getText().toString().equals("2"));

        mine.findViewById(R.id.my_message_layout).performClick();
        // The intent started by the click is taken from `Screens` and used to build the history
        // screen, since Robolectric does not launch it by itself.
        ActivityController<ChatAllHistoryActivity> screen = Robolectric.buildActivity(ChatAllHistoryActivity.class,
                Screens.nextStarted()).setup();
        ChatAllHistoryActivity history = screen.get();
        ListView list = (ListView) history.findViewById(R.id.list);
        Screens.waitUntil("the names", () -> list.getAdapter().getCount() == 2
                && rowText(list, 0, R.id.name).getText().toString().equals("Rose"));
        assertEquals("Lily", rowText(list, 1, R.id.name).getText().toString());
        Spanned last = (Spanned) rowText(list, 0, R.id.message).getText();
        assertEquals("[ee_1] see you", last.toString());
        // The text stays the raw token, while exactly one `ImageSpan` is laid over it.
        assertEquals(1, last.getSpans(0, last.length(), ImageSpan.class).length);
        assertFalse(rowText(list, 0, R.id.time).getText().toString().isEmpty());
        assertEquals("2", rowText(list, 0, R.id.unread_msg_number).getText().toString());
        assertEquals("1", rowText(list, 1, R.id.unread_msg_number).getText().toString());

        EditText query = (EditText) history.findViewById(R.id.query);
        query.setText("Li");
        Screens.waitUntil("the filter", () -> list.getAdapter().getCount() == 1);
        assertEquals("Lily", rowText(list, 0, R.id.name).getText().toString());
        // Clearing the query must bring both rows back; row 0 is then Rose again for the click
        // below.
        query.setText("");
        Screens.waitUntil("all again", () -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        ChatSingActivity chat = Screens.openNext();
        ListView messages = (ListView) chat.findViewById(R.id.list);
        // Rose's two texts come oldest first, so row 0 is "yo".
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("yo", rowText(messages, 0, R.id.tv_chatcontent).getText().toString());

        // back on the list and on the Mine tab: Rose's messages are read
        screen.pause().resume();
        // A read row hides its counter with `INVISIBLE`, not `GONE`, so this checks that exact
        // visibility.
        Screens.waitUntil("Rose's read", () -> rowText(list, 0, R.id.unread_msg_number).getVisibility() == View.INVISIBLE);
        main.pause().resume();
        Screens.waitUntil("the Mine badge", () -> badge.getText().toString().equals("1"));
    }
}
