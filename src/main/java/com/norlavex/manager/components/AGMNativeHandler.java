/*
 * Routes numbered commands from the native side to Android and SDK actions. handleMessage switches
 * on the id of an AGMCommander.AGMCommand and reads string arguments from its command array; no
 * branch indexes element 0 itself, so arguments start at 1. A few branches do their work on the
 * calling thread, while most post it to the game Activity's UI thread with runOnUiThread and hand
 * off to AGMController, its lib interface, AGMViewContainer or AGMServiceUtil. Results go back by
 * three routes: AGMNativeManager.nativeSendResult for the resource path, AGMController.runScripts
 * for permission checks, and DemoGLSurfaceView native strings for network state.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;

import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.manager.background.AGMNotificationReceiver;
import com.norlavex.manager.bean.AGMAudioRecorder;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.interfaces.OnAGMPermissionActiveCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionClosedCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionContinueCallback;
import com.norlavex.manager.natives.AGMNativeManager;
import com.norlavex.manager.utils.AGMDebugUtil;
import com.norlavex.manager.utils.AGMFileUtil;
import com.norlavex.manager.utils.AGMServiceUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 桥
 * 
 */
public class AGMNativeHandler {
	/**
	 * One recorder for the life of this handler, so the stop command acts on the same instance
	 * that the start command began.
	 */
	private AGMAudioRecorder	mAudioRecoder	= new AGMAudioRecorder();
	/**
	 * Read once in the constructor and never refreshed, so every branch below uses whichever
	 * Activity AGMAdministrator returned when this handler was built.
	 */
	private Activity			gameActivity	= null;

	public AGMNativeHandler() {
		gameActivity = AGMAdministrator.getActivity();
	}

	/**
	 * Command ids compared against getCommandId() in handleMessage. Each value used as a case
	 * label must be distinct, since Java rejects duplicate constant labels in one switch.
	 */
	public final static int		MESSAGE_EXIT							= 99;						// 退出
	public final static int		MESSAGE_RESTART_APK						= 98;						// 重新启动
	public final static int		MESSAGE_OPEN_URL						= 100;						// 打开网址
	public final static int		MESSAGE_UPDATEAPK						= 101;
	public final static int		MESSAGE_GET_CODEVERSION					= 102;
	public final static int		MESSAGE_GET_PLATFORM					= 103;
	public final static int		MESSAGE_GET_RES_PATH					= 104;
	static final int			MESSAGE_SHOW_MESSAGE					= 105;
	static final int			MESSAGE_PLAY_SOUND_BIG					= 106;
	static final int			MESSAGE_PLAY_SOUND						= 107;
	static final int			MESSAGE_STOP_SOUND						= 108;
	static final int			MESSAGE_STOP_ALL_SOUND					= 109;
	static final int			MESSAGE_SET_LANGUAGE					= 110;
	// 推送
	static final int			MESSAGE_NOTIFY_OPEN						= 55;						// 打开推送服务
	static final int			MESSAGE_NOTIFY_CLOSE					= 56;						// 关闭推送服务
	// 输入
	static final int			MESSAGE_SHOW_INPUT						= 300;						// 显示输入框
	static final int			MESSAGE_CLOSE_INPUT						= 301;						// 关闭输入框
	static final int			MESSAGE_SHOW_ECODE_INPUT				= 303;						// 激活码显示输入框
	// 录音
	static final int			MESSAGE_START_RECORD					= 140;						// 开始录音
	static final int			MESSAGE_STOP_RECORD						= 141;						// 停止录音
	// 内存
	static final int			MESSAGE_GETMEMORYTHREAD					= 121;						// 内存监测线程

	// 振动
	static final int			MESSAGE_VIBRATE							= 120;						// 振动

	// 视频播放
	static final int			MESSAGE_VIDEO_PLAY						= 150;

	// 拨打电话
	static final int			MESSAGE_MAKE_PHONE_CALL					= 151;

