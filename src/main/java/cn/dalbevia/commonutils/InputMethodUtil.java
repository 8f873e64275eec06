/*
 * Gives an EditText focus and asks the input method service to show the soft keyboard for it.
 */
package cn.dalbevia.commonutils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 输入法相关的公共方法
 */
public class InputMethodUtil {

    private static int focusRequestCode = -1;

    /**
     * 编辑框设置焦点，并且显示输入法
     */
    public static void showKeyboard(EditText editText) {
        if (editText != null) {
            // Making the view focusable first, also in touch mode, lets requestFocus take effect;
            // a null EditText does nothing.
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            Context context = editText.getContext();
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, 0);
        }
    }
}
