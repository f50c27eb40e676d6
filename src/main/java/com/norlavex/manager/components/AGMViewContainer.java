/*
 * Shows a text input bar across the bottom of the game screen and sends the entered text to the
 * engine when the confirm button is pressed. The shared instance keeps the current bar in
 * inputView. showInputView removes any bar already showing, so only one exists at a time, and
 * hideInputView does nothing when none is shown. The length filter caps input at maxLen and shows
 * a toast each time it cuts or rejects typed text.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.norlavex.manager.natives.AGMNativeManager;
import com.norlavex.manager.utils.AGMResUtil;

/**
 * 游戏画面上的输入框，确定后把输入内容交给引擎
 */
public class AGMViewContainer {
    private static final AGMViewContainer instance = new AGMViewContainer();
    private View inputView;

    public static AGMViewContainer getInstance() {
        return instance;
    }

    /**
     * @param hint   提示文字
     * @param type   输入类型(InputType)
     * @param maxLen 最大长度，超出时提示 egls_agm_input_warning_max
     */
    public void showInputView(String hint, int type, final int maxLen) {
        hideInputView();
        final Activity activity = AGMAdministrator.getActivity();
        final EditText editText = new EditText(activity);
        editText.setHint(hint);
        editText.setInputType(type);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLen) {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the edit fits and non-null when it is cut. With
                // maxLen 4, "abc" present and "de" typed, it keeps "d" and the warning shows.
                CharSequence result = super.filter(source, start, end, dest, dstart, dend);
                if (result != null) {
                    // maxLen is passed as the format argument of the warning string.
                    Toast.makeText(activity, activity.getString(AGMResUtil.getStringId(activity, "egls_agm_input_warning_max"), maxLen), Toast.LENGTH_SHORT).show();
                }
                return result;
            }
        }});
        Button button = new Button(activity);
        button.setText(AGMResUtil.getStringId(activity, "egls_agm_text_sure"));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = editText.getText().toString();
                // The text is read before the bar is removed and only then sent to the engine.
                hideInputView();
                AGMNativeManager.nativeSendResult(text);
            }
        });
        LinearLayout layout = new LinearLayout(activity);
        layout.setBackgroundColor(0xFFFFFFFF);
        // Width 0 with weight 1 lets the edit text fill whatever space the button leaves.
        layout.addView(editText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(button);
        activity.addContentView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        inputView = layout;
        editText.requestFocus();
    }

    public void hideInputView() {
        if (inputView != null) {
            ((ViewGroup) inputView.getParent()).removeView(inputView);
            inputView = null;
        }
    }
}
