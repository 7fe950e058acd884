/*
 * Takes an account with user type 0 and an empty nick through sign-in and the role choice to the
 * business registration form. setUp seeds the account, opens the main screen, signs in and taps
 * biz_layout on the role screen that sign-in started. Every test therefore begins on
 * RegisterBizActivity. A complete form is expected to save user type 3 with the business fields
 * and to close the register, role and login screens. The second test walks the checks in the order
 * the done button reports them.
 */
package com.tellania.activity.biz;

import static com.tellania.Screens.answered;
import static com.tellania.activity.biz.BizSteps.message;
import static com.tellania.activity.biz.BizSteps.pick;
import static com.tellania.activity.biz.BizSteps.pickPicture;
import static com.tellania.activity.biz.BizSteps.type;
import static com.tellania.activity.biz.BizSteps.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.account.LoginActivity;
import com.tellania.activity.account.SelectRoleActivity;
import com.tellania.application.MMApplication;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A signed-in user without a role registers as a business. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBizTest {

    private Store store;
    /**
     * The store id of the seeded account, used to read back what the server saved.
     */
    private int uid;
    private LoginActivity login;
    private SelectRoleActivity role;
    private RegisterBizActivity screen;

    @Before
    public void setUp() {
        Screens.server();
        store = StandInServer.store();
        // User type 0 with an empty nick is the roleless case, which makes sign-in lead to
        // SelectRoleActivity.
        uid = store.seedUser("13800000001", "secret1", 0, "");
        BizSteps.openMain();
        login = Screens.signIn("13800000001", "secret1");
        // openNext takes the activity that the previous step started, here the role choice and
        // then the register form.
        role = Screens.openNext();
        role.findViewById(R.id.biz_layout).performClick();
        screen = Screens.openNext();
    }

    @Test
    public void aCompleteFormUploadsTheLogoAndSavesTheBusiness() throws IOException {
        pickPicture(screen, R.id.avatar_img);
        type(screen, R.id.name_view, "AcmeStudio");
        answered();
        // Type menu position 2 is expected to be stored as bizType 3, asserted below.
        pick(screen, R.id.type_view, 2);
        write(screen, R.id.description_view, "We shoot catalogues");
        // Only the name row is followed by answered(); the other rows need no reply before done.
        type(screen, R.id.url_view, "http://acme.example");
        screen.findViewById(R.id.done).performClick();
        // Success is seen as the register screen finishing; the fields are read only after that.
        Screens.waitUntil("the register screen to close", screen::isFinishing);

        Store.User u = store.user(uid);
        assertEquals(3, u.type);
        assertEquals("AcmeStudio", u.nick);
        assertEquals("We shoot catalogues", u.sign);
        assertEquals(3, u.bizType);
        assertEquals("http://acme.example", u.website);
        assertNotNull(store.image(u.avatar));
        // The app's current user switches to type 3 and the new name as well as the server's
        // record.
        assertEquals(3, MMApplication.getInstance().getCurrentUser().getUserType());
        assertEquals("AcmeStudio", MMApplication.getInstance().getCurrentUser().getName());
        // The role and login screens are closed with the register screen, so the flow leaves
        // nothing of the sign-in behind.
        assertTrue(role.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void eachMissingOrWrongFieldIsRefusedWithItsOwnMessage() throws IOException {
        // A business already named "Taken" is seeded, so the name check later meets a clash.
        store.seedUser("13800000002", "secret2", 3, "Taken");
        // Each done tap reports only the first failing check: avatar, then name, type and summary,
        // then nick_input_error for "Acme Studio", whose space the nick rule refuses. The steps
        // fill one field each, so reordering the form's checks breaks this sequence.
        assertRefused(R.string.please_select_avatar);
        pickPicture(screen, R.id.avatar_img);
        assertRefused(R.string.please_input_name);
        type(screen, R.id.name_view, "Acme Studio");
        answered();
        assertRefused(R.string.please_select_type);
        pick(screen, R.id.type_view, 0);
        assertRefused(R.string.please_input_summary);
        write(screen, R.id.description_view, "Catalogues");
        assertRefused(R.string.nick_input_error);

        type(screen, R.id.name_view, "Taken");
        answered();
        // The clash message shows as soon as the name check answers, before done is tapped.
        assertEquals(screen.getString(R.string.biz_nick_haved), message());
        // Done keeps refusing with the same message while the taken name stays in the row.
        assertRefused(R.string.biz_nick_haved);
        // After all refusals nothing is saved: the user is still type 0 and the form is still
        // open.
        assertEquals(0, store.user(uid).type);
        assertFalse(screen.isFinishing());
    }

    /**
     * Taps done and compares the latest dialog's text with the string resource.
     */
    private void assertRefused(int messageId) {
        screen.findViewById(R.id.done).performClick();
        assertEquals(screen.getString(messageId), message());
    }
}
