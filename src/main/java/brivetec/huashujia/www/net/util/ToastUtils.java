/*
 * Posts each toast to the main looper through a new Handler, so it appears after show returns and
 * the context is held until then.
 */
package brivetec.huashujia.www.net.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    // 子线程也可调用，统一在主线程弹出
    public static void show(final Context context, final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
