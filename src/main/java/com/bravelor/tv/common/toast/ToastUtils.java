/*
 * All toasts go through one shared Toast object. The first call creates it with the application
 * context. Every later call only changes its duration and text and shows it again. Rapid
 * successive messages therefore replace the visible toast instead of queuing behind it.
 */
package com.bravelor.tv.common.toast;

import android.widget.Toast;

import com.bravelor.tv.App;

public class ToastUtils {

    private static Toast currentToast;

    public static void showLong(String message) {
        showToast(message, Toast.LENGTH_LONG);
    }

    private static void showToast(String message, int length) {

        // On first creation, only LENGTH_SHORT or LENGTH_LONG is accepted; any other length
        // returns without showing. Once the toast exists, setDuration receives the value
        // unchecked.
        if (currentToast == null) {
            if (length == Toast.LENGTH_SHORT) {
                currentToast = Toast.makeText(App.getInstance(), message,
                        Toast.LENGTH_SHORT);
            } else if (length == Toast.LENGTH_LONG) {
                currentToast = Toast.makeText(App.getInstance(), message,
                        Toast.LENGTH_LONG);
            } else {
                return;
            }
        } else {
            currentToast.setDuration(length);
            currentToast.setText(message);
        }

        currentToast.show();
    }


    public static void showShort(String message) {
        showToast(message, Toast.LENGTH_SHORT);
    }

    /**
     * This is an alias for a short toast.
     */
    public static void showMessage(String message) {
        showShort(message);
    }
}