	// 打开E_Mail
	static final int			MESSAGE_OPEN_EMAIL_APP					= 152;
	// 添加本地通知
	static final int			MESSAGE_ADD_LOCAL_NOTIFY				= 5501;
	static final int			MESSAGE_REMOVE_LOCAL_NOTIFY				= 5502;
	// 权限检测
	static final int			MESSAGE_CHECK_DEVICE_PERMISSION			= 160;
	// AGM初始化数据
	public final static int		MESSAGE_SDK_START_APP					= 1021;
	public final static int		MESSAGE_SDK_LOGIN_SUCCEED				= 1022;
	public final static int		MESSAGE_SDK_REGISTER_SUCCEED			= 1023;
	public final static int		MESSAGE_SDK_EXIT_APP					= 1024;
	public final static int		MESSAGE_SDK_BACK_LOGIN					= 1026;
	// AGM初始化数据结束

	// SDK通用接口
	public final static int		MESSAGE_SDK_LOGIN						= 1001;					// SDK登陆
	public final static int		MESSAGE_SDK_LOGOUT						= 1002;					// SDK注销
	public final static int		MESSAGE_SDK_USER_CENTER					= 1003;
	public final static int		MESSAGE_SDK_CHANGE_ACCOUNT				= 1004;					// 切换账号
	public final static int		MESSAGE_SDK_SET_TOOLBOX					= 1005;					// LibDemo工具箱
	public final static int		MESSAGE_SDK_PAYMENT						= 1006;					// 第三方支付
	public final static int		MESSAGE_SDK_SHARE						= 1028;					// 分享
	static final int			MESSAGE_GET_INIT_DATA					= 2007;					// 初始化
	static final int			MESSAGE_GET_APK_LABEL_NAME				= 1043;
	public final static int		MESSAGE_SDK_ENTER_GAME_DATA				= 1011;
	public final static int		MESSAGE_SDK_CREATE_ROLE_DATA			= 1012;
	public final static int		MESSAGE_SDK_LOGOUT_DATA					= 1013;
	public final static int		MESSAGE_SDK_EXIT_GAME_DATA				= 1014;
	public final static int		MESSAGE_SDK_ROLE_LEVEL_UP_DATA			= 1015;
	static final int			MESSAGE_SDK_STATISTIC_DATA				= 1031;
	public final static int		MESSAGE_SYS_SHARE						= 2006;
	public final static int		MESSAGE_SDK_BEGINNER_MISSION_STATUS		= 1018;
	// SDK通用接口结束

	static final int			MESSAGE_GET_RUNNING_APP_INFO			= 1041;					// 获取正在运行的APP列表
	static final int			MESSAGE_GET_INSTALLED_APP_INFO			= 1042;					// 获取已经安装的APP列表

	static final int			MESSAGE_GET_AGM_DATA					= 2001;					// 获取AGM数据

	public static final int		MESSAGE_NET_CONN_CHANGE					= 0x0f81;				// 0×0f81=3969:网络连接状态改变
	static final int			MESSAGE_HTTPS_GET_DATA					= 2002;

