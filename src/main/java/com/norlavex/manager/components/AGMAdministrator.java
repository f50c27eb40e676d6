/*
 * Holds, in static fields, the host game's Activity and the startup state that init() gathers.
 * That state comes from shared and per-game property files on external storage, channel strings,
 * the app label and the launch intent's data URI. init() then starts a chain of runtime permission
 * requests that the three callback objects drive. A granted write-storage request leads to a
 * read-storage request, and granted read storage is reported to the caller's callback. Refused
 * storage exits the game, and "continue" asks again for the same code. initApplication()
 * separately sets up crash reporting for an Application context. Several getters read the stored
 * Activity and so need init() to have run first.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.manager.interfaces.OnAGMNecessaryPermissonCheckCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionActiveCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionClosedCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionContinueCallback;
import com.norlavex.manager.utils.AGMDebugUtil;
import com.norlavex.manager.utils.AGMDialogUtil;
import com.norlavex.manager.utils.AGMFileUtil;
import com.norlavex.manager.utils.AGMResUtil;
import com.norlavex.manager.utils.AGMStringUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

public class AGMAdministrator
{
	private static Activity gameActivity = null;
	/**
	 * Caller's callback. checkPermission() starts requests only when it is non-null, and it
	 * receives (12224, 0) once read storage is granted.
	 */
	private static OnAGMNecessaryPermissonCheckCallback onRuntimePermissionCheckCallback = null;

	private static String gamePackageName = null;
	private static String gameAppName = null;
	private static String channelSDKName = null;
	private static String channelSDKVersion = null;
	private static String channelEglsAppId = null;
	private static Uri gameInitData = null;
	private static Uri gameResumeData = null;

	/**
	 * Key-value pairs from egls.prop. getSysPropData() creates the map lazily, so callers never
	 * get null.
	 */
	private static HashMap<String, String> sysPropData;
	private static File sysPropFile;// system config file
	private static HashMap<String, String> gamePropData;
	private static File gamePropFile;// game config file

	/**
	 * Read from app meta-data on first start only. When true, an explanatory dialog precedes the
	 * permission requests.
	 */
	private static boolean flagPermissionTip = false;

	// request codes: 12225 write storage, 12224 read storage, 12206 accounts, 12226 system alert window
	private static OnAGMPermissionActiveCallback onAGMPermissionActiveCallback = new OnAGMPermissionActiveCallback()
	{

		@Override
		public void onActive(Activity activity, int requestCode)
		{
			// Write storage is asked for first. Once it is granted, the handler chains to the
			// read-storage request with the same three callbacks.
			if (requestCode == 12225)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onActive():WRITE_EXTERNAL_STORAGE permission actived]");
				AGMTools.requestRuntimePermission(activity, 12224, onAGMPermissionActiveCallback, onAGMPermissionContinueCallback, onAGMPermissionClosedCallback);
			} else if (requestCode == 12224)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onActive():READ_EXTERNAL_STORAGE permission actived]");
				if (onRuntimePermissionCheckCallback != null)
				{
					// The caller is told only at the end of the write-then-read chain, so its
					// check completes when both storage permissions are granted in turn.
					onRuntimePermissionCheckCallback.onCheckResult(12224, 0);
				}
			} else if (requestCode == 12206)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onActive():GET_ACCOUNTS permission actived]");
			}
		}
	};

	private static OnAGMPermissionContinueCallback onAGMPermissionContinueCallback = new OnAGMPermissionContinueCallback()
	{

		@Override
		public void onContinue(Activity activity, int requestCode)
		{
			// Asks again for the same request code, so the dialog keeps returning until the
			// permission is granted or closed.
			AGMTools.requestRuntimePermission(activity, requestCode, onAGMPermissionActiveCallback, onAGMPermissionContinueCallback, onAGMPermissionClosedCallback);
		}
	};

	private static OnAGMPermissionClosedCallback onAGMPermissionClosedCallback = new OnAGMPermissionClosedCallback()
	{

		@Override
		public void onClosed(Activity activity, int requestCode)
		{
			// Refusing either storage permission ends the game. Refusals of accounts or system
			// alert window are only logged.
			if (requestCode == 12225)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onClosed():WRITE_EXTERNAL_STORAGE permission closed]");
				AGMController.getInstance().exitGame();
			} else if (requestCode == 12224)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onClosed():READ_EXTERNAL_STORAGE permission closed]");
				AGMController.getInstance().exitGame();
			} else if (requestCode == 12206)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onClosed():RUNTIME_PERMISSION_GET_ACCOUNTS permission closed]");
			} else if (requestCode == 12226)
			{
				AGMDebugUtil.logPrint("[OnAGMPermissionActiveCallback][onClosed():SYSTEM_ALERT_WINDOW permission closed]");
			}
		}
	};

	public static void init(final Activity activity, OnAGMNecessaryPermissonCheckCallback callback)
	{
		if (activity == null)
		{
			return;
		}
		gameActivity = activity;
		onRuntimePermissionCheckCallback = callback;
		// System properties load first, so the logging switches they set already apply to the log
		// lines that follow.
		initSystemProp();// 初始化系统配置文件
		initGameProp(gameActivity);// 初始化游戏配置文件
		initSysParams();// 初始化系统参数
		initIntentData();

		// On first start an app meta-data flag decides whether a tip dialog appears before the
		// requests. On later starts the requests begin at once.
		if (AGMResManager.getInstance().isFirstStart())
		{
			flagPermissionTip = getApplicationMetaInfo(getActivity()).metaData.getBoolean("EGLS_AGM_PERMISSION_TIP", false);
			if (flagPermissionTip)
			{
				String message = getActivity().getString(AGMResUtil.getStringId(getActivity(), "egls_agm_permission_tip"));
				AGMDialogUtil.showDialog(getActivity(), getActivity().getString(AGMResUtil.getStringId(getActivity(), "egls_agm_text_tip")), message, null, new AGMDialogUtil.AGMDialogCallBack()
				{
					@Override
					public void dialogCallBack(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// The dialog is dismissed before the request chain starts, so the
						// permission prompt is not shown under it.
						checkPermission(activity);
					}
				});
			} else
			{
				checkPermission(activity);
			}
		} else
		{
			checkPermission(activity);
		}
	}

	public static void initApplication(Context context)
	{
		// Anything other than an Application context turns this into a no-op.
		if (context == null || !(context instanceof Application))
		{
			return;
		}
		String packageName = context.getPackageName();
		String processName = AGMSystem.getProcessName(android.os.Process.myPid());
		CrashReport.UserStrategy userStyrategy = new CrashReport.UserStrategy(context);
		// Crash uploads are enabled only in the main process, whose name equals the package name,
		// or when the process name cannot be found.
		userStyrategy.setUploadProcess(processName == null || processName.equals(packageName));
		CrashReport.initCrashReport(context, userStyrategy);
	}

	public static String getAGPVersion(Context context)
	{
		// Returns the meta-data string, or an empty string when the key is absent.
		return getApplicationMetaInfo(context).metaData.getString("EGLS_AGP_VERSION", "");
	}

	public static void setResumeData(Uri uri)
	{
		gameResumeData = uri;
	}

	public Uri getResumeData()
	{
		return gameResumeData;
	}

	public static Activity getActivity()
	{
		return gameActivity;
	}

	public static void setPackageName(String name)
	{
		if (name != null)
		{
			// A different name, compared case-insensitively, clears the log directory. The same
			// name or null keeps it.
			if (!name.equalsIgnoreCase(gamePackageName))
			{
				AGMFileUtil.clearLogRootDir();
			}
		}
		gamePackageName = name;
	}

	public static String getPackageName()
	{
		// A blank stored name falls back to the Activity's package name and caches it, which needs
		// init() to have set the Activity.
		if (AGMStringUtil.isStringBlank(gamePackageName))
		{
			gamePackageName = gameActivity.getPackageName();
		}
		return gamePackageName;
	}

	public static String getAppName()
	{
		return gameAppName;
	}

	public static Uri getInitData()
	{
		return gameInitData;
	}

	public static String getChannelSDKName()
	{
		return channelSDKName == null ? "" : channelSDKName;
	}

	public static String getChannelSDKVersion()
	{
		return channelSDKVersion == null ? "" : channelSDKVersion;
	}

	public static String getChannelEglsAppId()
	{
		try
		{
			// Read again from meta-data on every call. If the lookup throws, the last stored value
			// is kept, and null is returned as an empty string.
			channelEglsAppId = getApplicationMetaInfo(gameActivity).metaData.getString("EGLS_APP_ID", "");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return channelEglsAppId == null ? "" : channelEglsAppId;
	}

	public static ApplicationInfo getApplicationMetaInfo(Context context)
	{
		ApplicationInfo appInfo = null;
		try
		{
			// Looks up the package from getPackageName(), not the given context's own package, so
			// the stored game package decides whose meta-data is read. An unknown package yields
			// null.
			appInfo = context.getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		return appInfo;
	}

	public static int getTargetSDKVersion()
	{
		return gameActivity.getApplicationInfo().targetSdkVersion;
	}

	public static int getDeviceSDKVersion()
	{
		return Build.VERSION.SDK_INT;
	}

	public static HashMap<String, String> getSysPropData()
	{
		if (sysPropData == null)
		{
			sysPropData = new HashMap<String, String>();
		}
		return sysPropData;
	}

	public static File getSysPropFile()
	{
		return sysPropFile;
	}

	public static HashMap<String, String> getGamePropData()
	{
		if (gamePropData == null)
		{
			gamePropData = new HashMap<String, String>();
		}
		return gamePropData;
	}

	public static File getGamePropFile(Context context)
	{
		if (gamePropFile == null)
		{
			initGameProp(context);
		}
		return gamePropFile;
	}

	private static void initIntentData()
	{
		AGMDebugUtil.logPrint("[AGMAdministrator][initIntentData():EXECUTE]");
		gameInitData = gameActivity.getIntent().getData();
	}

	private static void initSysParams()
	{
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():EXECUTE]");
		try
		{
			// A missing string resource makes the lookup throw, and the fallbacks "None" and "0"
			// are stored instead.
			channelSDKName = gameActivity.getString(AGMResUtil.getStringId(gameActivity, "channel_sdk_name"));
		} catch (Exception e)
		{
			channelSDKName = "None";
		}
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():channelSDKName = " + channelSDKName + "]");
		try
		{
			channelSDKVersion = gameActivity.getString(AGMResUtil.getStringId(gameActivity, "channel_sdk_version"));
		} catch (Exception e)
		{
			channelSDKVersion = "0";
		}
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():channelSDKVersion = " + channelSDKVersion + "]");
		// Written directly rather than through setPackageName(), so the log directory is not
		// cleared here.
		gamePackageName = gameActivity.getPackageName();
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():gamePackageName = " + gamePackageName + "]");
		gameAppName = gameActivity.getPackageManager().getApplicationLabel(gameActivity.getApplicationInfo()).toString();
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():gameAppName = " + gameAppName + "]");
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():device android api level = " + getDeviceSDKVersion() + "]");
		AGMDebugUtil.logPrint("[AGMAdministrator][initSysParams():target android api level = " + getTargetSDKVersion() + "]");
	}

	/**
	 * Builds EGLS/<encoded package name>/player.prop on external storage, creating the folders and
	 * file as needed, then loads its entries into gamePropData. A failed file creation is only
	 * printed; loading is then skipped because the file does not exist. getGamePropFile() calls
	 * this lazily when gamePropFile is still null.
	 */
	private static void initGameProp(Context context)
	{
		// egls folder
		String sysPropFileDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EGLS";
		File sysPropFileDir = new File(sysPropFileDirString);
		if (sysPropFileDir != null)
		{
			if (!sysPropFileDir.exists())
			{
				sysPropFileDir.mkdirs();
			}
		}

		// prop folder&file
		String gamePropFileDirString = sysPropFileDir.getAbsolutePath() + File.separator + AGMTools.enCode(context.getPackageName());
		File gamePropFileDir = new File(gamePropFileDirString);
		if (gamePropFileDir != null)
		{
			if (!gamePropFileDir.exists())
			{
				gamePropFileDir.mkdirs();
			}
		}

		String gamePropFilePathString = gamePropFileDir.getAbsolutePath() + File.separator + "player.prop";
		gamePropFile = new File(gamePropFilePathString);
		if (gamePropFile != null)
		{
			if (!gamePropFile.exists())
			{
				try
				{
					gamePropFile.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		if (gamePropFile.exists() && gamePropFile.isFile())
		{
			AGMFileUtil.loadPropertyFile(gamePropFile, getGamePropData());
		}
		if (getGamePropData() != null && getGamePropData().size() > 0)
		{
		}
	}

	/**
	 * Ensures EGLS/egls.prop exists on external storage, loads it into sysPropData, and uses two
	 * of its keys to set the global flags and the Java and native logging switches. An empty or
	 * unreadable file leaves those settings untouched.
	 */
	private static void initSystemProp()
	{
		// egls folder&file
		String sysPropFileDirString = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "EGLS";
		File sysPropFileDir = new File(sysPropFileDirString);
		if (sysPropFileDir != null)
		{
			if (!sysPropFileDir.exists())
			{
				sysPropFileDir.mkdirs();
			}
		}
		String sysPropFilePathString = sysPropFileDir.getAbsolutePath() + File.separator + "egls.prop";
		sysPropFile = new File(sysPropFilePathString);
		if (sysPropFile != null)
		{
			if (!sysPropFile.exists())
			{
				try
				{
					sysPropFile.createNewFile();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		if (sysPropFile.exists() && sysPropFile.isFile())
		{
			AGMFileUtil.loadPropertyFile(sysPropFile, getSysPropData());
		}
		if (getSysPropData() != null && getSysPropData().size() > 0)
		{
			try
			{
				// Boolean.parseBoolean returns false for a missing key or for any text other than
				// "true" in any letter case, so an absent entry turns this flag off.
				boolean flag = Boolean.parseBoolean(getSysPropData().get("OpenGodModeForGoodGuy"));
				if (flag)
				{
					AGMGlobal.isGodModeForGoodGuy = true;
					AGMDebugUtil.setPrintLog(true);
					AGMDebugUtil.setLogLevel(Log.INFO);
					DemoGLSurfaceView.setNativeString("log", "true");
				} else
				{
					AGMGlobal.isGodModeForGoodGuy = false;
					AGMDebugUtil.setPrintLog(false);
					AGMDebugUtil.setLogLevel(Log.DEBUG);
					DemoGLSurfaceView.setNativeString("log", "false");
				}
				// Evaluated second, so it takes precedence when true. When false, logging follows
				// the first flag. For example, OpenGodModeForGoodGuy=true with
				// OpenGodModeForRedeemer=false still leaves INFO logging and the native "log"
				// switch on.
				flag = Boolean.parseBoolean(getSysPropData().get("OpenGodModeForRedeemer"));
				if (flag)
				{
					AGMGlobal.isGodModeForRedeemer = true;
					AGMDebugUtil.setPrintLog(true);
					AGMDebugUtil.setLogLevel(Log.INFO);
					DemoGLSurfaceView.setNativeString("log", "true");
				} else
				{
					AGMGlobal.isGodModeForRedeemer = false;
					if (AGMGlobal.isGodModeForGoodGuy)
					{
						AGMDebugUtil.setPrintLog(true);
						AGMDebugUtil.setLogLevel(Log.INFO);
						DemoGLSurfaceView.setNativeString("log", "true");
					} else
					{
						AGMDebugUtil.setPrintLog(false);
						AGMDebugUtil.setLogLevel(Log.DEBUG);
						DemoGLSurfaceView.setNativeString("log", "false");
					}
				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		// Logged after the switches are set, so it prints only when this configuration enabled
		// logging.
		AGMDebugUtil.logPrint("[AGMAdministrator][initSystemProp():EXECUTE]");
	}

	private static void checkPermission(Activity activity)
	{
		// Without a caller callback no permission is requested at all. With one, the chain starts
		// at write storage, code 12225.
		if (onRuntimePermissionCheckCallback != null)
		{
			AGMTools.requestRuntimePermission(activity, 12225, onAGMPermissionActiveCallback, onAGMPermissionContinueCallback, onAGMPermissionClosedCallback);
		}
	}

}
