/*
 * Opens a model's home page the way the Find tab does and checks its talk button. A signed-in user
 * reaches a one-to-one chat and sends text and an emoji. After switching accounts on the same
 * device, the model finds the conversation and replies. Messages are read back both from the chat
 * screen's list adapter and from EMChatManager's conversation, keyed by "mmuser_" plus the model's
 * id. The second test covers a signed-out user and a model who refuses chats.
 */
package com.tellania.activity.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.account.LoginActivity;
import com.tellania.chat.ChatAllHistoryActivity;
import com.tellania.chat.ChatSingActivity;
import com.tellania.server.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** One-to-one chat from a model's home page talk button, and her reply. */
@RunWith(RobolectricTestRunner.class)
public class TalkButtonTest {

    /**
     * Id of the seeded model Lily, whose page and conversation every test uses.
     */
    private int model;

    @Before
    public void setUp() {
        // Lily is seeded with role 1. Sam, who starts the chat, has role 2.
        Screens.server();
        model = StandInServer.store().seedUser("13800000001", "secret1", 1, "Lily");
        StandInServer.store().seedUser("13800000002", "secret2", 2, "Sam");
    }

    /** The model's home page opened as the Find tab opens it, once its answers (the chat permission too) came. */
    private ModelHomeActivity home() {
        // The page takes the user's id as a string and the user type as an int. The type 1 matches
        // Lily's seeded role.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ModelHomeActivity.class);
        intent.putExtra("userIDKey", String.valueOf(model));
        intent.putExtra("userTypeKey", 1);
        ModelHomeActivity home = Robolectric.buildActivity(ModelHomeActivity.class, intent).setup().get();
        Screens.answered();
        return home;
    }

    /**
     * Builds the row view fresh from the adapter, with no recycled view, and reads its chat text.
     * This works for rows that were never laid out.
     */
    private static String text(ListView list, int position) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.tv_chatcontent)).getText().toString();
    }

    @Test
    public void aTextAndAnEmojiSentShowInTheListAndTheConversationAndTheModelReplies() {
        Screens.signIn("13800000002", "secret2");
        home().findViewById(R.id.talk_btn).performClick();
        ChatSingActivity chat = Screens.openNext();
        assertEquals("Lily", ((TextView) chat.findViewById(R.id.header_title_txt)).getText().toString());

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("hello");
        // Typed text makes the send button visible.
        assertTrue(chat.findViewById(R.id.btn_send).isShown());
        chat.findViewById(R.id.btn_send).performClick();
        // Opens the emoji panel and picks its first emoji. Sending it gives the second message.
        chat.findViewById(R.id.iv_emoticons_normal).performClick();
        ((GridView) chat.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        chat.findViewById(R.id.btn_send).performClick();

        ListView list = (ListView) chat.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        Spanned emoji = (Spanned) ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.tv_chatcontent)).getText();
        // The emoji row shows one image span, while the conversation keeps the emoji's text code.
        assertEquals(1, emoji.getSpans(0, emoji.length(), ImageSpan.class).length);
        List<EMMessage> sent = EMChatManager.getInstance().getConversation("mmuser_" + model, false).getAllMessages();
        assertEquals("hello", ((TextMessageBody) sent.get(0).getBody()).getMessage());
        assertEquals("[ee_1]", ((TextMessageBody) sent.get(1).getBody()).getMessage());

        // Lily, signed in on this phone, answers from her messages
        chat.finish();
        // Lily signs in on the same EMChatManager, so her history must list Sam's conversation
        // once it loads.
        Screens.signOut();
        Screens.signIn("13800000001", "secret1");
        ListView conversations = (ListView) Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get()
                .findViewById(R.id.list);
        Screens.waitUntil("Sam's conversation", () -> conversations.getAdapter().getCount() == 1);
        conversations.performItemClick(null, 0, 0);
        ChatSingActivity answer = Screens.openNext();
        ListView received = (ListView) answer.findViewById(R.id.list);
        assertEquals("hello", text(received, 0));
        Screens.say(answer, "hi Sam").finish();
        Screens.signOut();

        Screens.signIn("13800000002", "secret2");
        home().findViewById(R.id.talk_btn).performClick();
        // Reopening from Sam's side shows his two messages plus Lily's reply as the third row,
        // marked as received.
        ListView again = (ListView) ((ChatSingActivity) Screens.openNext()).findViewById(R.id.list);
        assertEquals(3, again.getAdapter().getCount());
        assertEquals("hi Sam", text(again, 2));
        assertEquals(EMMessage.Direct.RECEIVE, ((EMMessage) again.getAdapter().getItem(2)).direct);
    }

    @Test
    public void signedOutGoesToLoginAndARefusedChatShowsTheServersExplanation() {
        home().findViewById(R.id.talk_btn).performClick();
        assertEquals(LoginActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());

        Screens.signIn("13800000002", "secret2");
        // Drains the screen the sign-in started, so the later null check concerns only the talk
        // button.
        Screens.nextStarted();
        // Writes under the store's lock, because the server side reads the store too.
        synchronized (StandInServer.store()) {
            StandInServer.store().user(model).refusesChat = true;
        }
        home().findViewById(R.id.talk_btn).performClick();
        // A refused chat opens no screen, only the dialog.
        assertNull(Screens.nextStarted());
        TextView explain = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content);
        assertEquals("This user does not accept chats.", explain.getText().toString());
    }
}
