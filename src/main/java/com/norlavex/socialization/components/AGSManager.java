package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.facebook.FacebookUser;
import com.norlavex.socialization.gash.GashService;
import com.norlavex.socialization.google.play.GooglePlayService;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.interfaces.OnAGSResponseCallback;
import com.norlavex.socialization.interfaces.OnAGSShareCallback;
import com.norlavex.socialization.mycard.MyCardService;
import com.norlavex.socialization.onestore.OneStoreService;
import com.norlavex.socialization.utils.AGSTools;

/**
 * 运营服務調用入口類
 * */
public class AGSManager {

    /**
     * 销毁SDK
     * 调用时间：
     * Activity的onDestroy里
     */
    public static void onDestory() {
        AGSHelper.getInstance().onDestory();
    }

    /**
     * 在Activity的onActivityResult中调用
     * 调用时间：
     * Activity的onActivityResult里
     *
     * @param requestCode onActivityResult参数
     * @param resultCode  onActivityResult参数
     * @param data        onActivityResult参数
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSHelper.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化SDK
     *
     * @param activity activity对象
     */
    public static void initSDK(Activity activity) {
        // A null activity turns the whole call into a silent no-op, and none of the three init
        // steps run. With an activity, system properties, game properties and achievements are
        // initialised in that order.
        if (activity != null) {
            AGSHelper.getInstance().initSystemProp(activity);
            AGSHelper.getInstance().initGameProp(activity);
            AGSHelper.getInstance().initAchievement();
        }
    }

    /**
     * 在Share接口回調
     * */
    public static void setOnAGSShareCallback(OnAGSShareCallback listener){
    	AGSHelper.getInstance().setOnAGSShareCallback(listener);
    }

    /**
     * 设置分享渠道能見性
     * @param isOpenWechat 开启微信分享
     * @param isOpenQQ 开启QQ分享
     * @param isOpenWeibo 开启微博分享
     * @param isOpenFacebook 开启Facebook分享
     * @param isOpenLine 开启Line分享
     * @param isOpenTwitter 开启Twitter分享
     * @param isOpenNaverCafe 开启Naver Cafe分享
     * */
    public static void setVisibleShareChannel(boolean isOpenWechat, boolean isOpenQQ, boolean isOpenWeibo, boolean isOpenFacebook, boolean isOpenLine, boolean isOpenTwitter, boolean isOpenNaverCafe){
        // Every call overwrites all seven channel flags, so a channel must be passed as false to
        // turn it off. The chain works because each setter returns the helper.
        AGSHelper.getInstance()
                .setOpenWechatShare(isOpenWechat)
                .setOpenQQShare(isOpenQQ)
                .setOpenWeiboShare(isOpenWeibo)
                .setOpenFacebookShare(isOpenFacebook)
                .setOpenLineShare(isOpenLine)
                .setOpenTwitterShare(isOpenTwitter)
                .setOpenNaverCafeShare(isOpenNaverCafe);
    }

    /**
     * 打开分享界面
     * @param activity activity对象
     * @param contentTitle 内容标题
     * @param contentText 内容简介
     * @param contentAddress 内容地址
     * @param contentUrl 内容Url
     * */
    public static void openShare(Activity activity, String contentTitle, String contentText, String contentAddress, String contentUrl) {
    	// All four content strings are forwarded as given. Null and empty values are not filtered
    	// here.
    	AGSHelper.getInstance().openShare(activity, contentTitle, contentText, contentAddress, contentUrl);
    }

    /**
     * 打开Naver Cafe界面
     * 调用时间：
     * view onclick 里
     *
     * @param activity         activity对象
     * @param openType         0 为游戏，1 为MD 需对应打开Naver Cafe的情况参考接口文档案
     * @param gameUserId       游戏帐号ID
     * @param isUseVideoRecord 是否使用视频录制 设定True后，在Naver Cafe分享界面将启用影片录制功能
     * @param isUseScreenshot  是否使用屏幕截取 设定True后，安卓为直接全屏截图功能，IOS为先埋入手势，之后可按条件分享
     */
    public static void openNaverCafe(Activity activity, int openType, String gameUserId, boolean isUseVideoRecord,
                                     boolean isUseScreenshot) {
        // openType is not range-checked here. The doc comment defines only 0 and 1.
        AGSHelper.getInstance().openNaverCafe(activity, openType, gameUserId, isUseVideoRecord, isUseScreenshot);
    }

    /**
     * 是否能使用成就功能（在Facebook登录之后才可以使用）
     *
     * @return true：可以，false：不可以
     */
    public static boolean isActiveAchievement() {
        // Per the doc comment, this is true only after a Facebook login.
        return AGSHelper.getInstance().isActiveAchievement();
    }

    /**
     * 用于检测是否登录成功，才能继续操作后续操作
     * 调用时机：
     * 在aegis_achievement_data.xml的record_id填写完，调对应平台初始化接口后调用
     *
     * @return true为登陆成功，其他为失败
     */
    public static boolean isAchievementSignedIn() {
        return AGSHelper.getInstance().isAchievementSignedIn();
    }

    /**
     * 登录成成就功能，需在Facebook登录后调用
     * 调用时机：
     * 在游戏启动时调用该接口，以便登录平台
     */
    public static void signInAchievement() {
        AGSHelper.getInstance().signInAchievement();
    }

