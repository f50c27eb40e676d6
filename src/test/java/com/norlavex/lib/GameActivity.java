/*
 * Records each hook the base activity invokes as a short string in calls. Tests can then assert
 * the order and arguments of what the shell handed the game without a real engine. Each hook
 * appends its name plus one identifying field: the callback script name, the role name, the
 * product and order ids, a flag, or the parameter count.
 */
package com.norlavex.lib;

import android.os.Bundle;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMNativeHandler;

import java.util.ArrayList;
import java.util.List;

/** A game built on EglsGameBaseActivity that notes what the shell hands it. */
public class GameActivity extends EglsGameBaseActivity {
    /**
     * Public so tests can read it and clear it between phases; entries appear in call order.
     */
    public final List<String> calls = new ArrayList<>();

    @Override protected AGMNativeHandler initHandler() { calls.add("initHandler"); return new AGMNativeHandler(); }
    @Override protected void initData() { calls.add("initData"); }
    @Override protected void init(Bundle savedInstanceState) { calls.add("init"); }
    /**
     * Records the inherited loginCallBackScriptName rather than a field of cmd, which shows the
     * name the shell stored before calling login.
     */
    @Override protected void login(AGMCommander.LoginCmd cmd) { calls.add("login " + loginCallBackScriptName); }
    /**
     * Product id then order id; for example, the five-part 1006 command records "pay gem_1
     * order-7".
     */
    @Override protected void pay(AGMCommander.PurchaseCmd cmd) { calls.add("pay " + cmd.getProductId() + " " + cmd.getOrderId()); }
    /**
     * Overriding this lets the test see initOK between initHandler and initData.
     */
    @Override public void callbackInitOK() { calls.add("initOK"); }
    @Override public void sdkChangeAccount(AGMCommander.SwitchAccountCmd c) { calls.add("change " + c.getCallbackScriptName()); }
    @Override public void sdkSetToolBox(AGMCommander.SetFloatViewCmd c) { calls.add("toolbox " + c.isShow()); }
    @Override public void sdkLogout(AGMCommander.LogoutCmd c) { calls.add("logout " + c.getCallbackScriptName()); }
    @Override public void sdkUserCenter(AGMCommander.UserCenterCmd c) { calls.add("center " + c.getCallbackScriptName()); }
    @Override public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd c) { calls.add("enter " + c.getRoleName()); }
    @Override public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd c) { calls.add("create " + c.getRoleName()); }
    @Override public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd c) { calls.add("logoutData " + c.getRoleName()); }
    @Override public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd c) { calls.add("exitData " + c.getRoleName()); }
    @Override public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd c) { calls.add("levelUp " + c.getRoleName()); }
    @Override public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd c) { calls.add("mission " + c.getMissionStatus()); }
    /**
     * Hooks that take raw parameters record only the array length; for example, two parameters
     * give "startApp 2".
     */
    @Override public void sdkStartApp(String[] p) { calls.add("startApp " + p.length); }
    @Override public void sdkAuthSuccess(String[] p) { calls.add("authSuccess " + p.length); }
    @Override public void sdkAuthFailed(String[] p) { calls.add("authFailed " + p.length); }
    @Override public void sdkExitApp(String[] p) { calls.add("exitApp " + p.length); }
    @Override public void sdkBackLogin(String[] p) { calls.add("backLogin " + p.length); }
    @Override public void sdkShare(AGMCommander.SDKShareCmd c) { calls.add("share " + c.getUrl()); }
    @Override public void sdkStatisticData(String[] p) { calls.add("statistic " + p.length); }
    @Override public void netConnChange(String[] p) { calls.add("net " + p.length); }
}
