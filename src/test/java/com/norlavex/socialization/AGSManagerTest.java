/*
 * Checks the socialization manager under Robolectric: sharing through a chooser dialog to one
 * visible channel, opening a Naver Cafe page, and achievements that depend on Facebook login and a
 * separate sign-in. setUp resets AGSHelper's static instance before initSDK, so state from one
 * test does not carry into the next. Facebook logins go through a dialog that takes a name and are
 * resolved by running the main looper.
 */
package com.norlavex.socialization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AGSManagerTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        // The static field is cleared by reflection before initSDK; otherwise initSDK would find
        // the instance left by an earlier test.
        Field instance = AGSHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        AGSManager.initSDK(game);
    }

    @Test
    public void shareSendsToTheChosenVisibleChannelAndNaverCafeOpens() {
        final List<String> told = new ArrayList<String>();
        AGSManager.setOnAGSShareCallback((channel, isSent) -> told.add(channel + ":" + isSent));
        // Only two of the seven flags are true, which is why the chooser below lists exactly two
        // items.
        AGSManager.setVisibleShareChannel(false, false, false, true, true, false, false);
        AGSManager.openShare(game, "Title", "Come play", "", "https://example.org/g");
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(2, chooser.getListView().getCount());
        assertEquals("LINE", chooser.getListView().getItemAtPosition(1));
        // Position 1 is the LINE item, so the send intent is aimed at the LINE package.
        shadowOf(chooser).clickOnItem(1);

        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("jp.naver.line.android", sent.getPackage());
        assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is the title, and the text is the message and link joined by a newline.
        assertEquals("Come play\nhttps://example.org/g", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The callback names the channel "Line", not the chooser's "LINE" label.
        assertEquals("[Line:true]", told.toString());

        AGSManager.openNaverCafe(game, 1, "u42", true, false);
        String page = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // The page shown in the dialog message must contain "MD" and the given user id.
        assertTrue(page, page.contains("MD") && page.contains("u42"));
    }

    @Test
    public void achievementsFollowFacebookLoginAndSignIn() {
        // Before any Facebook login, sign-in has no effect: achievements stay inactive and signed
        // out.
        AGSManager.signInAchievement();
        assertFalse(AGSManager.isActiveAchievement());
        assertFalse(AGSManager.isAchievementSignedIn());

        String[] ann = facebookLogin("Ann");
        assertEquals("Ann", ann[2]);
        assertEquals(ann[1], AGSManager.getFacebookUser().getId());
        assertTrue(AGSManager.isActiveAchievement());
        assertFalse(AGSManager.isAchievementSignedIn());
        // With achievements active but not signed in, this unlock is not recorded and
        // openAchievement opens no dialog.
        AGSManager.unlockAchievement("early");
        int shown = ShadowDialog.getShownDialogs().size();
        AGSManager.openAchievement();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        AGSManager.signInAchievement();
        assertTrue(AGSManager.isAchievementSignedIn());
        // Increments add up, 2 + 3 giving 5 steps. "late", unlocked while signed out, and "early"
        // both stay out of the list.
        AGSManager.unlockAchievement("a1");
        AGSManager.incrementAchievement("a2", 2);
        AGSManager.incrementAchievement("a2", 3);
        AGSManager.signOutAchievement();
        AGSManager.unlockAchievement("late");
        AGSManager.signInAchievement();
        AGSManager.openAchievement();
        TextView list = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("a1: unlocked\na2: 5 steps", list.getText().toString());

        // A second login as Bob. His friends response must list Ann but not Bob himself.
        facebookLogin("Bob");
        final List<String> friends = new ArrayList<String>();
        AGSManager.getFacebookUserFriends(game, (isSuccess, response) -> friends.add(isSuccess + " " + response));
        // The friends callback arrives through the main looper, so it is counted only after idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, friends.size());
        assertTrue(friends.get(0), friends.get(0).startsWith("true") && friends.get(0).contains("\"Ann\"")
                && !friends.get(0).contains("\"Bob\""));
    }

    /** Logs in through the Facebook stand-in's dialog; answers {token, uid, name}. */
    private String[] facebookLogin(String name) {
        final String[] answer = new String[3];
        // Cancel and error are ignored, so on those paths the returned array stays all null.
        AGSManager.getFacebookHelper().requestLogin(game, 1, true, new FacebookHelper.FacebookSignInCallback() {
            public void onCancel() {
            }

            public void onError(FacebookException exception) {
            }

            public void onSuccess(String token, String uid, String nickName) {
                answer[0] = token;
                answer[1] = uid;
                answer[2] = nickName;
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the looper so onSuccess has filled the array before it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }
}
