/*
 * Sorts key presses: back gives KEY_RESULT_TRUE on the first press and KEY_RESULT_FALSE on
 * repeats, while any other key returns its own code.
 */
package com.norlavex.manager.components;

import android.view.KeyEvent;

/**
 * 按键规则：返回键由AGM处理(按住重复时忽略)，其它按键交还给Activity
 */
public class AGMInputKeyControl {
    // 按键码均不为负数
    public static final int KEY_RESULT_TRUE = -1;
    public static final int KEY_RESULT_FALSE = -2;

    public static int getKeyResult(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return keyCode;
        }
        // A null event counts as a first press.
        return event != null && event.getRepeatCount() > 0 ? KEY_RESULT_FALSE : KEY_RESULT_TRUE;
    }
}