	// /
	// ========================================================================
	// 处理函数
	// ========================================================================
	// /
	/**
	 * 处理接口消息
	 * 
	 * @param agmCmd
	 *            cmd
	 */
	public void handleMessage(final AGMCommander.AGMCommand agmCmd) {
		// This catch covers only work done synchronously in this call. Runnables given to
		// runOnUiThread run at once only when the caller is already on the UI thread; from any
		// other thread they are queued, and their exceptions are thrown later, outside this try.
		try {
			// Unknown ids fall through to default, which only prints the id.
			switch (agmCmd.getCommandId()) {
				// 打开推送服务
				case MESSAGE_NOTIFY_OPEN:
					gameActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AGMNotificationReceiver.openNotifyService(gameActivity);
						}
					});
				break;
				// 关闭推送服务
				case MESSAGE_NOTIFY_CLOSE:
					gameActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							AGMNotificationReceiver.closeNotifyService(gameActivity);
						}
					});
				break;
				// 退出
				case MESSAGE_EXIT:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().exit();
						}
					});
				break;
				// 重新启动
				case MESSAGE_RESTART_APK:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().restartApp();
						}
					});
				break;
				// 打开网址
				case MESSAGE_OPEN_URL:
					// Arguments start at index 1; a null URL means no browser is opened. The
					// decode flag in the third element is optional.
					if (agmCmd.getCommandArray()[1] != null) {
						// A malformed escape or a missing element throws out of this branch into
						// the outer catch, and no URL is opened.
						String url = agmCmd.getCommandArray()[1];
						if (agmCmd.getCommandSize() > 2) {
							// Boolean.parseBoolean ignores case and treats anything but "true" as
							// false. With the flag set, "a%20b" is decoded to "a b" before it is
							// opened.
							boolean hasUrlEncode = Boolean.parseBoolean(agmCmd.getCommandArray()[2]);
							if (hasUrlEncode) url = URLDecoder.decode(url, "UTF-8");
						}
						AGMBridge.openURL(url);
					}
				break;
				// 更新APK
				case MESSAGE_UPDATEAPK:
					// Only a null check is made on element 1; the string is passed to updateApk
					// unchanged.
					if (agmCmd.getCommandArray()[1] != null) {
						AGMBridge.updateApk(agmCmd.getCommandArray()[1]);
					}
				break;
				// 获取包路径
				case MESSAGE_GET_RES_PATH:
					// Unlike the posted branches, this one answers synchronously through
					// nativeSendResult on the calling thread rather than through a script
					// callback.
					String resRootDir = AGMFileUtil.getResRootDir();
					AGMDebugUtil.logPrint("[AGMNativeHandler][handleMessage():resRootDir = " + resRootDir + "]");
					AGMNativeManager.nativeSendResult(resRootDir);
				break;
				// 内存监测线程
				case MESSAGE_GETMEMORYTHREAD:
					if (agmCmd.getCommandArray().length > 1) {
						// Element 1 toggles the task. When it is true, element 2 must parse as a
						// long interval for start; when false, sleeptime stays 0 and only stop is
						// called. A NumberFormatException is swallowed by the outer catch and
						// leaves the task as it was.
						boolean isOpen = Boolean.parseBoolean(agmCmd.getCommandArray()[1]);
						long sleeptime = isOpen ? Long.parseLong(agmCmd.getCommandArray()[2]) : 0;
						if (isOpen) AGMMemoryTask.getInstance().start(sleeptime);
						else AGMMemoryTask.getInstance().stop();
					}
				break;
				// 开始录音
				case MESSAGE_START_RECORD:
					mAudioRecoder.start();
				break;
				// 停止录音
				case MESSAGE_STOP_RECORD:
					mAudioRecoder.stop();
				break;
				// 振动
				case MESSAGE_VIBRATE:
					if (agmCmd.getCommandArray().length > 1) {
						// Element 1 is the duration as a long; a non-numeric value throws into the
						// outer catch and nothing vibrates.
						long milliseconds = Long.parseLong(agmCmd.getCommandArray()[1]);
						vibrate(gameActivity, milliseconds);
					}
				break;
				case MESSAGE_VIDEO_PLAY:
					gameActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The whole command array, element 0 included, is handed to playVideo
							// for it to read.
							AGMController.getInstance().playVideo(agmCmd.getCommandArray());
						}
					});
				break;
				// 拨打电话
				case MESSAGE_MAKE_PHONE_CALL:
					// Runs on the calling thread. ACTION_DIAL opens the dialer with the number
					// filled in through a "tel:" URI; a null or empty number skips it.
					String number = agmCmd.getCommandArray()[1];
					if (!TextUtils.isEmpty(number)) {
						Intent intent = new Intent(Intent.ACTION_DIAL);
						Uri data = Uri.parse("tel:" + number);
						intent.setData(data);
						gameActivity.startActivity(intent);
					}
				break;
				// 打开E_Mail
				case MESSAGE_OPEN_EMAIL_APP:
					// The recipient is taken from element 2 and percent-decoded, then sent as a
					// "mailto:" URI. Element 3, if present, becomes the subject, and a null or
					// empty value is replaced by "".
					String to_sr = agmCmd.getCommandArray()[2];
					String con = "";
					to_sr = URLDecoder.decode(to_sr, "UTF-8");
					if (agmCmd.getCommandSize() > 3) {
						con = (agmCmd.getCommandArray()[3]);
						if (TextUtils.isEmpty(con)) {
							con = "";
						}
					}
					if (!TextUtils.isEmpty(to_sr)) {
						// Errors from startActivity, for example when no installed app handles
						// mailto, are caught and printed here, so the switch carries on normally.
						try {
							Intent data = new Intent(android.content.Intent.ACTION_SENDTO);
							data.setData(Uri.parse("mailto:" + to_sr));
							data.putExtra(android.content.Intent.EXTRA_SUBJECT, con);

							gameActivity.startActivity(data);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				break;
				// 检测权限
				case MESSAGE_CHECK_DEVICE_PERMISSION:
					// Arguments: element 1 is the script callback name, element 2 the script-side
					// permission index, element 3 whether to request the permission or only check
					// it.
					final String callbackScriptName = agmCmd.getCommandArray()[1];
					final int permissionCode = Integer.parseInt(agmCmd.getCommandArray()[2]);
					// The script index is mapped to the library's own code through
					// AGMGlobal.ScriptPermissonCode. An index outside that array throws into the
					// outer catch, and the callback script is then never run.
					int libInnerCode = AGMGlobal.ScriptPermissonCode[permissionCode];
					boolean isRequestPermission = Boolean.parseBoolean(agmCmd.getCommandArray()[3]);
					if (isRequestPermission) {
						// Request path: the callback gets "<index>|true" when the permission
						// becomes active and "<index>|false" when the prompt is closed. The
						// continue callback does nothing, so that outcome sends no reply.
						AGMTools.requestRuntimePermission(gameActivity, libInnerCode, new OnAGMPermissionActiveCallback() {
							@Override
							public void onActive(Activity activity, int requestCode) {
								AGMController.getInstance().runScripts(callbackScriptName, permissionCode + "|" + "true");
							}
						}, new OnAGMPermissionContinueCallback() {
							@Override
							public void onContinue(Activity activity, int requestCode) {

							}
						}, new OnAGMPermissionClosedCallback() {
							@Override
							public void onClosed(Activity activity, int requestCode) {
								AGMController.getInstance().runScripts(callbackScriptName, permissionCode + "|" + "false");
							}
						});
					} else {
						// Check-only path replies at once. With index 2 granted, the script
						// receives "2|true".
						int status = AGMTools.checkRuntimePermission(gameActivity, libInnerCode);
						AGMController.getInstance().runScripts(callbackScriptName, permissionCode + "|" + (status == PackageManager.PERMISSION_GRANTED));
					}
				break;
				// 显示输入框
				case MESSAGE_SHOW_INPUT:
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// For an array of length n, elements 1 to n-4 are joined with "@"
							// before element n-3, and the last two elements are type and length.
							// Example: ["300","a","b","1","20"] gives hint "a@b", type 1 and
							// length 20. With n equal to 4 the loop is skipped and the hint is
							// element 1 alone.
							String hint = "";
							for (int i = 0; i < agmCmd.getCommandArray().length - 4; i++) {
								hint += agmCmd.getCommandArray()[i + 1] + "@";
							}
							hint += agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 3];
							int type = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 2]);
							int len = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 1]);
							AGMViewContainer.getInstance().showInputView(hint, type, len);
						}
					});
				break;
				case MESSAGE_CLOSE_INPUT:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMViewContainer.getInstance().hideInputView();
						}
					});
				break;
				// 激活码显示输入框
				case MESSAGE_SHOW_ECODE_INPUT:
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Needs at least four elements: an encoded hint at 1, then type and
							// length. If decoding fails, the hint stays "" and the view is still
							// shown.
							if (agmCmd.getCommandArray().length >= 4) {
								String hint = "";
								try {
									hint = URLDecoder.decode(agmCmd.getCommandArray()[1], "UTF-8");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
								int type = Integer.parseInt(agmCmd.getCommandArray()[2]);
								int len = Integer.parseInt(agmCmd.getCommandArray()[3]);
								AGMViewContainer.getInstance().showInputView(hint, type, len);
							} else {
								System.out.println("show input error");
							}
						}
					});
				break;
				// 获取AGM数据
				case MESSAGE_GET_AGM_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AGMController.getInstance().setLibStatusByScript();
						}
					});
				break;
				case MESSAGE_GET_INIT_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							AGMController.getInstance().sendInitData();
						}
					});
				break;
				// SDK登陆
				case MESSAGE_SDK_LOGIN:
					// The SDK branches pass typed views of the command built by AGMCommand
					// accessors, not the raw array, to the lib interface on the UI thread.
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkLogin(
									agmCmd.getLoginCmd());
						}
					});
				break;
				// 注销
				case MESSAGE_SDK_LOGOUT:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkLogout(
									agmCmd.getLogoutCmd());
						}
					});
				break;
				// 用户中心
				case MESSAGE_SDK_USER_CENTER:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkUserCenter(
									agmCmd.getUserCenterCmd());
						}
					});
				break;
				// 切换账号
				case MESSAGE_SDK_CHANGE_ACCOUNT:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkChangeAccount(
									agmCmd.getsSwitchAccountCmd());
						}
					});
				break;
				// 悬浮窗
				case MESSAGE_SDK_SET_TOOLBOX:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkSetToolBox(
									agmCmd.getSetFloatViewCmd());
						}
					});
				break;
				// 第三方支付
				case MESSAGE_SDK_PAYMENT:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkPayment(
									agmCmd.getPurchaseCmd());
						}
					});
				break;
				// These lifecycle branches forward the raw command array unchanged to the matching
				// lib interface method.
				case MESSAGE_SDK_START_APP:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkStartApp(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_SDK_LOGIN_SUCCEED:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkAuthSuccess(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_SDK_REGISTER_SUCCEED:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkAuthFailed(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_SDK_EXIT_APP:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkExitApp(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_SDK_BACK_LOGIN:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkBackLogin(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_GET_APK_LABEL_NAME:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getAPKLabelName(agmCmd.getCommandArray());
						}
					});
				break;
				// The five role data branches below all pass the same getUserInfoSubmitCmd view
				// and differ only in which lib interface method receives it.
				case MESSAGE_SDK_ENTER_GAME_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkEnterGameData(
									agmCmd.getUserInfoSubmitCmd());
						}
					});
				break;
				case MESSAGE_SDK_CREATE_ROLE_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkCreateRoleData(
									agmCmd.getUserInfoSubmitCmd());
						}
					});
				break;
				case MESSAGE_SDK_LOGOUT_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkLogoutData(
									agmCmd.getUserInfoSubmitCmd());
						}
					});
				break;
				case MESSAGE_SDK_EXIT_GAME_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkExitGameData(
									agmCmd.getUserInfoSubmitCmd());
						}
					});
				break;
				case MESSAGE_SDK_ROLE_LEVEL_UP_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkRoleLevelUpData(
									agmCmd.getUserInfoSubmitCmd());
						}
					});
				break;
				case MESSAGE_SDK_STATISTIC_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkStatisticData(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_SDK_BEGINNER_MISSION_STATUS:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkBeginnerMissionStatus(
									agmCmd.getBeginnerMissionStatusCmd());
						}
					});
				break;
				// 获取运行的应用包
				case MESSAGE_GET_RUNNING_APP_INFO:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getRunningAppInfo(agmCmd.getCommandArray());
						}
					});
				break;
				// 获取已经安装的应用包
				case MESSAGE_GET_INSTALLED_APP_INFO:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getInstalledAppInfo(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_SYS_SHARE:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().doSysShare(agmCmd.getSystemShareCmd());
						}
					});
				break;

				case MESSAGE_SDK_SHARE:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().getLibInterface().sdkShare(agmCmd.getSDKShareCmd());
						}
					});
				break;

				// Handled on the calling thread, not posted. The three global flags are cleared
				// first, so a network type other than wifi or mobile leaves all of them false.
				case MESSAGE_NET_CONN_CHANGE:
					ConnectivityManager connectivityManager = (ConnectivityManager) gameActivity
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					AGMGlobal.STATUS_CONNECTION = false;
					AGMGlobal.STATUS_WIFI = false;
					AGMGlobal.STATUS_MOBILE = false;

					NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
					if (null == netWorkInfo) {
						AGMGlobal.STATUS_CONNECTION = false;
						AGMGlobal.STATUS_WIFI = false;
						AGMGlobal.STATUS_MOBILE = false;
					} else {
						if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
							AGMGlobal.STATUS_CONNECTION = true;
							AGMGlobal.STATUS_WIFI = true;
						} else if (netWorkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
							AGMGlobal.STATUS_CONNECTION = true;
							AGMGlobal.STATUS_MOBILE = true;
						}
					}
					AGMDebugUtil.logPrint("STATUS_CONNECTION : " + AGMGlobal.STATUS_CONNECTION);
					AGMDebugUtil.logPrint("STATUS_WIFI : " + AGMGlobal.STATUS_WIFI);
					AGMDebugUtil.logPrint("STATUS_MOBILE : " + AGMGlobal.STATUS_MOBILE);
					// Connection is only set together with wifi or mobile, so one of the inner
					// branches always runs. Mapping: wifi gives netState "wifi" and wifi "true",
					// mobile gives "mobile" and "false", and no connection gives "none" and
					// "false".
					if (AGMGlobal.STATUS_CONNECTION) {
						if (AGMGlobal.STATUS_WIFI) {
							DemoGLSurfaceView.setNativeString("netState", "wifi");
							DemoGLSurfaceView.setNativeString("wifi", "true");
						} else if (AGMGlobal.STATUS_MOBILE) {
							DemoGLSurfaceView.setNativeString("netState", "mobile");
							DemoGLSurfaceView.setNativeString("wifi", "false");
						}
					} else {
						DemoGLSurfaceView.setNativeString("netState", "none");
						DemoGLSurfaceView.setNativeString("wifi", "false");
					}
					// Called once, after both keys are set for this change.
					DemoGLSurfaceView.uploadNativeString();
					// After the native strings, the lib interface is notified with the raw command
					// array.
					AGMController.getInstance().getLibInterface().netConnChange(
							agmCmd.getCommandArray());
				break;
				case MESSAGE_HTTPS_GET_DATA:
					gameActivity.runOnUiThread(new Runnable() {
						public void run() {
							AGMController.getInstance().httpsGetData(agmCmd.getCommandArray());
						}
					});
				break;
				case MESSAGE_ADD_LOCAL_NOTIFY:
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Needs at least five elements; elements 1 to 4 are passed to
							// addLocalAlert in order. Shorter arrays are ignored without a
							// message.
							if (agmCmd.getCommandArray().length >= 5) {
								AGMServiceUtil.addLocalAlert(gameActivity, agmCmd.getCommandArray()[1], agmCmd.getCommandArray()[2], agmCmd.getCommandArray()[3],
										agmCmd.getCommandArray()[4]);

							}
						}
					});
				break;
				case MESSAGE_REMOVE_LOCAL_NOTIFY:
					gameActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Element 1 identifies the alert to cancel; shorter arrays are
							// ignored.
							if (agmCmd.getCommandArray().length >= 2) {
								AGMServiceUtil.cancelLocalAlert(gameActivity, agmCmd.getCommandArray()[1],true);
							}
						}
					});
				break;
				// Unmatched ids, including constants declared above that have no case here, end up
				// in this branch.
				default:
					// other commandId;
					System.out.println("other commandId:" + agmCmd.getCommandId());
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 手机震动
	 * 
	 * @param milliseconds
	 *            震动时间
	 */
	public static void vibrate(Activity activity, long milliseconds) {
		// Looks up the system Vibrator on each call. Android's vibrate(long) takes the duration in
		// milliseconds.
		Vibrator vib = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		vib.vibrate(milliseconds);
	}
}
