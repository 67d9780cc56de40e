/*
 * Shows short toasts through one shared Toast, made with the first caller's context and reused, so
 * each new text replaces the one on screen.
 */
package me.elretor.gatewayautologin;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    private static Toast toast;

    private ToastUtil() {

    }

    public static void showText(Context context, String text) {
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(text);
        toast.show();
    }
}
