/*
 * Drives the account screens through Robolectric the way a player would: each test launches an
 * activity, types into fields and clicks views found by resource name. It then checks the
 * listener's last answer, the stored player fields, toasts, started intents and whether the screen
 * is finishing. Accounts made by registered() exist in the passport before any screen uses them,
 * and codes are read back through code(mail) and the NativeManager log. policy() rewrites manifest
 * metadata and re-inits the core, so it must run before the screens it affects are started.
 * Delayed work is flushed with idle() or by advancing the main looper clock.
 */
package com.norlavex.platform.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.norlavex.platform.AGPScreenTest;
import com.norlavex.platform.account.AGPAccountLoginActivity;
import com.norlavex.platform.account.AGPAgreementActivity;
import com.norlavex.platform.account.AGPAlreadyLoginActivity;
import com.norlavex.platform.account.AGPFindActivity;
import com.norlavex.platform.account.AGPForgetActivity;
import com.norlavex.platform.account.AGPIndexActivity;
import com.norlavex.platform.account.AGPIntelligenceActivity;
import com.norlavex.platform.account.AGPNewAccountActivity;
import com.norlavex.platform.components.AGPCore;
import com.norlavex.platform.components.AGPOperation;
import com.norlavex.platform.components.AGPTools;
import com.norlavex.platform.natives.NativeManager;
import com.norlavex.platform.utils.AGPResUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The account screens as a player uses them: launched, typed into and tapped, with the passport
 * stand-in answering through its broadcast. Draw-overlays is granted unless a test says otherwise,
 * so a successful login closes its screen at once.
 */
public class AccountScreensTest extends AGPScreenTest {
    /**
     * Runs before every test. Tests that need the refusal path set it back to false after this,
     * before they start their screen.
     */
    @Before
    public void grantOverlays() {
        ShadowSettings.setCanDrawOverlays(true);
    }

    // ---- one test per job ----

