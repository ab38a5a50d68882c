/*
 * Hides the soft keyboard for an activity, and does nothing when the activity is null, nothing has
 * focus, or the focused view has no window token.
 */
package com.example.uhou.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class SystemTools {
    public static void HideInputMode(Activity context) {
        if (context == null) {
            return;
        }
        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The focused view's token picks the window whose keyboard gets closed.
        if (im != null && context.getCurrentFocus() != null && context.getCurrentFocus().getApplicationWindowToken() != null) {
            // HIDE_NOT_ALWAYS, so a keyboard shown with SHOW_FORCED stays open.
            im.hideSoftInputFromWindow(context.getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
