/*
 * Game-activity side of the command bridge. AGMController casts the activity to this type, calls
 * callbackInitOK after onCreate and calls exit when the player confirms leaving. The other methods
 * take either a typed AGMCommander wrapper or the raw field array. The wrappers come from
 * AGMCommand getters, which return null for commands with too few fields.
 */
package com.norlavex.manager.interfaces;

import android.os.Bundle;

import com.norlavex.manager.bean.AGMCommander;

/**
 * 游戏Activity实现的AGM功能接口，由AGMNativeHandler按引擎指令调用
 */
public interface AGMInteractionListener {
    void exit();

    void callbackInitOK();

    void sdkInit(Bundle savedInstanceState);

    void sdkLogin(AGMCommander.LoginCmd cmd);

    void sdkChangeAccount(AGMCommander.SwitchAccountCmd cmd);

    void sdkPayment(AGMCommander.PurchaseCmd cmd);

    void sdkSetToolBox(AGMCommander.SetFloatViewCmd cmd);

    void sdkLogout(AGMCommander.LogoutCmd cmd);

    void sdkUserCenter(AGMCommander.UserCenterCmd cmd);

    void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd cmd);

    void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd cmd);

    void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd);

    void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd);

    void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd cmd);

    void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd cmd);

    void sdkStartApp(String[] param);

    void sdkAuthSuccess(String[] param);

    void sdkAuthFailed(String[] param);

    void sdkExitApp(String[] param);

    void sdkBackLogin(String[] param);

    void sdkShare(AGMCommander.SDKShareCmd cmd);

    void sdkStatisticData(String[] cal);

    void netConnChange(String[] param);
}
