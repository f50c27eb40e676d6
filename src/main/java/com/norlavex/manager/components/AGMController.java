/*
 * Routes engine commands and Activity callbacks between the game activity, the native engine and
 * helper classes through one shared instance. onCreate must run first: it stores the handler that
 * handleNativeCommand passes each parsed AGMCommand to, and commands arriving earlier are logged
 * and dropped. Lifecycle methods forward their names to the engine, and result and permission
 * callbacks go to AGMTools. The command features read their parameters from the raw field array,
 * check its length with isShortCommand, and report back through runScripts using the callback
 * script name in field 1.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.VideoView;

import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.manager.natives.AGMNativeManager;
import com.norlavex.manager.utils.AGMDebugUtil;
import com.norlavex.manager.utils.AGMDialogUtil;
import com.norlavex.manager.utils.AGMResUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 控制工具：引擎指令的入口，游戏Activity生命周期与按键的转发，以及各指令的具体功能
 */
public class AGMController {
    private static final AGMController instance = new AGMController();
    /**
     * Set by onCreate; while it is null every engine command is dropped.
     */
    private AGMNativeHandler nativeHandler;

    public static AGMController getInstance() {
        return instance;
    }

    /**
     * 游戏Activity窗口样式：全屏、屏幕常亮
     */
    public void initAGMSetting() {
        AGMAdministrator.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onCreate(AGMNativeHandler handler) {
        nativeHandler = handler;
        // The engine hears onCreate before the activity is told that initialisation finished.
        AGMNativeManager.nativeOnLifecycle("onCreate");
        getLibInterface().callbackInitOK();
    }

    /**
     * 引擎发来的指令(各字段以"@"连接，字段0为指令id)
     */
    public void handleNativeCommand(String command) {
        AGMDebugUtil.logPrint("[AGMController][handleNativeCommand():" + command + "]");
        if (nativeHandler == null) {
            AGMDebugUtil.logErrorPrint("[AGMController][handleNativeCommand():not initialized, dropped " + command + "]");
            return;
        }
        // Parsing happens here, so a command with a non-numeric id reaches the handler with id -1.
        nativeHandler.handleMessage(new AGMCommander.AGMCommand(command));
    }

    public void onResume() {
        AGMNativeManager.nativeOnLifecycle("onResume");
    }

    public void onPause() {
        AGMNativeManager.nativeOnLifecycle("onPause");
    }

    public void onStop() {
        AGMNativeManager.nativeOnLifecycle("onStop");
    }

    public void onDestroy() {
        // The memory timer is cancelled before the engine hears onDestroy, so no new memory
        // uploads are scheduled after this point.
        AGMMemoryTask.getInstance().stop();
        AGMNativeManager.nativeOnLifecycle("onDestroy");
    }

    public void onNewIntent() {
        AGMNativeManager.nativeOnLifecycle("onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AGMTools.onActivityResult(activity, requestCode, resultCode, data);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        AGMTools.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * @return AGMInputKeyControl.KEY_RESULT_TRUE/KEY_RESULT_FALSE，或交还给Activity的按键码
     */
    public int onKeyDown(int keyCode, KeyEvent event) {
        // Only a first back press returns KEY_RESULT_TRUE and opens the exit dialog. A held,
        // repeating back key returns KEY_RESULT_FALSE, and any other key returns its own code for
        // the activity to handle.
        int result = AGMInputKeyControl.getKeyResult(keyCode, event);
        if (result == AGMInputKeyControl.KEY_RESULT_TRUE) {
            Activity activity = AGMAdministrator.getActivity();
            // okText is null, so the confirm button uses the default text. The cancel button is
            // shown because its callback is non-null, and each callback dismisses the dialog
            // itself.
            AGMDialogUtil.showDialog(activity, activity.getString(AGMResUtil.getStringId(activity, "egls_agm_text_tip")),
                    activity.getString(AGMResUtil.getStringId(activity, "egls_agm_talk_exitgame")), null, new AGMDialogUtil.AGMDialogCallBack() {
                        @Override
                        public void dialogCallBack(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            exitGame();
                        }
                    }, null, new AGMDialogUtil.AGMDialogCallBack() {
                        @Override
                        public void dialogCallBack(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
        return result;
    }

    public int onKeyUp(int keyCode, KeyEvent event) {
        return AGMInputKeyControl.getKeyResult(keyCode, event);
    }

    public void exitGame() {
        getLibInterface().exit();
    }

    public AGMInteractionListener getLibInterface() {
        // The activity must implement AGMInteractionListener, or this cast throws
        // ClassCastException.
        return (AGMInteractionListener) AGMAdministrator.getActivity();
    }

    public void restartApp() {
        Activity activity = AGMAdministrator.getActivity();
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK together with CLEAR_TASK discards the current task, so the app restarts from
        // its launch activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }

    /**
     * 播放视频，1:结束时回调的脚本名 2:视频地址
     */
    public void playVideo(String[] param) {
        // Needs at least three fields: 0 the id, 1 the callback script and 2 the video path.
        if (isShortCommand(param, 3)) {
            return;
        }
        final String scriptName = param[1];
        Activity activity = AGMAdministrator.getActivity();
        final View layout = LayoutInflater.from(activity).inflate(AGMResUtil.getLayoutId(activity, "egls_agm_video_layout"), null);
        final VideoView videoView = (VideoView) layout.findViewById(AGMResUtil.getId(activity, "agmvv_media_view"));
        // Completion, error and the skip button all run this. Removing the layout clears its
        // parent, so a second trigger, such as an error after a skip, does nothing and the script
        // gets exactly one "end".
        final Runnable end = new Runnable() {
            @Override
            public void run() {
                if (layout.getParent() != null) {
                    videoView.stopPlayback();
                    ((ViewGroup) layout.getParent()).removeView(layout);
                    runScripts(scriptName, "end");
                }
            }
        };
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                end.run();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                end.run();
                // Returning true marks the error as handled, so the completion listener is not
                // called as well.
                return true;
            }
        });
        layout.findViewById(AGMResUtil.getId(activity, "ib_media_skip")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end.run();
            }
        });
        // The video layout is added over the game content before playback starts, and end removes
        // it again.
        activity.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        videoView.setVideoPath(param[2]);
        videoView.start();
    }

    public void runScripts(String scriptName, String text) {
        AGMDebugUtil.logPrint("[AGMController][runScripts():" + scriptName + " " + text + "]");
        // Every result goes back to the engine as a script name plus a single text value.
        AGMNativeManager.nativeRunScript(scriptName, text);
    }

    /**
     * 把AGM数据交给引擎
     */
    public void setLibStatusByScript() {
        DemoGLSurfaceView.setNativeString("packageName", AGMAdministrator.getPackageName());
        DemoGLSurfaceView.setNativeString("appName", AGMAdministrator.getAppName());
        DemoGLSurfaceView.setNativeString("channelSDKName", AGMAdministrator.getChannelSDKName());
        DemoGLSurfaceView.setNativeString("channelSDKVersion", AGMAdministrator.getChannelSDKVersion());
        DemoGLSurfaceView.setNativeString("eglsAppId", AGMAdministrator.getChannelEglsAppId());
        // All five values are set first and then sent in a single upload.
        DemoGLSurfaceView.uploadNativeString();
    }

    /**
     * 把启动数据(启动Intent的data)交给引擎
     */
    public void sendInitData() {
        Uri data = AGMAdministrator.getInitData();
        // Missing launch data is sent as an empty string, not as null.
        DemoGLSurfaceView.setNativeString("initData", data == null ? "" : data.toString());
        DemoGLSurfaceView.uploadNativeString();
    }

    /**
     * 1:回调脚本名 2:包名，未安装时回调空字符串
     */
    public void getAPKLabelName(String[] param) {
        if (isShortCommand(param, 3)) {
            return;
        }
        PackageManager pm = AGMAdministrator.getActivity().getPackageManager();
        // The label stays empty when the package is not installed, so the callback still runs with
        // "".
        String label = "";
        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(param[2], 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            AGMDebugUtil.logErrorPrint("[AGMController][getAPKLabelName():not installed " + param[2] + "]");
        }
        runScripts(param[1], label);
    }

    /**
     * 1:回调脚本名，回调正在运行的进程名，以"|"分隔
     */
    public void getRunningAppInfo(String[] param) {
        if (isShortCommand(param, 2)) {
            return;
        }
        ActivityManager am = (ActivityManager) AGMAdministrator.getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        StringBuilder sb = new StringBuilder();
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            // The bar goes only before entries after the first, so three processes give "a|b|c"
            // and an empty list gives "".
            sb.append(sb.length() > 0 ? "|" : "").append(info.processName);
        }
        runScripts(param[1], sb.toString());
    }

    /**
     * 1:回调脚本名，回调已安装的包名，以"|"分隔
     */
    public void getInstalledAppInfo(String[] param) {
        if (isShortCommand(param, 2)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (PackageInfo info : AGMAdministrator.getActivity().getPackageManager().getInstalledPackages(0)) {
            sb.append(sb.length() > 0 ? "|" : "").append(info.packageName);
        }
        runScripts(param[1], sb.toString());
    }

    /**
     * 系统分享
     */
    public void doSysShare(AGMCommander.SystemShareCmd cmd) {
        // A null command means fewer than three fields arrived, so there is no title or text to
        // share.
        if (cmd == null) {
            AGMDebugUtil.logErrorPrint("[AGMController][doSysShare():command too short]");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, cmd.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, cmd.getText());
        // The share title is also used as the chooser's title.
        AGMAdministrator.getActivity().startActivity(Intent.createChooser(intent, cmd.getTitle()));
    }

    /**
     * 1:回调脚本名 2:地址，在后台线程GET后把内容回调给脚本(失败时为空字符串)
     */
    public void httpsGetData(String[] param) {
        if (isShortCommand(param, 3)) {
            return;
        }
        final String scriptName = param[1];
        final String url = param[2];
        // The download runs on a new thread, and the script callback is made from that same
        // background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = "";
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading each give up after 15 000 ms.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                        // The body is always decoded as UTF-8, whatever charset the server
                        // declares.
                        body = out.toString("UTF-8");
                    } finally {
                        // try-with-resources closes the stream before this finally block
                        // disconnects.
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    AGMDebugUtil.logErrorPrint("[AGMController][httpsGetData():" + url + " " + e + "]");
                }
                runScripts(scriptName, body);
            }
        }).start();
    }

    /**
     * Returns true and logs when the array is shorter than size; for example 2 fields with size 3
     * makes the caller return without any callback.
     */
    private static boolean isShortCommand(String[] param, int size) {
        if (param.length < size) {
            AGMDebugUtil.logErrorPrint("[AGMController][command too short: " + param.length + " fields, " + size + " needed]");
            return true;
        }
        return false;
    }
}