    @Test
    public void indexGoogleSignInReachesListenerAndStore() {
        AGPIndexActivity index = start(AGPIndexActivity.class, null);
        click(index, "ll_index_channel_googleplus");
        // The Google entry opens a dialog whose view is the EditText that takes the player's name.
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(signIn).getView()).setText("ann");
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirm click queues main-looper work, so the listener and store are only updated
        // once the looper has run.
        idle();
        assertEquals(loggedIn(), last());
        // Account type "2" marks this channel, set against the "1" mail accounts and "0" guests
        // asserted elsewhere in this class.
        assertEquals("2", stored("account_type"));
        assertEquals("ann", stored("extra_3"));
        assertTrue(index.isFinishing());
    }

    @Test
    public void returningPlayerEntersWithStoredPassword() {
        String mail = registered("pass1234");
        // Storing a type "1" player with its password lets the returning-player screen show the
        // address and log in on enter without typing anything.
        storePlayer("1", mail, "pass1234");
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        assertEquals(mail, text(already, "tv_alreadylogin_firstaccount"));
        // The other-account panel opens, and close brings the last account back.
        click(already, "btn_alreadylogin_otheraccount");
        assertEquals(View.VISIBLE, view(already, "ll_alreadylogin_otheraccount").getVisibility());
        assertEquals(View.GONE, view(already, "ll_alreadylogin_lastaccount").getVisibility());
        // The header close here only folds the other-account panel back; the screen must stay
        // open.
        click(already, "ib_head_close");
        assertEquals(View.VISIBLE, view(already, "ll_alreadylogin_lastaccount").getVisibility());
        assertFalse(already.isFinishing());

        click(already, "btn_alreadylogin_enter");
        assertEquals(loggedIn(), last());
        // The stored uid has to equal the account id the native layer holds after this login.
        assertEquals(NativeManager.getLoginPassportAccountId(), stored("egls_uid"));
        assertTrue(already.isFinishing());

        // A fresh screen. Back reports "cancel" to the listener and closes it instead of logging
        // in.
        already = start(AGPAlreadyLoginActivity.class, null);
        back(already);
        assertEquals("cancel", last());
        assertTrue(already.isFinishing());
    }

    @Test
    public void storedAccountWithoutPasswordLogsInOnAccountLoginScreen() throws Exception {
        String mail = registered("pass1234");
        // With no password stored, enter cannot log in directly and opens the account login screen
        // with the address filled in.
        storePlayer("1", mail, null);
        // Refusing overlays here is what keeps the login screen open after success, so the
        // permission prompt can be answered.
        ShadowSettings.setCanDrawOverlays(false);
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        click(already, "btn_alreadylogin_enter");
        AGPAccountLoginActivity login = startNext(already, AGPAccountLoginActivity.class);
        assertEquals(mail, text(login, "et_accountlogin_account"));
        type(login, "et_accountlogin_password", "pass1234");
        click(login, "btn_accountlogin_login");
        assertEquals(loggedIn(), last());
        // The stored password must equal the typed one encrypted with the configured secret key.
        assertEquals(AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), "pass1234"), stored("user_password"));
        assertEquals("1", stored("account_type"));
        // Draw-overlays refused and no answer stored yet: the screen asks; Cancel keeps the refusal.
        assertFalse(login.isFinishing());
        // The negative button is Cancel, which keeps the refusal and lets the screen close.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(prop().contains("isRefusedDrawOverlays=true"));
    }

    @Test
    public void registerEndsOverlayStepAfterSettingsScreen() throws Exception {
        // Two passes, one per permission outcome. Each pass uses a new nanoTime-based address so
        // the second registration cannot collide with the first.
        for (boolean granted : new boolean[] {true, false}) {
            ShadowSettings.setCanDrawOverlays(false);
            String mail = "ov" + System.nanoTime() + "@example.com";
            AGPNewAccountActivity register = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
            submitWithCode(register, mail);
            assertEquals(loggedIn(), last());
            // Open settings, come back with the permission given or still refused.
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            Intent settings = shadowOf(register).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
            assertFalse(register.isFinishing());
            // The permission is changed before the result is delivered. The result code is
            // RESULT_CANCELED in both passes, so only the permission value differs between them.
            ShadowSettings.setCanDrawOverlays(granted);
            shadowOf(register).receiveResult(settings, Activity.RESULT_CANCELED, null);
            idle();
            // A granted permission writes isRefusedDrawOverlays=false and a refused one writes
            // true, which is why the expected value is the negation.
            assertTrue(prop().contains("isRefusedDrawOverlays=" + !granted));
            assertTrue(register.isFinishing());
        }
    }

    @Test
    public void guestBindsMailAndBecomesEglsAccount() {
        // Quick login makes a guest, shown by account type "0", and the bind below works on that
        // guest.
        click(start(AGPIndexActivity.class, null), "btn_index_quick_login");
        assertEquals("0", stored("account_type"));
        String mail = "bind" + System.nanoTime() + "@example.com";
        AGPNewAccountActivity bind = start(AGPNewAccountActivity.class, operation(AGPOperation.Bind));
        submitWithCode(bind, mail);
        assertEquals(mail + " is bound to your account", ShadowToast.getTextOfLatestToast());
        assertTrue(bind.isFinishing());
        assertEquals("1", stored("account_type"));
        // After binding, the stored account is the mail address encrypted with the config's secret
        // key.
        assertEquals(AGPTools.encrypt(AGPCore.getInstance().getConfig().getSecretKey(), mail), stored("user_account"));
    }

    @Test
    public void forgottenPasswordLinkLeadsToMailCodeWithCooldown() {
        String mail = registered("pass1234");
        AGPAccountLoginActivity login = start(AGPAccountLoginActivity.class, null);
        click(login, "tv_accountlogin_forget");
        assertFalse(login.isFinishing());
        AGPForgetActivity forget = startNext(login, AGPForgetActivity.class);
        // Under the default policy only the email route is offered; the mobile and customer
        // entries stay hidden.
        assertEquals(View.GONE, view(forget, "ll_forget_mobile").getVisibility());
        assertEquals(View.GONE, view(forget, "ll_forget_customer").getVisibility());
        click(forget, "ll_forget_email");
        Intent next = shadowOf(forget).getNextStartedActivity();
        // The fallbacks are the opposite of the expected values, so a missing extra fails the
        // assertion.
        assertTrue(next.getBooleanExtra("isFindByEmail", false));
        assertFalse(next.getBooleanExtra("isFindByMobile", true));

        AGPFindActivity find = start(AGPFindActivity.class, next);
        // The address format is checked before any code is requested.
        type(find, "et_find_account", "not-a-mail");
        click(find, "asstv_find_verify");
        assertEquals(string("egls_agp_email_warning_wrong_format"), ShadowToast.getTextOfLatestToast());
        type(find, "et_find_account", mail);
        click(find, "asstv_find_verify");
        assertEquals("The verification code was sent to " + mail, ShadowToast.getTextOfLatestToast());
        // This advances the main looper by 61 seconds, so the label is free again when close is
        // clicked.
        assertCooldown(find, "asstv_find_verify");
        click(find, "ib_head_close");
        assertTrue(find.isFinishing());
    }

    @Test
    public void staticScreensShowTheirTextAndClose() throws Exception {
        AGPIntelligenceActivity intelligence = start(AGPIntelligenceActivity.class, null);
        click(intelligence, "ib_head_close");
        assertTrue(intelligence.isFinishing());

        AGPNewAccountActivity register = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
        click(register, "tv_newaccount_agreement");
        AGPAgreementActivity agreement = startNext(register, AGPAgreementActivity.class);
        // The agreement text is filled in off the UI thread, hence awaitText rather than a direct
        // read.
        assertEquals(asset("egls_agp_agreement.txt"), awaitText(agreement, "tv_agreement_content"));
        click(agreement, "ib_head_close");
        assertTrue(agreement.isFinishing());
    }

    // ---- the branches the jobs rest on ----

    @Test
    public void accountLoginRejectsEmptyFieldsAndWrongPassword() {
        String mail = registered("pass1234");
        AGPAccountLoginActivity login = start(AGPAccountLoginActivity.class, null);
        click(login, "btn_accountlogin_login");
        // The account field is checked first, then the password field, each with its own toast.
        assertEquals(string("egls_agp_please_input_account"), ShadowToast.getTextOfLatestToast());
        type(login, "et_accountlogin_account", mail);
        click(login, "btn_accountlogin_login");
        assertEquals(string("egls_agp_please_input_password"), ShadowToast.getTextOfLatestToast());
        // Neither empty-field refusal reached the listener; only the wrong password below does.
        assertTrue(heard.isEmpty());

        type(login, "et_accountlogin_password", "wrong");
        click(login, "btn_accountlogin_login");
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the passport, and the listener records a failed login
        // instead of loggedIn().
        assertEquals("login 2 null null", last());
        assertFalse(login.isFinishing());

        // Back returns to the screen that opened this one.
        back(login);
        // Without a "from" extra, leaving goes to the entry screen; with "from" set to "already"
        // it goes to the returning-player screen.
        assertEquals(AGPIndexActivity.class.getName(), nextScreen(login));
        login = start(AGPAccountLoginActivity.class, new Intent().putExtra("from", "already"));
        click(login, "ib_head_close");
        assertEquals(AGPAlreadyLoginActivity.class.getName(), nextScreen(login));
        login = start(AGPAccountLoginActivity.class, null);
        // The register button opens the new-account screen and also closes this one.
        click(login, "btn_accountlogin_register");
        assertEquals(AGPNewAccountActivity.class.getName(), nextScreen(login));
        assertTrue(login.isFinishing());
    }

    @Test
    public void registerChecksEachFieldInOrder() {
        AGPNewAccountActivity register = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
        // Under the default policy the first field asks for an email and the switch to another
        // method is hidden.
        assertEquals(string("egls_agp_please_input_email"), hint(register));
        assertEquals(View.INVISIBLE, view(register, "btn_newaccount_otherway").getVisibility());
        click(register, "asstv_newaccount_get_verifycode");
        assertEquals(string("egls_agp_please_input_register_email"), ShadowToast.getTextOfLatestToast());
        // An address without a dotted domain fails the format check on confirm.
        type(register, "et_newaccount_input_first", "ann@example");
        click(register, "btn_newaccount_confirm");
        assertEquals(string("egls_agp_email_warning_wrong_format"), ShadowToast.getTextOfLatestToast());
        // With a valid unique address, confirm reports each later empty field in turn: the code,
        // then the password.
        type(register, "et_newaccount_input_first", "ann" + System.nanoTime() + "@example.com");
        click(register, "btn_newaccount_confirm");
        assertEquals(string("egls_agp_please_input_verification_code"), ShadowToast.getTextOfLatestToast());
        type(register, "et_newaccount_input_second", "123456");
        click(register, "btn_newaccount_confirm");
        assertEquals(string("egls_agp_please_input_password"), ShadowToast.getTextOfLatestToast());
        type(register, "et_newaccount_input_third", "pass1234");
        // The agreement starts ticked. This click clears it, which the kr_106 drawable shows, so
        // confirm stops at the agreement warning.
        click(register, "ib_newaccount_agreement");
        assertEquals(AGPResUtil.getDrawableId(game, "kr_106"), drawableOf(register, "ib_newaccount_agreement"));
        click(register, "btn_newaccount_confirm");
        assertEquals(string("egls_agp_agreement_warning"), ShadowToast.getTextOfLatestToast());
        // The agreement ticked again, a wrong code reaches the passport and is refused.
        click(register, "ib_newaccount_agreement");
        click(register, "btn_newaccount_confirm");
        // "123456" was never sent for this address, so the passport refuses it and the screen
        // stays open.
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        // No player stored: close goes back to the entry screen.
        click(register, "ib_head_close");
        // No player has been stored in this test, so close routes to the entry screen.
        assertEquals(AGPIndexActivity.class.getName(), nextScreen(register));
    }

    @Test
    public void codeCooldownLocksTheLabelAndAFailedSendFreesIt() {
        String taken = registered("pass1234");
        String mail = "cd" + System.nanoTime() + "@example.com";
        AGPNewAccountActivity register = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
        type(register, "et_newaccount_input_first", mail);
        click(register, "asstv_newaccount_get_verifycode");
        // The second click falls inside the cooldown and must not send again; the log shows a
        // single code for this address.
        click(register, "asstv_newaccount_get_verifycode");
        assertEquals(1, codesSent(mail));
        // After the 61 seconds advanced inside assertCooldown, the label is clickable again for
        // the taken-address step.
        assertCooldown(register, "asstv_newaccount_get_verifycode");

        // A taken address: the passport refuses the send and the label is free at once.
        type(register, "et_newaccount_input_first", taken);
        click(register, "asstv_newaccount_get_verifycode");
        // When the passport refuses the send, the cooldown never starts, so the label text and
        // clickability return at once.
        assertEquals(taken + " is already used by an account", ShadowToast.getTextOfLatestToast());
        assertEquals(string("egls_agp_get_verification_code"), text(register, "asstv_newaccount_get_verifycode"));
        assertTrue(view(register, "asstv_newaccount_get_verifycode").isClickable());
    }

    @Test
    public void defaultPolicyRoutesFromTheEntryScreen() {
        AGPIndexActivity index = start(AGPIndexActivity.class, null);
        assertEquals(View.VISIBLE, view(index, "ll_index_account_channel").getVisibility());
        click(index, "btn_index_account_login");
        assertEquals(AGPAccountLoginActivity.class.getName(), nextScreen(index));
        assertTrue(index.isFinishing());
        index = start(AGPIndexActivity.class, null);
        click(index, "btn_index_register");
        Intent next = shadowOf(index).getNextStartedActivity();
        // The operation travels as the enum's ordinal. The -1 fallback can match no ordinal, so a
        // missing extra fails.
        assertEquals(AGPOperation.Register.ordinal(), next.getIntExtra("operationCode", -1));
        index = start(AGPIndexActivity.class, null);
        click(index, "ib_head_close");
        assertEquals("cancel", last());
        assertTrue(index.isFinishing());
    }

    @Test
    public void cnPolicyUsesMobileAndOffersCustomerService() {
        // The cn policy must be set before storing the guest and starting any screen, because the
        // screens read it when they open.
        policy("cn");
        storePlayer("0", "guest", null);
        AGPIndexActivity index = start(AGPIndexActivity.class, null);
        // Under cn the account-channel block is invisible on the entry screen, and the Google and
        // Facebook entries are gone on the returning-player screen.
        assertEquals(View.INVISIBLE, view(index, "ll_index_account_channel").getVisibility());
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        assertEquals(View.GONE, view(already, "ll_alreadylogin_googleplus").getVisibility());
        assertEquals(View.GONE, view(already, "ll_alreadylogin_facebook").getVisibility());

        AGPNewAccountActivity register = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
        // cn registration asks for a mobile number first and labels the switch button with the
        // email option.
        assertEquals(string("egls_agp_please_input_mobile"), hint(register));
        assertEquals(string("egls_agp_select_enable") + string("egls_agp_email_register"),
                text(register, "btn_newaccount_otherway"));
        // "12345" fails the mobile format check before any code is requested.
        type(register, "et_newaccount_input_first", "12345");
        click(register, "asstv_newaccount_get_verifycode");
        assertEquals(string("egls_agp_mobile_warning_wrong_format"), ShadowToast.getTextOfLatestToast());
        // Switching to email clears the first field and changes its hint.
        click(register, "btn_newaccount_otherway");
        assertEquals(string("egls_agp_please_input_email"), hint(register));
        assertEquals("", text(register, "et_newaccount_input_first"));
        // A player is stored: close goes back to the returning-player screen.
        click(register, "ib_head_close");
        // The stored guest makes close route to the returning-player screen instead of the entry
        // screen.
        assertEquals(AGPAlreadyLoginActivity.class.getName(), nextScreen(register));

        AGPForgetActivity forget = start(AGPForgetActivity.class, null);
        // Started without extras, the forget screen under cn shows the customer entry and offers
        // mobile recovery.
        assertEquals(View.VISIBLE, view(forget, "ll_forget_customer").getVisibility());
        click(forget, "ll_forget_mobile");
        assertTrue(shadowOf(forget).getNextStartedActivity().getBooleanExtra("isFindByMobile", false));
    }

    @Test
    public void twPolicyHasItsOwnAgreementTexts() {
        policy("tw");
        AGPNewAccountActivity register = start(AGPNewAccountActivity.class, operation(AGPOperation.Register));
        // The tw policy swaps in its own agreement label, and its own warning when the tick is
        // cleared.
        assertEquals(string("egls_agp_agreement_tw"), text(register, "tv_newaccount_agreement"));
        type(register, "et_newaccount_input_first", "tw" + System.nanoTime() + "@example.com");
        type(register, "et_newaccount_input_second", "123456");
        type(register, "et_newaccount_input_third", "pass1234");
        // With every field filled, clearing the tick is the only thing that stops confirm.
        click(register, "ib_newaccount_agreement");
        click(register, "btn_newaccount_confirm");
        assertEquals(string("egls_agp_agreement_warning_tw"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void krPolicyShowsLoginOnlyAfterBothConsents() throws Exception {
        policy("kr");
        AGPIndexActivity index = start(AGPIndexActivity.class, null);
        // Under kr the login block is hidden until both consents are ticked.
        assertEquals(View.GONE, view(index, "ll_index_account_login").getVisibility());
        // Both consent texts load asynchronously and must match their asset files.
        assertEquals(asset("egls_agp_agreement.txt"), awaitText(index, "tv_index_left"));
        assertEquals(asset("egls_agp_privacy.txt"), awaitText(index, "tv_index_right"));
        // Ticking only the agreement changes its drawable to kr_40 but leaves login hidden.
        click(index, "ib_index_agreement_check");
        assertEquals(AGPResUtil.getDrawableId(game, "kr_40"), drawableOf(index, "ib_index_agreement_check"));
        assertEquals(View.GONE, view(index, "ll_index_account_login").getVisibility());
        // Leaving with one consent clears it: the next opening starts with neither.
        back(index);
        assertEquals("cancel", last());
        index = start(AGPIndexActivity.class, null);
        click(index, "ib_index_intelligence_check");
        assertEquals(View.GONE, view(index, "ll_index_account_login").getVisibility());
        click(index, "ib_index_agreement_check");
        // Once both are ticked, the agreement block hides and the login block shows.
        assertEquals(View.GONE, view(index, "ll_index_agreement").getVisibility());
        assertEquals(View.VISIBLE, view(index, "ll_index_account_login").getVisibility());
        // Giving both consents logs the consent through the AGPIgawHelper tag; the first entry
        // under that tag is checked.
        assertEquals("consent = true", ShadowLog.getLogsForTag("AGPIgawHelper").get(0).msg);

        click(index, "btn_index_quick_login");
        assertEquals(loggedIn(), last());
        // The returning player's kr screen offers the entries only, the guest one included.
        AGPAlreadyLoginActivity already = start(AGPAlreadyLoginActivity.class, null);
        // The kr returning-player layout has no enter button, so the lookup returns null.
        assertNull(view(already, "btn_alreadylogin_enter"));
        assertEquals(View.VISIBLE, view(already, "ll_alreadylogin_guest").getVisibility());
    }

    // ---- helpers ----

    private void policy(String name) {
        // Writes the policy into the package metadata held by Robolectric's package manager, then
        // re-inits the core so it reads the new value. Screens already started keep the old
        // policy.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("EGLS_AGP_PASSPORT_POLICY", name);
        AGPCore.getInstance().init(game);
    }

    /** An account the passport knows, made as the register screen makes one. */
    private static String registered(String password) {
        // Builds an account the way the register screen does: request a code, read it back,
        // register. idle() after each call lets the passport's answer land before the next step.
        // nanoTime keeps addresses unique between calls.
        String mail = "p" + System.nanoTime() + "@example.com";
        NativeManager.sendMailRegisterAuthCode(mail);
        idle();
        NativeManager.registerMail(mail, password, code(mail));
        idle();
        return mail;
    }

    /** Types the address, its code from the passport and a password, then confirms. */
    private static void submitWithCode(AGPNewAccountActivity screen, String mail) {
        type(screen, "et_newaccount_input_first", mail);
        click(screen, "asstv_newaccount_get_verifycode");
        // The code is read only after the request click, because the passport issues it on that
        // send.
        type(screen, "et_newaccount_input_second", code(mail));
        type(screen, "et_newaccount_input_third", "pass1234");
        click(screen, "btn_newaccount_confirm");
    }

    /**
     * Counts NativeManager log lines that start with this address's code prefix. The prefix ends
     * with ": ", so other addresses that begin with the same text are not counted.
     */
    private static int codesSent(String target) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeManager")) {
            count += item.msg.startsWith("verification code for " + target + ": ") ? 1 : 0;
        }
        return count;
    }

    /**
     * Right after a send, the label reads start text + "60" + end text and cannot be clicked.
     * Advancing 61 seconds, one past the countdown, must restore the original label and make it
     * clickable.
     */
    private void assertCooldown(Activity activity, String id) {
        assertEquals(string("egls_agp_verify_time_leave_start") + "60" + string("egls_agp_verify_time_leave_end"),
                text(activity, id));
        assertFalse(view(activity, id).isClickable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(string("egls_agp_get_verification_code"), text(activity, id));
        assertTrue(view(activity, id).isClickable());
    }

    private String asset(String name) throws Exception {
        // Reads the whole asset as UTF-8 so it can be compared with text loaded onto the screen.
        return new String(game.getAssets().open(name).readAllBytes(), "UTF-8");
    }

    /** Texts read off the UI thread are set once the executor is done and the looper has run. */
    private static String awaitText(Activity activity, String id) throws Exception {
        // Polls at most 200 times with a 10 ms sleep plus a looper run each time, about 2 seconds.
        // After that it returns whatever text is present, so a timeout shows up as an assertion
        // mismatch.
        for (int i = 0; i < 200 && text(activity, id).isEmpty(); i++) {
            Thread.sleep(10);
            idle();
        }
        return text(activity, id);
    }

    private <T extends Activity> T startNext(Activity from, Class<T> cls) {
        // Takes the next started intent, checks its target class, then starts that class with the
        // same intent so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        return start(cls, next);
    }

    private static String nextScreen(Activity activity) {
        // Takes the started intent out of the shadow's queue, so each call reads the next launch.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String hint(Activity activity) {
        return ((EditText) view(activity, "et_newaccount_input_first")).getHint().toString();
    }

    private static int drawableOf(Activity activity, String id) {
        // Reads the resource id the button's drawable was created from, for comparison with a
        // looked-up drawable id.
        return shadowOf(((ImageButton) view(activity, id)).getDrawable()).getCreatedFromResId();
    }

    private static void back(Activity activity) {
        // Calls onKeyDown directly with a back key-down event, then runs the looper so any finish
        // or listener call completes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }
}
