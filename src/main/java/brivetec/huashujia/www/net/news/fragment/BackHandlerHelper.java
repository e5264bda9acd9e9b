/*
 * Offers the back key to the activity's fragments in FragmentManager order, stopping at the first
 * visible FragmentBackHandler that consumes it.
 */
package brivetec.huashujia.www.net.news.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

public class BackHandlerHelper {

    /**
     * 把返回键交给可见的 FragmentBackHandler
     *
     * @return true:已有 Fragment 处理, false：未处理
     */
    public static boolean handleBackPress(FragmentActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // The conditions short-circuit, so onBackPressed runs only on visible handlers, and a
            // hidden one never sees the press.
            if (fragment instanceof FragmentBackHandler && fragment.isVisible()
                    && ((FragmentBackHandler) fragment).onBackPressed()) {
                return true;
            }
        }
        return false;
    }
}
