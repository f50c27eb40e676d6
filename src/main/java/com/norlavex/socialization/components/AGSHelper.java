/*
 * Implements the socialization services behind one lazily created instance. It stores the game
 * activity, toggles and opens the share chooser, gates achievement calls on a Facebook login, and
 * hands out lazily built payment and sign-in helpers. Share visibility is a boolean array indexed
 * in step with SHARE_CHANNELS and SHARE_PACKAGES, so all three must keep the same order and
 * length. initGameProp must run before initAchievement, because the achievement platform is only
 * built once an activity is stored. Achievement calls then do nothing until a Facebook user exists
 * and the platform reports it is signed in. The two lifecycle hooks forward to the
 * GooglePlayService singleton.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.norlavex.socialization.achievement.AchievementPlatform;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.facebook.FacebookUser;
import com.norlavex.socialization.gash.GashService;
import com.norlavex.socialization.google.play.GooglePlayService;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.mycard.MyCardService;
import com.norlavex.socialization.naver.NaverCafe;
import com.norlavex.socialization.onestore.OneStoreService;
import com.norlavex.socialization.utils.AGSDebugUtil;
import com.norlavex.socialization.utils.AGSResUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 运营服務的实现（AGSManager 的各接口在此完成）
 */
public class AGSHelper {
    /**
     * 分享渠道：名称（也是字符串资源 egls_ags_share_名称小写 的后缀）与对应应用的包名
     */
    public static final String[] SHARE_CHANNELS = {"Wechat", "QQ", "Weibo", "Facebook", "Line", "Twitter", "NaverCafe"};
    /**
     * Indexed in parallel with SHARE_CHANNELS: entry i is the only app the send intent for channel
     * i may reach. Adding a channel means adding to this array, to SHARE_CHANNELS and to
     * visibleShareChannels.
     */
    private static final String[] SHARE_PACKAGES = {"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo",
            "com.facebook.katana", "jp.naver.line.android", "com.twitter.android", "com.nhn.android.navercafe"};

    /**
     * 订单通知结果回调（由游戏设置）
     */
    public static OnAGSDataSubmitCallback onAGSDataSubmitCallback = null;

    /**
     * Created on the first getInstance call and guarded by the class lock of that synchronized
     * static method.
     */
    private static AGSHelper instance = null;

    /**
     * One flag per share channel, all shown by default. Each setOpen setter flips one index, and
     * openShare lists only the true entries. openShare walks SHARE_CHANNELS by length, so a
     * shorter array here would throw ArrayIndexOutOfBoundsException.
     */
    private final boolean[] visibleShareChannels = {true, true, true, true, true, true, true};
    private OnAGSShareCallback onAGSShareCallback = null;
    /**
     * Stored by initGameProp and read by initAchievement and openAchievement, which take no
     * activity of their own; it is null until initGameProp runs.
     */
    private Activity gameActivity = null;
    /**
     * A five-thread pool made on the first request; only getFixedExecutorService assigns it, and
     * only while it is null.
     */
    private ExecutorService fixedExecutorService = null;
    private AchievementPlatform achievementPlatform = null;
    private GoogleSignInHelper googleSignInHelper = null;
    private FacebookHelper facebookHelper = null;
    private MyCardService myCardService = null;
    private OneStoreService oneStoreService = null;
    private GashService gashService = null;

    /**
     * Synchronized so that two threads making the first call at once cannot create two instances.
     */
    public static synchronized AGSHelper getInstance() {
        if (instance == null) {
            instance = new AGSHelper();
        }
        return instance;
    }

    private AGSHelper() {
    }

    public synchronized ExecutorService getFixedExecutorService() {
        if (fixedExecutorService == null) {
            fixedExecutorService = Executors.newFixedThreadPool(5);
        }
        return fixedExecutorService;
    }

