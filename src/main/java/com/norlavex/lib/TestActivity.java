/*
 * A standalone activity that repeats the base class's AGM wiring but has no subclass hooks.
 * onCreate waits for the AGMAdministrator permission callback, and then continueInit fetches the
 * handler from TestLibManager, stores it, loads the AGM settings and passes the handler to the
 * controller before calling sdkInit. Lifecycle, activity-result, permission and key events go to
 * the AGMController singleton in the same way. Every AGMInteractionListener callback here,
 * including sdkInit and exit, has an empty body, so commands from the controller are accepted and
 * ignored.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMAdministrator;
import com.norlavex.manager.components.AGMController;
import com.norlavex.manager.components.AGMInputKeyControl;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.manager.interfaces.OnAGMNecessaryPermissonCheckCallback;

public class TestActivity extends Activity implements AGMInteractionListener {

    /**
     * Assigned only in continueInit, so it stays null until the permission check calls back; the
     * same object is handed to the controller.
     */
    private AGMNativeHandler agmNativeHandler;

    /**
     * The parameter is final so that the anonymous callback can capture the saved state for the
     * deferred continueInit call.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查权限，完成后继续初始化
        AGMAdministrator.init(this, new OnAGMNecessaryPermissonCheckCallback() {
            @Override
            public void onCheckResult(int requestCode, int result) {
                // The request code and result are not inspected, so setup proceeds the same way
                // for any result.
                continueInit(savedInstanceState);
            }
        });

    }

    /**
     * The handler is fetched before controller.onCreate, which receives it, and the settings are
     * loaded before the controller starts.
     */
    private void continueInit(Bundle savedInstanceState){
        agmNativeHandler = TestLibManager.getAGMNativeHandler();
        //初始化样式
        AGMController.getInstance().initAGMSetting();
        //初始化控制工具
        AGMController.getInstance().onCreate(agmNativeHandler);
        //初始化sdk
        sdkInit(savedInstanceState);
    }

    /**
     * Each lifecycle override calls super first and then forwards the same event to the
     * controller.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AGMController.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AGMController.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AGMController.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AGMController.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the notification reaches the controller; the Intent itself is not passed on.
        AGMController.getInstance().onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller gets this activity and the unchanged result values.
        AGMController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // super is called only on API 23 and later, where Activity defines this method, while the
        // controller is notified on every API level.
        if (Build.VERSION.SDK_INT >= 23) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        AGMController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A controller result other than KEY_RESULT_FALSE or KEY_RESULT_TRUE is used as the key
        // code for super, which lets the controller substitute a different key.
        int code = AGMController.getInstance().onKeyDown(keyCode, event);
        if(code == AGMInputKeyControl.KEY_RESULT_FALSE){
            return false;
        }else if(code == AGMInputKeyControl.KEY_RESULT_TRUE){
            return true;
        } else {
            return super.onKeyDown(code, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Uses the same three-way mapping for key releases.
        int code = AGMController.getInstance().onKeyUp(keyCode, event);
        if(code == AGMInputKeyControl.KEY_RESULT_FALSE){
            return false;
        }else if(code == AGMInputKeyControl.KEY_RESULT_TRUE){
            return true;
        } else {
            return super.onKeyUp(code, event);
        }
    }

    /**
     * Unlike the base class, exit does not call finish, so an exit request from the controller
     * leaves this activity running.
     */
    @Override
    public void exit() {
    }

    //=================================================================================================================== 
    //@Action回调功能接口具体实现区
            
    /**
     * AGM游戏封装层初始化完成时回调
     */
    @Override
    public void callbackInitOK(){
    	//[TODO 引擎层初始化之后 回调写入引擎]
    }

    /**
     * 初始化SDK
     */
    @Override
    public void sdkInit(Bundle savedInstanceState) {
    }

    /**
     * 账号登陆功能回调方法
     */
    @Override
    public void sdkLogin(AGMCommander.LoginCmd cmd) {
    }
    /**
     * 切换账号功能回调方法
     */
    @Override
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd cmd) {
    }

    /**
     * 支付功能回调方法
     */
    @Override
    public void sdkPayment(AGMCommander.PurchaseCmd cmd) {
    }

    /**
     * 设置飘浮按钮功能回调方法
     */
    @Override
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd cmd) {
    }

    /**
     * 登出功能回调方法
     */
    @Override
    public void sdkLogout(AGMCommander.LogoutCmd cmd) {
    }

    /**
     * 用户中心功能回调方法
     */
    @Override
    public void sdkUserCenter(AGMCommander.UserCenterCmd cmd) {
    }

    /**
     * 进入游戏信息指令回调方法
     */
    @Override
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd cmd) {
    }
    

    /**
     * 创建角色信息指令回调方法
     */
    @Override
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd cmd) {
    }

    /**
     * 登出信息指令回调方法
     */
    @Override
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd cmd) {
    }

    /**
     * 退出游戏信息指令回调方法
     */
    @Override
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd cmd) {
    }

    /**
     * 升级信息指令回调方法
     */
    @Override
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd cmd) {
    }
    

    /**
     * 新手任务信息指定回调方法
     */
    @Override
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd cmd) {
    }

    /**
     * 激活APP信息指定回调方法
     */
    @Override
    public void sdkStartApp(String[] param) {


    }

    /**
     * 登录信息指定回调方法
     */
    @Override
    public void sdkAuthSuccess(String[] param) {
    }

    /**
     *  身份验证失败或者取消指定回调方法
     */
    @Override
    public void sdkAuthFailed(String[] param) {
    }
    
    /**
     * 退出APP
     */
    @Override
    public void sdkExitApp(String[] param) {
    }

    /**
     * 返回登录页指定回调方法
     */
    @Override
    public void sdkBackLogin(String[] param) {
    }

    /**
     * 分享功能
     */
    @Override
    public void sdkShare(AGMCommander.SDKShareCmd cmd) {
    }

    /**
     * 上报统计功能
     */
    @Override
    public void sdkStatisticData(String[] cal) {
    }
    
    /**
     * 网络连接变化回调接口
     */
    @Override
    public void netConnChange(String[] param) {
    }

}
