/*
 * Logs fifty laps numbered 0 to 49, then logs a finish message and passes it to the callback.
 */
package brivetec.huashujia.www.net.splash;

import android.util.Log;

public class XiaoQian {

    public void run(iRunEnd runEnd) {

        for (int i = 0; i < 50; i++) {
            Log.i("it520","跑了"+i+"圈");
        }
        Log.i("it520","老师我跑完了");
        runEnd.end("老师我跑完了");
    }
}
