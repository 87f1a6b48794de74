/*
 * Shows or hides the soft keyboard for one EditText through the input method service.
 */
package com.seltetra.util;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    public static void openKeyboard(Context context, EditText editText) {
        // Focus is requested first because the soft input is shown for the focused view.
        // SHOW_IMPLICIT lets the system decline.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void closeKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the window token, so it applies to that window's input. Flags 0 adds no
        // extra hide condition.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }
}
