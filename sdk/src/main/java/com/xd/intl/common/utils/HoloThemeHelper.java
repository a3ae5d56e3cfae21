/*
 * Makes a dialog's framework title divider transparent, finding the view by its resource name at
 * run time.
 */
package com.xd.intl.common.utils;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;

public class HoloThemeHelper {

    /**
     * Holo 主题的对话框在标题下有一条蓝线（android:id/titleDivider），将其设为透明
     */
    public static void fixHoloDialogBlueLine(Dialog dialog) {
        int dividerId = dialog.getContext().getResources().getIdentifier("titleDivider", "id", "android");
        // getIdentifier returns 0 when the name is unknown, and then nothing is changed.
        if (dividerId != 0) {
            View divider = dialog.findViewById(dividerId);
            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }
}
