/*
 * An abstract Activity that passes Android lifecycle, result, permission and key events to the
 * AGMController singleton, and turns AGM commands into calls on hooks that subclasses implement.
 * onCreate first runs the AGMAdministrator permission check, and only that check's callback calls
 * continueInit. continueInit loads the AGM settings, gives the subclass's handler to the
 * controller, and then calls sdkInit, which runs initData before init. sdkLogin stores the
 * callback script name from the command before delegating to login, and sdkPayment calls pay only
 * for a non-null command. Apart from exit, which finishes the activity, the remaining listener
 * callbacks have empty bodies.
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

/**
 * Subclasses supply the handler and the init, initData, login and pay hooks, and this class
 * decides when each one runs.
 */
public abstract class EglsGameBaseActivity extends Activity implements AGMInteractionListener{
    //登录回调脚本名称
    protected String loginCallBackScriptName = "Channel_login_callback";

    //======================================由子类重载=========================================
    /**
     * 初始化handler
     * @return 交给控制工具的handler
     */
    protected abstract AGMNativeHandler initHandler();

    /**
     * 初始化
     */
    protected abstract void init(Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 登陆
     * @param cmd 登陆指令
     */
    protected abstract void login(AGMCommander.LoginCmd cmd);

    /**
     * 支付
     * @param cmd 支付参数
     */
    protected abstract void pay(AGMCommander.PurchaseCmd cmd);
    //======================================由子类重载=========================================

    private void continueInit(Bundle savedInstanceState){
        //初始化样式
        AGMController.getInstance().initAGMSetting();
        //初始化控制工具
        AGMController.getInstance().onCreate(initHandler());
        //初始化sdk
        sdkInit(savedInstanceState);
    }
    /**
     * The parameter is final so that the anonymous callback can capture it, because setup is
     * deferred until the permission check reports back.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //检查权限，完成后继续初始化
        AGMAdministrator.init(this, new OnAGMNecessaryPermissonCheckCallback() {
            @Override
            public void onCheckResult(int requestCode, int result) {
                // The request code and result are ignored, so continueInit runs the same way
                // whatever outcome the check reports.
                continueInit(savedInstanceState);
            }
        });
    }
    /**
     * Each lifecycle override calls super first and then repeats the same event on the controller
     * singleton.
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
        // Only the event is forwarded; the new Intent itself is not passed to the controller.
        AGMController.getInstance().onNewIntent();
    }
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The controller gets this activity along with the raw request code, result code and data,
        // so it can match results to requests it started.
        AGMController.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Activity defines onRequestPermissionsResult only from API 23, so super is called only
		// there, while the controller is told on every API level.
		if (Build.VERSION.SDK_INT >= 23) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		AGMController.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The controller returns KEY_RESULT_FALSE or KEY_RESULT_TRUE to end handling with that
        // boolean; any other value is treated as a key code and passed to super. For example, if
        // the controller returns the incoming key code unchanged, the activity's default handling
        // for that key still applies.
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
        // Key releases follow the same three-way rule as onKeyDown, so a remapped code reaches
        // super.onKeyUp.
        int code = AGMController.getInstance().onKeyUp(keyCode, event);
        if(code == AGMInputKeyControl.KEY_RESULT_FALSE){
            return false;
        }else if(code == AGMInputKeyControl.KEY_RESULT_TRUE){
            return true;
        } else {
            return super.onKeyUp(code, event);
        }
    }

    @Override
    public void exit() {
        // Finishing the activity leads Android to call onDestroy, which in turn notifies the
        // controller.
        finish();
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
        // Reached from continueInit after the controller already holds the handler, with initData
        // always running before init.
        initData();
        init(savedInstanceState);
    }

    /**
     * 账号登陆功能回调方法
     */
    @Override
	public void sdkLogin(AGMCommander.LoginCmd cmd) {
        // A null command keeps the previous script name, which starts as "Channel_login_callback",
        // yet login is still called with null, so login implementations must handle a null
        // command.
        if(cmd != null){
            loginCallBackScriptName = cmd.getLoginCallbackScriptName();
        }
        login(cmd);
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
        // Unlike sdkLogin, a null purchase command is dropped here, so pay never receives null.
        if (cmd != null) {
            pay(cmd);
        }
    }

    /**
     * 设置飘浮按钮功能回调方法
     */
    @Override
	public void sdkSetToolBox(AGMCommander.SetFloatViewCmd cmd) {
        //[TODO 设置浮动框显示状态]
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
