/*
 * Static helpers for an Activity: runtime permission checks and requests keyed by five fixed
 * request codes, DES/CBC encoding of strings to uppercase hex and back, and version-dependent
 * drawable and background setters. requestRuntimePermission stores three callbacks in static
 * fields, then either calls the active callback at once or starts a system request. The Activity
 * must forward onRequestPermissionsResult and onActivityResult here; those paths and the warning
 * dialog report the outcome through the same stored callbacks. Because the callbacks are static, a
 * new request replaces the callbacks of one still pending. enCode and deCode share one key and IV,
 * and deCode expects the hex form that enCode produces.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import com.norlavex.manager.interfaces.OnAGMPermissionActiveCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionClosedCallback;
import com.norlavex.manager.interfaces.OnAGMPermissionContinueCallback;
import com.norlavex.manager.utils.AGMDialogUtil;
import com.norlavex.manager.utils.AGMResUtil;

import java.security.Key;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class AGMTools {
    /**
     * Key material for DESKeySpec, which uses only the first 8 bytes and throws if fewer are
     * given; enCode and deCode catch that and return their input.
     */
    private static final String SDK_PUBLIC_KEY = "KEY_HERE";//des 8位密钥
    private static final String ALGORITHM_DES = "DES/CBC/PKCS5Padding";//转换类型/操作模式/补码方式

    /**
     * These three are set by every requestRuntimePermission call and read later by the result
     * handlers and dialogs; each use skips a null field.
     */
    private static OnAGMPermissionActiveCallback onAGMPermissionActiveCallback = null;
    private static OnAGMPermissionContinueCallback onAGMPermissionContinueCallback = null;
    private static OnAGMPermissionClosedCallback onAGMPermissionClosedCallback = null;

    /*权限验证*/

    /**
     * AGMTools.onRequestPermissionsResult 需以下面方式调用:
     * public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
     * AGMTools.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
     * }
     */

    /**
     * @param activity
     * @param requestCode 权限请求码，只会判断以下几个权限的请求:
     *                    12206 GET_ACCOUNTS, 12226 SYSTEM_ALERT_WINDOW, 12225 WRITE_EXTERNAL_STORAGE,
     *                    12224 READ_EXTERNAL_STORAGE, 12209 RECORD_AUDIO
     * @return PackageManager.PERMISSION_DENIED : 拒绝; PERMISSION_GRANTED : 允许
     * @other: 包含逻辑可参考 requestRuntimePermission 方法中动态申请权限代码
     */
    public static int checkRuntimePermission(Activity activity, int requestCode) {
        // Request codes other than the five listed fall through and report PERMISSION_DENIED.
        int resultCode = PackageManager.PERMISSION_DENIED;
        if (requestCode == 12206) {
            resultCode = activity.checkSelfPermission(Manifest.permission.GET_ACCOUNTS);
        } else if (requestCode == 12226) {
            // The overlay permission is not a runtime grant, so it is read through
            // Settings.canDrawOverlays and mapped onto the same two constants.
            resultCode = Settings.canDrawOverlays(activity) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        } else if (requestCode == 12225) {
            resultCode = activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (requestCode == 12224) {
            resultCode = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (requestCode == 12209) {
            resultCode = activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO);
        }
        return resultCode;
    }

    /**
     * @param activity
     * @param requestCode                 权限请求码,注意与 checkRuntimePermission 方法的区别
     * @param onAGMPermissionActiveCallback
     * @param onAGMPermissionContinueCallback
     * @param onAGMPermissionClosedCallback
     * @Description: 动态申请权限，前提是 Android 6.0 以上且 targetSdkVersion 23 以上
     * @other: AGMTools.onRequestPermissionsResult 需以下面方式调用:
     * public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
     * AGMTools.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
     * }
     */
    public static void requestRuntimePermission(final Activity activity, final int requestCode, OnAGMPermissionActiveCallback onAGMPermissionActiveCallback, OnAGMPermissionContinueCallback onAGMPermissionContinueCallback, OnAGMPermissionClosedCallback onAGMPermissionClosedCallback) {
        // Stored before any branch so that handlers firing later, after the system prompt or
        // settings screen returns, find the callbacks of this request.
        AGMTools.onAGMPermissionActiveCallback = onAGMPermissionActiveCallback;
        AGMTools.onAGMPermissionContinueCallback = onAGMPermissionContinueCallback;
        AGMTools.onAGMPermissionClosedCallback = onAGMPermissionClosedCallback;

        // Android 6.0 以上且 targetSdkVersion >= 23 时才需要权限验证
        if (isNeedCheckPermission(activity)) {
            // Below API 23, or with a lower targetSdkVersion, permissions are granted at install,
            // so the check is skipped and the active callback runs at the end.
            int resultCode = AGMTools.checkRuntimePermission(activity, requestCode);
            // Only a missing permission starts a request; the branch then returns and leaves the
            // outcome to onRequestPermissionsResult or onActivityResult. An unknown code also
            // returns here without any callback.
            if (resultCode != PackageManager.PERMISSION_GRANTED) {
                if (requestCode == 12206) {
                    activity.requestPermissions(new String[]{Manifest.permission.GET_ACCOUNTS}, requestCode);
                } else if (requestCode == 12226) {
                    // 若已被拒绝则直接回调关闭
                    if (AGMTools.isRefusedDrawOverlays() && onAGMPermissionClosedCallback != null) {
                        // Reports closed and returns before the settings dialog is built.
                        onAGMPermissionClosedCallback.onClosed(activity, requestCode);
                        return;
                    }

                    String title = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_text_tip"));
                    String message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_request_systemalertwindow"));
                    // The first callback opens the overlay settings screen, whose result returns
                    // through onActivityResult with the same requestCode; the second shows the
                    // warning dialog instead.
                    AGMDialogUtil.showDialog(activity, title, message, null, new AGMDialogUtil.AGMDialogCallBack() {
                        @Override
                        public void dialogCallBack(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                            // The package: URI opens the settings page for this app rather than
                            // the full list.
                            intent.setData(Uri.parse("package:" + activity.getPackageName()));
                            activity.startActivityForResult(intent, requestCode);
                            dialog.dismiss();
                        }
                    }, null, new AGMDialogUtil.AGMDialogCallBack() {
                        @Override
                        public void dialogCallBack(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AGMTools.showPermissionWarningDialog(activity, requestCode);
                        }
                    });
                } else if (requestCode == 12225) {
                    activity.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
                } else if (requestCode == 12224) {
                    activity.requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCode);
                } else if (requestCode == 12209) {
                    activity.requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, requestCode);
                }

                return;
            }
        }

        // Reached when no check is needed or the permission is already held.
        if (AGMTools.onAGMPermissionActiveCallback != null)
            AGMTools.onAGMPermissionActiveCallback.onActive(activity, requestCode);
    }

    /**
     * 同步 SYSTEM_ALERT_WINDOW 权限申请结果，该方法需在 onActivityResult 时调用
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the overlay code is handled and other results are ignored, so callers can forward
        // every activity result here.
        if (requestCode == 12226) {
            // resultCode and data are not used: the settings screen returns no grant result, so
            // the current overlay state is read again.
            if (Settings.canDrawOverlays(activity)) {
                // 允许
                if (AGMTools.onAGMPermissionActiveCallback != null)
                    AGMTools.onAGMPermissionActiveCallback.onActive(activity, requestCode);
            } else {
                // 拒绝
                AGMTools.showPermissionWarningDialog(activity, requestCode);
            }
        }
    }

    /**
     * 权限更改回调方法，该方法需在 onRequestPermissionsResult 时调用
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(final Activity activity, final int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry is examined, matching the single-permission arrays that
        // requestRuntimePermission sends; an empty array counts as a denial.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(activity, activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_active")), Toast.LENGTH_SHORT).show();

            // 允许
            if (AGMTools.onAGMPermissionActiveCallback != null)
                AGMTools.onAGMPermissionActiveCallback.onActive(activity, requestCode);
        } else {
            // Maps the code back to its permission for the rationale check; unmatched codes keep
            // the empty string.
            String permissionName = "";
            if (requestCode == 12206) {
                permissionName = Manifest.permission.GET_ACCOUNTS;
            } else if (requestCode == 12225) {
                permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else if (requestCode == 12224) {
                permissionName = Manifest.permission.READ_EXTERNAL_STORAGE;
            } else if (requestCode == 12209) {
                permissionName = Manifest.permission.RECORD_AUDIO;
            }
            // True means the user denied without turning off further prompts, so the warning
            // dialog offers to continue; false leads to the final notice below, which has a single
            // callback that reports closed.
            if (activity.shouldShowRequestPermissionRationale(permissionName)) {
                AGMTools.showPermissionWarningDialog(activity, requestCode);
            } else {
                String message;
                //当选择不再提醒时弹出提示框，存储权限提示关闭游戏
                if (permissionName == Manifest.permission.WRITE_EXTERNAL_STORAGE || permissionName == Manifest.permission.READ_EXTERNAL_STORAGE) {
                    message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_nolonger_exit"));
                } else {
                    message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_nolonger"));
                }
                AGMDialogUtil.showDialog(activity, activity.getString(AGMResUtil.getStringId(activity, "egls_agm_text_tip")), message, null, new AGMDialogUtil.AGMDialogCallBack() {
                    @Override
                    public void dialogCallBack(DialogInterface dialog, int which) {
                        if (AGMTools.onAGMPermissionClosedCallback != null) {
                            AGMTools.onAGMPermissionClosedCallback.onClosed(activity, requestCode);
                        }
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    /**
     * 参码加密，失败时返回原字符串
     *
     * @param encode
     * @return
     */
    public static String enCode(String encode) {
        // Starts as the input so that an exception during encryption leaves the original string as
        // the result.
        String result = encode;

        if (encode == null) {
            result = null;
        } else if ("".equals(encode)) {
            result = "";
        } else if ("null".equals(encode)) {
            // The literal text "null" is treated like a real null.
            result = null;
        } else {
            try {
                // Key and cipher are rebuilt on every call. PKCS5 padding rounds the input up to a
                // multiple of 8 bytes, so a 5-byte string gives 8 ciphertext bytes and 16 hex
                // characters.
                DESKeySpec dks = new DESKeySpec(SDK_PUBLIC_KEY.getBytes());
                //key转换
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                Key key = keyFactory.generateSecret(dks);
                //加密
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                //偏移量
                IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
                //工作模式为加密
                cipher.init(Cipher.ENCRYPT_MODE, key, iv);
                //输出加密后的十六进制字符串
                result = byte2String(cipher.doFinal(encode.getBytes()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 参码解密，失败时返回原字符串
     *
     * @param decode
     * @return
     */
    public static String deCode(String decode) {
        // Unlike enCode, the text "null" is not special-cased here; its characters are not hex, so
        // parsing throws and the input is returned.
        String result = decode;

        if (decode == null) {
            result = null;
        } else {
            try {
                DESKeySpec dks = new DESKeySpec(SDK_PUBLIC_KEY.getBytes());
                //key转换
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
                Key key = keyFactory.generateSecret(dks);
                //解密
                Cipher cipher = Cipher.getInstance(ALGORITHM_DES);
                //偏移量
                IvParameterSpec iv = new IvParameterSpec("12345678".getBytes());
                //工作模式为解密
                cipher.init(Cipher.DECRYPT_MODE, key, iv);
                //输出解密后明文
                byte[] get_bytes = AGMTools.b2hForByte(decode.getBytes());
                // The input is turned back into raw bytes two hex characters at a time before
                // decryption; an odd length or non-hex characters throw and leave the input as the
                // result.
                byte[] target_bytes = cipher.doFinal(get_bytes);
                // Decodes with the platform default charset, the same one getBytes() used in
                // enCode on that device.
                result = new String(target_bytes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * 获取drawable
     *
     * @param context 上下文
     * @param id      资源id
     * @return
     */
    public static Drawable getDrawable(Context context, int id) {
        // The theme-aware overload exists from API 21; older devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return context.getResources().getDrawable(id, context.getTheme());
        } else {
            return context.getResources().getDrawable(id);
        }
    }

    /**
     * 设置View背景
     *
     * @param view
     * @param drawable
     */
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        // setBackground exists from API 16; earlier versions only have setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(drawable);
        } else {
            view.setBackgroundDrawable(drawable);
        }
    }

    //以下为辅助方法

    /**
     * 十六进制字符串的字节转为字节数组(每2个16进制字符得到1个字节)
     *
     * @param b
     * @return
     */
    private static byte[] b2hForByte(byte[] b) {
        // Each byte needs exactly two hex characters, so odd lengths are rejected; deCode catches
        // the exception.
        if (b.length % 2 != 0) {
            throw new IllegalArgumentException();
        }

        byte[] b2 = new byte[b.length / 2];

        for (int n = 0; n < b.length; n += 2) {
            // Example: the bytes of "0AFF" give the items "0A" and "FF", parsed to 10 and 255, and
            // the cast stores 255 as -1.
            String item = new String(b, n, 2);

            // 每两个字符描述一个字节
            b2[n / 2] = (byte) Integer.parseInt(item, 16);
        }
        return b2;
    }

    /**
     * 字节转无符号十六进制字符串
     *
     * @param b
     * @return
     */
    private static String byte2String(byte[] b) {
        StringBuilder hs = new StringBuilder();
        String stmp;
        for (int n = 0; b != null && n < b.length; n++) {
            // Masking with 0xFF gives the unsigned value, so -1 becomes "ff" rather than
            // "ffffffff"; a single-digit result such as "a" for 10 is padded to "0a".
            stmp = Integer.toHexString(b[n] & 0XFF);
            if (stmp.length() == 1) {
                hs.append('0');
            }
            hs.append(stmp);
        }
        // Uppercasing only changes the letters a to f, and b2hForByte parses either case.
        return hs.toString().toUpperCase(Locale.getDefault());
    }

    /**
     * 是否需要进行权限验证
     *
     * @param activity
     * @return
     */
    private static boolean isNeedCheckPermission(Activity activity) {
        boolean isNeedCheckPermission = false;
        int targetSdkVersion = activity.getApplicationInfo().targetSdkVersion;
        int deviceVersionCode = Build.VERSION.SDK_INT;
        // Both the device and the app's targetSdkVersion must be at least API 23 (M) for runtime
        // permissions to apply.
        if (deviceVersionCode >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
            isNeedCheckPermission = true;
        }

        return isNeedCheckPermission;
    }

    /**
     * 检测 SYSTEM_ALERT_WINDOW 权限是否已被拒绝，当前固定返回 false
     *
     * @return true 拒绝 false 允许
     */
    private static boolean isRefusedDrawOverlays() {
        return false;
    }

    /**
     * 弹出权限提示对话框
     *
     * @param activity
     * @param requestCode
     */
    private static void showPermissionWarningDialog(final Activity activity, final int requestCode) {
        // Codes without a specific message, such as 12209, fall back to the generic warning.
        String title = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_text_tip"));
        String message;
        if (requestCode == 12206) {
            message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_warning_getaccounts"));
        } else if (requestCode == 12225) {
            message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_warning_writeexternalstorage"));
        } else if (requestCode == 12224) {
            message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_warning_readexternalstorage"));
        } else if (requestCode == 12226) {
            message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_warning_systemalertwindow"));
        } else {
            message = activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_warning"));
        }

        // The first callback leaves the permission off, shows a toast and fires the closed
        // callback; the second hands control to the continue callback so the caller decides what
        // follows.
        AGMDialogUtil.showDialog(activity, title, message, null, new AGMDialogUtil.AGMDialogCallBack() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                //当选择禁止时提示权限已关闭并回调
                Toast.makeText(activity, activity.getString(AGMResUtil.getStringId(activity, "egls_agm_permission_closed")), Toast.LENGTH_SHORT).show();
                if (AGMTools.onAGMPermissionClosedCallback != null)
                    AGMTools.onAGMPermissionClosedCallback.onClosed(activity, requestCode);
                dialog.dismiss();
            }
        }, null, new AGMDialogUtil.AGMDialogCallBack() {
            @Override
            public void dialogCallBack(DialogInterface dialog, int which) {
                if (AGMTools.onAGMPermissionContinueCallback != null)
                    AGMTools.onAGMPermissionContinueCallback.onContinue(activity, requestCode);
                dialog.dismiss();
            }
        });
    }
}