    /**
     * 登出成就功能（可不调用）
     */
    public static void signOutAchievement() {
        AGSHelper.getInstance().signOutAchievement();
    }

    /**
     * 打开成就页面，需在Facebook登录后调用
     */
    public static void openAchievement() {
        AGSHelper.getInstance().openAchievement();
    }

    /**
     * 解锁成就（需在Facebook登录后调用）
     *
     * @param achievementId 解锁的成就Id
     */
    public static void unlockAchievement(String achievementId) {
        // A null or empty id is dropped without any callback or error.
        if (!TextUtils.isEmpty(achievementId))
            AGSHelper.getInstance().unlockAchievement(achievementId);
    }

    /**
     * 增量成就（没有调用之前，需在Facebook登录后调用）
     *
     * @param achievementId 增量成就Id
     * @param count         完成的数量
     */
    public static void incrementAchievement(String achievementId, int count) {
        // Only the id is checked. The count is passed on as given, including zero or negative
        // values.
        if (!TextUtils.isEmpty(achievementId))
            AGSHelper.getInstance().incrementAchievement(achievementId, count);
    }

    /**
     * 空实现，保留接口
     */
    public static void initGoogleSignInHelper() {
    }

    /**
     * 获取GoogleSignIn对象
     *
     * @return 获取GoogleSignIn对象
     */
    public static GoogleSignInHelper getGoogleSignInHelper() {
        return AGSHelper.getInstance().getGoogleSignInHelper();
    }

    /**
     * 初始化GooglePlay
     * 调用时机：
     * 调用initSDK后即可使用
     *
     * @param activity activity对象
     * @param url      google充值网络地址
     */
    public static void initGooglePlay(Activity activity, String url) {
        // Reads CHANNEL_GOOGLE_PUBLIC_KEY from the manifest meta-data. Google Play billing is set
        // up only when that key is present and non-empty; otherwise the call does nothing. The url
        // is passed on without any check.
        Bundle bundle = AGSTools.getApplicationMetaInfo(activity).metaData;
        String publicKey = bundle.getString("CHANNEL_GOOGLE_PUBLIC_KEY");
        if (publicKey != null && publicKey.length() > 0)
            AGSHelper.getInstance().getGooglePlayService().init(activity, publicKey, url);
    }

    /**
     * 获取GooglePlay对象
     *
     * @return 获取GooglePlay对象
     */
    public static GooglePlayService getGooglePlayService() {
        return AGSHelper.getInstance().getGooglePlayService();
    }

    /**
     * 空实现，保留接口
     */
    public static void initFacebookHelper() {

    }

    /**
     * 获取FacebookHelper对象
     *
     * @return 获取FacebookHelper对象
     */
    public static FacebookHelper getFacebookHelper() {
        return AGSHelper.getInstance().getFacebookHelper();
    }

    /**
     * 获取已登录的Facebook帐号信息
     * 调用时机：
     * 调用getFacebookHelper().FacebookLogin()后即可使用
     *
     * @return Facebook帐号信息
     */
    public static FacebookUser getFacebookUser() {
        // Reads the user held by the shared FacebookHelper. Per the doc comment, the result is
        // meaningful only after FacebookLogin.
        return AGSHelper.getInstance().getFacebookHelper().getFacebookUser();
    }

    /**
     * 获取Facebook好友列表
     *
     * @param activity activity对象
     * @param callback 好友列表回调
     */
    public static void getFacebookUserFriends(Activity activity, OnAGSResponseCallback callback) {
        AGSHelper.getInstance().getFacebookHelper().getUserFriends(activity, callback);
    }

    /**
     * 初始化MyCard充值回调地址
     * 调用时机：
     * 调用initSDK后即可使用
     *
     * @param url Mycard充值回调地址
     */
    public static void initMycard(String url) {
        // A null or empty url skips MyCard initialisation without any error.
        if (url != null && url.length() > 0)
            AGSHelper.getInstance().getMyCardService().init(url);
    }

    /**
     * 获取MyCardService对象
     *
     * @return 获取MyCardService对象
     */
    public static MyCardService getMyCardService() {
        return AGSHelper.getInstance().getMyCardService();
    }

    /**
     * 初始化OneStore
     * 调用时机：
     * 调用initSDK后即可使用
     *
     * @param activity  activity对象
     * @param notifyUrl OneStore 支付结果通知地址
     */
    public static void initOneStore(Activity activity, String notifyUrl) {
        // CHANNEL_ONESTORE_APP_ID is passed on exactly as read, so a missing entry reaches init as
        // null. Unlike initGooglePlay, there is no presence check here.
        String appId = AGSTools.getApplicationMetaInfo(activity).metaData.getString("CHANNEL_ONESTORE_APP_ID");
        AGSHelper.getInstance().getOneStoreService().init(appId, notifyUrl);
    }

    /**
     * 获取OneStoreService对象
     *
     * @return 获得OneStoreService对象
     */
    public static OneStoreService getOneStoreService() {
        return AGSHelper.getInstance().getOneStoreService();
    }

    /**
     * 初始化gash智能卡
     * 调用时机：
     * 调用initSDK后即可使用
     */
    public static void initGash() {
        // Unlike the other channel inits, this one takes no address or key.
        AGSHelper.getInstance().getGashService().init();
    }

    /**
     * 获取GashService对象
     *
     * @return 获取GashService对象
     */
    public static GashService getGashService() {
        return AGSHelper.getInstance().getGashService();
    }
}
