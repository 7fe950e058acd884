/*
 * Drives the app's account flows under Robolectric, from the Mine tab of a freshly built main
 * screen against a seeded server store. Each test clicks through real screens, then checks the
 * current user, the saved preferences, the chat client's user and the store's records. The helpers
 * chain: loginFromMine opens the login screen, submitLogin fills and submits it without waiting,
 * and signIn waits until that screen finishes. Because server answers arrive asynchronously, every
 * step that reaches the server is followed by a Screens.waitUntil before anything is asserted.
 * Toasts and ConfirmDialogs are read back to check what the user was told, and assertSignedOut
 * gives every sign-out the same four checks.
 */
package com.tellania.activity.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.tellania.R;
import com.tellania.Screens;
import com.tellania.activity.MainActivity;
import com.tellania.activity.MineFragment;
import com.tellania.activity.biz.RegisterBizActivity;
import com.tellania.activity.cameraman.RegisterCameraManActivity;
import com.tellania.activity.model.ModelHomeActivity;
import com.tellania.activity.model.RegisterModelActivity;
import com.tellania.activity.setting.AccountSafetyActivity;
import com.tellania.activity.setting.PassWordActivity;
import com.tellania.activity.setting.SettingActivity;
import com.tellania.application.MMApplication;
import com.tellania.dialog.ConfirmDialog;
import com.tellania.entity.UserEntity;
import com.tellania.server.StandInServer;
import com.tellania.server.Store;

