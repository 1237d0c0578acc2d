/*
 * Posts each toast to the main looper, so callers on any thread can show a short message; a null
 * context shows nothing.
 */
package app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread.
 */
public class ToastUtil {

    public static void showToast(final Context context, final String message) {
        if (context == null) {
            return;
        }
        // A toast must be shown from a looper thread, so the call is posted rather than run here.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