    public void onDestory() {
        GooglePlayService.getInstance().onDestroy();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        GooglePlayService.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 读取系统配置文件 EGLS/egls.prop：OpenGodModeForGoodGuy 或 OpenGodModeForRedeemer 为true时打印日志
     */
    public void initSystemProp(Activity activity) {
        // If the file is absent, the properties stay empty, so both keys parse as false and
        // logging is switched off.
        Properties prop = new Properties();
        // Resolved under the external storage root as EGLS/egls.prop. A missing file, or a
        // directory at that path, skips loading.
        File file = new File(Environment.getExternalStorageDirectory(), "EGLS" + File.separator + "egls.prop");
        if (file.isFile()) {
            try {
                InputStream in = new FileInputStream(file);
                // The inner try/finally closes the stream even when load throws. The outer catch
                // only logs, so a bad file never stops initialization.
                try {
                    prop.load(in);
                } finally {
                    in.close();
                }
            } catch (Exception e) {
                AGSDebugUtil.logErrorPrint("[AGSHelper][initSystemProp():e = " + e.getMessage() + "]");
            }
        }
        // parseBoolean ignores case and returns false for null or any other text. Logging is on
        // only if at least one key reads "true".
        AGSDebugUtil.setPrintLog(Boolean.parseBoolean(prop.getProperty("OpenGodModeForGoodGuy"))
                || Boolean.parseBoolean(prop.getProperty("OpenGodModeForRedeemer")));
        // Printed after setPrintLog, so this line appears only when logging has just been enabled.
        AGSDebugUtil.logPrint("[AGSHelper][initSystemProp():EXECUTE]");
    }

    /**
     * AGS不读取游戏配置文件中的项目，只保存游戏activity，供不带activity的接口使用
     */
    public void initGameProp(Activity activity) {
        gameActivity = activity;
        AGSDebugUtil.logPrint("[AGSHelper][initGameProp():EXECUTE]");
    }

    public void initAchievement() {
        // Without a stored activity the platform stays null, and every achievement method then
        // does nothing.
        if (gameActivity != null) {
            achievementPlatform = new AchievementPlatform(gameActivity);
        }
    }

    public void setOnAGSShareCallback(OnAGSShareCallback listener) {
        onAGSShareCallback = listener;
    }

    /**
     * Each setter returns this so calls can be chained; for example, two chained calls passing
     * false to index 1 and index 4 hide both rows.
     */
    public AGSHelper setOpenWechatShare(boolean isOpen) {
        visibleShareChannels[0] = isOpen;
        return this;
    }

    public AGSHelper setOpenQQShare(boolean isOpen) {
        visibleShareChannels[1] = isOpen;
        return this;
    }

    public AGSHelper setOpenWeiboShare(boolean isOpen) {
        visibleShareChannels[2] = isOpen;
        return this;
    }

    public AGSHelper setOpenFacebookShare(boolean isOpen) {
        visibleShareChannels[3] = isOpen;
        return this;
    }

    public AGSHelper setOpenLineShare(boolean isOpen) {
        visibleShareChannels[4] = isOpen;
        return this;
    }

    public AGSHelper setOpenTwitterShare(boolean isOpen) {
        visibleShareChannels[5] = isOpen;
        return this;
    }

    public AGSHelper setOpenNaverCafeShare(boolean isOpen) {
        visibleShareChannels[6] = isOpen;
        return this;
    }

    /**
     * 列出可见的分享渠道；选中的渠道以 ACTION_SEND 把内容发给该渠道的应用，并回调结果
     */
    public void openShare(final Activity activity, final String contentTitle, final String contentText,
                          final String contentAddress, final String contentUrl) {
        // channels maps each dialog row back to its index in SHARE_CHANNELS, because hidden
        // channels are skipped and row numbers shift. With indices 1 and 4 hidden, row 1 is
        // channel 2 and row 3 is channel 5.
        final List<Integer> channels = new ArrayList<Integer>();
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < SHARE_CHANNELS.length; i++) {
            if (visibleShareChannels[i]) {
                channels.add(i);
                // Each label is the string resource egls_ags_share_ followed by the lower-cased
                // channel name. Every visible channel needs that resource, since getIdentifier
                // returns 0 for an unknown name.
                labels.add(activity.getString(AGSResUtil.getStringId(activity, "egls_ags_share_" + SHARE_CHANNELS[i].toLowerCase())));
            }
        }
        // If every channel is hidden, the dialog opens with no rows; cancelling it still reports a
        // null channel.
        new AlertDialog.Builder(activity)
                .setTitle(AGSResUtil.getStringId(activity, "egls_ags_share_title"))
                .setItems(labels.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        int channel = channels.get(which);
                        // Joins the non-empty parts with newlines and skips null or empty ones.
                        // For example, text "a", a null address and url "u" give "a\nu". The title
                        // travels separately as the subject.
                        StringBuilder text = new StringBuilder();
                        for (String part : new String[]{contentText, contentAddress, contentUrl}) {
                            if (part != null && part.length() > 0) {
                                text.append(text.length() > 0 ? "\n" : "").append(part);
                            }
                        }
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        // setPackage restricts the send to that one app. If the app is not
                        // installed, startActivity throws ActivityNotFoundException, which is
                        // caught below.
                        intent.setPackage(SHARE_PACKAGES[channel]);
                        intent.putExtra(Intent.EXTRA_SUBJECT, contentTitle);
                        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
                        // isSent only records that the target app was started, not that the user
                        // finished sharing.
                        boolean isSent = true;
                        try {
                            activity.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            isSent = false;
                            Toast.makeText(activity, AGSResUtil.getStringId(activity, "egls_ags_share_no_app"), Toast.LENGTH_SHORT).show();
                        }
                        AGSDebugUtil.logPrint("[AGSHelper][openShare():channel = " + SHARE_CHANNELS[channel] + ", isSent = " + isSent + "]");
                        // The callback field is read at click time, so a listener set after the
                        // dialog opened still receives the result.
                        if (onAGSShareCallback != null) onAGSShareCallback.onShare(SHARE_CHANNELS[channel], isSent);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Cancelling the dialog reports a null channel with false.
                    public void onCancel(DialogInterface dialog) {
                        if (onAGSShareCallback != null) onAGSShareCallback.onShare(null, false);
                    }
                })
                .show();
    }

    public void openNaverCafe(Activity activity, int openType, String gameUserId, boolean isUseVideoRecord,
                              boolean isUseScreenshot) {
        NaverCafe.open(activity, openType, gameUserId, isUseVideoRecord, isUseScreenshot);
    }

    /**
     * 成就功能在Facebook登录之后才可使用
     */
    public boolean isActiveAchievement() {
        // Needs both a platform built by initAchievement and a logged-in Facebook user.
        // getFacebookHelper builds the helper on demand, so this check can run before any login
        // attempt.
        return achievementPlatform != null && getFacebookHelper().getFacebookUser() != null;
    }

    /**
     * Unlike isActiveAchievement, this ignores the Facebook login and asks the platform directly.
     */
    public boolean isAchievementSignedIn() {
        return achievementPlatform != null && achievementPlatform.isSignedIn();
    }

    public void signInAchievement() {
        if (isActiveAchievement()) {
            FacebookUser user = getFacebookHelper().getFacebookUser();
            // Passes the Facebook user's id to the platform's sign-in; isActiveAchievement has
            // already made sure the user is not null.
            achievementPlatform.signIn(user.getId());
        }
    }

    public void signOutAchievement() {
        if (achievementPlatform != null) {
            achievementPlatform.signOut();
        }
    }

    public void openAchievement() {
        if (isAchievementSignedIn()) {
            // Shows the platform on the stored game activity, not on one supplied by the caller.
            achievementPlatform.show(gameActivity);
        }
    }

    public void unlockAchievement(String achievementId) {
        // When the platform is not signed in, the unlock is dropped without any report; the same
        // holds for increment below.
        if (isAchievementSignedIn()) {
            achievementPlatform.unlock(achievementId);
        }
    }

    public void incrementAchievement(String achievementId, int count) {
        if (isAchievementSignedIn()) {
            achievementPlatform.increment(achievementId, count);
        }
    }

    /**
     * The lazy helper getters are synchronized on the instance, so each helper is built at most
     * once and then reused.
     */
    public synchronized GoogleSignInHelper getGoogleSignInHelper() {
        if (googleSignInHelper == null) {
            googleSignInHelper = new GoogleSignInHelper();
        }
        return googleSignInHelper;
    }

    /**
     * Not cached here: this returns the service's own singleton every time.
     */
    public GooglePlayService getGooglePlayService() {
        return GooglePlayService.getInstance();
    }

    public synchronized FacebookHelper getFacebookHelper() {
        if (facebookHelper == null) {
            facebookHelper = new FacebookHelper();
        }
        return facebookHelper;
    }

    public synchronized MyCardService getMyCardService() {
        if (myCardService == null) {
            myCardService = new MyCardService();
        }
        return myCardService;
    }

    public synchronized OneStoreService getOneStoreService() {
        if (oneStoreService == null) {
            oneStoreService = new OneStoreService();
        }
        return oneStoreService;
    }

    public synchronized GashService getGashService() {
        if (gashService == null) {
            gashService = new GashService();
        }
        return gashService;
    }
}