import net.ralrodex.frameworks.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in, the Mine card, sign-up and role, password, log out, forced logout. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    /**
     * An 11-digit number; the refusal tests type its first ten digits ("1380000000") to trip the
     * phone-format check.
     */
    private static final String PHONE = "13800000001";
    private MainActivity main;

    @Before
    public void setUp() {
        // The server is set up before the main screen is built, so the screen's first requests
        // already reach it.
        Screens.server();
        // Clearing the user here means the Mine card always starts on its signed-out layout,
        // whatever an earlier test left behind.
        MMApplication.getInstance().setCurrentUser(null);
        // setup() drives the activity through create, start and resume. Tab index 2 is then chosen
        // so that MineFragment.getInstance() has a view before any test calls mine().
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        // Gives the newly shown tab time to finish its start-up work before the first click.
        Screens.idle(100);
    }

    /**
     * Searches the MineFragment singleton's current view. This throws a NullPointerException if
     * that fragment has not yet created its view.
     */
    private static View mine(int id) {
        return MineFragment.getInstance().getView().findViewById(id);
    }

    /**
     * Replaces the whole text of the field; typing "" clears it.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** The text of the latest toast: the app's own toast shows it in its view. */
    private static String toast() {
        // A toast with its own view is read from that view's R.id.content; a plain toast is read
        // from Robolectric's record. This throws if no toast has been shown since the last reset.
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.content)).getText().toString();
    }

    /** The message dialog on screen (a loading dialog may have come later). */
    private static ConfirmDialog waitForDialog() {
        // Polls until a message dialog is showing, then looks it up again so the caller gets the
        // dialog that is on screen.
        Screens.waitUntil("a message dialog", () -> shownMessage() != null);
        return shownMessage();
    }

    /**
     * Keeps the last ConfirmDialog that is still showing. A message dismissed earlier is skipped,
     * and a loading dialog shown later is not a ConfirmDialog, so it cannot hide the message. The
     * result is null when none is showing.
     */
    private static ConfirmDialog shownMessage() {
        ConfirmDialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                found = (ConfirmDialog) dialog;
            }
        }
        return found;
    }

    /**
     * Reads the message line of a ConfirmDialog, the same R.id.content view the app's toast uses.
     */
    private static String text(ConfirmDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content)).getText().toString();
    }

    private static String string(int id) {
        return MMApplication.getInstance().getString(id);
    }

    /**
     * The Mine card's sign-in button starts LoginActivity; openNext hands back the screen that
     * click started.
     */
    private static LoginActivity loginFromMine() {
        mine(R.id.speed_login_btn).performClick();
        return Screens.openNext();
    }

    /**
     * Same pattern: the login screen's register link starts RegisterActivity.
     */
    private static RegisterActivity openRegister(LoginActivity login) {
        login.findViewById(R.id.register_txt).performClick();
        return Screens.openNext();
    }

    /**
     * Returns the login screen without waiting, so callers can assert a refusal while it is still
     * open.
     */
    private static LoginActivity submitLogin(String phone, String password) {
        LoginActivity login = loginFromMine();
        type(login, R.id.account_edt, phone);
        type(login, R.id.password_edt, password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    private static void signIn(String phone, String password) {
        LoginActivity login = submitLogin(phone, password);
        // Waits for the login screen to finish, which happens only on a successful sign-in; a
        // refused sign-in would time out here.
        Screens.waitUntil("sign-in", login::isFinishing);
    }

    private static SettingActivity settings() {
        mine(R.id.header_right_btn).performClick();
        return Screens.openNext();
    }

    /**
     * The reset comes first so that a success toast from an earlier send cannot satisfy the wait.
     * The wait ends only when the latest toast reads send_code_success.
     */
    private static void sendCode(Activity screen, int button) {
        ShadowToast.reset();
        screen.findViewById(button).performClick();
        Screens.waitUntil("the SMS code", () -> ShadowToast.getLatestToast() != null
                && string(R.string.send_code_success).equals(toast()));
    }

    /**
     * The password form's checks, in the code's order: empty, shorter than 6, confirmation
     * differs, code not 6 long. Fields: password, confirmation, code; button R.id.ok.
     */
    private static void assertFormChecks(Activity screen, int... fields) {
        // Row i is typed into the fields by column, the form is submitted, and messages[i] is
        // expected. Each row passes the earlier checks and fails exactly one. For example,
        // "12345"/"12345" is not empty but is 5 characters long, so it gets passwd_too_short. In
        // the last row the passwords match but the code is only 5 characters, which gives
        // check_code.
        String[][] forms = {
                {"", "", "123456"}, {"12345", "12345", "123456"},
                {"secret2", "secret3", "123456"}, {"secret2", "secret2", "12345"}};
        // The third message is literal text, not a string resource, so it has to match the app's
        // wording exactly.
        String[] messages = {string(R.string.passwd_ed_hint), string(R.string.passwd_too_short),
                "The two passwords differ", string(R.string.check_code)};
        // The fields must be given in the same column order as forms (password, confirmation,
        // code), or every row would test the wrong rule.
        for (int i = 0; i < forms.length; i++) {
            for (int f = 0; f < fields.length; f++) {
                type(screen, fields[f], forms[i][f]);
            }
            screen.findViewById(R.id.ok).performClick();
            assertEquals(messages[i], toast());
        }
    }

    /**
     * Signed out means four things here: no user in memory, no saved user id, the Mine card's
     * login layout shown, and its profile layout hidden.
     */
    private static void assertSignedOut() {
        assertNull(MMApplication.getInstance().getCurrentUser());
        assertNull(PreferenceUtil.getString("userInfo", "userIdKey"));
        assertEquals(View.VISIBLE, mine(R.id.login_laout).getVisibility());
        assertEquals(View.GONE, mine(R.id.profile_laout).getVisibility());
    }

    /** The Find tab's first list request reaches the server without the user_id header. */
    private void assertNextRequestCarriesNoUser() {
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // a list request sent while still signed in may answer late: wait for one without the user
        Screens.waitUntil("the find tab's list without a user",
                () -> "".equals(StandInServer.store().userHeader("model/getToModelList")));
    }

    /**
     * A user of type 1 with certStatus 3 signs in. The test checks the uid, the saved id and
     * phone, the chat login "mmuser_<id>", the profile card's name and the cert icon.
     */
    @Test
    public void signInFromTheMineTabShowsTheUsersCard() {
        int id = StandInServer.store().seedUser(PHONE, "secret1", 1, "Lily");
        // Changed before sign-in so the login answer already carries it; the cert icon checked
        // below is expected for this value.
        StandInServer.store().user(id).certStatus = 3;
        signIn(PHONE, "secret1");

        UserEntity user = MMApplication.getInstance().getCurrentUser();
        assertEquals(String.valueOf(id), user.getUid());
        assertEquals(String.valueOf(id), PreferenceUtil.getString("userInfo", "userIdKey"));
        assertEquals(PHONE, PreferenceUtil.getString("GuideInfo", "UserAccountKey"));
        assertEquals("mmuser_" + id, EMChatManager.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, mine(R.id.profile_laout).getVisibility());
        assertEquals("Lily", ((TextView) mine(R.id.name_txt)).getText().toString());
        assertEquals(R.drawable.sucess_app_press,
                shadowOf(((ImageView) mine(R.id.cert_status)).getDrawable()).getCreatedFromResId());
        // Only the presence of the chat password preference is checked, not its value.
        assertTrue(PreferenceUtil.exists("userInfo", "HxPwdKey"));
        mine(R.id.user_log).performClick();
        // For this type-1 user, tapping the avatar starts ModelHomeActivity. nextStarted reads the
        // start intent without opening the screen.
        assertEquals(ModelHomeActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
    }

    /**
     * The first two refusals come from the form's own checks as toasts. Only the wrong password
     * reaches the server, and its answer comes back as a dialog. In every case the user stays out
     * and the login screen stays open.
     */
    @Test
    public void signInRefusalsAreShownAndKeepTheUserOut() {
        StandInServer.store().seedUser(PHONE, "secret1", 1, "Lily");
        LoginActivity login = submitLogin("1380000000", "secret1");
        assertEquals(string(R.string.right_phone), toast());
        type(login, R.id.account_edt, PHONE);
        type(login, R.id.password_edt, "");
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(string(R.string.passwd_ed_hint), toast());

        type(login, R.id.password_edt, "secret2");
        login.findViewById(R.id.login_btn).performClick();
        // "secret2" is not the seeded "secret1", so the server refuses it.
        assertEquals("The password is wrong.", text(waitForDialog()));
        assertNull(MMApplication.getInstance().getCurrentUser());
        assertFalse(login.isFinishing());
    }

    /**
     * A new phone signs up with the SMS code read straight from the store. The store then holds a
     * user of type 0 and the chat client is signed in. Each role button on SelectRoleActivity
     * starts its registration screen with a UserEntity carrying the new id and token.
     */
    @Test
    public void signUpThenEachRoleOpensItsRegistrationWithTheUser() {
        LoginActivity login = loginFromMine();
        RegisterActivity register = openRegister(login);
        type(register, R.id.account_edt, PHONE);
        sendCode(register, R.id.code_btn);
        type(register, R.id.password_edt, "secret1");
        type(register, R.id.password2_edt, "secret1");
        // The code the store generated for PHONE, so it is always the right one.
        type(register, R.id.code_edt, StandInServer.store().smsCode(PHONE));
        register.findViewById(R.id.ok).performClick();
        Screens.waitUntil("sign-up", register::isFinishing);

        Store.User stored = StandInServer.store().userByPhone(PHONE);
        assertEquals(0, stored.type);
        assertEquals("mmuser_" + stored.id, EMChatManager.getInstance().getCurrentUser());
        SelectRoleActivity roles = Screens.openNext();
        int[] buttons = {R.id.model_layout, R.id.camera_man_layout, R.id.biz_layout};
        Class<?>[] screens = {RegisterModelActivity.class, RegisterCameraManActivity.class, RegisterBizActivity.class};
        // buttons[i] and screens[i] are parallel arrays. Each screen is opened and checked to be
        // still running, which shows it accepted the passed user.
        for (int i = 0; i < buttons.length; i++) {
            roles.findViewById(buttons[i]).performClick();
            Intent next = Screens.nextStarted();
            UserEntity entity = (UserEntity) next.getSerializableExtra("DetailInfoKey");
            assertEquals(String.valueOf(stored.id), entity.getUid());
            assertEquals(stored.token, entity.getToken());
            Activity screen = Screens.open(next);
            assertEquals(screens[i], screen.getClass());
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void signUpChecksItsFormAndCodeAndARolelessUserChoosesARole() {
        LoginActivity login = loginFromMine();
        RegisterActivity register = openRegister(login);
        type(register, R.id.account_edt, "1380000000");
        register.findViewById(R.id.code_btn).performClick();
        assertEquals(string(R.string.right_phone), toast());
        type(register, R.id.account_edt, PHONE);
        sendCode(register, R.id.code_btn);
        assertFormChecks(register, R.id.password_edt, R.id.password2_edt, R.id.code_edt);
        // Picks a six-digit code that is sure to differ from the real one: "000000", unless that
        // happens to be the real code, in which case "111111".
        String wrong = StandInServer.store().smsCode(PHONE).equals("000000") ? "111111" : "000000";
        type(register, R.id.code_edt, wrong);
        register.findViewById(R.id.ok).performClick();
        assertEquals("The verification code is wrong. Please check the SMS and try again.", text(waitForDialog()));
        // A rejected code must not create the account.
        assertNull(StandInServer.store().userByPhone(PHONE));

        // Both screens are closed so the next loginFromMine starts from the Mine card again. The
        // seeded user has type 0, the same type a fresh sign-up got.
        register.finish();
        login.finish();
        StandInServer.store().seedUser(PHONE, "secret1", 0, "");
        login = submitLogin(PHONE, "secret1");
        // A type-0 user is signed in (the current user is set) but is sent to SelectRoleActivity,
        // and the login screen stays open behind it.
        Screens.waitUntil("the role choice", () -> MMApplication.getInstance().getCurrentUser() != null);
        assertEquals(SelectRoleActivity.class.getName(), Screens.nextStarted().getComponent().getClassName());
        assertFalse(login.isFinishing());
    }

    /**
     * Follows settings, then account safety, then change password, where the signed-in phone is
     * shown and prefilled. A correct SMS code changes the password and signs the user out, closing
     * the settings and password screens. After that the old password is refused and the new one is
     * accepted.
     */
    @Test
    public void changePasswordWithTheSmsCodeSignsOut() {
        StandInServer.store().seedUser(PHONE, "secret1", 1, "Lily");
        signIn(PHONE, "secret1");
        SettingActivity settings = settings();
        settings.findViewById(R.id.account_safety).performClick();
        AccountSafetyActivity safety = Screens.openNext();
        assertEquals(PHONE, ((TextView) safety.findViewById(R.id.phone_number)).getText().toString());
        safety.findViewById(R.id.change_passwd).performClick();
        PassWordActivity password = Screens.openNext();
        assertEquals(PHONE, ((EditText) password.findViewById(R.id.phone_number)).getText().toString());
        sendCode(password, R.id.send_CAPTCHA);
        // Right after a successful send, the code button shows its countdown text instead of its
        // label.
        assertEquals("29 s", ((TextView) password.findViewById(R.id.send_CAPTCHA)).getText().toString());
        type(password, R.id.new_passwd, "secret2");
        type(password, R.id.passwd, "secret2");
        type(password, R.id.captcha, StandInServer.store().smsCode(PHONE));
        password.findViewById(R.id.ok).performClick();
        // The sign-out comes before the password screen finishes, so the toast and the finishing
        // settings screen are checked in between.
        Screens.waitUntil("the sign-out", () -> MMApplication.getInstance().getCurrentUser() == null);
        assertTrue(settings.isFinishing());
        assertEquals("Password changed!please sign in again", toast());
        Screens.waitUntil("the main screen", password::isFinishing);
        assertSignedOut();

        LoginActivity login = submitLogin(PHONE, "secret1");
        assertEquals("The password is wrong.", text(waitForDialog()));
        login.finish();
        signIn(PHONE, "secret2");
    }

    /**
     * With nobody signed in, the forgotten-password path is the same form with a phone typed in.
     * "138 0000 000" has only ten digits and is refused. "138 0000 0001" is accepted with its
     * spaces, so the code is sent for PHONE and the store's code for PHONE applies.
     */
    @Test
    public void passwordFormChecksInOrderAndTheForgottenPasswordIsReset() {
        StandInServer.store().seedUser(PHONE, "secret1", 1, "Lily");
        LoginActivity login = loginFromMine();
        login.findViewById(R.id.forget_passwd).performClick();
        PassWordActivity password = Screens.openNext();
        type(password, R.id.phone_number, "138 0000 000");
        password.findViewById(R.id.send_CAPTCHA).performClick();
        assertEquals(string(R.string.right_phone), toast());
        type(password, R.id.phone_number, "138 0000 0001");
        sendCode(password, R.id.send_CAPTCHA);
        assertFormChecks(password, R.id.new_passwd, R.id.passwd, R.id.captcha);
        type(password, R.id.captcha, StandInServer.store().smsCode(PHONE));
        password.findViewById(R.id.ok).performClick();
        // There is no sign-out to wait for here; the screen finishing marks the reset. Its toast
        // differs from the one shown by the signed-in change.
        Screens.waitUntil("the reset", password::isFinishing);
        assertEquals("Password changed", toast());
        login.finish();
        signIn(PHONE, "secret2");
    }

    @Test
    public void logOutFromSettingsClearsTheUserAndTheNextRequestCarriesNone() {
        // A type-2 user is used, so log-out does not depend on a model's home.
        int id = StandInServer.store().seedUser(PHONE, "secret1", 2, "Max");
        signIn(PHONE, "secret1");
        settings().findViewById(R.id.account_exit).performClick();
        Screens.waitUntil("the sign-out", () -> MMApplication.getInstance().getCurrentUser() == null);
        // The logout request itself still carried the user's id, because it was sent before the
        // user was cleared.
        assertEquals(String.valueOf(id), StandInServer.store().userHeader("user/logout"));
        assertSignedOut();
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNextRequestCarriesNoUser();
    }

    /**
     * Covers two ways the user is signed out by force. First, the store's token is replaced, so
     * the next authenticated request (the Mine card's activity list) is refused and signs the user
     * out with a token_error toast. Second, the chat client reports a disconnect with code -1014,
     * which shows account_connection_error, and confirming it signs the user out.
     */
    @Test
    public void anExpiredTokenOrASecondDeviceSignsOut() {
        int id = StandInServer.store().seedUser(PHONE, "secret1", 1, "Lily");
        signIn(PHONE, "secret1");
        StandInServer.store().user(id).token = "elsewhere";
        // Opening this screen sends a request with the now stale token; the screen itself is not
        // examined.
        mine(R.id.my_activity_layout).performClick();
        Screens.openNext();
        Screens.waitUntil("the sign-out", () -> MMApplication.getInstance().getCurrentUser() == null);
        assertEquals(string(R.string.token_error), toast());
        assertSignedOut();

        // Signing in again also gets the new token "elsewhere", so the second path starts from a
        // valid session.
        signIn(PHONE, "secret1");
        EMChatManager.getInstance().fireDisconnected(-1014);
        ConfirmDialog dialog = waitForDialog();
        assertEquals(string(R.string.account_connection_error), text(dialog));
        // The sign-out waits for the dialog's done button, not for the dialog to appear.
        dialog.findViewById(R.id.done).performClick();
        Screens.waitUntil("the sign-out", () -> MMApplication.getInstance().getCurrentUser() == null);
        assertSignedOut();
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertNextRequestCarriesNoUser();
    }
}
