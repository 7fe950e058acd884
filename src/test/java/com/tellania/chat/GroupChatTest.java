/*
 * Tests the group chat tied to a business's activity, driven through its screens as the publisher,
 * an invited model and an enrolled model. `setUp` seeds the three users and an announcement,
 * enrols Lily (state 7) and Rose, and keeps their ids for the tests. `enterGroup` signs in and
 * opens the activity page, then waits for the expected button label and clicks into the group.
 * `started` picks the next started intent for a given screen, and `groupInfo` opens the group
 * details once the member count is reached. The field `detail` always holds the last activity page
 * opened, so the tests can check that it is closed too.
 */
package com.tellania.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.annouce.ActivityDetailActivity;
import com.tellania.activity.annouce.EnrollDetailActivity;
import com.tellania.activity.annouce.ModelCardPreActivity;
import com.tellania.activity.biz.BizHomeActivity;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Group chat after the invitation, its members, managing it. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    private int publisher;
    private int lily;
    private int rose;
    private Store.Announcement shoot;
    /**
     * Set by each `enterGroup` call; the last test reads it after leaving or dismissing the group
     * to check that the page was finished.
     */
    private ActivityDetailActivity detail;

    /** A business's activity: Lily enrolled and was invited into its group, Rose only enrolled. */
    @Before
    public void setUp() {
        Screens.server();
        Store store = StandInServer.store();
        publisher = store.seedUser("13800000001", "secret1", 3, "Studio");
        lily = store.seedUser("13800000002", "secret2", 1, "Lily");
        rose = store.seedUser("13800000003", "secret3", 1, "Rose");
        // Times are in seconds, so the activity runs from one day (86400 s) after now to two days
        // after now.
        long now = System.currentTimeMillis() / 1000;
        shoot = store.seedAnnouncement(publisher, "Summer shoot", 110100, now + 86400, now + 2 * 86400);
        // Both enrolments and Lily's state change are made while holding the store's monitor, so
        // any code synchronizing on the store sees them together.
        synchronized (store) {
            // `addEnrolment` returns the new enrolment, and its state is set on it directly.
            store.addEnrolment(shoot.id, lily).state = 7;
            store.addEnrolment(shoot.id, rose);
        }
    }

    private static Intent started(Class<?> type) {
        Intent[] intent = {null};
        // Each poll consumes one started intent, so intents for other screens started before the
        // wanted one are dropped until a match arrives. The one-element array lets the lambda hand
        // the match back.
        Screens.waitUntil(type.getSimpleName(), () -> (intent[0] = Screens.nextStarted()) != null
                && intent[0].getComponent().getClassName().equals(type.getName()));
        return intent[0];
    }

    /** Signs in as user n (phone 1380000000n) and enters the group from the activity's page. */
    private ChatGroupActivity enterGroup(int user, int button, int label) {
        Screens.signIn("1380000000" + user, "secret" + user);
        // The page is built only once the current user's uid equals this id, so the detail page
        // loads for the right account.
        Screens.waitUntil("the user", () -> MMApplication.getInstance().getCurrentUser().getUid().equals("" + user));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class);
        intent.putExtra("DetailIdKey", String.valueOf(shoot.id));
        detail = Robolectric.buildActivity(ActivityDetailActivity.class, intent).setup().get();
        Button enter = (Button) detail.findViewById(button);
        String text = detail.getString(label);
        // The publisher sees `talk_group` on the right button and a model sees `go_in_talk_group`
        // on the left. Waiting for the label means the page has loaded the activity and the button
        // belongs to this role.
        Screens.waitUntil("the activity", () -> enter.getText().toString().equals(text));
        enter.performClick();
        return Screens.open(started(ChatGroupActivity.class));
    }

    private static CustomGroupDetailActivity groupInfo(ChatGroupActivity chat, int members) {
        chat.findViewById(R.id.header_right_btn).performClick();
        CustomGroupDetailActivity info = Screens.open(started(CustomGroupDetailActivity.class));
        // Waits until the loaded members list has the expected size before the caller reads the
        // grid or buttons.
        Screens.waitUntil("the members", () -> info.members.size() == members);
        return info;
    }

    private ChatGroupActivity enterAsLily() {
        return enterGroup(lily, R.id.detail_left_btn, R.string.go_in_talk_group);
    }

    /** The sender and the text of each message shown. */
    private static String shown(ChatGroupActivity chat) {
        ListView list = (ListView) chat.findViewById(R.id.list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView sender = (TextView) row.findViewById(R.id.tv_userid);
            // A sender label is added only when the row has a visible `tv_userid`. Another user's
            // message gives "mmuser_1: welcome Rose|", while one's own message gives just "welcome
            // Rose|".
            shown.append(sender != null && sender.getVisibility() == View.VISIBLE ? sender.getText() + ": " : "")
                    .append(((TextView) row.findViewById(R.id.tv_chatcontent)).getText()).append('|');
        }
        return shown.toString();
    }

    @Test
    public void theInvitedModelAndThePublisherChatInTheActivitysGroup() {
        // the publisher invites Rose on the enrollees screen and writes in the group at once
        Screens.signIn("13800000001", "secret1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnrollDetailActivity.class);
        // The enrollees screen is keyed by the announcement's group id, not by its announcement
        // id.
        intent.putExtra("DetailIdKey", shoot.groupId);
        EnrollDetailActivity enrolled = Robolectric.buildActivity(EnrollDetailActivity.class, intent).setup().get();
        Screens.waitUntil("the enrollees", () -> enrolled.getAdapter() != null);
        // The first press of the left button enters select mode, the row click selects Rose, and
        // the second press sends the invitation and leaves select mode.
        enrolled.findViewById(R.id.left_btn).performClick();
        View invitee = enrolled.getAdapter().getView(1, null, (ListView) enrolled.findViewById(R.id.listView));
        assertEquals("Rose", ((TextView) invitee.findViewById(R.id.name_txt)).getText().toString());
        invitee.findViewById(R.id.item_layout).performClick();
        enrolled.findViewById(R.id.left_btn).performClick();
        Screens.waitUntil("the invitation", () -> !enrolled.isSelectMode());
        enrolled.findViewById(R.id.right_btn).performClick();
        Screens.say(Screens.open(started(ChatGroupActivity.class)), "welcome Rose").finish();
        // The publisher's message must be stored in the group's conversation with the group chat
        // type.
        EMMessage sent = EMChatManager.getInstance().getConversation(shoot.groupId, true).getAllMessages().get(0);
        assertEquals(EMMessage.ChatType.GroupChat, sent.getChatType());
        Screens.signOut();

        // Rose has never opened the group: My messages shows it, unread, and she answers there
        Screens.signIn("13800000003", "secret3");
        ChatAllHistoryActivity history = Robolectric.buildActivity(ChatAllHistoryActivity.class).setup().get();
        ListView list = (ListView) history.findViewById(R.id.list);
        View row = list.getAdapter().getView(0, null, list);
        // The group is listed under the announcement's title, with Rose's single unread message.
        assertEquals("Summer shoot", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.unread_msg_number)).getText().toString());
        list.performItemClick(null, 0, 0);
        ChatGroupActivity chat = Screens.open(started(ChatGroupActivity.class));
        assertEquals("Summer shoot", ((TextView) chat.findViewById(R.id.header_title_txt)).getText().toString());
        // Rose sees the publisher's message with its "mmuser_" sender prefix.
        assertEquals("mmuser_" + publisher + ": welcome Rose|", shown(chat));
        Screens.say(chat, "thanks").finish();
        Screens.signOut();

        ChatGroupActivity owner = enterGroup(publisher, R.id.detail_right_btn, R.string.talk_group);
        // In the publisher's view, his own message has no prefix and Rose's reply does.
        assertEquals("welcome Rose|mmuser_" + rose + ": thanks|", shown(owner));
    }

    @Test
    public void theGroupShowsThePublisherAndTheInvitedModelsWithTheirCards() {
        // Lily's group shows two members, the publisher first and then Lily; Rose, who was only
        // enrolled, is not listed.
        CustomGroupDetailActivity info = groupInfo(enterAsLily(), 2);
        GridView grid = (GridView) info.findViewById(R.id.gridView);
        String[] names = {"Studio", "Lily"};
        for (int i = 0; i < names.length; i++) {
            TextView name = (TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name_txt);
            assertEquals(names[i], name.getText().toString());
        }
        // A plain member's exit button offers to leave the group; the owner's offers to dissolve
        // it.
        assertEquals(info.getString(R.string.exit_group), ((Button) info.findViewById(R.id.exit_btn)).getText().toString());

        grid.performItemClick(null, 0, 0);
        // The first grid cell opens the publisher's business home, keyed by his id.
        assertEquals(String.valueOf(publisher), started(BizHomeActivity.class).getStringExtra("userIDKey"));
        info.findViewById(R.id.model_card).performClick();
        // The model-card button asks for confirmation first; `done` confirms it and starts the
        // card preview.
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        ModelCardPreActivity cards = Screens.open(started(ModelCardPreActivity.class));
        assertEquals(1, ((ViewPager) cards.findViewById(R.id.pager)).getAdapter().getCount());
        // The preview has one page, and it is Lily's card, the only model in the group.
        assertEquals(String.valueOf(lily), info.getModelList().get(0).getUid());
    }

    @Test
    public void clearTheHistoryLeaveTheGroupAndTheOwnersDismissalCloseItsScreens() {
        ChatGroupActivity chat = Screens.say(enterAsLily(), "hello all");
        CustomGroupDetailActivity info = groupInfo(chat, 2);
        info.findViewById(R.id.clear_txt).performClick();
        // The clean-up is asynchronous; its success toast marks when the local conversation has
        // been emptied.
        Screens.waitUntil("the clean-up", () -> info.getString(R.string.clean_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, EMChatManager.getInstance().getConversation(shoot.groupId, true).getMsgCount());

        info.findViewById(R.id.exit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        // Leaving the group must close the details, the chat and the activity page that led to
        // them.
        Screens.idle(100);
        assertTrue(info.isFinishing() && chat.isFinishing() && detail.isFinishing());

        // This `enterGroup` call replaces `detail` with the publisher's page, which the dismissal
        // then has to close.
        ChatGroupActivity owner = Screens.say(enterGroup(publisher, R.id.detail_right_btn, R.string.talk_group), "bye");
        CustomGroupDetailActivity ownerInfo = groupInfo(owner, 3);
        assertEquals(info.getString(R.string.dissolve_group), ((Button) ownerInfo.findViewById(R.id.exit_btn)).getText().toString());
        ownerInfo.findViewById(R.id.exit_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
        Screens.waitUntil("the dismissal", () -> ownerInfo.isFinishing() && owner.isFinishing() && detail.isFinishing());
        // Dismissal is recorded on the store's announcement as `dissolved`.
        assertTrue(StandInServer.store().announcement(shoot.id).dissolved);
        Screens.signIn("13800000002", "secret2");
        // After signing in again, Lily no longer has a conversation for the dismissed group.
        assertFalse(EMChatManager.getInstance().getAllConversations().containsKey(shoot.groupId));
    }
}
